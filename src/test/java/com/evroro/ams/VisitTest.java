package com.evroro.ams;

import static com.evroro.ams.ConsumerTest.assertNoCaptureWithoutPermission;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.server.BackendServer;
import com.evroro.ams.ux.dialog.CustomerInfoCheckinDialog;
import com.evroro.ams.ux.fragment.GetCustomerInfoFragment;
import com.evroro.ams.ux.fragment.ImageShopFragment;
import com.evroro.ams.ux.fragment.ListCustomerFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Issue 8: the route list, starting a visit, the check-in at the shop, restoring a visit, check-out on resume. */
public class VisitTest extends AppTestBase {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void startRefusesWithoutCustomerAndOffTodaysRouteThenOpensTheCheckIn() {
        MainActivity main = openRouteList();

        // Pressing start before any customer is tapped gives the SelectCust toast.
        click(main, R.id.btn_lstCust_start);
        assertEquals(main.getString(R.string.SelectCust), ShadowToast.getTextOfLatestToast());

        Spinner routes = main.findViewById(R.id.spinner_tuyen);
        int today = routes.getSelectedItemPosition();
        // Picks the next route, wrapping to the first; with only one route this would pick today's
        // route again.
        selectRoute(main, (today + 1) % routes.getCount());
        pickCustomer(main, 0);
        click(main, R.id.btn_lstCust_start);
        assertEquals(main.getString(R.string.InvalidRoute), ShadowToast.getTextOfLatestToast());
        // Refused starts leave the route list on screen.
        assertTrue(current(main) instanceof ListCustomerFragment);

        selectRoute(main, today);
        click(main, R.id.btn_lstCust_start); // the customer tapped on the other route is no longer picked
        assertEquals(main.getString(R.string.SelectCust), ShadowToast.getTextOfLatestToast());
        String code = pickCustomer(main, 0);
        click(main, R.id.btn_lstCust_start);

        assertTrue(current(main) instanceof ImageShopFragment);
        assertEquals("ImageShopFragment", SettingsMy.getSaveData().getLastActivity());
        assertEquals(code, SettingsMy.getSaveData().getCuscode());
    }

    @Test
    public void searchBoxFiltersTheCustomers() {
        MainActivity main = openRouteList();
        RecyclerView customers = main.findViewById(R.id.recycleview_customer);
        // At least two rows are needed so the filter visibly narrows the list.
        assertTrue(customers.getAdapter().getItemCount() > 1);
        // Row 1 is searched so the filter must remove row 0, the one shown first.
        String code = customerCode(main, 1);

        type(main, R.id.customer_input, code);
        // Waits because the filtered list may arrive after the text change.
        waitFor(() -> customers.getAdapter().getItemCount() == 1);

        assertEquals(code, customerCode(main, 0));
    }

    @Test
    public void checkInWithTwoPhotosSyncsAndOpensTheConsumerScreen() throws Exception {
        MainActivity main = openRouteList();
        String code = pickCustomer(main, 0);
        click(main, R.id.btn_lstCust_start);
        RecyclerView strip = main.findViewById(R.id.recycleview_image);

        File sync = new File("/sdcard/AMS/ImagesSync"); // a photo whose copy can't be written is not kept
        MainActivity.deleteDir(sync);
        sync.getParentFile().mkdirs();
        // A plain file now sits where the folder should be, so the copy of the next shot cannot be
        // written.
        assertTrue(sync.createNewFile());
        click(main, R.id.img_view);
        playCamera(main);
        // Only the camera tile remains, because the shot whose copy failed is dropped.
        assertEquals(1, strip.getAdapter().getItemCount());
        // Removing the file lets later shots save normally.
        assertTrue(sync.delete());

        click(main, R.id.img_view);
        playCamera(main);
        Thread.sleep(1000); // photo names carry the second they were taken
        playCamera(main);
        assertEquals(3, strip.getAdapter().getItemCount()); // two photos and the camera tile

        // The location permission is asked at Save; the check-in carries on once it is granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        click(main, R.id.btn_save);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The low 16 bits hold the screen's own request code; higher bits may carry a fragment
        // index.
        assertEquals(10, asked.requestCode & 0xffff);
        assertEquals(1, strip.getAdapter().getItemCount()); // the saved photos leave, the camera tile stays
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // 0 is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();

        closeSyncSuccess(main);
        waitFor(() -> current(main) instanceof GetCustomerInfoFragment);

        List<JsonObject> pics = serverRows("OutletPicsTracking", code);
        // Only the two saved photos are sent; the dropped first shot is not.
        assertEquals(2, pics.size());
        for (JsonObject pic : pics) {
            assertEquals("false", pic.get("Unsuccess").getAsString());
            assertNotNull(BackendServer.file(null, pic.get("ImageName").getAsString()));
        }
        List<JsonObject> checkIns = serverRows("LocationTracking", code);
        assertEquals(1, checkIns.size());
        assertEquals("CI", checkIns.get(0).get("Type").getAsString());
        assertEquals(10.7731, checkIns.get(0).get("Lat").getAsDouble(), 1e-6);
    }

    @Test
    public void takePictureWithoutCameraPermissionAsksAndStartsNoCamera() {
        MainActivity main = openRouteList();
        pickCustomer(main, 1); // a shop whose check-in no other case syncs
        click(main, R.id.btn_lstCust_start);
        assertNoCaptureWithoutPermission(main, R.id.img_view);
    }

    @Test
    public void aShotReturningToACheckInRecreatedMeanwhileIsDropped() {
        signIn();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        closeSyncSuccess(app.get());
        pickCustomer(app.get(), 1);
        click(app.get(), R.id.btn_lstCust_start);
        assertShotDroppedWhenRecreated(app, R.id.img_view, ImageShopFragment.class);
    }

    @Test
    public void closedShopWithReasonGoesBackToTheList() {
        MainActivity main = openRouteList();
        String code = pickCustomer(main, 1);
        click(main, R.id.btn_lstCust_start);
        click(main, R.id.img_view);
        playCamera(main);

        click(main, R.id.checkbox_close);
        Spinner reasons = main.findViewById(R.id.spinner_reason);
        // Position 1 in the reason list is saved as reason R02, as checked below.
        reasons.setSelection(1);
        type(main, R.id.edt_note, "closed for repairs");
        // Lets the selection and text listeners run before Save reads the form.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.btn_save);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(current(main) instanceof ListCustomerFragment);
        // An empty last activity means the visit is cleared and a relaunch opens the list.
        assertEquals("", SettingsMy.getSaveData().getLastActivity());
        SQLiteDatabase db = Database.initDatabase(main, "amsapollo.db");
        try (Cursor c = db.rawQuery("SELECT ResonCode, Note FROM OutletUnsuccess WHERE CustCode = ?", new String[]{code})) {
            assertTrue(c.moveToFirst());
            assertEquals("R02", c.getString(0));
            assertEquals("closed for repairs", c.getString(1));
        }
        try (Cursor c = db.rawQuery("SELECT Type FROM LocationTracking WHERE CustCode = ? ORDER BY Type", new String[]{code})) {
            // The closed visit leaves two location rows for the shop.
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void relaunchMidVisitReopensTheCheckInWithTheCounter() {
        MainActivity first = openRouteList();
        pickCustomer(first, 0);
        click(first, R.id.btn_lstCust_start);

        // A second MainActivity stands for a relaunch and reads the visit saved by the first.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(current(again) instanceof ImageShopFragment);
        TextView counter = again.findViewById(R.id.tv_main_totalConsumer);
        // The text is passed as the failure message; the count starts at zero consumers.
        assertTrue(counter.getText().toString(), counter.getText().toString().startsWith(again.getString(R.string.TotalConsumer) + " 0.0/"));
    }

    @Test
    public void resumeOnAVisitScreenWithoutTodaysSyncChecksOutAndClearsTheVisit() {
        signIn();
        SaveData visit = new SaveData();
        // The saved visit points at a visit screen, and no sync has happened today.
        visit.setLastActivity("GetConsumerInfoFragment");
        visit.setCuscode("C005");
        visit.setCpnyCode("ROMANO");
        visit.setName("Resumed shop");
        SettingsMy.setSaveData(visit);
        // Denying location makes the check-out wait for the permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(current(main) instanceof GetCustomerInfoFragment);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(10, asked.requestCode);
        // Nothing is sent before the permission is answered.
        assertTrue(serverRows("LocationTracking", "C005").isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        closeSyncSuccess(main);

        List<JsonObject> checkOuts = serverRows("LocationTracking", "C005");
        // Only a check-out is sent; resuming adds no check-in.
        assertEquals(1, checkOuts.size());
        assertEquals("CO", checkOuts.get(0).get("Type").getAsString());
        assertEquals("", SettingsMy.getSaveData().getLastActivity());
        assertTrue(current(main) instanceof ListCustomerFragment);
    }

    @Test
    public void customerCheckInDialogRecreatedBySystemCloses() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        Customer customer = new Customer("C001", "Tạp hóa Lợi 1", "12 Lê Lợi", "", null, null, null, null, null, null, null, null, null, null, null);
        // The dialog gets a customer in memory only, which a recreation cannot restore.
        CustomerInfoCheckinDialog.newInstance(customer, null).show(screen.get().getSupportFragmentManager(), "checkin");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog(screen.get(), CustomerInfoCheckinDialog.class));

        screen.recreate(); // as on a rotation: the customer is not kept
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(screen.get(), CustomerInfoCheckinDialog.class));
    }

    private static MainActivity openRouteList() {
        signIn();
        return openMainAfterSync();
    }

    private static List<JsonObject> serverRows(String table, String custCode) {
        return BackendServer.rows(table).stream()
                .filter(r -> r.has("CustCode") && custCode.equals(r.get("CustCode").getAsString()))
                .collect(Collectors.toList());
    }

    private static void selectRoute(MainActivity main, int position) {
        Spinner routes = main.findViewById(R.id.spinner_tuyen);
        routes.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder row(MainActivity main, int position) {
        RecyclerView customers = main.findViewById(R.id.recycleview_customer);
        // An unspecified measure and a fixed layout size make the list bind its rows; without them
        // no view holder exists.
        customers.measure(0, 0);
        customers.layout(0, 0, 1080, 1920);
        // Returns null for a position that is not laid out within the fixed size.
        return customers.findViewHolderForAdapterPosition(position);
    }

    private static String customerCode(MainActivity main, int position) {
        return ((TextView) row(main, position).itemView.findViewById(R.id.txt_code_name)).getText().toString();
    }

    /** Taps a customer row as a user would; returns its code. */
    private static String pickCustomer(MainActivity main, int position) {
        String code = customerCode(main, position);
        row(main, position).itemView.performClick();
        // Lets the work posted by the row click run before the caller acts on the pick.
        shadowOf(Looper.getMainLooper()).idle();
        return code;
    }
}

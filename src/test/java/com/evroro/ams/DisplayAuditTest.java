package com.evroro.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.api.AudioRecord;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.server.BackendServer;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.dialog.FullImageDialog;
import com.evroro.ams.ux.fragment.CountDisplayProductFragment;
import com.evroro.ams.ux.fragment.DisplayPlanogramFragment;
import com.evroro.ams.ux.fragment.DisplayRemarkFragment;
import com.evroro.ams.ux.fragment.ListCustomerFragment;
import com.evroro.ams.ux.fragment.ProductRewardFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Issue 10: the shop audit from home (display remark, count, planogram, reward), its recording and its sync. */
public class DisplayAuditTest extends AppTestBase {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The server's configuration turns recording on: the stand-in of this class serves its seed
     * with the Configuration row CheckRecord set to '1', which every sync downloads.
     */
    @BeforeClass
    public static void recordingOn() throws IOException {
        // The default seed is read, changed in memory and written to a temp file; the default file
        // stays as it is.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement row : seed.getAsJsonArray("Configuration")) {
            // VarBoolean is set as the string "1", not as a number or boolean.
            if ("CheckRecord".equals(row.getAsJsonObject().get("Code").getAsString())) row.getAsJsonObject().addProperty("VarBoolean", "1");
        }
        Path file = Files.createTempFile("seed-audit", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port; the port start returns is published as
        // http.proxyPort.
        System.setProperty("http.proxyPort", String.valueOf(BackendServer.start(0, file.toString())));
    }

    @Test
    public void auditVisitFromHomeFillsTheFourScreensAndTheSyncSendsEverything() throws IOException {
        signIn();
        MainActivity main = openMainAfterSync();
        // Home, the execute-shop list, Start on the first shop of today's route, check in with a photo.
        click(main, R.id.icon_home);
        click(main, R.id.view_excute_shop);
        // The shop code is read before Start, since the list is left afterwards.
        String cust = ((TextView) row(main, R.id.recycleview_customer, 0).findViewById(R.id.txt_code_name)).getText().toString();
        row(main, R.id.recycleview_customer, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.btn_lstCust_start);
        click(main, R.id.img_view);
        playCamera(main);
        click(main, R.id.btn_save);
        closeSyncSuccess(main);
        waitFor(() -> current(main) instanceof DisplayRemarkFragment);

        // The check-in has started the recorder, as the configuration asks; Android then runs it.
        Intent recorder = shadowOf(main).getNextStartedService();
        assertEquals(AudioRecord.class.getName(), recorder.getComponent().getClassName());
        // Robolectric doesn't run a started service by itself; it is built from the recorder's
        // intent, created, and given one start command with flags 0 and start id 1.
        ServiceController<AudioRecord> recording = Robolectric.buildService(AudioRecord.class, recorder).create().startCommand(0, 1);

        // Display remark: the first object is chosen, tick a position, a photo, Next.
        row(main, R.id.recycleview_location, 0).findViewById(R.id.chk_location).performClick();
        takePhoto(main);
        click(main, R.id.btn_next);

        // Count: facing and layer of the first product, a photo, Next.
        assertTrue(current(main) instanceof CountDisplayProductFragment);
        View product = row(main, R.id.recycleview_product, 0);
        ((EditText) product.findViewById(R.id.edt_facing)).setText("3");
        ((EditText) product.findViewById(R.id.edt_layer)).setText("2");
        type(main, R.id.edt_note, "shelf ok");
        takePhoto(main);
        click(main, R.id.btn_next);

        // Planogram: yes on the first item, a photo, Next.
        assertTrue(current(main) instanceof DisplayPlanogramFragment);
        row(main, R.id.recycleview_product, 0).findViewById(R.id.chk_yes).performClick();
        takePhoto(main);
        click(main, R.id.btn_next);

        // Reward: a quantity, a photo, Next ends the visit on the execute-shop list.
        assertTrue(current(main) instanceof ProductRewardFragment);
        ((EditText) row(main, R.id.recycleview_product, 0).findViewById(R.id.edt_qty)).setText("5");
        takePhoto(main);
        click(main, R.id.btn_next);
        assertTrue(current(main) instanceof ListCustomerFragment);

        // The end of the visit stops the recording; Android then destroys the service, and the
        // microphone has written the file the recorder was given.
        assertEquals(AudioRecord.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        recording.destroy();
        // The file name is the one recorded locally for this shop, so the sync looks for exactly
        // that file.
        String audio = localMediaName(main, cust);
        Files.createDirectories(Paths.get("/sdcard/AMS/Audio"));
        // Only the file's name and presence matter to the sync; the bytes are arbitrary.
        Files.write(Paths.get("/sdcard/AMS/Audio", audio), new byte[]{1, 2, 3});

        // The refresh menu item runs the sync that sends everything above.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        closeSyncSuccess(main);

        assertEquals("DL01", only("OutletDisPos", cust).get("DisplayPositionID").getAsString());
        assertEquals("3", only("CountDisProduct", cust).get("QtyFacing").getAsString());
        assertEquals("shelf ok", only("CountDisProduct", cust).get("Note").getAsString());
        assertEquals("true", only("DisPlanogramResult", cust).get("Value").getAsString());
        assertEquals("5", only("DisRewardResult", cust).get("Qty").getAsString());
        // One check-in and one check-out row; sorted so their order on the server doesn't matter.
        assertEquals(Arrays.asList("CI", "CO"), rows("LocationTracking", cust).stream().map(r -> r.get("Type").getAsString()).sorted().collect(Collectors.toList()));
        for (String table : new String[]{"OutletDisImages", "CountDisProductImages", "DisPlanogramImages", "DisRewardImages"}) {
            String name = only(table, cust).get("ImageName").getAsString();
            assertNotNull(table + " file " + name, BackendServer.file(null, name));
        }
        assertEquals(audio, only("OutletMediaTracking", cust).get("MediaName").getAsString());
        assertNotNull(BackendServer.file(null, audio));

        // A synced photo can't be removed: the screen says so and keeps it.
        startVisit(main, cust);
        // This opens the count screen, whose photo list shows the photo already synced.
        main.onDisplayImageSelected();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView photos = main.findViewById(R.id.recycleview_image);
        assertEquals(1, photos.getAdapter().getItemCount());
        row(main, R.id.recycleview_image, 0).findViewById(R.id.img_delete).performClick();
        assertEquals(main.getString(R.string.image_sync), ShadowToast.getTextOfLatestToast());
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    @Test
    public void photosStopAtFourAndCanBeDeletedOrRetaken() throws InterruptedException {
        signIn();
        MainActivity main = openMainAfterSync();
        String cust = offRoute(0);
        startVisit(main, cust);
        main.onDisplayPlanogram();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            takePhoto(main);
            Thread.sleep(1000); // a photo's name has the time to the second
        }
        RecyclerView photos = main.findViewById(R.id.recycleview_image);
        assertEquals(4, photos.getAdapter().getItemCount());
        // At four photos the take-photo button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.img_take_photo).getVisibility());

        // Delete one in the full view: the button is back.
        row(main, R.id.recycleview_image, 0).findViewById(R.id.img_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(main, FullImageDialog.class).getDialog().findViewById(R.id.view_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, photos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_take_photo).getVisibility());

        // Retake another: it goes, the camera opens and its picture takes the place.
        row(main, R.id.recycleview_image, 0).findViewById(R.id.img_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(main, FullImageDialog.class).getDialog().findViewById(R.id.view_change_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playCamera(main);
        // The retaken picture replaces the deleted one, so the count stays at 3.
        assertEquals(3, photos.getAdapter().getItemCount());

        // Next keeps the three photos shown, each under its own name.
        click(main, R.id.btn_next);
        // DISTINCT ImageName equal to COUNT(*) shows that no two saved photos share a name.
        try (Cursor c = Database.initDatabase(main, "amsapollo.db").rawQuery("SELECT COUNT(DISTINCT ImageName), COUNT(*) FROM DisPlanogramImages WHERE CustCode = ?", new String[]{cust})) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(0));
            assertEquals(3, c.getInt(1));
        }
    }

    @Test
    public void relaunchOnAnAuditScreenReopensIt() {
        signIn();
        MainActivity main = openMainAfterSync();
        String cust = offRoute(1);
        startVisit(main, cust);
        // The check-in has added the day's totals to the visit.
        SettingsMy.getSaveData().setBuyerActual("3");
        SettingsMy.getSaveData().setProExperienceActual("4");
        main.onDisplayRemark();
        shadowOf(Looper.getMainLooper()).idle();
        // Next moves to the count screen and saves that as the visit's last screen.
        click(main, R.id.btn_next);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(again) instanceof CountDisplayProductFragment);
        // The header is "code - name", the name set by startVisit as "Shop " plus the code.
        assertEquals(cust + " - Shop " + cust, ((TextView) again.findViewById(R.id.txt_cust)).getText().toString());
        // BuyerActual 3 over BuyerTarget 15 shows "3.0/15.0 (20.0%)".
        assertEquals(again.getString(R.string.TotalConsumer) + " 3.0/15.0 (20.0%)",
                ((TextView) again.findViewById(R.id.tv_main_totalConsumer)).getText().toString());
    }

    @Test
    public void checkOutCarriesOnOnceLocationIsGranted() {
        signIn();
        MainActivity main = openMainAfterSync();
        startVisit(main, offRoute(2));
        main.onProductReward();
        shadowOf(Looper.getMainLooper()).idle();

        // A quantity that is no number keeps Next on the screen, with the visit open.
        EditText qty = row(main, R.id.recycleview_product, 0).findViewById(R.id.edt_qty);
        // "." is not a number, so Next must not leave the screen.
        qty.setText(".");
        click(main, R.id.btn_next);
        assertTrue(current(main) instanceof ProductRewardFragment);
        qty.setText("5");

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        click(main, R.id.btn_next);
        assertTrue(current(main) instanceof ProductRewardFragment);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The low 16 bits hold the code asked for; 10 is the location request.
        assertEquals(10, asked.requestCode & 0xffff);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Every result is granted, as the permissions just were; check-out then goes on to the
        // list.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(main) instanceof ListCustomerFragment);
        // The finished visit is cleared.
        assertNull(SettingsMy.getSaveData());
    }

    @Test
    public void withTheCameraDeniedEachScreenAsksAndOpensNoCamera() {
        signIn();
        MainActivity main = openMainAfterSync();
        startVisit(main, offRoute(0));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        for (Runnable screen : new Runnable[]{main::onDisplayRemark, main::onDisplayImageSelected, main::onDisplayPlanogram, main::onProductReward}) {
            screen.run();
            shadowOf(Looper.getMainLooper()).idle();
            click(main, R.id.img_take_photo);
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            // The take-photo request asks for five permissions.
            assertEquals(5, asked.requestedPermissions.length);
            // Only the third is denied (-1, PERMISSION_DENIED); no camera may open and nothing is
            // asked again.
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, -1, 0, 0});
            shadowOf(Looper.getMainLooper()).idle();
            // The same request object means no new permission request followed the answer.
            assertSame(asked, shadowOf(main).getLastRequestedPermission());
            for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
                assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
            }
        }
    }

    @Test
    public void countsSyncedAsDecimalsAddUpWithNewOnes() {
        signIn();
        MainActivity main = openMainAfterSync();
        String cust = offRoute(1);
        startVisit(main, cust);
        // The sync brought down the count of one product as a decimal; another one is counted now.
        Database.initDatabase(main, "amsapollo.db").execSQL("INSERT INTO CountDisProduct (CpnyCode, UserCode, CustCode, ProjectCode, SessionTime,"
                + " ProductCode, QtyFacing, QtyLayer, Note, IsSync) VALUES ('ROMANO', 'SM001', ?, 'AUDIT', ?, 'P001', '2.0', '1.0', '', 'true')",
                new Object[]{cust, Utils.getCurrentDay()});
        main.onDisplayImageSelected();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) row(main, R.id.recycleview_product, 0).findViewById(R.id.edt_facing)).setText("3");
        // The synced 2.0 plus the new 3 is shown as "5", with no decimal part.
        assertEquals("5", ((TextView) main.findViewById(R.id.txt_facing)).getText().toString());
    }

    @Test
    public void recreatedWhileTheCameraIsOpenTheScreenClosesThePreviewAndDropsTheShot() {
        signIn();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        closeSyncSuccess(main);
        startVisit(main, offRoute(2));
        main.onDisplayPlanogram();
        shadowOf(Looper.getMainLooper()).idle();
        takePhoto(main);
        row(main, R.id.recycleview_image, 0).findViewById(R.id.img_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.img_take_photo);
        // The camera intent is kept so its result can be delivered after the activity is
        // recreated.
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();

        app.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(app.get(), FullImageDialog.class));
        // The late shot reaches the new activity; the screen stays on the planogram.
        shadowOf(app.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(app.get()) instanceof DisplayPlanogramFragment);
    }

    /** The visit as ListCustomerFragment's Start saves it, from the execute-shop list. */
    private static void startVisit(MainActivity main, String cust) {
        SaveData visit = new SaveData();
        // The saved visit starts at the check-in screen; onSaleSelected then opens the visit from
        // it.
        visit.setLastActivity("ImageShopFragment");
        visit.setSessionNbr(Utils.getDayNBR());
        visit.setCuscode(cust);
        visit.setName("Shop " + cust);
        visit.setCpnyCode("ROMANO");
        visit.setProExperienceTarget("30");
        visit.setBuyerTarget("15");
        visit.setSessionTime(Utils.getDay());
        SettingsMy.setSaveData(visit);
        main.onSaleSelected("1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void takePhoto(MainActivity main) {
        click(main, R.id.img_take_photo);
        playCamera(main);
    }

    private static View row(MainActivity main, int list, int position) {
        RecyclerView recycler = main.findViewById(list);
        // Without measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; the 1000x4000 box leaves room for the
        // first rows.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 4000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A shop off today's route: the full visit takes today's, and its synced rows come back to later tests. */
    private static String offRoute(int n) {
        try (Cursor c = Database.initDatabase(RuntimeEnvironment.getApplication(), "amsapollo.db").rawQuery(
                "SELECT DISTINCT Code FROM RouteDetail WHERE RouteID <> ? ORDER BY Code", new String[]{ListCustomerFragment.currRouteID})) {
            assertTrue(c.moveToPosition(n));
            return c.getString(0);
        }
    }

    private static String localMediaName(MainActivity main, String cust) {
        try (Cursor c = Database.initDatabase(main, "amsapollo.db").rawQuery("SELECT MediaName FROM OutletMediaTracking WHERE CustCode = ?", new String[]{cust})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** The rows of the audited shop that the server holds in the table. */
    private static List<JsonObject> rows(String table, String cust) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : BackendServer.rows(table)) {
            if (cust.equals(row.get("CustCode").getAsString())) rows.add(row);
        }
        return rows;
    }

    /** The one row of the audited shop that the server holds in the table. */
    private static JsonObject only(String table, String cust) {
        List<JsonObject> rows = rows(table, cust);
        // The failure message lists the rows found.
        assertEquals(table + " " + rows, 1, rows.size());
        return rows.get(0);
    }
}

package com.evroro.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.evroro.ams.api.EndPoints;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.entities.User;
import com.evroro.ams.server.BackendServer;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.dialog.ConsumerResultDialog;
import com.evroro.ams.ux.fragment.CheckoutCustomerFragment;
import com.evroro.ams.ux.fragment.ConfirmGetCustomerInfoFragment;
import com.evroro.ams.ux.fragment.ConfirmSMSFragment;
import com.evroro.ams.ux.fragment.CustomerSamlingFragment;
import com.evroro.ams.ux.fragment.GetCustomerInfoFragment;
import com.evroro.ams.ux.fragment.ImageConsumerFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Consumer entry to upload, one test per company path (a "ROMANO" consumer confirms its SMS code
 * before the photos, another company's after them), and the two slips named in issue 9.
 */
public class ConsumerTest extends AppTestBase {

    /**
     * A visit in progress as the app restores it: the day's sync done, then the visit saved the
     * way the route list's Start and the check-in leave it, and MainActivity opened again.
     * The stand-in keeps its rows for the whole class, so each test visits its own customer.
     */
    static MainActivity openVisit(String customer) {
        openMainAfterSync();
        SaveData visit = new SaveData();
        visit.setLastActivity("GetConsumerInfoFragment");
        visit.setCuscode(customer);
        visit.setSessionNbr(Utils.getDayNBR());
        visit.setSessionTime(Utils.getDay());
        visit.setCpnyCode("ROMANO");
        visit.setProExperienceTarget("30");
        visit.setBuyerTarget("15");
        SettingsMy.setSaveData(visit);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String counter(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_main_totalConsumer)).getText().toString();
    }

    static List<JsonObject> consumers(String phone) {
        List<JsonObject> rows = BackendServer.rows("ConsumerInfo");
        rows.removeIf(r -> !r.get("ConsPhone").getAsString().equals(phone));
        return rows;
    }

    /** Types the consumer and presses Continue on the consumer entry screen. */
    static void enterConsumer(MainActivity main, String name, String phone) {
        type(main, R.id.ti_getCustInfo_consName, name);
        type(main, R.id.ti_getCustInfo_consPhone, phone);
        ShadowToast.reset();
        click(main, R.id.btn_getConsInfo_continue);
    }

    /** Waits until the SMS screen has had the code sent (its toast) and the stand-in logged it. */
    static void waitForSmsSent(MainActivity main) {
        waitFor(() -> current(main) instanceof ConfirmSMSFragment
                && main.getString(R.string.ReSendCodeSuccess).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** On the SMS screen: confirms the code read from the stand-in's log. */
    static void confirmSms(MainActivity main, String phone) {
        waitForSmsSent(main);
        type(main, R.id.confirmSMS_edt_confirmGetCust_code, BackendServer.lastCode(phone));
        click(main, R.id.confirmSMS_btn_confirmGetCustInfo_save);
        waitFor(() -> current(main) instanceof ImageConsumerFragment);
    }

    static void takePhotos(MainActivity main, int count) {
        click(main, R.id.img_imageCons_view);
        for (int i = 0; i < count; i++) {
            if (i > 0) sleepToNextSecond(); // photo names are unique to the second
            playCamera(main);
        }
    }

    static void sleepToNextSecond() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void saveAndWaitForNextConsumer(MainActivity main, String phone) {
        click(main, R.id.btn_imageCons_save);
        waitFor(() -> current(main) instanceof GetCustomerInfoFragment && !consumers(phone).isEmpty());
    }

    static void assertPostedWithPhotos(JsonObject consumer, int photos) {
        JsonArray images = consumer.getAsJsonArray("ListImage");
        assertEquals(photos, images.size());
        for (int i = 0; i < photos; i++) {
            assertNotNull(images.get(i).getAsString(), BackendServer.file(null, images.get(i).getAsString()));
        }
    }

    static void useOtherCompany() {
        User romano = SettingsMy.getActiveUser();
        JsonObject copy = Utils.getGsonParser().toJsonTree(romano).getAsJsonObject();
        copy.addProperty("CpnyCode", "OTHER");
        SettingsMy.setActiveUser(Utils.getGsonParser().fromJson(copy, User.class), romano.getPassword(), EndPoints.API_URL, true);
    }

    static int tiles(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.recycleview_imageCons_image)).getAdapter().getItemCount();
    }

    /**
     * With the camera and storage denied, take-picture asks for them and starts no capture, nor
     * does the answer: first with the camera still denied, then with only the storage denied.
     */
    static void assertNoCaptureWithoutPermission(MainActivity main, int takePicture) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < 2; i++) {
            click(main, takePicture);
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(122, asked.requestCode & 0xffff);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
                assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
            }
            app.grantPermissions(Manifest.permission.CAMERA);
        }
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the view, leaves the screen before its request is answered, then waits for the answer. */
    static void leaveWhilePending(MainActivity main, int id, Runnable leave) {
        boolean[] answered = {false};
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered[0] = true;
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(listener);
        synchronized (BackendServer.class) { // the stand-in answers nothing while its lock is held
            main.findViewById(id).performClick();
            leave.run();
        }
        waitFor(() -> answered[0]);
        MyApplication.getInstance().getRequestQueue().removeRequestFinishedListener(listener);
    }

    @Test
    public void romanoConsumerIsConfirmedBySmsThenPostedWithPhotos() {
        signIn();
        MainActivity main = openVisit("C002");
        assertTrue(current(main) instanceof GetCustomerInfoFragment);
        assertTrue(counter(main), counter(main).contains("0.0/15.0"));

        enterConsumer(main, "Trần Thị Bình", "0912000001");
        confirmSms(main, "0912000001");
        takePhotos(main, 1);
        saveAndWaitForNextConsumer(main, "0912000001");

        JsonObject consumer = consumers("0912000001").get(0);
        assertEquals("Trần Thị Bình", consumer.get("ConsName").getAsString());
        assertEquals("C002", consumer.get("CustCode").getAsString());
        assertPostedWithPhotos(consumer, 1);
        assertTrue(counter(main), counter(main).contains("1.0/15.0"));
    }

    @Test
    public void otherCompanyGoesStraightToPhotos_allThreeArePosted_thenTheCodeIsConfirmed() {
        signIn();
        useOtherCompany();
        MainActivity main = openVisit("C003");

        enterConsumer(main, "Lê Văn Cường", "0912000002");
        assertTrue(current(main) instanceof ImageConsumerFragment);
        assertTrue(BackendServer.sentMessages().stream().noneMatch(m -> m.contains("0912000002")));
        assertNoCaptureWithoutPermission(main, R.id.img_imageCons_view);
        takePhotos(main, 3);
        assertEquals(4, tiles(main)); // three photos and the camera tile
        sleepToNextSecond();
        takePhotos(main, 1); // a fourth is dropped; the three stay
        assertEquals(4, tiles(main));
        click(main, R.id.btn_imageCons_save);
        waitFor(() -> current(main) instanceof ConfirmGetCustomerInfoFragment);

        JsonObject consumer = consumers("0912000002").get(0);
        assertEquals("Lê Văn Cường", consumer.get("ConsName").getAsString());
        assertPostedWithPhotos(consumer, 3);

        String code = BackendServer.lastCode("0912000002");
        type(main, R.id.ti_confirmGetCust_code, code.equals("000000") ? "111111" : "000000");
        click(main, R.id.btn_confirmGetCustInfo_save);
        assertEquals(main.getString(R.string.InvalidCodeTitle), resultDialogTitle(main));
        closeResultDialog(main);
        assertTrue(current(main) instanceof ConfirmGetCustomerInfoFragment);

        type(main, R.id.ti_confirmGetCust_code, code);
        click(main, R.id.btn_confirmGetCustInfo_save);
        assertEquals(main.getString(R.string.CongratulationsTitle), resultDialogTitle(main));
        closeResultDialog(main);
        waitFor(() -> current(main) instanceof GetCustomerInfoFragment);
        assertTrue(counter(main), counter(main).contains("1.0/15.0"));
        JsonObject confirmed = null;
        for (JsonObject c : BackendServer.rows("Consumer")) {
            if (c.get("ConsPhone").getAsString().equals("0912000002")) confirmed = c;
        }
        assertEquals(consumer.get("ConsCode").getAsString(), confirmed.get("ConsCode").getAsString());
        assertTrue(confirmed.get("Validated").getAsBoolean());
    }

    static String resultDialogTitle(MainActivity main) {
        waitFor(() -> dialog(main, ConsumerResultDialog.class) != null);
        TextView title = dialog(main, ConsumerResultDialog.class).getDialog().findViewById(R.id.txt_dialogCons_title);
        return title.getText().toString();
    }

    static void closeResultDialog(MainActivity main) {
        dialog(main, ConsumerResultDialog.class).getDialog().findViewById(R.id.btn_dialogCons_close).performClick();
        waitFor(() -> dialog(main, ConsumerResultDialog.class) == null);
    }

    @Test
    public void theConsumerCodeTheServerIssuedIsPosted() {
        signIn();
        MainActivity main = openVisit("C004");
        enterConsumer(main, "Phạm Minh Dũng", "0912000003");
        waitForSmsSent(main);
        // Back to the entry and Continue again: the phone now has a pending code on the server,
        // which answers the consumer code it issued.
        main.onBackPressed();
        waitFor(() -> current(main) instanceof GetCustomerInfoFragment);
        enterConsumer(main, "Phạm Minh Dũng", "0912000003");
        confirmSms(main, "0912000003");
        takePhotos(main, 1);
        saveAndWaitForNextConsumer(main, "0912000003");

        String issued = null;
        for (JsonObject c : BackendServer.rows("Consumer")) {
            if (c.get("ConsPhone").getAsString().equals("0912000003")) issued = c.get("ConsCode").getAsString();
        }
        assertEquals(issued, consumers("0912000003").get(0).get("ConsCode").getAsString());
    }

    @Test
    public void wrongPhoneOrWrongSmsCodeShowsItsMessageAndStays() {
        signIn();
        MainActivity main = openVisit("C005");

        enterConsumer(main, "Võ Thị Em", "09120");
        assertEquals(main.getString(R.string.Incorrect_phone_number), ShadowToast.getTextOfLatestToast());
        assertTrue(current(main) instanceof GetCustomerInfoFragment);

        enterConsumer(main, "Võ Thị Em", "0912000004");
        waitForSmsSent(main);
        String wrong = BackendServer.lastCode("0912000004").equals("000000") ? "111111" : "000000";
        type(main, R.id.confirmSMS_edt_confirmGetCust_code, wrong);
        click(main, R.id.confirmSMS_btn_confirmGetCustInfo_save);
        assertEquals(main.getString(R.string.InvalidCodeTitle), resultDialogTitle(main));
        assertTrue(current(main) instanceof ConfirmSMSFragment);
        assertTrue(consumers("0912000004").isEmpty());
    }

    @Test
    public void leavingAScreenWhileItsRequestIsPendingChangesNothing() {
        signIn();
        MainActivity main = openVisit("C007");
        type(main, R.id.ti_getCustInfo_consName, "Đỗ Văn Phúc");
        type(main, R.id.ti_getCustInfo_consPhone, "0912000005");
        leaveWhilePending(main, R.id.btn_getConsInfo_continue, () -> main.findViewById(R.id.action_samling).performClick());
        assertTrue(current(main) instanceof CustomerSamlingFragment);

        click(main, R.id.action_addConsumer);
        enterConsumer(main, "Đỗ Văn Phúc", "0912000005");
        waitForSmsSent(main);
        leaveWhilePending(main, R.id.confirmSMS_tv_confirmGetCust_tryAgain, main::onBackPressed);
        assertTrue(current(main) instanceof GetCustomerInfoFragment);
    }

    @Test
    public void leavingTheCodeScreenWhileTheCodeIsCheckedChangesNothing() {
        signIn();
        useOtherCompany();
        MainActivity main = openVisit("C008");
        enterConsumer(main, "Bùi Thị Giang", "0912000006");
        takePhotos(main, 1);
        click(main, R.id.btn_imageCons_save);
        waitFor(() -> current(main) instanceof ConfirmGetCustomerInfoFragment);
        type(main, R.id.ti_confirmGetCust_code, BackendServer.lastCode("0912000006"));
        leaveWhilePending(main, R.id.btn_confirmGetCustInfo_save, main::onBackPressed);
        assertNull(dialog(main, ConsumerResultDialog.class));
        assertTrue(current(main) instanceof GetCustomerInfoFragment);
    }

    @Test
    public void aShotReturningToAVisitScreenRecreatedMeanwhileIsDropped() {
        signIn();
        useOtherCompany();
        openVisit("C009");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        click(app.get(), R.id.action_samling);
        assertShotDroppedWhenRecreated(app, R.id.img_custSamling_view, CustomerSamlingFragment.class);
        click(app.get(), R.id.action_checkOut);
        assertShotDroppedWhenRecreated(app, R.id.img_checkOutCust_view, CheckoutCustomerFragment.class);
        app.get().onGetConsumerInfoSelected();
        shadowOf(Looper.getMainLooper()).idle();
        enterConsumer(app.get(), "Ngô Thị Hoa", "0912000008");
        assertShotDroppedWhenRecreated(app, R.id.img_imageCons_view, ImageConsumerFragment.class);
    }

    @Test
    public void totalsTheServerRefusesShowItsMessage() {
        signIn();
        MainActivity main = openVisit(" ");
        enterConsumer(main, "Hồ Văn Hải", "0912000007");
        waitForSmsSent(main);
        type(main, R.id.confirmSMS_edt_confirmGetCust_code, BackendServer.lastCode("0912000007"));
        ShadowToast.reset();
        click(main, R.id.confirmSMS_btn_confirmGetCustInfo_save);
        waitFor(() -> "ErrorCheckData".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current(main) instanceof ConfirmSMSFragment);
    }
}

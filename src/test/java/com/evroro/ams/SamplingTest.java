package com.evroro.ams;

import static com.evroro.ams.ConsumerTest.assertNoCaptureWithoutPermission;
import static com.evroro.ams.ConsumerTest.counter;
import static com.evroro.ams.ConsumerTest.openVisit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evroro.ams.server.BackendServer;
import com.evroro.ams.ux.fragment.CustomerSamlingFragment;
import com.evroro.ams.ux.fragment.GetCustomerInfoFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sampling: photos and the number sampled, posted with the tracking rows, totals refreshed. */
public class SamplingTest extends AppTestBase {

    @Test
    public void samplingIsPostedWithItsPhotoAndTheCounterMoves() {
        signIn();
        MainActivity main = openVisit("C001");
        click(main, R.id.action_samling);
        assertTrue(current(main) instanceof CustomerSamlingFragment);
        // The counter shows the quantity sampled against the target: 0.0 of 30.0 before any save.
        assertTrue(counter(main), counter(main).contains("0.0/30.0"));

        click(main, R.id.img_custSamling_view);
        // Saving requires a photo, so the camera result is delivered first.
        playCamera(main);
        type(main, R.id.edt_numberOfSamling_number, "5");
        click(main, R.id.btn_custSamling_save);
        // The save posts asynchronously and then returns to the customer info screen.
        waitFor(() -> current(main) instanceof GetCustomerInfoFragment);

        List<JsonObject> samples = BackendServer.rows("Sampling");
        assertEquals(1, samples.size());
        assertEquals("5", samples.get(0).get("Qty").getAsString());
        assertEquals("C001", samples.get(0).get("CustCode").getAsString());
        List<JsonObject> pics = BackendServer.rows("OutletPicsTracking");
        assertEquals(1, pics.size());
        // Each photo row must carry a shot type.
        assertTrue(pics.get(0).get("TypeOfShootID").getAsString().length() > 0);
        String photo = pics.get(0).get("ImageName").getAsString();
        // The image file itself must have reached the server, not only its row.
        assertNotNull(photo, BackendServer.file(null, photo));

        click(main, R.id.action_samling);
        // Reopening the screen shows the refreshed total: 0 + 5 gives 5.0 of 30.0.
        assertTrue(counter(main), counter(main).contains("5.0/30.0"));
    }

    @Test
    public void samplingNeedsAPhotoAndANumberOfAtLeastOne() {
        signIn();
        // A shop no other test samples, so the final check can filter on its code alone.
        MainActivity main = openVisit("C006");
        click(main, R.id.action_samling);
        assertNoCaptureWithoutPermission(main, R.id.img_custSamling_view);

        type(main, R.id.edt_numberOfSamling_number, "5");
        click(main, R.id.btn_custSamling_save);
        // The photo is checked first, so even a valid number is refused without one.
        assertEquals(main.getString(R.string.PleaseTakePhotos), ShadowToast.getTextOfLatestToast());

        click(main, R.id.img_custSamling_view);
        playCamera(main);
        type(main, R.id.edt_numberOfSamling_number, "");
        click(main, R.id.btn_custSamling_save);
        // An empty number is refused with one message, while 0 gets another: at least one must be
        // sampled.
        assertEquals(main.getString(R.string.AddConsumer), ShadowToast.getTextOfLatestToast());

        type(main, R.id.edt_numberOfSamling_number, "0");
        click(main, R.id.btn_custSamling_save);
        assertEquals(main.getString(R.string.AddConsumerErr), ShadowToast.getTextOfLatestToast());

        assertTrue(current(main) instanceof CustomerSamlingFragment);
        // None of the refused saves posted a row.
        assertTrue(BackendServer.rows("Sampling").stream().noneMatch(row -> "C006".equals(row.get("CustCode").getAsString())));
    }
}

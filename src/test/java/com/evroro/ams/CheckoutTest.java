package com.evroro.ams;

import static com.evroro.ams.ConsumerTest.assertNoCaptureWithoutPermission;
import static com.evroro.ams.ConsumerTest.openVisit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.database.Database;
import com.evroro.ams.server.BackendServer;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.dialog.ProgressSyncDialog;
import com.evroro.ams.ux.dialog.WarnDialog;
import com.evroro.ams.ux.fragment.CheckoutCustomerFragment;
import com.evroro.ams.ux.fragment.ListCustomerFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Check-out: photos, Save writes the check-out rows, syncs and goes back to the list. */
public class CheckoutTest extends AppTestBase {

    @Test
    public void checkOutIsSyncedAndTheVisitCleared() {
        signIn();
        MainActivity main = openVisit("C001");

        click(main, R.id.action_checkOut);
        assertTrue(current(main) instanceof CheckoutCustomerFragment);
        click(main, R.id.img_checkOutCust_view);
        playCamera(main);
        click(main, R.id.btn_checkOutCust_save);
        // Save triggers a sync, and its success popup must be closed before the screen changes.
        closeSyncSuccess(main);

        assertTrue(current(main) instanceof ListCustomerFragment);
        // The check-out clears the visit's last activity.
        assertEquals("", SettingsMy.getSaveData().getLastActivity());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : BackendServer.rows("LocationTracking")) {
            // Exactly one CO row for C001 must reach the server.
            if (row.get("Type").getAsString().equals("CO") && row.get("CustCode").getAsString().equals("C001")) out.add(row);
        }
        assertEquals(1, out.size());
        // Matches the GPS fix set in playDevice.
        assertEquals(10.7731, out.get(0).get("Lat").getAsDouble(), 1e-6);
        String photo = null;
        for (JsonObject row : BackendServer.rows("OutletPicsTracking")) {
            if (row.get("CustCode").getAsString().equals("C001")) photo = row.get("ImageName").getAsString();
        }
        assertNotNull(photo);
        // The message names the photo when its file did not reach the server.
        assertNotNull(photo, BackendServer.file(null, photo));
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsDroppedAndAFailedSyncLeavesNoPhotosToSaveAgain() throws IOException {
        signIn();
        MainActivity main = openVisit("C001");
        click(main, R.id.action_checkOut);
        RecyclerView strip = main.findViewById(R.id.recycleview_checkOutCust_image);
        // A plain file where the folder should go makes creating the folder fail, so copying the
        // photo fails.
        File sync = new File("/sdcard/AMS/ImagesSync");
        MainActivity.deleteDir(sync);
        sync.getParentFile().mkdirs();
        assertTrue(sync.createNewFile()); // the sync folder can't be made: the photo's copy fails
        click(main, R.id.img_checkOutCust_view);
        playCamera(main);
        // After the failed write the strip has one item and Internal_error is shown.
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.Internal_error), ShadowToast.getTextOfLatestToast());

        // With the blocking file gone, the second shot can be written.
        assertTrue(sync.delete());
        click(main, R.id.img_checkOutCust_view);
        playCamera(main);
        // A row of a user the server does not know: the sync after the check-out fails.
        SQLiteDatabase db = Database.initDatabase(main, "amsapollo.db");
        db.execSQL("INSERT INTO DisRewardResult (CpnyCode, UserCode, CustCode, ProjectCode, SessionTime, ProductCode, Qty, Note, Status, IsSync)"
                + " VALUES ('ROMANO', 'SM999', 'C005', 'AUDIT', ?, 'P001', '2', '', '', 'false')", new Object[]{Utils.getCurrentDay()});
        click(main, R.id.btn_checkOutCust_save);
        waitFor(() -> dialog(main, WarnDialog.class) != null);
        // Confirming the warning lets the failed sync finish.
        dialog(main, WarnDialog.class).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> dialog(main, ProgressSyncDialog.class) == null);
        // A failed sync keeps the check-out screen.
        assertTrue(current(main) instanceof CheckoutCustomerFragment);
        assertEquals(1, strip.getAdapter().getItemCount());

        click(main, R.id.btn_checkOutCust_save);
        // After the failed sync, Save finds no photos to send and asks for new ones.
        assertEquals(main.getString(R.string.PleaseTakePhotos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takePictureWithoutCameraPermissionAsksAndStartsNoCamera() {
        signIn();
        MainActivity main = openVisit("C001");
        click(main, R.id.action_checkOut);
        // Shared check that a capture without camera permission asks for it and starts no camera.
        assertNoCaptureWithoutPermission(main, R.id.img_checkOutCust_view);
    }
}

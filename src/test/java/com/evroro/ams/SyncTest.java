package com.evroro.ams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evroro.ams.database.Database;
import com.evroro.ams.interfaces.SyncInterface;
import com.evroro.ams.server.BackendServer;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.dialog.ProgressSyncDialog;
import com.evroro.ams.ux.dialog.SuccessDialog;
import com.evroro.ams.ux.dialog.WarnDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Issue 5: the sync the refresh item runs sends every kind of unsynced row and file, then downloads. */
public class SyncTest extends AppTestBase {

    /** Every table the sync uploads, with the column that tells the rows of a visit apart (it starts with the customer code). */
    private static final String[][] UPLOADED = {
            {"LocationTracking", "CustCode"}, {"OutletPicsTracking", "ImageName"}, {"OutletUnsuccess", "CustCode"},
            {"OutletDisPos", "CustCode"}, {"OutletDisImages", "ImageName"}, {"OutletMediaTracking", "MediaName"},
            {"CountDisProduct", "CustCode"}, {"CountDisProductImages", "ImageName"}, {"DisPlanogramResult", "CustCode"},
            {"DisPlanogramImages", "ImageName"}, {"DisRewardResult", "CustCode"}, {"DisRewardImages", "ImageName"}};

    @Test
    public void refreshSendsEveryUnsyncedRowAndFileDownloadsTheTablesAndReportsSuccessOnce() throws IOException {
        signIn();
        MainActivity main = openMainAfterSync();
        SQLiteDatabase db = Database.initDatabase(main, "amsapollo.db");
        recordVisit(db, "C003");
        recordVisit(db, "C004");
        byte[] photo = file("ImagesSync", "C003_CI_1.jpg");
        byte[] audio = file("Audio", "C003_RC_1.wav");
        // Clearing the toasts lets the count below prove that success is reported exactly once for
        // this sync.
        ShadowToast.reset();

        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // Idling shows the progress dialog, so its percent view can be captured before the dialog
        // closes.
        shadowOf(Looper.getMainLooper()).idle();
        // The view is kept to read its final text after closeSyncSuccess has dismissed the dialog.
        TextView percent = dialog(main, ProgressSyncDialog.class).getView().findViewById(R.id.txt_process);
        closeSyncSuccess(main);

        // The final progress text includes the space before the percent sign.
        assertEquals("100 %", percent.getText().toString());
        for (String[] t : UPLOADED) {
            for (String cust : new String[]{"C003", "C004"}) {
                // A prefix match works because every identifying column written by recordVisit
                // starts with the customer code.
                assertTrue(t[0] + " " + cust + " on the server", BackendServer.rows(t[0]).stream()
                        .anyMatch(r -> r.has(t[1]) && r.get(t[1]).getAsString().startsWith(cust)));
            }
            // IFNULL counts rows whose IsSync is NULL as unsynced as well.
            assertEquals(t[0] + " unsynced", 0, count(db, "SELECT * FROM " + t[0] + " WHERE IFNULL(IsSync, '') != 'true'"));
        }
        // The content written by file() is compared byte for byte, proving the upload sent the
        // file unchanged.
        assertArrayEquals(photo, BackendServer.file(null, "C003_CI_1.jpg"));
        assertArrayEquals(audio, BackendServer.file(null, "C003_RC_1.wav"));
        // Photos carry a separate IsSyncImage flag for the file upload, apart from IsSync for the
        // row.
        assertEquals(0, count(db, "SELECT * FROM OutletPicsTracking WHERE IsSyncImage != 'true'"));
        // These tables are filled only by the download that follows the upload.
        for (String table : new String[]{"Customer", "SalesRoute", "RouteDetail", "TypeOfShoot", "Reason", "DisplayObject",
                "DisplayLocation", "PlanogramTemplate", "ProductGroup", "Product", "UnitConversion", "Configurations",
                "Registration", "Channel", "Province", "Report"}) {
            assertTrue(table + " filled", count(db, "SELECT * FROM " + table) > 0);
        }
        // The history downloaded after the upload holds the check-in just sent.
        assertEquals(2, count(db, "SELECT * FROM CustHistory WHERE CustCode IN ('C003', 'C004')"));
        // One toast in total: the many uploads must not each report success.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.Sync_success), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(main, SuccessDialog.class));
        assertNull(dialog(main, WarnDialog.class));
    }

    @Test
    public void aRowTheServerRefusesStopsTheSyncWithOneFailure() {
        signIn();
        MainActivity main = openMainAfterSync();
        SQLiteDatabase db = Database.initDatabase(main, "amsapollo.db");
        // A valid row is written alongside the refused one, so the test can show what was sent
        // before the failure.
        insert(db, "OutletDisPos", "CpnyCode", "ROMANO", "UserCode", "SM001", "CustCode", "C005", "ProjectCode", "AUDIT",
                "SessionTime", Utils.getCurrentDay(), "DisplayObjectID", "DO01", "DisplayPositionID", "DL01", "Note", "",
                "Status", "", "IsSync", "false");
        // A reward row of a user the server does not know: refused with Success "false".
        insert(db, "DisRewardResult", "CpnyCode", "ROMANO", "UserCode", "SM999", "CustCode", "C005", "ProjectCode", "AUDIT",
                "SessionTime", Utils.getCurrentDay(), "ProductCode", "P001", "Qty", "2", "Note", "", "Status", "", "IsSync", "false");
        ShadowToast.reset();

        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The refusal ends in a warning dialog rather than a toast alone.
        waitFor(() -> dialog(main, WarnDialog.class) != null);
        // Exactly one warning appears, even though more than one table is sent.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WarnDialog).count());
        // Closing the warning is what ends the sync and closes the progress dialog.
        dialog(main, WarnDialog.class).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> dialog(main, ProgressSyncDialog.class) == null);

        assertEquals(main.getString(R.string.Sync_failly), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(main.getString(R.string.Sync_success)));
        assertNull(dialog(main, SuccessDialog.class));
        assertNull(dialog(main, WarnDialog.class));
        // The accepted row reaches the server even though a later row is refused.
        assertTrue(BackendServer.rows("OutletDisPos").stream().anyMatch(r -> r.get("CustCode").getAsString().equals("C005")));
        // The refused row stays marked unsynced, so the unsynced query used above still selects
        // it.
        assertEquals(1, count(db, "SELECT * FROM DisRewardResult WHERE IsSync = 'false'"));
    }

    /** Every permission denied: the refresh asks once, and the answer "denied" ends in the warning the user can close. */
    @Test
    public void aDeniedPermissionRequestEndsTheSyncInTheWarningInsteadOfAskingAgain() {
        signIn();
        MainActivity main = openMainAfterSync();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // Idling lets the refresh reach its permission request before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Earlier launches are cleared so the check below covers only what follows the denial.
        shadowOf(main).clearNextStartedActivities();
        // -1 is PackageManager.PERMISSION_DENIED, given once for each of the six denied
        // permissions.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1, -1, -1, -1});
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing is launched in answer to the denial.
        assertNull(shadowOf(main).peekNextStartedActivity());
        dialog(main, WarnDialog.class).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(main, ProgressSyncDialog.class));
        assertEquals(main.getString(R.string.Sync_failly), ShadowToast.getTextOfLatestToast());
    }

    /** The screen turned while syncing: the dialog the system re-creates has no one to report to, so it closes. */
    @Test
    public void aSyncDialogRecreatedWithTheScreenClosesInsteadOfSyncingForNoOne() {
        signIn();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Both callbacks are empty because the check is only whether the dialog survives a
        // recreation.
        ProgressSyncDialog.newInstance(new SyncInterface() {
            @Override
            public void onSyncSuccess() {
            }

            @Override
            public void onSyncFail() {
            }
        }).show(screen.get().getSupportFragmentManager(), ProgressSyncDialog.class.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog(screen.get(), ProgressSyncDialog.class));

        // The fragment manager restores the dialog without its callback, so the dialog has to
        // close itself.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(screen.get(), ProgressSyncDialog.class));
    }

    /** A visit as the screens write it: check-in, unsuccessful outlet, display audit, counts, planogram, rewards. */
    private static void recordVisit(SQLiteDatabase db, String cust) {
        // Visit rows take Utils.getDay() as SessionTime, while the audit rows below take
        // Utils.getCurrentDay().
        String day = Utils.getCurrentDay(), time = Utils.getDay();
        // Common columns are spread before each table's own pairs by the array overload of insert.
        String[] visit = {"CpnyCode", "ROMANO", "UserCode", "SM001", "CustCode", cust};
        insert(db, "LocationTracking", visit, "Type", "CI", "SessionNbr", "1", "SessionTime", time, "BatteryPercent", "80",
                "NetworkStatus", "WIFI", "Lat", "10.7793", "Lng", "106.7031", "Accuracy", "5", "Note", "", "IsSync", "false",
                "Status", "I", "ProExperienceTarget", "30", "ProExperienceActual", "0", "BuyerTarget", "15", "BuyerActual", "0");
        insert(db, "OutletPicsTracking", visit, "ProjectCode", "RMN2024", "TypeOfShootID", "1", "ImageName", cust + "_CI_1.jpg",
                "SessionTime", time, "Unsuccess", "false", "Note", "", "Status", "N", "IsSync", "false", "IsSyncImage", "false");
        insert(db, "OutletUnsuccess", visit, "ProjectCode", "RMN2024", "SessionTime", time, "ResonCode", "R01", "Note", "closed",
                "IsSync", "false");
        String[] audit = {"CpnyCode", "ROMANO", "UserCode", "SM001", "CustCode", cust, "ProjectCode", "AUDIT", "SessionTime", day};
        insert(db, "OutletDisPos", audit, "DisplayObjectID", "DO01", "DisplayPositionID", "DL01", "Note", "", "Status", "", "IsSync", "false");
        insert(db, "OutletDisImages", audit, "ImageName", cust + "_DO_1.jpg", "DisplayObjectID", "DO01", "IsSync", "false", "Status", "");
        // The media name matches the audio file written by the first test for C003.
        insert(db, "OutletMediaTracking", audit, "MediaName", cust + "_RC_1.wav", "IsSync", "false");
        insert(db, "CountDisProduct", audit, "ProductCode", "P001", "QtyFacing", "3", "QtyLayer", "2", "Note", "", "IsSync", "false");
        insert(db, "CountDisProductImages", audit, "ImageName", cust + "_CD_1.jpg", "IsSync", "false");
        insert(db, "DisPlanogramResult", audit, "PlanogramCodeID", "PT01", "Value", "true", "Note", "", "Status", "", "IsSync", "false");
        insert(db, "DisPlanogramImages", audit, "ImageName", cust + "_PT_1.jpg", "Status", "", "IsSync", "false");
        insert(db, "DisRewardResult", audit, "ProductCode", "P001", "Qty", "2", "Note", "", "Status", "", "IsSync", "false");
        insert(db, "DisRewardImages", audit, "ImageName", cust + "_PR_1.jpg", "Status", "", "IsSync", "false");
    }

    /**
     * Joins the shared columns with the extra ones; the result must still alternate column and
     * value.
     */
    private static void insert(SQLiteDatabase db, String table, String[] common, String... more) {
        String[] all = new String[common.length + more.length];
        System.arraycopy(common, 0, all, 0, common.length);
        System.arraycopy(more, 0, all, common.length, more.length);
        insert(db, table, all);
    }

    /**
     * Arguments alternate column and value; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static void insert(SQLiteDatabase db, String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        // insert returns -1 when the row is refused, for example because of a constraint.
        assertTrue(db.insert(table, null, values) != -1);
    }

    /**
     * The content is the folder and name text, so every file differs and can be compared after the
     * upload.
     */
    private static byte[] file(String folder, String name) {
        byte[] content = (folder + "/" + name).getBytes(StandardCharsets.UTF_8);
        File dir = new File("/sdcard/AMS/" + folder);
        // The result of mkdirs is ignored; if the folder is missing, Files.write fails and the
        // test stops.
        dir.mkdirs();
        try {
            Files.write(new File(dir, name).toPath(), content);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return content;
    }

    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            // Counts the rows the query returns, so any column list works.
            return c.getCount();
        }
    }
}

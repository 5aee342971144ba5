package com.evroro.ams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evroro.ams.database.Database;
import com.evroro.ams.ux.dialog.YesNoDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Issue 11: logout from the route list, and the database export sent through the device's e-mail app. */
public class LogoutExportTest extends AppTestBase {

    /**
     * This holds the real data directory, which restoreDataDirectory puts back after each test.
     */
    private File dataDirectory;
    private Path deviceData;

    @Test
    public void logoutSyncsEmptiesTheTablesAndShowsTheLoginScreen() {
        signIn();
        MainActivity main = openMainAfterSync();
        SQLiteDatabase db = Database.initDatabase(main, "amsapollo.db");
        assertTrue(count(db, "Customer") > 0);

        // The settings menu item is the logout, which asks for confirmation first.
        shadowOf(main).clickMenuItem(R.id.action_setting);
        shadowOf(Looper.getMainLooper()).idle();
        dialog(main, YesNoDialog.class).getDialog().findViewById(R.id.btn_dialog_yes).performClick();
        // Logout runs a sync before emptying the tables, and that sync must finish before the
        // tables are counted.
        closeSyncSuccess(main);

        // This is every table the logout empties; a table added to the clearing must also be added
        // here.
        for (String table : new String[]{"User", "Channel", "Customer", "LocationTracking", "Log", "OutletPicsTracking",
                "Reason", "TypeOfShoot", "Configurations", "CheckSync", "OutletUnsuccess", "SalesRoute", "RouteDetail"}) {
            assertEquals(table, 0, count(db, table));
        }
        assertNull(SettingsMy.getActiveUser());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        // When the login screen is opened from that intent, it must show its form and must not
        // start another screen by itself.
        LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.login_email_phone_wrapper));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Storage permission revoked: Export asks for read, then write, and only a grant carries it on to the chooser. */
    @Test
    public void exportAsksForStorageThenSendsTheCopiedDatabaseThroughTheChooser() throws IOException {
        signIn();
        MainActivity main = openMainAfterSync();
        // Both permissions are denied so that Export has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity screen = shadowOf(main);
        // The redirect is set before the click so that the export reads through the redirected
        // path.
        deviceDataDirectory(main);

        click(main, R.id.exportData);
        // The read prompt uses request code 122 and the write prompt uses 2, and each answer must
        // carry the matching code.
        assertEquals(122, screen.getLastRequestedPermission().requestCode);
        answer(main, 122, Manifest.permission.READ_EXTERNAL_STORAGE, false);
        // After a denial, the last request is still the read one: no write prompt follows and no
        // chooser opens.
        assertEquals(122, screen.getLastRequestedPermission().requestCode);
        assertNull(chooser(main));

        click(main, R.id.exportData);
        answer(main, 122, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // The write prompt follows only once read has been granted.
        assertEquals(2, screen.getLastRequestedPermission().requestCode);
        assertNull(chooser(main));
        answer(main, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        Intent chooser = chooser(main);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        // Through the app's provider, as a file:// URI may not leave the app from Android 7 on.
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.evroro.ams.fileprovider/database/amsapollo.db", attached.toString());
        // The same URI sits in ClipData as well, since the chooser's URI grant flags apply to
        // ClipData entries.
        assertEquals(attached, chooser.getClipData().getItemAt(0).getUri());
        File copy = new File("/sdcard/AMS/Database", attached.getLastPathSegment());
        // The copy must match the live database byte for byte.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("amsapollo.db").toPath()), Files.readAllBytes(copy.toPath()));
    }

    /**
     * The export reads the database at Environment.getDataDirectory() + /data/com.evroro.ams/databases,
     * where a phone keeps the app's data; here that path is made to lead to the app's data dir.
     */
    private void deviceDataDirectory(MainActivity main) throws IOException {
        deviceData = Files.createTempDirectory("logout-data");
        Files.createDirectories(deviceData.resolve("data"));
        // A link, not a copy, so the path the export builds leads to the app's real database.
        Files.createSymbolicLink(deviceData.resolve("data/com.evroro.ams"), Paths.get(main.getApplicationInfo().dataDir));
        dataDirectory = Environment.getDataDirectory();
        // getDataDirectory returns this static field, which is swapped by reflection for this test
        // only.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", deviceData.toFile());
    }

    @After
    public void restoreDataDirectory() throws IOException {
        // When no redirect was made, there is nothing to undo.
        if (deviceData == null) return;
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
        // The link is deleted first; deleting a symbolic link removes only the link. Each
        // directory must be empty before it is deleted.
        Files.delete(deviceData.resolve("data/com.evroro.ams"));
        Files.delete(deviceData.resolve("data"));
        Files.delete(deviceData);
    }

    /** Plays the device's permission prompt: the user's answer, then the result delivered to the activity. */
    private static void answer(MainActivity main, int requestCode, String permission, boolean grant) {
        // The permission is granted before the result is delivered, since the activity may check
        // it again.
        if (grant) shadowOf(main.getApplication()).grantPermissions(permission);
        main.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chooser among the activities started since the last look; permission prompts are started activities too. */
    private static Intent chooser(MainActivity main) {
        Intent chooser = null;
        // This drains every started activity, so a later call sees only the ones started since;
        // the last chooser found wins.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(next.getAction())) chooser = next;
        }
        return chooser;
    }

    private static int count(SQLiteDatabase db, String table) {
        // The table name is concatenated into the query, so only the fixed names from this file
        // are passed.
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + table, null)) {
            return cursor.getCount();
        }
    }
}

package com.evroro.ams;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evroro.ams.server.BackendServer;
import com.evroro.ams.ux.dialog.SuccessDialog;
import com.evroro.ams.ux.fragment.ListCustomerFragment;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the device for the tests: the backend stand-in on 127.0.0.1 reached through the proxy
 * setting, automatic time on, and /sdcard as the external storage that the code names both ways.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startBackend() throws IOException {
        // Port 0 lets the server pick a free port, and the real port is returned. The proxy
        // properties then send the app's HTTP traffic there, whatever host the app names.
        int port = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Before
    public void playDevice() throws ReflectiveOperationException {
        // Reset before every test, so a test that turns automatic time off does not affect the
        // next one.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.AUTO_TIME, 1);
        // Every test starts with all permissions granted. A test of a missing permission must
        // revoke it itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        // Set before deleteDir so that literal /sdcard paths and getExternalStorageDirectory name
        // the same folder.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        // Every test starts without an AMS folder.
        MainActivity.deleteDir(new File("/sdcard/AMS"));
        // Statics outlive a test as they would a process: SettingsMy's user, visit and preferences,
        // the route list's shared fields, and FileProvider's roots (the files dir of the first test).
        for (String name : new String[]{"activeUser", "saveData", "sharedPref"}) {
            // These names must match SettingsMy's static fields, or getDeclaredField throws in
            // every test.
            Field field = SettingsMy.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ListCustomerFragment.code = null;
        ListCustomerFragment.routeID = "";
        ListCustomerFragment.currRouteID = "";
        // sCache is FileProvider's private static map. If it is renamed, every test fails here.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The GPS is on and has a fix.
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // CheckoutTest asserts this latitude on the check-out row.
        fix.setLatitude(10.7731);
        fix.setLongitude(106.6977);
        fix.setAccuracy(8);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main looper until the condition holds; Volley answers on its own threads. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is 60 s, after which an AssertionError is thrown.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs the tasks queued on the main looper, such as Volley responses delivered there.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Lets background threads progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last pass runs the tasks queued by the same answer that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        // The id may name a TextInputLayout or an EditText. Any other view type throws
        // ClassCastException.
        EditText edit = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        edit.setText(text);
    }

    /** Types the user and password on the login form and presses Log in. */
    public static LoginPageActivity login(String user, String password) {
        LoginPageActivity activity = Robolectric.setupActivity(LoginPageActivity.class);
        type(activity, R.id.login_email_phone_wrapper, user);
        type(activity, R.id.login_email_password_wrapper, password);
        click(activity, R.id.login_email_confirm);
        return activity;
    }

    /**
     * Logs the stand-in's seeded user in, as the login screen does. The login's start of
     * MainActivity is then dropped, so the next activity started is the app's own.
     */
    public static void signIn() {
        LoginPageActivity activity = login("SM001", "Romano@123");
        // Waits until the login has started the next activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The screen in MainActivity's content frame. */
    public static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    /** Opens the main screen; its first resume of the day runs the sync, which is closed on success. */
    public static MainActivity openMainAfterSync() {
        // setup runs create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        closeSyncSuccess(main);
        return main;
    }

    /** Waits for the sync's success popup and presses its button. */
    public static void closeSyncSuccess(FragmentActivity activity) {
        waitFor(() -> dialog(activity, SuccessDialog.class) != null);
        dialog(activity, SuccessDialog.class).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the device's camera: writes a picture where the capture intent asks and answers RESULT_OK. */
    public static void playCamera(Activity activity) {
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Written to files/pics under the URI's last segment, so the capture URI must point into
        // that folder.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "pics/" + output.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps take-picture on the screen shown, has the system recreate the activity while the camera
     * app is open, then returns the shot: the recreated screen drops it and stays.
     */
    public static void assertShotDroppedWhenRecreated(ActivityController<MainActivity> app, int takePicture, Class<?> screen) {
        click(app.get(), takePicture);
        ShadowActivity.IntentForResult shot = shadowOf(app.get()).getNextStartedActivityForResult();
        // The request code is taken from the old activity before the recreate. The result is then
        // delivered to the new one.
        app.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isInstance(current(app.get())));
    }

    /**
     * Runs the tap, then leaves the screen and comes back before the stand-in answers (it answers
     * nothing while its lock is held): no spinner is left showing.
     */
    public static void leaveAndReturnBeforeTheAnswer(ActivityController<?> screen, Runnable tap) {
        // Holding this lock keeps the server from answering until the lifecycle round trip is
        // done.
        synchronized (BackendServer.class) {
            tap.run();
            screen.pause().stop().restart().start().resume();
        }
        // The tap must have shown a dialog; otherwise getLatestDialog is null and this throws.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    public static DialogFragment dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        return findFragment(activity.getSupportFragmentManager(), type);
    }

    private static DialogFragment findFragment(FragmentManager manager, Class<? extends DialogFragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Only added fragments with a live dialog match, so dismissed dialogs are skipped.
            // Child managers are searched depth-first.
            if (type.isInstance(fragment) && fragment.isAdded() && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
            DialogFragment child = findFragment(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The click's posted work runs before the next step.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

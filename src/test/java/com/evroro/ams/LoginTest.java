package com.evroro.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void seededUserLogsInAndTheRouteListShows() {
        LoginPageActivity activity = login("SM001", "Romano@123");
        // The login answer is asynchronous, so the test waits for the next activity instead of
        // checking at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SM001", SettingsMy.getActiveUser().getUserCode());
        // The stored active user must not contain the password as plain text.
        assertFalse(SettingsMy.getSettings().getString(SettingsMy.PREF_ACTIVE_USER, "").contains("Romano@123"));
        assertTrue(activity.isFinishing());

        MainActivity main = openMainAfterSync();
        RecyclerView customers = main.findViewById(R.id.recycleview_customer);
        // The route list is filled by the sync that runs after login.
        assertTrue(customers.getAdapter().getItemCount() > 0);
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginPageActivity activity = login("SM001", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(SettingsMy.getActiveUser());
    }

    @Test
    public void leavingWhileTheLoginIsPendingLeavesNoSpinnerOnReturn() {
        ActivityController<LoginPageActivity> screen = Robolectric.buildActivity(LoginPageActivity.class).setup();
        LoginPageActivity activity = screen.get();
        type(activity, R.id.login_email_phone_wrapper, "SM001");
        type(activity, R.id.login_email_password_wrapper, "Romano@123");
        // The screen is paused and resumed before the first login's answer arrives.
        leaveAndReturnBeforeTheAnswer(screen, () -> click(activity, R.id.login_email_confirm));

        // A second tap must still log in; a spinner left over from the first attempt would block
        // it.
        click(activity, R.id.login_email_confirm);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }
}

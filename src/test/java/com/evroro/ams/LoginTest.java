package com.evroro.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private static LoginPageActivity login(String user, String password) {
        LoginPageActivity activity = Robolectric.setupActivity(LoginPageActivity.class);
        ((TextInputLayout) activity.findViewById(R.id.login_email_phone_wrapper)).getEditText().setText(user);
        ((TextInputLayout) activity.findViewById(R.id.login_email_password_wrapper)).getEditText().setText(password);
        click(activity, R.id.login_email_confirm);
        return activity;
    }

    @Test
    public void seededUserLogsInAndMainActivityOpens() {
        LoginPageActivity activity = login("SM001", "Romano@123");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SM001", SettingsMy.getActiveUser().getUserCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginPageActivity activity = login("SM001", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(SettingsMy.getActiveUser());
    }
}

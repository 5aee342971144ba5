package com.evroro.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;

import com.evroro.ams.server.BackendServer;
import com.evroro.ams.ux.dialog.WarnDialog;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Password reset from the login screen: the mailed code, a wrong code, and logging in with the new
 * password.
 */
public class PasswordResetTest extends AppTestBase {

    @Test
    public void forgottenPasswordIsResetWithTheMailedCodeAndTheNewOneLogsIn() {
        ActivityController<LoginPageActivity> screen = Robolectric.buildActivity(LoginPageActivity.class).setup();
        LoginPageActivity activity = screen.get();
        click(activity, R.id.login_email_forgotten_password);
        // The forgotten-password form is made visible when this link is clicked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_email_forgotten_form).getVisibility());

        // An empty user name is refused on the spot.
        click(activity, R.id.login_email_forgotten_confirm);
        assertEquals(activity.getString(R.string.Required_field),
                ((TextInputLayout) activity.findViewById(R.id.login_email_forgotten_email_wrapper)).getError().toString());

        // Leaving while the code is requested (the stand-in holds its answer while its lock is held)
        // and coming back leaves no spinner; the user asks again.
        type(activity, R.id.login_email_forgotten_email_wrapper, "SM001");
        leaveAndReturnBeforeTheAnswer(screen, () -> click(activity, R.id.login_email_forgotten_confirm));
        click(activity, R.id.login_email_forgotten_confirm);
        waitFor(() -> activity.findViewById(R.id.login_reset_code_form).getVisibility() == View.VISIBLE);
        // The code is read after the request succeeds, so it is the one most recently issued for
        // SM001.
        String mailed = BackendServer.lastCode("SM001");

        // A wrong code: the error names it, and its button opens the date settings.
        type(activity, R.id.login_reset_code_wrapper, "000000");
        type(activity, R.id.login_reset_password_wrapper, "Romano@456");
        type(activity, R.id.login_reset_re_password_wrapper, "Romano@456");
        click(activity, R.id.login_reset_confirm);
        waitFor(() -> dialog(activity, WarnDialog.class) != null);
        WarnDialog error = (WarnDialog) dialog(activity, WarnDialog.class);
        assertEquals(activity.getString(R.string.Wrong_code),
                ((android.widget.TextView) error.getDialog().findViewById(R.id.txt_dialog_message)).getText().toString());
        // The OK button of this error opens the date settings, which is checked once the dialog
        // has closed.
        error.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> dialog(activity, WarnDialog.class) == null);
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        type(activity, R.id.login_reset_code_wrapper, mailed);
        click(activity, R.id.login_reset_confirm);
        // The success message is shown in an alert dialog, which must be dismissed before later
        // clicks can reach the activity.
        waitFor(() -> activity.getString(R.string.ms_complete).equals(SignUpTest.shownMessage()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The back button returns to the login form.
        click(activity, R.id.login_email_forgotten_back);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_email_form).getVisibility());
        type(activity, R.id.login_email_phone_wrapper, "SM001");
        // Logging in with the new password shows the reset was stored on the server.
        type(activity, R.id.login_email_password_wrapper, "Romano@456");
        click(activity, R.id.login_email_confirm);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("SM001", SettingsMy.getActiveUser().getUserCode());
    }
}

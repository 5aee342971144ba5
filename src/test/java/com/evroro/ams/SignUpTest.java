package com.evroro.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.server.BackendServer;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignUpTest extends AppTestBase {

    private static final String EMAIL = "binh.tran@example.com";
    private static final String PHONE = "0912345678";
    private static final String PASSWORD = "Binh@2024";

    /** The text of the message dialog on screen, or null. */
    static String shownMessage() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest.isShowing() ? String.valueOf(shadowOf(latest).getMessage()) : null;
    }

    @Test
    public void newUserSignsUpActivatesWithTheMailedCodeAndLogsIn() throws Exception {
        // The login request bodies are recorded from the queue's finish callback and read back by
        // the test, so the list has to be safe to share across threads.
        List<String> loginBodies = new CopyOnWriteArrayList<>();
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            try {
                // Only requests to the e-mail login endpoint are kept, so loginBodies.get(0) below
                // is the first login attempt.
                if (EndPoints.USER_LOGIN_EMAIL.equals(request.getUrl())) {
                    loginBodies.add(new String(request.getBody(), StandardCharsets.UTF_8));
                }
            } catch (AuthFailureError e) {
                // getBody() declares a checked AuthFailureError, which the listener lambda cannot
                // throw, so it is wrapped.
                throw new RuntimeException(e);
            }
        });

        ActivityController<LoginPageActivity> screen = Robolectric.buildActivity(LoginPageActivity.class).setup();
        LoginPageActivity activity = screen.get();
        click(activity, R.id.login_email_register);

        // A mistake the form checks: an e-mail without its domain is refused before anything is sent.
        type(activity, R.id.login_registration_email_wrapper, "binh.tran@");
        type(activity, R.id.login_registration_name_wrapper, "Trần Văn Bình");
        type(activity, R.id.login_registration_phone_wrapper, PHONE);
        type(activity, R.id.login_registration_password_wrapper, PASSWORD);
        click(activity, R.id.login_registration_confirm);
        assertTrue(((TextInputLayout) activity.findViewById(R.id.login_registration_email_wrapper)).isErrorEnabled());
        // No code exists for the full address, so nothing reached the backend for the refused
        // form.
        assertNull(BackendServer.lastCode(EMAIL));

        type(activity, R.id.login_registration_email_wrapper, EMAIL);
        click(activity, R.id.login_registration_confirm);
        // Waits for both the mailed code and the activation dialog that holds the code field,
        // since either can come first.
        waitFor(() -> BackendServer.lastCode(EMAIL) != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.login_registration_code_wrapper) != null);
        Dialog activation = ShadowDialog.getLatestDialog();
        EditText code = activation.findViewById(R.id.login_registration_code_wrapper);

        // Leaving while the code is checked (the stand-in holds its answer while its lock is held)
        // and coming back leaves no spinner over the dialog.
        code.setText("000000");
        // Only the first confirm runs inside the leave-and-return; the dialog must still be open
        // afterwards for the retries below.
        leaveAndReturnBeforeTheAnswer(screen, () -> activation.findViewById(R.id.login_registration_code_confirm).performClick());
        assertTrue(activation.isShowing());

        // A wrong code is refused and the dialog stays for another try.
        activation.findViewById(R.id.login_registration_code_confirm).performClick();
        waitFor(() -> activity.getString(R.string.Wrong_code).equals(shownMessage()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A new code is mailed on request.
        int mailed = BackendServer.sentMessages().size();
        activation.findViewById(R.id.login_registration_code_resend).performClick();
        waitFor(() -> BackendServer.sentMessages().size() > mailed
                && activity.getString(R.string.Check_your_email_we_sent_you_an_confirmation_email).equals(shownMessage()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // After the resend, the latest code is the new one, so this is the code that must be
        // accepted.
        code.setText(BackendServer.lastCode(EMAIL));
        activation.findViewById(R.id.login_registration_code_confirm).performClick();
        waitFor(() -> activity.getString(R.string.login_account_activated).equals(shownMessage()));
        assertFalse(activation.isShowing());

        // Back on the login form with the phone number filled in; a company is chosen and the user logs in.
        TextInputLayout user = activity.findViewById(R.id.login_email_phone_wrapper);
        assertEquals(PHONE, user.getEditText().getText().toString());
        Spinner company = activity.findViewById(R.id.login_company_spinner);
        // Position 1 is the company whose code the last assertion expects in the login body.
        company.setSelection(1);
        // Lets the spinner's selection listener run before the password is typed and the form is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.login_email_password_wrapper, PASSWORD);
        click(activity, R.id.login_email_confirm);
        // A started activity is the sign that the login succeeded and the app moved on.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(EMAIL, SettingsMy.getActiveUser().getEmail());
        // The body is passed as the failure message so a wrong company code shows what was
        // actually sent.
        assertTrue(loginBodies.get(0), loginBodies.get(0).contains("CpnyCode=MMS"));
    }
}

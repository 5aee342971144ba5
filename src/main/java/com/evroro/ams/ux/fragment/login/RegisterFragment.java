/*
 * Registers a new account from four form fields, then shows a modal dialog where the user enters
 * the activation code sent to them. A tap on confirm hides the keyboard, validates the fields, and
 * posts them as JSON through the application-wide Volley queue. A success response opens the
 * activation dialog, whose send and resend buttons post further requests. Those requests identify
 * the user by the timestamp code saved in SettingsMy during registration, so registration must run
 * before either of them. Every request shares one progress dialog and one queue tag, which onStop
 * uses to cancel them all.
 */
package com.evroro.ams.ux.fragment.login;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evroro.ams.MyApplication;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.LoginDialogInterface;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The wrapper fields are assigned in onCreateView, so the validation, submit and visibility
 * methods rely on the view having been created first.
 */
public class RegisterFragment extends Fragment {


    public static final String MSG_RESPONSE = "response: %s";
    /**
     * Set only through newInstance and cleared in onDetach.
     */
    private LoginDialogInterface loginDialogInterface;


    /**
     * Created once in onCreate and shared by the register, resend and activation requests; each
     * response and error callback cancels it, and onStop cancels it as well.
     */
    private ProgressDialog progressDialog;
    private TextInputLayout AdressWrapper;
    private TextInputLayout childNameWrapper;
    private View loginRegisterForm;
    private TextInputLayout loginRegistrationNameWrapper;
    private TextInputLayout loginRegistrationEmailWrapper;
    private TextInputLayout loginRegistrationPhoneWrapper;
    private TextInputLayout loginRegistrationPasswordWrapper;
    private User activeUser;

    private String type = "MM";

    /**
     * Stores the callback directly on the new instance rather than in an arguments Bundle.
     */
    public static RegisterFragment newInstance(LoginDialogInterface loginDialogInterface) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.loginDialogInterface = loginDialogInterface;
        return fragment;
    }
    private TextInputLayout loginRegistrationCodeWrapper;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView, so a single instance lives as long as the
        // fragment and exists before any request can start.
        progressDialog = Utils.generateProgressDialog(getActivity(), false);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("%s - OnCreateView", this.getClass().getSimpleName());


        // The registration form view is kept in a field so setVisibilityOfCodeRegisterForm can
        // show or hide it later.
        View fragmentView = inflater.inflate(R.layout.fragment_register, container, false);

        loginRegisterForm = fragmentView.findViewById(R.id.login_registration_form);
        TextView terms = fragmentView.findViewById(R.id.login_registration_terms_and_condition);
        terms.setText(Html.fromHtml(getString(R.string.Allow_our_Terms_and_Conditions)));
        terms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        prepareInputBoxes(fragmentView);

        prepareActionButtons(fragmentView);


        return fragmentView;
    }

    /**
     * Looks up the four input wrappers that validation and submission read, then collects the
     * names of the device accounts.
     */
    private void prepareInputBoxes(View fragmentView) {
        activeUser = SettingsMy.getActiveUser();

        loginRegistrationEmailWrapper = fragmentView.findViewById(R.id.login_registration_email_wrapper);
        loginRegistrationNameWrapper = fragmentView.findViewById(R.id.login_registration_name_wrapper);


        loginRegistrationPhoneWrapper = fragmentView.findViewById(R.id.login_registration_phone_wrapper);
        loginRegistrationPasswordWrapper = fragmentView.findViewById(R.id.login_registration_password_wrapper);


        // Without the GET_ACCOUNTS permission the method stops here; the wrappers are already
        // assigned above, so validation still works.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        AccountManager am = AccountManager.get(getActivity());
        Account[] accountArray = am.getAccounts();
        String[] autoCompleteEmails = new String[accountArray.length];
        // Each account name is copied into the array and logged, one entry per account.
        for (int i = 0; i < accountArray.length; i++) {

            autoCompleteEmails[i] = accountArray[i].name;
            Timber.e("Sets autocompleteEmails: %s", accountArray[i].name);
        }


    }

    private void prepareActionButtons(View fragmentView) {
        Button confirm = fragmentView.findViewById(R.id.login_registration_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No location is passed, so registerNewUser always receives null for it on this
                // path.
                invokeRegisterNewUser(null);
            }
        });

    }

    /**
     * Nothing is sent unless isRequiredFields passes, and it has already checked that every
     * wrapper and its EditText is non-null.
     */
    private void invokeRegisterNewUser(Location location) {
        hideSoftKeyboard();
        if (isRequiredFields(loginRegistrationNameWrapper, loginRegistrationPasswordWrapper, loginRegistrationPhoneWrapper, loginRegistrationEmailWrapper)) {
            EditText loginRegistrationName = loginRegistrationNameWrapper.getEditText();
            EditText loginRegistrationPassword = loginRegistrationPasswordWrapper.getEditText();
            EditText loginRegistrationPhone = loginRegistrationPhoneWrapper.getEditText();
            EditText loginRegistrationEmail = loginRegistrationEmailWrapper.getEditText();

            registerNewUser(loginRegistrationName, loginRegistrationPassword, loginRegistrationPhone, loginRegistrationEmail, location);

        }
    }

    /**
     * Builds the registration body and queues the POST. Its success callback leads to showDialog,
     * and from there to the activation flow.
     */
    private void registerNewUser(EditText loginRegistrationName, EditText loginRegistrationPassword, EditText loginRegistrationPhone, EditText loginRegistrationEmail, Location location) {
        String code = "";
        // Saves the phone text, untrimmed, as the user's hint before the request is sent.
        SettingsMy.setUserEmailHint(loginRegistrationPhone.getText().toString());
        // The URL is formatted while code still holds its initial value, before the timestamp
        // below is assigned.
        String url = String.format(EndPoints.USER_REGISTER, code);
        progressDialog.show();
        JSONObject parentObj = new JSONObject();
        try {
            // The current time in milliseconds becomes the user code. A code such as 1700000000000
            // is sent here and saved below, and the resend and activation requests later send the
            // saved value back as UserName.
            code = String.valueOf(Calendar.getInstance().getTimeInMillis());

            // Name, phone, email and password are each trimmed before being sent.
            parentObj.put("code", code);
            parentObj.put("name", loginRegistrationName.getText().toString().trim());
            parentObj.put("phone", loginRegistrationPhone.getText().toString().trim());
            parentObj.put("email", loginRegistrationEmail.getText().toString().trim());
            parentObj.put("password", loginRegistrationPassword.getText().toString().trim());

            // The address fields and coordinates are sent as fixed blank or zero values; the
            // location parameter is not read.
            parentObj.put("ProvinceCode", "");
            parentObj.put("DistrictCode", "");
            parentObj.put("WardCode", "");
            parentObj.put("Lat", 0);
            parentObj.put("Lng", 0);
            parentObj.put("address", "");

            parentObj.put("CreatedScreen", "android");
            // Saved only after every put has succeeded. If a put throws, the method returns before
            // the request is queued.
            SettingsMy.setUserCodeSentToServer(code);
        } catch (JSONException e) {
            Timber.e(e, "Parse new user registration exception");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }
        // The response listener expects a string Success field, plus a MessageCode field when
        // Success is not "true".
        JsonRequest jsObjRequest = new JsonRequest(Request.Method.POST, url, parentObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Timber.d(MSG_RESPONSE, response.toString());

                try {
                    // The progress dialog is cancelled before any field is read, so a missing
                    // field still closes the spinner before the JSONException is caught and
                    // printed.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    String Success = response.getString("Success");
                    // The comparison ignores case, so "TRUE" also opens the activation dialog; any
                    // other value is treated as a failure.
                    if (Success.equalsIgnoreCase("true")) {
                            showDialog();
                      }else {
                        String messageCode = response.getString("MessageCode");
                        String message = messageCode;
                        // Only EmailExist and PhoneExit map to localized strings; any other code
                        // is shown to the user exactly as the server sent it.
                        switch (messageCode) {
                            case "EmailExist":
                                message =  getString(R.string.Email_exist);
                                break;
                            case "PhoneExit":
                                message = getString(R.string.Phone_exist);
                                break;
                        }
                        MsgUtils.showMessage(getActivity(), message);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures end here: the spinner closes and MsgUtils logs the
                // error and shows it.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                MsgUtils.logAndShowErrorMessage(getActivity(), error);

            }
        }
        );

        // Caching is turned off and the request carries the shared tag, so onStop can cancel it.
        jsObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsObjRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsObjRequest, "login_dialog_requests");


    }

    /**
     * Asks the server to send the activation code again, identifying the user by the code saved
     * during registration. It is reached only from the resend button in showDialog.
     */
    private void registerResendCode() {

        String code = SettingsMy.getUserCodeSentToServer();
        // An empty string fills the URL placeholder.
        String url = String.format(EndPoints.USER_REGISTER_RESEND_CODE, "");
        progressDialog.show();
        JSONObject parentObj = new JSONObject();
        try {

            // Before any registration, getUserCodeSentToServer has nothing saved from this screen,
            // so this value depends on what SettingsMy returns in that case.
            parentObj.put("UserName", code);
            parentObj.put("CreatedScreen", "android");
        } catch (JSONException e) {
            Timber.e(e, "Parse new user registration exception");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }
        JsonRequest jsObjRequest = new JsonRequest(Request.Method.POST, url, parentObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Timber.d(MSG_RESPONSE, response.toString());

                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                try {

                    // A missing Success field throws a JSONException that is printed, and no
                    // message is shown.
                    String Success = response.getString("Success");
                    if (Success.equalsIgnoreCase("true")) {
                        // Any value other than "true", in any case, shows the generic internal
                        // error instead.
                        MsgUtils.showMessage(getActivity(), getString(R.string.Check_your_email_we_sent_you_an_confirmation_email));
                    } else {
                        MsgUtils.showMessage(getActivity(), getString(R.string.Internal_error));
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                MsgUtils.logAndShowErrorMessage(getActivity(), error);

            }
        }
        );

        jsObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsObjRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsObjRequest, "login_dialog_requests");


    }

    private void hideSoftKeyboard() {
        // Returns quietly when the fragment is detached or has no view, because both are needed to
        // reach the input service and the window token.
        if (getActivity() == null || getView() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fragment view's window token, including when the call comes from the activation
        // dialog.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Validate the name, password, phone and email fields
     *
     * @return true if all validate right
     * else false
     */
    private boolean isRequiredFields(TextInputLayout loginRegistrationNameWrapper, TextInputLayout loginRegistrationPasswordWrapper, TextInputLayout loginRegistrationPhoneWrapper, TextInputLayout loginRegistrationEmailWrapper) {

        // Null wrappers count as an internal error: the failure is logged with a stack trace and a
        // long toast is shown.
        if (loginRegistrationNameWrapper == null || loginRegistrationPasswordWrapper == null || loginRegistrationPhoneWrapper == null || loginRegistrationEmailWrapper == null) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null parameters.");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.LONG);
            return false;
        }

        EditText loginRegistrationPassword = loginRegistrationPasswordWrapper.getEditText();
        EditText loginRegistrationName = loginRegistrationNameWrapper.getEditText();
        EditText loginRegistrationPhone = loginRegistrationPhoneWrapper.getEditText();
        EditText loginRegistrationEmail = loginRegistrationEmailWrapper.getEditText();


        // A wrapper whose layout lacks an EditText is handled the same way as a null wrapper.
        if (loginRegistrationName == null || loginRegistrationPassword == null || loginRegistrationPhone == null || loginRegistrationEmail == null) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null editTexts in wrappers.");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.LONG);
            return false;
        }
        boolean validEmail = isValidEmail(loginRegistrationEmail.getText().toString());

        // stores info if all fields are validated correctly
        boolean isRequiredFields = true;

        // stores info if email field is validated correctly
        if (loginRegistrationEmail.getText().toString().equalsIgnoreCase("")) {
            // An empty email and a malformed email both show the same Required_field message.
            loginRegistrationEmailWrapper.setErrorEnabled(true);
            loginRegistrationEmailWrapper.setError(getResources().getString(R.string.Required_field));
            isRequiredFields = false;

        } else if (!validEmail) {
            loginRegistrationEmailWrapper.setErrorEnabled(true);
            loginRegistrationEmailWrapper.setError(getResources().getString(R.string.Required_field));
            isRequiredFields = false;

        } else {
            loginRegistrationEmailWrapper.setErrorEnabled(false);
        }

        // stores info if password field is validated correctly
        int length = loginRegistrationPassword.getText().toString().length();
        // The length is counted on the untrimmed text, and six characters or fewer are rejected.
        // For example, "abc1234" (7 characters) passes and "abc123" (6) fails, while
        // registerNewUser sends the trimmed value.
        if (loginRegistrationPassword.getText().toString().equalsIgnoreCase("") || length <= 6) {
            loginRegistrationPasswordWrapper.setErrorEnabled(true);
            loginRegistrationPasswordWrapper.setError(getString(R.string.Required_password));
            isRequiredFields = false;

        } else {
            loginRegistrationPasswordWrapper.setErrorEnabled(false);
        }


        // stores info if name field is validated correctly
        if (loginRegistrationName.getText().toString().equalsIgnoreCase("")) {
            // The name only has to be non-empty. A name made only of spaces passes here and is
            // sent trimmed.
            loginRegistrationNameWrapper.setErrorEnabled(true);
            loginRegistrationNameWrapper.setError(getString(R.string.Required_field));
            isRequiredFields = false;
        } else {
            loginRegistrationNameWrapper.setErrorEnabled(false);
        }

        // Trimmed before matching, so surrounding spaces do not cause a failure, while the
        // emptiness check next reads the raw text.
        String phoneNumber = loginRegistrationPhone.getText().toString().trim();
        boolean validPhone = validatePhone(phoneNumber);
        // stores info if phone field is validated correctly
        if (loginRegistrationPhone.getText().toString().equalsIgnoreCase("") || !validPhone) {
            loginRegistrationPhoneWrapper.setErrorEnabled(true);
            loginRegistrationPhoneWrapper.setError(getResources().getString(R.string.Incorrect_phone_number));
            isRequiredFields= false;
        } else {

            loginRegistrationPhoneWrapper.setErrorEnabled(false);
        }

        // Each of the four checks runs even after an earlier one fails, so every invalid field
        // shows its error at the same time.
        if (!isRequiredFields) {
            Timber.e("Some fields are required.");
            return false;
        }
        return true;

    }

    //user defined function to check valid email id
    public static boolean isValidEmail(CharSequence target) {
        // Matches the whole input, not a substring, so any leading or trailing text makes it fail.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }




    // accepts a number matching any of the three phone patterns below
    private boolean validatePhone(String phoneValue) {
        // Each pattern allows an optional leading "1-" and a dash between groups. This one accepts
        // 0, then 1, then one digit from the class, then 4 and 4 digits: "01212345678" and
        // "0-1-2-1234-5678" both match.
        Pattern regExp = Pattern.compile("^(1\\-)?[0]{1}\\-?[1]{1}\\-?[2||6||8]{1}\\-?[0-9]{4}\\-?[0-9]{4}$");

        // Accepts 0, then 9, one digit from the class, then 3 and 4 digits; for example
        // "0901234567", ten digits.
        Pattern regExp1 = Pattern.compile("^(1\\-)?[0]{1}\\-?[9]{1}\\-?[0||1||2||3||4||6||7||8||9]{1}\\-?[0-9]{3}\\-?[0-9]{4}$");

        // Accepts 0, then 2, then 2 and 7 digits; for example "02123456789", eleven digits.
        Pattern regExp2 = Pattern.compile("^(1\\-)?[0]{1}\\-?[2]{1}\\-?[0-9]{2}\\-?[0-9]{7}$");

        Matcher matcher = regExp.matcher(phoneValue);
        Matcher matcher1 = regExp1.matcher(phoneValue);
        Matcher matcher2 = regExp2.matcher(phoneValue);

        // The number is valid if any one of the three patterns matches the whole trimmed string.
        return matcher.matches() || matcher1.matches() || matcher2.matches();
    }

    /**
     * Overload used only by the activation dialog. It checks that the code field is not empty, and
     * the error is set on the EditText itself rather than on a wrapper.
     */
    private boolean isRequiredFields(EditText edt_code) {


        if (edt_code.getText().toString() == null) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null parameters.");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.LONG);
            return false;
        }


        // stores info if all fields are validated correctly
        boolean isRequiredFields = true;


        // stores info if code field is validated correctly
        if (edt_code.getText().toString().equalsIgnoreCase("")) {
            // Only emptiness is checked. Spaces pass here, and the activation request sends the
            // trimmed text.
            edt_code.setError(getString(R.string.Required_field));
            isRequiredFields = false;

        }

        if (!isRequiredFields) {
            Timber.e("Some fields are required.");
            return false;
        }

        return true;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request queued under this tag, including ones from the activation dialog.
        // Their callbacks will not run, so the progress dialog they would close is closed here.
        MyApplication.getInstance().getRequestQueue().cancelAll("login_dialog_requests");
        // progressDialog is created in onCreate, so it exists by the time onStop runs.
        progressDialog.cancel();
    }

    @Override
    public void onDetach() {
        // Releases the callback reference when the fragment leaves its activity.
        loginDialogInterface = null;
        super.onDetach();
    }

    /**
     * Passing true hides the registration form (GONE) and false shows it. It needs onCreateView to
     * have assigned loginRegisterForm, and it also hides the keyboard.
     */
    public void setVisibilityOfCodeRegisterForm(boolean hide) {
        if (hide) {
            loginRegisterForm.setVisibility(View.GONE);
        } else {
            loginRegisterForm.setVisibility(View.VISIBLE);
        }
        hideSoftKeyboard();
    }

    /**
     * Built only after a successful registration response. It cannot be cancelled by back or
     * outside touch; only the close icon or a successful activation dismisses it.
     */
    public void showDialog() {
        // Uses the fragment's activity as context, so it must be called while the fragment is
        // attached; the only caller is the registration success callback.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_resent_code);
        // The window attributes are copied first, then overridden to span the full width, wrap
        // their content in height and sit centred.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        // The view with this id in dialog_resent_code is used as the EditText for the code.
        final EditText edt_code =  dialog.findViewById(R.id.login_registration_code_wrapper);

        Button bt_send = dialog.findViewById(R.id.login_registration_code_confirm);
        ImageView img_close = dialog.findViewById(R.id.img_close);

        // Closing only dismisses the dialog. The saved user code stays in SettingsMy, so the same
        // code would be sent by any later resend or activation.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button bt_resend = dialog.findViewById(R.id.login_registration_code_resend);
        // Each tap queues another resend request under the shared tag; nothing blocks repeated
        // taps while one is in flight.
        bt_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerResendCode();
            }
        });

        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyboard();

                // An empty code stops here with an error on the field, and no request is made.
                if (isRequiredFields(edt_code )) {

                    // Pairs the code the user typed with the timestamp code saved at registration,
                    // so the server can tell which pending account is being activated.
                    String code = SettingsMy.getUserCodeSentToServer();
                    String url = String.format(EndPoints.USER_REGISTER_CODE, "");
                    progressDialog.show();
                    JSONObject parentObj = new JSONObject();
                    try {
                        parentObj.put("ActivationCode", edt_code.getText().toString().trim());
                        parentObj.put("UserName", code);

                        parentObj.put("CreatedScreen", "android");
                    } catch (JSONException e) {
                        Timber.e(e, "Parse new user registration exception");
                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                        return;
                    }
                    JsonRequest jsObjRequest = new JsonRequest(Request.Method.POST, url, parentObj, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Timber.d(MSG_RESPONSE, response.toString());

                            try {
                                if (progressDialog != null) {
                                    progressDialog.cancel();
                                }

                                // A successful activation closes the dialog and returns to the
                                // login form, where the phone number is prefilled.
                                boolean  activationFailed = response.getString("Success").equalsIgnoreCase("false");

                                // Only a Success value of "false", in any case, counts as a
                                // failure; any other value takes the success branch.
                                if (activationFailed) {


                                    String messageCode = response.getString("MessageCode");
                                    String message = messageCode;
                                    // Only WrongCode maps to a localized string; other codes are
                                    // shown exactly as received.
                                    switch (messageCode) {
                                        case "WrongCode":
                                            message = getString(R.string.Wrong_code);
                                            break;
                                    }
                                    MsgUtils.showMessage(getActivity(), message);

                                } else {
                                    // On success the dialog closes, a confirmation is shown, and
                                    // the fragment back stack is popped to leave this screen.
                                    dialog.dismiss();
                                    MsgUtils.showMessage(getActivity(), getString(R.string.login_account_activated));
                                    getFragmentManager().popBackStack();
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }


                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The dialog stays open after a network error, so the user can try
                            // again.
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            MsgUtils.logAndShowErrorMessage(getActivity(), error);

                        }
                    }
                    );

                    jsObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                    jsObjRequest.setShouldCache(false);
                    // Shares the tag with the other requests, so onStop also cancels an activation
                    // request that is still pending.
                    MyApplication.getInstance().addToRequestQueue(jsObjRequest, "login_dialog_requests");


                }

            }
        });


        dialog.show();
    }
}

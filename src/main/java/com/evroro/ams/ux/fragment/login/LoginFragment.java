/*
 * Drives a login screen that switches among three forms in one inflated layout: sign-in,
 * forgotten-password request, and reset by code. Sign-in input is checked locally and then handed,
 * with the chosen company code, to the LoginDialogInterface given to newInstance. The two reset
 * steps post JSON through the application's Volley queue under one shared tag. The reset request
 * must succeed before the code form appears, and the code step reuses the username still held in
 * the forgotten-password field.
 */
package com.evroro.ams.ux.fragment.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.evroro.ams.LoginPageActivity;
import com.evroro.ams.MyApplication;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.entities.Company;
import com.evroro.ams.interfaces.LoginDialogInterface;
import com.evroro.ams.interfaces.PopupInterface;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.dialog.WarnDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginFragment extends Fragment {

    public static final String MSG_RESPONSE = "response: %s";
    /**
     * Created once in onCreate and shared by both reset requests; it is cancelled by their
     * callbacks and again in onStop.
     */
    private ProgressDialog progressDialog;

    /**
     * Built by initSpinner; spinner positions index straight into this list, so the adapter must
     * keep wrapping this same list in the same order.
     */
    private List<Company> companyList;
    private ArrayAdapter<Company> arrayAdapter;


    private TextInputLayout loginEmailPhoneWrapper;
    private TextInputLayout loginEmailPasswordWrapper;
    protected TextInputLayout loginEmailForgottenEmailWrapper;
    protected TextInputLayout resetPasswordWrapper;
    protected TextInputLayout resetRePasswordWrapper;
    protected TextInputLayout resetCodeWrapper;

    private LinearLayout loginEmailForm;
    protected LinearLayout loginEmailForgottenForm;
    protected View resetCodeForm;
    private View loginCodeForm;

    /**
     * Receives the login call; it is set only by newInstance and cleared in onDetach.
     */
    private LoginDialogInterface loginDialogInterface;


    /**
     * Updated by the two visibility methods to name the form that is now showing.
     */
    private FormState actualFormState = FormState.BASE;

    private enum FormState {
        BASE,
        REGISTRATION,
        EMAIL,
        FORGOTTEN_PASSWORD,
        CODE
    }

    public int data_response=123;
    /**
     * Sent at login until the spinner reports a selection, then replaced by the selected Company's
     * toString() value.
     */
    public String companyCode="ASM";



    public LoginFragment() { }

    /**
     * The callback goes into a plain field rather than the arguments bundle, so a fragment rebuilt
     * by the system through the no-arg constructor has no callback until one is set again.
     */
    public static LoginFragment newInstance(LoginDialogInterface loginDialogInterface) {
        LoginFragment fragment = new LoginFragment();
        fragment.loginDialogInterface = loginDialogInterface;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than per request so that onStop and both error listeners can cancel
        // the same dialog instance.
        progressDialog = Utils.generateProgressDialog(getActivity(), false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("%s - OnCreateView", getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // ButterKnife binding runs first; the views used below are still looked up by id
        // explicitly.
        ButterKnife.bind(this, view);

        // The form containers are fetched before the buttons are wired because the button handlers
        // toggle their visibility.
        loginEmailForm = view.findViewById(R.id.login_email_form);
        loginEmailForgottenForm = view.findViewById(R.id.login_email_forgotten_form);
        resetCodeForm = view.findViewById(R.id.login_reset_code_form);

        prepareInputBoxes(view);
        prepareActionButtons(view);
        // initSpinner must run before setAdapter below, since it creates arrayAdapter; reversing
        // the order would hand the spinner a null adapter.
        initSpinner();

        // The chosen company's code is the one login sends.
        Spinner companySpinner = view.findViewById(R.id.login_company_spinner);
        companySpinner.setAdapter(arrayAdapter);
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // Works only because the adapter wraps companyList itself, so position 2 here is
                // the third Company added in initSpinner.
                companyCode = companyList.get(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }


    /**
     * A fixed list of four companies; ArrayAdapter displays each item through toString(), which is
     * also the string stored as companyCode on selection.
     */
    private void initSpinner() {

        companyList = new ArrayList<>();
        companyList.add(new Company("asm", "ASM"));
        companyList.add(new Company("mms", "MMS"));
        companyList.add(new Company("mms4mega", "MMS4MEGA"));
        companyList.add(new Company("mms4pmc", "MMS4PMC"));
        arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, companyList);
    }

    private void prepareInputBoxes(View view) {
        loginEmailPhoneWrapper = view.findViewById(R.id.login_email_phone_wrapper);

        // getEditText() returns null when the wrapper holds no EditText, hence the guard; the
        // saved email hint prefills the field so returning users only type a password.
        if (loginEmailPhoneWrapper.getEditText() != null) {
            loginEmailPhoneWrapper.getEditText().setText(SettingsMy.getUserEmailHint());
        }

        loginEmailPasswordWrapper = view.findViewById(R.id.login_email_password_wrapper);
        if (loginEmailPasswordWrapper.getEditText() != null) {
            loginEmailPasswordWrapper.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Either the IME send action or action id 124 submits from the password field;
                    // returning true consumes the event. Unlike the confirm button, this path
                    // calls invokeLoginWithEmail without the automatic-time check.
                    if (id == EditorInfo.IME_ACTION_SEND || id == 124) {
                        invokeLoginWithEmail();
                        return true;
                    }
                    return false;
                }
            });
        }

        loginEmailForgottenEmailWrapper = view.findViewById(R.id.login_email_forgotten_email_wrapper);
        resetCodeWrapper = view.findViewById(R.id.login_reset_code_wrapper);
        resetPasswordWrapper = view.findViewById(R.id.login_reset_password_wrapper);
        resetRePasswordWrapper = view.findViewById(R.id.login_reset_re_password_wrapper);
    }

    private void prepareActionButtons(View view) {
        Button emailButton = view.findViewById(R.id.login_email_confirm);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login proceeds only when the device uses automatic time; otherwise a warning
                // dialog opens, and its warnDialog action launches the system date settings
                // screen.
                if( !Utils.isTimeAutomatic(getActivity())){
                    WarnDialog warnDialog = WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai",getString(R.string.CheckTimeAuto),
                            new PopupInterface() {
                                @Override
                                public void warnDialog() {
                                    startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                }

                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void yesOption() {

                                }

                                @Override
                                public void noOption() {

                                }
                            });
                    // The dialog is tagged with its class name, so it can be found in the fragment
                    // manager by that tag.
                    warnDialog.show(getFragmentManager(), WarnDialog.class.getSimpleName());
                }else{
                    invokeLoginWithEmail();
                }
            }
        });

        // The cast requires the host activity to be a LoginPageActivity; any other host throws
        // ClassCastException on this click.
        view.findViewById(R.id.login_email_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginPageActivity) getActivity()).onRegisterSelected();
            }
        });
        // These two buttons only swap between the sign-in and forgotten-password forms; no request
        // is sent.
        view.findViewById(R.id.login_email_forgotten_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibilityOfEmailForgottenForm(true);
            }
        });
        view.findViewById(R.id.login_email_forgotten_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibilityOfEmailForgottenForm(false);
            }
        });
        view.findViewById(R.id.login_email_forgotten_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeResetPassword();
            }
        });
        view.findViewById(R.id.login_reset_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeResetWithCode();
            }
        });
    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails or the
     * manifest sets no name.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version != null ? version : "";
    }


    private void invokeLoginWithEmail() {

        hideSoftKeyboard();

        // The company check comes first and short-circuits, so with an empty companyCode the field
        // errors are not refreshed and no login happens.
        if (!companyCode.equalsIgnoreCase("") && isRequiredFields(loginEmailPhoneWrapper, loginEmailPasswordWrapper) ) {
            // Both values are passed untrimmed, unlike the reset requests, which trim their fields
            // before sending.
            loginDialogInterface.login(loginEmailPhoneWrapper.getEditText().getText().toString(), loginEmailPasswordWrapper.getEditText().getText().toString(), companyCode);
        }



    }

    protected void invokeResetPassword() {
        EditText editText = loginEmailForgottenEmailWrapper.getEditText();
        // Only a truly empty field is rejected; input of two spaces passes this check but is
        // trimmed to an empty UserName in resetPassword.
        if (editText == null || editText.getText().toString().equalsIgnoreCase("")) {
            loginEmailForgottenEmailWrapper.setErrorEnabled(true);
            loginEmailForgottenEmailWrapper.setError(getString(R.string.Required_field));
            return;
        } else {
            loginEmailForgottenEmailWrapper.setErrorEnabled(false);
        }

        resetPassword(editText);
    }

    protected void invokeResetWithCode() {
        hideSoftKeyboard();

        // The code field is validated first and short-circuits, so while the code is empty the
        // password and retype errors are not shown or cleared.
        if (isRequiredFields(resetCodeWrapper) && isResetRequiredFields(resetPasswordWrapper,resetRePasswordWrapper)) {
            // The username comes from the forgotten-password form, so that field must still hold
            // the value from the first step; success clears it.
            resetPasswordWithCode(loginEmailForgottenEmailWrapper.getEditText(), resetPasswordWrapper.getEditText(), resetCodeWrapper.getEditText());
        }
    }

    private void resetPassword(EditText email) {
        // The endpoint template is formatted with one empty argument before posting.
        String urlJsonObj = String.format(EndPoints.USER_RESET_REQUEST, "");
        // The dialog appears before the body is built and is cancelled by the response or error
        // listener.
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserName", email.getText().toString().trim());
            jsonObject.put("CreatedScreen", "android");
        } catch (JSONException e) {
            Timber.e(e, "Parse resetPassword exception");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.POST, urlJsonObj, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Timber.d("Reset password on url success. Response: %s", response.toString());
                        progressDialog.cancel();

                        try {
                            // Success is read as a string and compared case-insensitively, so both
                            // "false" and "False" take this branch; a missing key throws
                            // JSONException, which is caught below after the dialog is already
                            // cancelled.
                            if (response.getString("Success").equalsIgnoreCase("false")) {
                                String warnCode = response.getString("MessageCode");
                                // Only "WrongCode" is mapped to a localized message; any other
                                // MessageCode is shown to the user exactly as the server sent it.
                                switch (warnCode) {
                                    case "WrongCode":
                                        warnCode = getString(R.string.Wrong_code);
                                        break;
                                }

                                WarnDialog warnDialog = WarnDialog.newInstance("Lỗi",warnCode,new PopupInterface() {
                                    @Override
                                    public void warnDialog() {
                                        startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                    }

                                    @Override
                                    public void successDialog() {

                                    }

                                    @Override
                                    public void yesOption() {

                                    }

                                    @Override
                                    public void noOption() {

                                    }
                                });

                                warnDialog.show(getFragmentManager(), WarnDialog.class.getSimpleName());

                                return;
                            }

                            MsgUtils.showMessage(getActivity(), getString(R.string.Check_your_email_we_sent_you_an_confirmation_email));

                            // Moves the screen to the code form and sets the state to CODE, ready
                            // for invokeResetWithCode.
                            setVisibilityOfCodeResetForm(true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The null check lets the listener run even if the dialog was never created.
                if(progressDialog != null) {
                    progressDialog.cancel();
                }
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        });

        // Uses the application-wide retry policy; caching is disabled so each reset post reaches
        // the server.
        jsObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsObjRequest.setShouldCache(false);

        // This tag is what onStop cancels, so every request added here must use the same string.
        MyApplication.getInstance().addToRequestQueue(jsObjRequest, "login_dialog_requests");
    }

    private void resetPasswordWithCode(EditText email, EditText password, EditText code) {
        // Called without format arguments, so the template is returned as is unless it holds
        // escapes such as %%.
        String urlJsonObj = String.format(EndPoints.USER_RESET_PASSWORD);
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserName", email.getText().toString().trim());
            // The password is trimmed here after the match check compared untrimmed text: "abc "
            // typed twice passes and is sent as "abc".
            jsonObject.put("Password", password.getText().toString().trim());
            jsonObject.put("ActivationCode", code.getText().toString().trim());
            jsonObject.put("CreatedScreen", "android");
        } catch (JSONException e) {
            Timber.e(e, "Parse resetPassword exception");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.POST, urlJsonObj, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Timber.d("Reset password on url success. Response: %s", response.toString());
                        progressDialog.cancel();

                        try {
                            if (response.getString("Success").equalsIgnoreCase("false")) {
                                String warnCode = response.getString("MessageCode");
                                switch (warnCode) {
                                    case "WrongCode":
                                        warnCode = getString(R.string.Wrong_code);
                                        break;
                                }

                                WarnDialog warnDialog = WarnDialog.newInstance("Lỗi",warnCode,new PopupInterface() {
                                    @Override
                                    public void warnDialog() {
                                        startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                    }

                                    @Override
                                    public void successDialog() {

                                    }

                                    @Override
                                    public void yesOption() {

                                    }

                                    @Override
                                    public void noOption() {

                                    }
                                });

                                warnDialog.show(getFragmentManager(), WarnDialog.class.getSimpleName());

                                return;
                            }

                            MsgUtils.showMessage(getActivity(), getString(R.string.ms_complete));
                            // On success the screen returns to the forgotten-password form with
                            // state BASE, and all three fields are cleared for the next attempt.
                            setVisibilityOfCodeResetForm(false);
                            email.setText("");
                            password.setText("");
                            code.setText("");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog != null) {
                    progressDialog.cancel();
                }
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        });

        jsObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsObjRequest.setShouldCache(false);

        MyApplication.getInstance().addToRequestQueue(jsObjRequest, "login_dialog_requests");
    }


    /**
     * Both guards matter because this runs from network callbacks, which may arrive after the view
     * is gone or the fragment is detached.
     */
    private void hideSoftKeyboard() {
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * INVISIBLE keeps the hidden form's layout space, so the forms sharing the layout do not shift
     * when they swap.
     */
    private void setVisibilityOfCodeResetForm(boolean visible) {
        if (visible) {
            actualFormState = FormState.CODE;
            resetCodeForm.setVisibility(View.VISIBLE);
            loginEmailForgottenForm.setVisibility(View.INVISIBLE);
        } else {
            // Hiding the code form reveals the forgotten-password form, not the sign-in form,
            // while the state is set to BASE.
            actualFormState = FormState.BASE;
            resetCodeForm.setVisibility(View.INVISIBLE);
            loginEmailForgottenForm.setVisibility(View.VISIBLE);
        }

        hideSoftKeyboard();
    }

    private void setVisibilityOfEmailForgottenForm(boolean visible) {
        if (visible) {
            actualFormState = FormState.FORGOTTEN_PASSWORD;
            loginEmailForm.setVisibility(View.INVISIBLE);
            loginEmailForgottenForm.setVisibility(View.VISIBLE);
        } else {
            // Going back sets the state to EMAIL and shows the sign-in form again.
            actualFormState = FormState.EMAIL;
            loginEmailForm.setVisibility(View.VISIBLE);
            loginEmailForgottenForm.setVisibility(View.INVISIBLE);
        }
        hideSoftKeyboard();
    }


    /**
     * A null wrapper or a missing EditText is treated as an internal error with a toast rather
     * than as user input to flag.
     */
    private boolean isRequiredFields(TextInputLayout emailTIL, TextInputLayout passwordTIL) {
        if (emailTIL == null || passwordTIL == null) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null parameters.");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.LONG);
            return false;
        }

        // Both fields are always examined, even after the first fails, so the user sees every
        // missing-field error at once.
        boolean isEmailOk = true;
        boolean isPasswordOk = true;

        EditText emailEditText = emailTIL.getEditText();
        EditText passwordEditText = passwordTIL.getEditText();

        if (emailEditText == null || passwordEditText == null) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null editTexts in wrappers.");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.LONG);
            return false;
        }

        // Only empty text fails; a field holding just spaces counts as filled.
        if ( emailEditText.getText().toString().equalsIgnoreCase("") ) {
            emailTIL.setErrorEnabled(true);
            emailTIL.setError(getString(R.string.Required_field));
            isEmailOk = false;
        } else {
            emailTIL.setErrorEnabled(false);
        }

        if ( passwordEditText.getText().toString().equalsIgnoreCase("") ) {
            passwordTIL.setErrorEnabled(true);
            passwordTIL.setError(getString(R.string.Required_field));
            isPasswordOk = false;
        } else {
            passwordTIL.setErrorEnabled(false);
        }

        if ( isEmailOk && isPasswordOk ) {
            return true;
        } else {
            Timber.e("Some fields are required.");

            return false;
        }
    }

    /**
     * The retype field fails when it is empty or
     * differs from the password, compared case-sensitively.
     */
    private boolean isResetRequiredFields(TextInputLayout passwordTIL, TextInputLayout passwordRetypeTIL) {
        if (passwordTIL == null || passwordRetypeTIL == null) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null parameters.");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.LONG);
            return false;
        }

        boolean isPasswordOk = true;
        boolean isRetypeOk = true;

        EditText passwordEditText = passwordTIL.getEditText();
        EditText passwordReEditText = passwordRetypeTIL.getEditText();

        if (passwordEditText == null || passwordReEditText == null) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null editTexts in wrappers.");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.LONG);
            return false;
        }

        if ( passwordEditText.getText().toString().equalsIgnoreCase("") ) {
            passwordTIL.setErrorEnabled(true);
            passwordTIL.setError(getString(R.string.Required_field));
            isPasswordOk = false;
        } else {
            passwordTIL.setErrorEnabled(false);
        }

        // The retype error is also shown on mismatch: password "Abc" with retype "abc" fails,
        // while a retype that is empty reports the same must-match message.
        if (passwordReEditText.getText().toString().equalsIgnoreCase("") || !passwordReEditText.getText().toString().equals(passwordEditText.getText().toString())) {
            passwordRetypeTIL.setErrorEnabled(true);
            passwordRetypeTIL.setError(getString(R.string.The_entries_must_match));
            isRetypeOk = false;
        } else {
            passwordRetypeTIL.setErrorEnabled(false);
        }

        if ( isPasswordOk && isRetypeOk) {
            return true;
        } else {
            Timber.e("Some fields are required.");

            return false;
        }
    }

    /**
     * Single-field overload used for the reset code; it flags the field only when its text is
     * empty.
     */
    private boolean isRequiredFields(TextInputLayout codeTIL) {
        if (codeTIL == null ) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null parameters.");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.LONG);
            return false;
        }

        boolean isCodeOk = true;


        EditText codeEditText = codeTIL.getEditText();


        if (codeEditText == null   ) {
            Timber.e(new RuntimeException(), "Called isRequiredFields with null editTexts in wrappers.");
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.LONG);
            return false;
        }

        if ( codeEditText.getText().toString().equalsIgnoreCase("") ) {
            codeTIL.setErrorEnabled(true);
            codeTIL.setError(getString(R.string.Required_field));
            isCodeOk = false;
        } else {
            codeTIL.setErrorEnabled(false);
        }




        if ( isCodeOk  ) {
            return true;
        } else {
            Timber.e("Some fields are required.");

            return false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending login and reset requests so their callbacks do not run against a stopped
        // fragment. The reset's progress dialog is closed here; LoginPageActivity closes the login's.
        MyApplication.getInstance().getRequestQueue().cancelAll("login_dialog_requests");
        progressDialog.cancel();
    }

    @Override
    public void onDetach() {
        // Clearing the callback on detach stops the fragment from holding a listener from a host
        // it no longer belongs to; a login triggered after this point would find it null.
        loginDialogInterface = null;

        super.onDetach();
    }
}

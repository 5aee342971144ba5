package com.evroro.ams;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.LoginDialogInterface;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.fragment.login.LoginFragment;
import com.evroro.ams.ux.fragment.login.RegisterFragment;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The launcher. A signed-in user goes straight on to MainActivity; anyone else gets the login
 * form (and the registration form on request), and this activity performs the login itself.
 */
public class LoginPageActivity extends AppCompatActivity implements LoginDialogInterface {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SettingsMy.getActiveUser() != null) {
            startMainActivity();
            return;
        }

        setContentView(R.layout.activity_login_page);
        progressDialog = Utils.generateProgressDialog(this, false);

        // The forms hold this activity only in a field, so fragments restored by the system are
        // dropped and a fresh login form is shown instead.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.login_content_frame, LoginFragment.newInstance(this))
                .commit();
    }

    /**
     * Opens the registration form over the login form; Back returns to the login form.
     */
    public void onRegisterSelected() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_content_frame, RegisterFragment.newInstance(this))
                .addToBackStack(RegisterFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Form post to the token endpoint. The answer carries access_token and the user's fields;
     * the user is stored and MainActivity opened. An error shows the server's message.
     */
    @Override
    public void login(final String userName, final String password, final String companyCode) {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, EndPoints.USER_LOGIN_EMAIL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        User user;
                        try {
                            user = Utils.getGsonParser().fromJson(response, User.class);
                        } catch (Exception e) {
                            Timber.e(e, "Parse login response exception");
                            user = null;
                        }
                        if (user == null || user.getAccessToken() == null) {
                            MsgUtils.showToast(LoginPageActivity.this, MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.LONG);
                            return;
                        }
                        SettingsMy.setActiveUser(user, password, EndPoints.API_URL, true);
                        SettingsMy.setUserEmailHint(userName);
                        startMainActivity();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                MsgUtils.logAndShowErrorMessage(LoginPageActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "password");
                params.put("username", userName);
                params.put("password", password);
                params.put("CpnyCode", companyCode);
                return params;
            }
        };
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "login_dialog_requests");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The login form's onStop cancels a pending login, whose answer would close this dialog.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Forgets the signed-in user and the saved visit.
     */
    public static void logoutUser() {
        SettingsMy.setActiveUser(null, null, null, false);
        SettingsMy.setSaveData(null);
    }
}

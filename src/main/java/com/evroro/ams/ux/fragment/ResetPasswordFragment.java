package com.evroro.ams.ux.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.ux.fragment.login.LoginFragment;

/**
 * Password reset for the signed-in user, through LoginFragment's reset flow: first a code is
 * requested for the user name, then the code and the new password are sent.
 */
public class ResetPasswordFragment extends LoginFragment {

    public ResetPasswordFragment() {
    }

    public static ResetPasswordFragment newInstance() {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every id bound below must exist in fragment_reset_password.
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        ((MainActivity) getActivity()).showSubScreen(R.string.title_reset_password);

        // The forms and fields LoginFragment's reset flow works on.
        loginEmailForgottenForm = view.findViewById(R.id.reset_request_form);
        // This slot holds the user name in this layout, although the field is named for an email.
        loginEmailForgottenEmailWrapper = view.findViewById(R.id.reset_user_name_wrapper);
        resetCodeForm = view.findViewById(R.id.reset_code_form);
        resetCodeWrapper = view.findViewById(R.id.reset_code_wrapper);
        resetPasswordWrapper = view.findViewById(R.id.reset_password_wrapper);
        resetRePasswordWrapper = view.findViewById(R.id.reset_re_password_wrapper);

        // Filled with the signed-in user's code, so a code is requested for that user unless the
        // field is edited.
        loginEmailForgottenEmailWrapper.getEditText().setText(SettingsMy.getActiveUser().getUserCode());

        view.findViewById(R.id.reset_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step one: requests a reset code.
                invokeResetPassword();
            }
        });
        view.findViewById(R.id.reset_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step two: sends the code and the new password.
                invokeResetWithCode();
            }
        });
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MainActivity.hideMenuActions(menu);
    }
}

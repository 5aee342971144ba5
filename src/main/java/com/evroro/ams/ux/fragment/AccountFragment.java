package com.evroro.ams.ux.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.entities.User;

/**
 * The signed-in user's details.
 */
public class AccountFragment extends Fragment {

    public AccountFragment() {
    }

    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is turned on so that onPrepareOptionsMenu runs and can hide the shared
        // actions.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        ((MainActivity) getActivity()).showSubScreen(R.string.title_account);

        // The user is read again each time the view is built, so the screen shows whoever is
        // signed in now. getActiveUser() must return a user here, because its fields are read with
        // no null check.
        User user = SettingsMy.getActiveUser();
        ((TextView) view.findViewById(R.id.txt_account_code)).setText(user.getUserCode());
        ((TextView) view.findViewById(R.id.txt_account_name)).setText(user.getName());
        ((TextView) view.findViewById(R.id.txt_account_email)).setText(user.getEmail());
        ((TextView) view.findViewById(R.id.txt_account_phone)).setText(user.getPhone());
        ((TextView) view.findViewById(R.id.txt_account_company)).setText(user.getCpnyName());
        ((TextView) view.findViewById(R.id.txt_account_project_type)).setText(user.getProjectType());
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The activity's menu actions stay hidden while the account screen is shown.
        MainActivity.hideMenuActions(menu);
    }
}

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
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(R.string.title_account);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).checkboxCancel.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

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
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
}

package com.evroro.ams.ux.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.utils.Utils;

/**
 * The details of one shop.
 */
public class CustomerInfoFragment extends Fragment {
    private static final String ARG_CUSTOMER = "customer";

    public CustomerInfoFragment() {
    }

    /**
     * The customer travels as JSON in the arguments, so it survives a re-creation.
     */
    public static CustomerInfoFragment newInstance(Customer customer) {
        CustomerInfoFragment fragment = new CustomerInfoFragment();
        Bundle args = new Bundle();
        // The same Gson parser writes this JSON and reads it back in onCreateView, so the field
        // names match both ways.
        args.putString(ARG_CUSTOMER, Utils.getGsonParser().toJson(customer));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_info, container, false);
        ((MainActivity) getActivity()).showSubScreen(R.string.title_customer_info);

        // The fragment must be built with newInstance(Customer), or there is no customer string to
        // parse. Both address lines and lat/lng go through join: "10.77" and "106.70" give "10.77,
        // 106.70", and with one part empty the other shows alone.
        Customer customer = Utils.getGsonParser().fromJson(getArguments().getString(ARG_CUSTOMER), Customer.class);
        ((TextView) view.findViewById(R.id.txt_cust_code)).setText(customer.getCode());
        ((TextView) view.findViewById(R.id.txt_cust_name)).setText(customer.getCustName());
        ((TextView) view.findViewById(R.id.txt_cust_address)).setText(join(customer.getAddr1(), customer.getAddr2()));
        ((TextView) view.findViewById(R.id.txt_cust_phone)).setText(customer.getPhone());
        ((TextView) view.findViewById(R.id.txt_cust_email)).setText(customer.getEmail());
        ((TextView) view.findViewById(R.id.txt_cust_contact)).setText(customer.getContactName());
        ((TextView) view.findViewById(R.id.txt_cust_channel)).setText(customer.getChannel());
        ((TextView) view.findViewById(R.id.txt_cust_zone)).setText(customer.getZone());
        ((TextView) view.findViewById(R.id.txt_cust_position)).setText(join(customer.getLat(), customer.getLng()));
        return view;
    }

    /** The non-empty parts, separated by ", ". */
    private static String join(String first, String second) {
        // Empty means null or "". When both parts are empty, second is returned as it is.
        if (TextUtils.isEmpty(first)) return second;
        if (TextUtils.isEmpty(second)) return first;
        return first + ", " + second;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MainActivity.hideMenuActions(menu);
    }
}

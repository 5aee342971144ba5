/*
 * Shows a full-screen confirmation with a customer's code, name and address and a check-in button
 * that closes the dialog and passes the customer to CustomerInterface. onCreateView inflates the
 * layout, finds the views and wires the button in initData, then fills the texts in setData, or
 * dismisses at once when no customer was given. The dialog is its own click listener and routes
 * clicks by view id.
 */
package com.evroro.ams.ux.dialog;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evroro.ams.R;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.interfaces.CustomerInterface;

public class CustomerInfoCheckinDialog extends DialogFragment implements View.OnClickListener {
    private TextView txtCust,txtAddress;
    private Button btnCheckin;
    private double lat =0.0;
    private double lng =0.0;
    private double accuracy =0.0;
    private CustomerInterface customerInterface;
    private Customer customer;
    public static String custCode;
    public static String cpnyCode;
    public static String custClassCode;
    public static String sessionNbr;
    public static String name;
    public static String code;
    private SQLiteDatabase database;

    public CustomerInfoCheckinDialog() {
    }

    /**
     * The customer and callback are held in fields, not the Bundle, so they are lost if the
     * fragment is recreated by the system; the dialog then closes.
     */
    public static CustomerInfoCheckinDialog newInstance(Customer customer, CustomerInterface customerInterface) {
        Bundle bundle = new Bundle();
        CustomerInfoCheckinDialog customerInfoCheckinDialog = new CustomerInfoCheckinDialog();
        customerInfoCheckinDialog.setArguments(bundle);
        customerInfoCheckinDialog.customer = customer;
        customerInfoCheckinDialog.customerInterface = customerInterface;
        return customerInfoCheckinDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the untitled style and custom theme apply before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(windowParams);
                window.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_customer_info_checkin, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        initData(v);
        // Without a customer the dialog dismisses itself, but the inflated view is still returned
        // to complete the call.
        if (customer != null) {
            setData(customer);
        } else {
            dismiss();
        }
        return v;
    }

    private void setData(Customer customer) {
        // The code and the name go on separate lines; the two address parts are joined with no
        // separator, so "12 Main" and "St" show as "12 MainSt".
        txtCust.setText(customer.getCode()+"\n"+customer.getCustName());
        txtAddress.setText(customer.getAddr1()+customer.getAddr2());
    }

    private void initData(View v) {
        // Opens the named database file through Database.initDatabase, with the hosting activity
        // as the context.
        database = Database.initDatabase(getActivity(), "amsapollo.db");
        btnCheckin = v.findViewById(R.id.btn_checkin);
        txtAddress = v.findViewById(R.id.txt_address);
        txtCust = v.findViewById(R.id.txt_cust);
        // Clicks go to this dialog's onClick, which tells the button apart by its id.
        btnCheckin.setOnClickListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_checkin:
                // The dialog closes first, and then the same customer shown in it goes to the
                // callback.
                dismiss();
                customerInterface.onCheckinCustomerSelected(customer);
                break;
        }
    }


}

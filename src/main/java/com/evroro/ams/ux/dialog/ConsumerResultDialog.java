/*
 * Shows a full-screen result popup whose title, message, phone line and background depend on the
 * screen code given to newInstance. Code 1 shows the invalid-code texts, code 2 a congratulation
 * with the phone number on a transparent background, and code 3 the given string as title with the
 * invalid-code message. initData applies these settings while onCreateView builds the view. The
 * close button dismisses the popup and then, for codes 1 and 2, calls PopupInterface.
 */
package com.evroro.ams.ux.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evroro.ams.R;
import com.evroro.ams.interfaces.PopupInterface;

public class ConsumerResultDialog extends DialogFragment  {
    private TextView txtMess,txtTitle,txtPhoneNumber;
    private Button btnClose;
    private String phone;
    private int screen;
    private PopupInterface popupInterface;
    private LinearLayout linBG;

    public ConsumerResultDialog() {
    }

    /**
     * The phone string is displayed as the phone line for code 2 and as the title for code 3; the
     * code and the callback are kept in fields, not in the empty Bundle.
     */
    public static ConsumerResultDialog newInstance(String phone, int screen, PopupInterface popupInterface) {
        Bundle bundle = new Bundle();
        ConsumerResultDialog consumerResultDialog = new ConsumerResultDialog();
        consumerResultDialog.phone = phone;
        consumerResultDialog.screen = screen;
        consumerResultDialog.popupInterface = popupInterface;
        consumerResultDialog.setArguments(bundle);
        return consumerResultDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_consumer_result, container, false);
        initData(v);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // Runs after dismiss: code 1 calls warnDialog, code 2 calls successDialog, and
                // code 3 or any other value calls nothing.
                switch (screen) {
                    case 1:
                        popupInterface.warnDialog();
                        break;
                    case 2:
                        popupInterface.successDialog();
                        break;
                }
            }
        });
        return v;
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

    private void initData(View v) {

        txtMess = v.findViewById(R.id.txt_dialogCons_message);
        txtTitle= v.findViewById(R.id.txt_dialogCons_title);
        txtPhoneNumber= v.findViewById(R.id.txt_dialogCons_phone);
        btnClose= v.findViewById(R.id.btn_dialogCons_close);
        linBG = v.findViewById(R.id.lin_dialogCons_bg);

        // Each code also sets its own window background; any code other than 1 to 3 keeps the
        // layout's own texts and the default window background.
        switch (screen){
            case 1:
                txtPhoneNumber.setVisibility(View.GONE);
                txtTitle.setText(getResources().getString(R.string.InvalidCodeTitle));
                txtMess.setText(getResources().getString(R.string.InvalidCodeMess));
                getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
                break;
            case 2:
                txtPhoneNumber.setText(phone);
                txtPhoneNumber.setVisibility(View.VISIBLE);
                // COMPLEX_UNIT_PX is used because getDimension already returns pixels, and giving
                // the value as sp would scale it a second time.
                txtPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_size_large));
                txtTitle.setText(getResources().getString(R.string.CongratulationsTitle));
                txtTitle.setTextColor(getResources().getColor(R.color.white_holo));
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_size_large));
                txtMess.setText(getResources().getString(R.string.CongratulationsMess));
                txtMess.setTextColor(getResources().getColor(R.color.white_holo));
                txtMess.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_size_large));
                // Both the window and the root layout are made transparent, so only the white
                // texts show over whatever lies behind the dialog.
                getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
                linBG.setBackgroundResource(R.color.transparent);
                break;
            case 3:
                txtPhoneNumber.setVisibility(View.GONE);
                // Code 3 uses the same message as code 1 but shows the caller's string in place of
                // the fixed title.
                txtTitle.setText(phone);
                txtMess.setText(getResources().getString(R.string.InvalidCodeMess));
                getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
                break;
        }


    }


    @Override
    public void onPause() {
        super.onPause();
    }

}

package com.evroro.ams.ux.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evroro.ams.R;
import com.evroro.ams.interfaces.PopupInterface;

/**
 * A success message with one button, which closes it and calls successDialog().
 * Back does not close it, so the caller always hears back.
 */
public class SuccessDialog extends DialogFragment {
    private String message;
    private PopupInterface popupInterface;

    /**
     * The message and listener are plain fields, not arguments. With a null listener, OK only
     * closes the dialog.
     */
    public static SuccessDialog newInstance(String message, PopupInterface popupInterface) {
        SuccessDialog dialog = new SuccessDialog();
        dialog.message = message;
        dialog.popupInterface = popupInterface;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
        // Back and a tap outside do nothing. OK is the only way out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_success, container, false);
        ((TextView) v.findViewById(R.id.txt_dialog_message)).setText(message);
        v.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() comes first, so the callback can open another dialog or leave the
                // screen without this one in the way.
                dismiss();
                if (popupInterface != null) {
                    popupInterface.successDialog();
                }
            }
        });
        return v;
    }
}

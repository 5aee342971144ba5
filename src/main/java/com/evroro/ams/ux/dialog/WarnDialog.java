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
 * A warning with a title, a message and one button, which closes it and calls warnDialog().
 * Back does not close it, so the caller always hears back.
 */
public class WarnDialog extends DialogFragment {
    private String title;
    private String message;
    private PopupInterface popupInterface;

    /**
     * The title, message and listener are kept as fields. With a null listener, OK just closes the
     * dialog.
     */
    public static WarnDialog newInstance(String title, String message, PopupInterface popupInterface) {
        WarnDialog dialog = new WarnDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.popupInterface = popupInterface;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
        // Not cancelable: Back and taps outside are ignored. Pressing OK is the only way the
        // caller gets warnDialog().
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_warn, container, false);
        ((TextView) v.findViewById(R.id.txt_dialog_title)).setText(title);
        ((TextView) v.findViewById(R.id.txt_dialog_message)).setText(message);
        v.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before warnDialog() runs, so the callback can show the
                // next dialog straight away.
                dismiss();
                if (popupInterface != null) {
                    popupInterface.warnDialog();
                }
            }
        });
        return v;
    }
}

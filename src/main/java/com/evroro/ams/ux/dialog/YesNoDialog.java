package com.evroro.ams.ux.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evroro.ams.R;
import com.evroro.ams.interfaces.PopupInterface;

/**
 * A question with a title, a message and two buttons labelled by the caller: yes closes it and
 * calls yesOption(), no closes it and calls noOption(). Back does not close it.
 */
public class YesNoDialog extends DialogFragment {
    private String title;
    private String message;
    private String yesText;
    private String noText;
    private PopupInterface popupInterface;

    /**
     * The listener comes before the two labels in the argument order. yesText and noText are used
     * exactly as given, so the caller sets the wording.
     */
    public static YesNoDialog newInstance(String title, String message, PopupInterface popupInterface,
                                          String yesText, String noText) {
        YesNoDialog dialog = new YesNoDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.popupInterface = popupInterface;
        dialog.yesText = yesText;
        dialog.noText = noText;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
        // Back is turned off because a cancel would end the question with neither yesOption() nor
        // noOption() called.
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_yes_no, container, false);
        ((TextView) v.findViewById(R.id.txt_dialog_title)).setText(title);
        ((TextView) v.findViewById(R.id.txt_dialog_message)).setText(message);
        Button yes = v.findViewById(R.id.btn_dialog_yes);
        Button no = v.findViewById(R.id.btn_dialog_no);
        yes.setText(yesText);
        no.setText(noText);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button dismisses first and then calls exactly one of yesOption() or
                // noOption(). A null listener only closes the dialog.
                dismiss();
                if (popupInterface != null) {
                    popupInterface.yesOption();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (popupInterface != null) {
                    popupInterface.noOption();
                }
            }
        });
        return v;
    }
}

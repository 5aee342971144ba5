/*
 * Shows a full-screen dialog with two quantity fields filled from the strings given to
 * newInstance; only the first field can be edited, and the save button reports both values back
 * through CheckQtyInterface. onCreateView inflates the layout, finds the views in initData, wires
 * the save button and fills the fields in setData. setData has to run after initData because it
 * writes to the views that initData looks up.
 */
package com.evroro.ams.ux.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.evroro.ams.R;
import com.evroro.ams.entities.Product;
import com.evroro.ams.interfaces.CheckQtyInterface;
import com.evroro.ams.utils.Utils;

public class CheckQtyDialog extends DialogFragment {
    private EditText edtQtyStock;
    private EditText edtQtySuggest;
    private Button btnSave;
    private CheckQtyInterface checkQtyInterface;
    private Product product;
    private String stock;
    private String suggest;


    public CheckQtyDialog() {
    }

    /**
     * The Bundle stays empty; the product, both strings and the callback are kept only in fields
     * of this instance.
     */
    public static CheckQtyDialog newInstance(Product product, String qtyStock, String qtySuggest, CheckQtyInterface checkQtyInterface) {
        Bundle bundle = new Bundle();
        CheckQtyDialog checkQtyDialog = new CheckQtyDialog();
        checkQtyDialog.setArguments(bundle);
        checkQtyDialog.product = product;
        checkQtyDialog.checkQtyInterface = checkQtyInterface;
        checkQtyDialog.stock= qtyStock;
        checkQtyDialog.suggest= qtySuggest;

        return checkQtyDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the untitled style and custom theme are in place before the dialog
        // itself is built.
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
                // Sizing is done in onStart, once the dialog's window exists; MATCH_PARENT in both
                // directions makes the dialog cover the screen.
                windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(windowParams);
                window.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_check_qty, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        initData(v);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissing so that it does not stay open over the
                // screen underneath.
                Utils.hideSoftKeyboard(getActivity(), edtQtyStock, edtQtySuggest);
                dismiss();
                // The stock text is trimmed, so "  12 " is passed as "12", while the suggested
                // text is passed exactly as shown; the last two arguments are always 0.
                checkQtyInterface.onQtyChecked(product,edtQtyStock.getText().toString().trim(),edtQtySuggest.getText().toString(),0,0);

            }
        });
        setData();
        return v;
    }

    private void setData() {

        edtQtyStock.setText(stock);
        edtQtySuggest.setText(suggest);

    }


    private void initData(View v) {
        edtQtyStock = v.findViewById(R.id.edt_qty_stock);
        edtQtySuggest = v.findViewById(R.id.edt_qty_suggest);
        btnSave = v.findViewById(R.id.btn_save1);
        // Neither focusable nor clickable, so the suggested value can only be displayed, never
        // typed over.
        edtQtySuggest.setFocusable(false);
        edtQtySuggest.setClickable(false);

    }


    @Override
    public void onPause() {
        super.onPause();
    }


}

/*
 * Wires four views of CountDisplayProductFragment for ButterKnife: the constructor finds each
 * required view by id in source, casts it and assigns it to the target's field. unbind later nulls
 * those fields and drops the target reference.
 */
package com.evroro.ams.ux.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroro.ams.R;

public class CountDisplayProductFragment_ViewBinding implements Unbinder {
    private CountDisplayProductFragment target;

    public CountDisplayProductFragment_ViewBinding(CountDisplayProductFragment target, View source) {
        this.target = target;

        target.recyclerViewProduct = Utils.findRequiredViewAsType(source, R.id.recycleview_product, "field 'recyclerViewProduct'", RecyclerView.class);
        target.txtFacing = Utils.findRequiredViewAsType(source, R.id.txt_facing, "field 'txtFacing'", TextView.class);
        target.txtLayer = Utils.findRequiredViewAsType(source, R.id.txt_layer, "field 'txtLayer'", TextView.class);
        target.edtNote = Utils.findRequiredViewAsType(source, R.id.edt_note, "field 'edtNote'", EditText.class);
    }

    @Override
    public void unbind() {
        CountDisplayProductFragment target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerViewProduct = null;
        target.txtFacing = null;
        target.txtLayer = null;
        target.edtNote = null;
    }
}

package com.evroro.ams.ux.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroro.ams.R;

/**
 * Binds the reward list and the note field of ProductRewardFragment. ButterKnife.bind finds this
 * class by name (target class + "_ViewBinding") and its (target, View) constructor.
 */
public class ProductRewardFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run, and that is how a second unbind is detected.
     */
    private ProductRewardFragment target;

    public ProductRewardFragment_ViewBinding(ProductRewardFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type. The
        // quoted string names the field in that error.
        target.recyclerViewProduct = Utils.findRequiredViewAsType(source, R.id.recycleview_product, "field 'recyclerViewProduct'", RecyclerView.class);
        target.edtNote = Utils.findRequiredViewAsType(source, R.id.edt_note, "field 'edtNote'", EditText.class);
    }

    @Override
    public void unbind() {
        ProductRewardFragment target = this.target;
        // A second unbind is an error rather than a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulled so the fragment keeps no views after unbinding.
        target.recyclerViewProduct = null;
        target.edtNote = null;
    }
}

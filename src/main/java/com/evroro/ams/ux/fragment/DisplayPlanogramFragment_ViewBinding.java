/*
 * Attaches the planogram fragment's note field and product list to views found in an inflated
 * layout, and detaches them later. The constructor fills both fields from the source view; unbind
 * clears them and the stored target, and a second unbind call throws.
 */
package com.evroro.ams.ux.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroro.ams.R;

public class DisplayPlanogramFragment_ViewBinding implements Unbinder {
  private DisplayPlanogramFragment target;

  public DisplayPlanogramFragment_ViewBinding(DisplayPlanogramFragment target, View source) {
    this.target = target;

    target.edtNote = Utils.findRequiredViewAsType(source, R.id.edt_note, "field 'edtNote'", EditText.class);
    target.recyclerViewProduct = Utils.findRequiredViewAsType(source, R.id.recycleview_product, "field 'recyclerViewProduct'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DisplayPlanogramFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtNote = null;
    target.recyclerViewProduct = null;
  }
}

/*
 * Attaches the remark fragment's location list, note field and object spinner to views found in an
 * inflated layout, and detaches them again on unbind. Each lookup must find its id as the expected
 * type. Because unbind clears the stored target first, a second call throws instead of clearing
 * the fields twice.
 */
package com.evroro.ams.ux.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroro.ams.R;

public class DisplayRemarkFragment_ViewBinding implements Unbinder {
  private DisplayRemarkFragment target;

  public DisplayRemarkFragment_ViewBinding(DisplayRemarkFragment target, View source) {
    this.target = target;

    target.recycleviewLocation = Utils.findRequiredViewAsType(source, R.id.recycleview_location, "field 'recycleviewLocation'", RecyclerView.class);
    target.edtNote = Utils.findRequiredViewAsType(source, R.id.edt_note, "field 'edtNote'", EditText.class);
    target.spinnerObject = Utils.findRequiredViewAsType(source, R.id.spinner_object, "field 'spinnerObject'", AppCompatSpinner.class);
  }

  @Override
  public void unbind() {
    DisplayRemarkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleviewLocation = null;
    target.edtNote = null;
    target.spinnerObject = null;
  }
}

/*
 * Shows a numbered list of products with two editable number fields per row, facing and layer, and
 * writes each edit straight back into that row's Product before notifying the CountDisplay
 * listener. The adapter keeps the caller's list object itself, so edits and clear() act on the
 * caller's data. Each bind first detaches the watchers left on the recycled row, then fills the
 * fields, then attaches new watchers tied to the current product. Synced products get fields that
 * cannot be clicked or focused.
 */
package com.evroro.ams.ux.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.R;
import com.evroro.ams.entities.Product;
import com.evroro.ams.interfaces.CountDisplay;
import com.evroro.ams.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CountDisplayProductRecycleviewAdapter extends RecyclerView.Adapter<CountDisplayProductRecycleviewAdapter.ViewHolder> {

    /**
     * Static, so every instance of this adapter shares it; each onCreateViewHolder overwrites it
     * with the parent's context.
     */
    public static Context context;
    /**
     * Replaced in the constructor by the caller's list, so the adapter and the caller share one
     * list object.
     */
    private List<Product> list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Fragment fragment;
    private CountDisplay countDisplay;

    public CountDisplayProductRecycleviewAdapter(Context context, List<Product> list, CountDisplay countDisplay) {
        CountDisplayProductRecycleviewAdapter.context = context;
        this.list = list;
        this.countDisplay = countDisplay;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Created once from the first parent and reused for every later row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_count_display_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Product product = getItem(position);
        holder.bindContent(product);

        // Row numbers are 1-based, so position 0 shows "1".
        holder.txtStt.setText(String.valueOf(position + 1));
        holder.txtBrand.setText(product.getBrand());
        holder.txtName.setText(product.getName());

        // The watchers of the row's previous product are removed before the text is set, so
        // binding neither fires onFaceOrLayerSelected nor writes into another product.
        if (holder.facingWatcher != null) {
            holder.edtFacing.removeTextChangedListener(holder.facingWatcher);
            holder.edtLayer.removeTextChangedListener(holder.layerWatcher);
        }

        // An empty string means no value and leaves the field blank; any other value must parse as
        // a double and is shown through Utils.formatCurrency1, and a non-numeric string makes
        // Double.parseDouble throw.
        if (product.getLayer().equalsIgnoreCase("")) {
            holder.edtLayer.setText("");
        } else {
            holder.edtLayer.setText(Utils.formatCurrency1(Double.parseDouble(product.getLayer())));
        }

        if (product.getFacing().equalsIgnoreCase("")) {
            holder.edtFacing.setText("");
        } else {
            holder.edtFacing.setText(Utils.formatCurrency1(Double.parseDouble(product.getFacing())));
        }

        // Both branches set both flags because holders are recycled: without the else branch, a
        // row that once showed a synced product would stay locked for an unsynced one.
        if (product.getIsSync().equalsIgnoreCase("true")){
            holder.edtLayer.setClickable(false);
            holder.edtLayer.setFocusable(false);

            holder.edtFacing.setClickable(false);
            holder.edtFacing.setFocusable(false);
        }else{
            holder.edtLayer.setClickable(true);
            holder.edtLayer.setFocusable(true);

            holder.edtFacing.setClickable(true);
            holder.edtFacing.setFocusable(true);
        }

        // Captures this bind's product, so typing updates the product bound now, and is kept on
        // the holder so the next bind can remove it.
        holder.facingWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A cleared field stores "0", not "", so the next bind formats and shows a zero
                // instead of a blank field.
                if (s.length()>0){
                    product.setFacing(s.toString());
                }else{
                    product.setFacing("0");
                }

                // Fires on every keystroke, so the listener must tolerate repeated calls.
                countDisplay.onFaceOrLayerSelected();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Attached only after the setText calls above, so filling the field does not count as a
        // user edit.
        holder.edtFacing.addTextChangedListener(holder.facingWatcher);

        holder.layerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length()>0){
                    product.setLayer(s.toString());
                }else{
                    product.setLayer("0");
                }
                countDisplay.onFaceOrLayerSelected();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.edtLayer.addTextChangedListener(holder.layerWatcher);
    }

    private Product getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Empties the shared list but does not notify, so rows stay on screen until the caller calls a
     * notify method.
     */
    public void clear() {
        list.clear();
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtStt;
        private TextView txtName;
        private TextView txtBrand;
        private EditText edtFacing;
        private EditText edtLayer;
        private TextWatcher facingWatcher, layerWatcher;

        private Product product;

        public ViewHolder(View view) {
            super(view);

            txtName = view.findViewById(R.id.txt_product);
            txtStt = view.findViewById(R.id.txt_stt);
            txtBrand = view.findViewById(R.id.txt_brand);
            edtFacing = view.findViewById(R.id.edt_facing);
            edtLayer = view.findViewById(R.id.edt_layer);

        }

        /**
         * Keeps the product bound to this row on the holder.
         */
        public void bindContent(Product product) {
            this.product = product;
        }
    }
}

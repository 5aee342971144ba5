package com.evroro.ams.ux.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.R;
import com.evroro.ams.entities.Product;
import com.evroro.ams.interfaces.ProductInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per reward product: name, brand, unit and a quantity field. The quantity is written
 * straight into the shared Product (totalQty; "" when cleared, so the screen skips it). The unit
 * is read from unitPrice, where the reward screen puts it. Synced rows are locked.
 */
public class ProductRewardRecycleviewAdapter extends RecyclerView.Adapter<ProductRewardRecycleviewAdapter.ViewHolder> {

    public static Context context;
    private List<Product> list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ProductInterface productInterface;

    public ProductRewardRecycleviewAdapter(Context context, List<Product> list, ProductInterface productInterface) {
        ProductRewardRecycleviewAdapter.context = context;
        this.list = list;
        this.productInterface = productInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_product_reward, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Product product = getItem(position);
        holder.bindContent(product);

        // Row numbers start at 1, so position 0 shows "1".
        holder.txtStt.setText(String.valueOf(position + 1));
        holder.txtName.setText(product.getName());
        holder.txtBrand.setText(product.getBrand());
        holder.txtUnit.setText(product.getUnitPrice());

        // The watcher of the row's previous product is removed before the text is set, so
        // binding neither fires onProductSelect nor writes into another product.
        if (holder.qtyWatcher != null) {
            holder.edtQty.removeTextChangedListener(holder.qtyWatcher);
        }
        // A null totalQty shows as an empty field.
        holder.edtQty.setText(product.getTotalQty() == null ? "" : product.getTotalQty());

        // Only an isSync of "true", in any case, locks the row. All three focus flags are cleared
        // so that neither a tap nor the keyboard can reach the field.
        boolean locked = "true".equalsIgnoreCase(product.getIsSync());
        holder.edtQty.setClickable(!locked);
        holder.edtQty.setFocusable(!locked);
        holder.edtQty.setFocusableInTouchMode(!locked);

        // A new watcher is made on each bind and bound to this bind's product. It is kept on the
        // holder so the next bind can remove it first.
        holder.qtyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every keystroke and paste. The value is stored trimmed, so " 3 " is
                // kept as "3" and an all-blank field gives "". onProductSelect comes after the
                // write, so the screen reads the new quantity.
                product.setTotalQty(s.toString().trim());
                productInterface.onProductSelect();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.edtQty.addTextChangedListener(holder.qtyWatcher);
    }

    private Product getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtStt;
        private TextView txtName;
        private TextView txtBrand;
        private TextView txtUnit;
        private EditText edtQty;
        private TextWatcher qtyWatcher;

        private Product product;

        public ViewHolder(View view) {
            super(view);

            txtStt = view.findViewById(R.id.txt_stt);
            txtName = view.findViewById(R.id.txt_product);
            txtBrand = view.findViewById(R.id.txt_brand);
            txtUnit = view.findViewById(R.id.txt_unit);
            edtQty = view.findViewById(R.id.edt_qty);
        }

        public void bindContent(Product product) {
            this.product = product;
        }
    }
}

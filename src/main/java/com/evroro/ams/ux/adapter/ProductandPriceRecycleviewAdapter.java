/*
 * Displays products in a RecyclerView, one row per product with a 1-based row number, name, brand,
 * a remote thumbnail loaded by Glide and an icon chosen from the media file's extension, and lets
 * a text filter narrow the rows. The constructor stores one list as both the displayed rows and
 * the filter source. The filter builds a new list of matches on a worker thread, and
 * publishResults swaps it in as the displayed list, so getItem and getItemCount then read the
 * filtered rows. Tapping a row's media icon passes that row's product to the ProductInterface
 * callback.
 */
package com.evroro.ams.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.R;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.entities.Product;
import com.evroro.ams.interfaces.ProductInterface;
import com.bumptech.glide.Glide;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ProductandPriceRecycleviewAdapter extends RecyclerView.Adapter<ProductandPriceRecycleviewAdapter.ViewHolder> implements Filterable {
    /**
     * Rows currently shown: it starts as the constructor's list and is replaced by each filter
     * result.
     */
    private List<Product> list = new ArrayList<>();
    private List<Product> searchlist = new ArrayList<>();
    /**
     * The filter always searches this unfiltered source, so both narrowing and widening a query
     * start from every product.
     */
    private List<Product> mStringFilterList = new ArrayList<>();
    public ValueFilter valueFilter;
    /**
     * Static, so every instance of this adapter shares it, and each constructor call and each
     * onCreateViewHolder overwrites it.
     */
    public static Context context;
    private Fragment fragment;
    private ProductInterface productInterface;
    private double lat =0.0;
    private double lng =0.0;

    /**
     * Adapter constructor, pass data here to display in recycler view
     */
    public ProductandPriceRecycleviewAdapter(Context context, List<Product> list, ProductInterface productInterface) {
        ProductandPriceRecycleviewAdapter.context = context;
        // Both fields point at the same list object, so calling clear() before any filter has run
        // also empties the filter source.
        this.list = list;
        this.mStringFilterList = list;
        this.productInterface = productInterface;

    }

    /**
     * Inflates the row layout from xml when needed
     */
    private LayoutInflater layoutInflater;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Takes the RecyclerView's context, which onBindViewHolder then uses for Glide and for the
        // icon drawables.
        context = parent.getContext();
        // The inflater is built once from the first parent and reused for every later row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_product, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Binds each product in the list to a view and picks the media icon
     * from the media file extension.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // get the data model based on position
        final Product product = getItem(position);
        holder.bindContent(product);
        // The row number is 1-based and counts within the displayed list, so position 0 shows "1"
        // and numbering restarts after filtering.
        holder.txtStt.setText(String.valueOf(position+1));
        holder.txtCodeName.setText(product.getName());
        holder.txtGroup.setText(product.getBrand());

        // The image URL comes from formatting the EndPoints.IMAGE template with "Photo" and the
        // product's small image name; the same drawable shows while loading and when loading
        // fails.
        Glide.with(context).load(String.format(EndPoints.IMAGE, "Photo", product.getSmallImage())).placeholder(R.drawable.no_image_slide)
                .error(R.drawable.no_image_slide).into(holder.imgicon);
        if (!product.getMedia().equalsIgnoreCase("")){
            // The text from the last dot on is compared case-insensitively, for example "clip.MP4"
            // gives ".mp4" and the video icon; a name without a dot is compared whole.
            String extension = product.getMedia().substring(Math.max(0, product.getMedia().lastIndexOf(".")));
            extension = extension.toLowerCase();
            if(extension.equalsIgnoreCase(".png")||extension.equalsIgnoreCase(".jpg")||extension.equalsIgnoreCase(".jpeg")||extension.equalsIgnoreCase(".gif")) {
                holder.imgMedia.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_image));
            }else if(extension.equalsIgnoreCase(".mp4")||extension.equalsIgnoreCase(".wmv")||extension.equalsIgnoreCase(".3gp")||extension.equalsIgnoreCase(".avi")
                    ||extension.equalsIgnoreCase(".mpg")||extension.equalsIgnoreCase(".flv")||extension.equalsIgnoreCase(".mp3")||extension.equalsIgnoreCase(".wma")
                    ||extension.equalsIgnoreCase(".flag")){
                holder.imgMedia.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_video));
            }else {
                holder.imgMedia.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_text));
            }

        }
        holder.imgMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the product captured when this row was bound, not one looked up at click
                // time.
                productInterface.openFile(product);
            }
        });
    }

    private Product getItem(int position) {
        return list.get(position);
    }

    /**
     * Returns the number of products in the list
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clear() {
        // Empties whichever list is currently displayed and does not call notifyDataSetChanged.
        this.list.clear();
    }

    public boolean isEmpty() {
        return (list == null || list.isEmpty());
    }

    // Provide a reference to the views for each product item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Product product;
        private TextView txtCodeName;
        private TextView txtStt;
        private TextView txtGroup;
        private ImageView imgicon;
        private ImageView imgMedia;

        public ViewHolder(View v) {
            super(v);
            txtCodeName = v.findViewById(R.id.txt_name);
            txtStt = v.findViewById(R.id.txt_stt);
            txtGroup= v.findViewById(R.id.txt_brand);
            imgicon = v.findViewById(R.id.img_icon);
            imgMedia = v.findViewById(R.id.img_media);
        }

        public void bindContent(Product product) {
            this.product = product;
        }

    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused, so every getFilter call returns the same
        // filter.
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                // A fresh list leaves the previously published result unchanged while this worker
                // fills the new one.
                searchlist = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    // A product matches if its code or its name contains the query once both are
                    // upper-cased and stripped of accents; for example the query "cafe" becomes
                    // "CAFE" and matches the name "Café", whose "CAFÉ" loses its accent to become
                    // "CAFE".
                    if (unAccent(mStringFilterList.get(i).getCode().toUpperCase()).contains(unAccent(constraint.toString().toUpperCase()))||
                            unAccent(mStringFilterList.get(i).getName().toUpperCase()).contains(unAccent(constraint.toString().toUpperCase()))) {
                        Product product = mStringFilterList.get(i);
                        ProductandPriceRecycleviewAdapter.this.searchlist.add(product);
                    }
                }

                results.count = ProductandPriceRecycleviewAdapter.this.searchlist.size();
                results.values = ProductandPriceRecycleviewAdapter.this.searchlist;
            } else {
                // A null or empty query publishes the whole source list, which undoes any earlier
                // narrowing.
                results.count = ProductandPriceRecycleviewAdapter.this.mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;

        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list with the result by reference, so getItem and
            // getItemCount read from it from now on.
            list = (ArrayList<Product>) results.values;
            notifyDataSetChanged();
        }
    }
    public static String unAccent(String s) {
        // NFD splits an accented letter into its base letter and its combining marks, and the
        // pattern then deletes the marks, so "É" becomes "E".
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }




}

/*
 * Lists newly created customers in swipeable rows, each with a delete action and a select action
 * that report the customer through CustomerInterface. A two-stage filter works on constraints of
 * the form "<mode>-<value>". The status stage picks customers from the source list with status NW
 * that are unsynced, synced (shown as "SY"), or all of them, and stores the result in searchlist.
 * The text stage then searches only searchlist by name or code. Because searchlist starts empty, a
 * text search finds nothing until a status filter with a value has run.
 */
package com.evroro.ams.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.R;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.interfaces.CustomerInterface;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import timber.log.Timber;

public class CustomerNewAdapter extends RecyclerView.Adapter<CustomerNewAdapter.ViewHolder> implements Filterable {

    public static Context context;
    /**
     * Last status result and the only input to text searches.
     */
    private List<Customer> searchlist = new ArrayList<>();
    /**
     * Result of the latest text search, rebuilt as a new list each time.
     */
    private List<Customer> textSearchList = new ArrayList<>();
    private List<Customer> list = new ArrayList<>();
    /**
     * Same object as the constructor's list; the status stage reads it, and the empty-value cases
     * return it.
     */
    private List<Customer> mStringFilterList = new ArrayList<>();
    public ValueFilter valueFilter;
    private LayoutInflater layoutInflater;
    private Fragment fragment;
    private CustomerInterface customerInterface;

    public CustomerNewAdapter(Context context, List<Customer> list, CustomerInterface customerInterface) {
        CustomerNewAdapter.context = context;
        this.list = list;
        mStringFilterList = list;
        this.customerInterface = customerInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_customer_new, parent, false);
        return new ViewHolder(view, customerInterface);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Customer customer = getCustomer(position);
        holder.bindContent(customer);

        holder.txt_name_cus.setText(customer.getCustName() + "\n" + customer.getPhone());

        holder.txtStt.setText(String.valueOf(position + 1));

        holder.txtAddress.setText(customer.getAddr3() + ", " + customer.getAddr4());

        holder.txtNote.setText(customer.getNote());

        // A customer with status NW that is synced shows "SY" in the highlight colour, compared
        // ignoring case, so "nw" with "TRUE" also shows "SY"; any other case shows the raw status
        // in the default colour.
        if (customer.getStatus().equalsIgnoreCase("NW") && customer.getIsSync().equalsIgnoreCase("true")) {
            holder.txtStatus.setText("SY");
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.highlight_report));
        } else {
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.color_apollo));
            holder.txtStatus.setText(customer.getStatus());
        }

        // ===========================start swipeLayout================================================
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        // ===========================end swipeLayout============================
        holder.viewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports only the customer; the row stays in the list until the listener changes
                // the data.
                customerInterface.onDeleted(customer);
            }
        });

        holder.viewQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping this area reports the row's customer as selected.
                customerInterface.onCustomerSelected(customer);
            }
        });

    }

    private Customer getCustomer(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends to whichever list is displayed now and rebinds; a null or empty argument only logs
     * an error.
     */
    public void addCust(List<Customer> cus) {
        if (cus != null && !cus.isEmpty()) {
            list.addAll(cus);
            notifyDataSetChanged();
        } else {
            Timber.e("Adding empty banner list.");
        }
    }

    /**
     * Empties the displayed list without notifying; while no filter result is displayed, this also
     * empties the status source.
     */
    public void clear() {
        list.clear();
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * Removes combining accent marks after NFD decomposition, so "Hà" becomes "Ha" and text
     * searches ignore accents.
     */
    public static String unAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }

    private class ValueFilter extends Filter {

        // Constraint is "<mode>-<value>": mode "S" filters by status, any other mode searches the status result.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // "S" alone or "S-" gives a one-element array; the value is then empty and the whole
            // source is returned.
            String[] arrCode = String.valueOf(constraint).split("-");
            // Splitting on "-" makes "T-abc" give mode "T" and value "abc", while "T-ab-c" keeps
            // only "ab".
            String filterVal = arrCode.length > 1 ? arrCode[1] : "";
            // The mode is compared ignoring case, so "s" also selects the status stage.
            if (arrCode[0].equalsIgnoreCase("S")) {
                if (filterVal != null && filterVal.length() > 0) {
                    // The outer loop rebuilds searchlist as a new list on each pass, so the result
                    // equals one pass and the list shown is never changed here; an empty source
                    // leaves searchlist unchanged from before.
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        searchlist = new ArrayList<>();
                         // "NW" keeps unsynced NW customers and "SY" keeps synced ones, so the two
                         // status filters never share a customer.
                         if(filterVal.equalsIgnoreCase("NW")){
                            for (Customer item : mStringFilterList) {
                                if (item.getStatus().equalsIgnoreCase("NW") && item.getIsSync().equalsIgnoreCase("false")) {
                                    searchlist.add(item);
                                }
                            }
                        } else if (filterVal.equalsIgnoreCase("SY")) {
                            for (Customer item : mStringFilterList) {
                                if (item.getStatus().equalsIgnoreCase("NW") && item.getIsSync().equalsIgnoreCase("true")) {
                                    searchlist.add(item);
                                }
                            }
                        } else {
                            // Any other non-empty status value, such as "S-ALL", copies the whole
                            // source into a new list.
                            for (Customer item : mStringFilterList) {
                                searchlist.add(item);
                            }
                        }
                    }
                    results.count = searchlist.size();
                    // Returns searchlist itself; the next status filter builds a new one, so the
                    // list currently shown stays as it is.
                    results.values = searchlist;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
            } else {
                // A text mode with an empty value shows the whole source rather than the last
                // status result.
                if (filterVal != null && filterVal.length() > 0) {
                    textSearchList = new ArrayList<>();
                    for (int i = 0; i < searchlist.size(); i++) {
                        // Matches name or code only, after upper-casing and accent removal;
                        // addresses are not searched.
                        if (unAccent(searchlist.get(i).getCustName().toUpperCase())
                                .contains(unAccent(filterVal.toUpperCase())) ||
                                unAccent(searchlist.get(i).getCode().toUpperCase())
                                        .contains(unAccent(filterVal.toUpperCase()))) {
                            Customer filterCust = searchlist.get(i);
                            textSearchList.add(filterCust);
                        }
                    }
                    results.count = textSearchList.size();
                    results.values = textSearchList;

                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
            }
            return results;
        }

        // Publish the results on the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast requires the constructor's list to be an ArrayList, since the empty-value
            // cases publish it directly.
            list = (ArrayList<Customer>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the row's views once; the delete and select areas are wired up in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private Customer customer;
        private TextView txtStt;
        private SwipeLayout swipeLayout;
        private View viewDelete;
        private View viewQty;
        private TextView txt_name_cus;
        private TextView txtAddress;
        private TextView txtNote;
        private TextView txtStatus;

        public ViewHolder(View view, final CustomerInterface customerInterface) {
            super(view);

            txt_name_cus = view.findViewById(R.id.txt_name);
            txtStt = view.findViewById(R.id.txt_stt);
            txtAddress = view.findViewById(R.id.txt_address);
            txtNote = view.findViewById(R.id.txt_note);
            txtStatus = view.findViewById(R.id.txt_status);
            viewDelete = view.findViewById(R.id.view_delete);
            swipeLayout = view.findViewById(R.id.swipe);
            viewQty = view.findViewById(R.id.view_qty);
        }

        public void bindContent(Customer customer) {
            this.customer = customer;
        }
    }
}

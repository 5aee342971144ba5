/*
 * Lists customers with a single tap-selected row and a search filter that matches name, code or
 * first address line, ignoring case and accents. Selection is stored as a row position in
 * selectedRow; a tap reports the customer through CustomerInterface and rebinds every row so that
 * only that position is highlighted. Filtering always searches mStringFilterList, the list given
 * to the constructor, and swaps the displayed list for the result. Helpers also compute the
 * distance in metres from the device's location to a customer and report whether the GPS provider
 * is on.
 */
package com.evroro.ams.ux.adapter;

import android.content.Context;
import android.location.LocationManager;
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
import com.evroro.ams.api.GoogleService;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.interfaces.CustomerInterface;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import timber.log.Timber;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.ViewHolder> implements Filterable {

    /**
     * Static and shared by all instances; getDistance, onOffGps and the colour lookups in
     * onBindViewHolder all read it, and each onCreateViewHolder overwrites it.
     */
    public static Context context;
    /**
     * Rebuilt as a new list on every non-empty search, so a published result is never changed by a
     * later search.
     */
    private List<Customer> searchlist = new ArrayList<>();
    private List<Customer> list = new ArrayList<>();
    /**
     * Source for every search; an empty query restores it as the displayed list.
     */
    private List<Customer> mStringFilterList = new ArrayList<>();
    public ValueFilter valueFilter;
    private LayoutInflater layoutInflater;
    private Fragment fragment;
    private String code;
    private double lat = 0.0, lng = 0.0;
    /**
     * -1 means no row is selected, and no position matches it.
     */
    private int selectedRow = -1;
    private CustomerInterface customerInterface;

    public CustomerAdapter(Context context, List<Customer> list, String code, CustomerInterface customerInterface) {
        CustomerAdapter.context = context;
        this.list = list;
        // Both fields refer to the same object until a search publishes, so addCust grows the
        // search source only while the unfiltered list is shown.
        mStringFilterList = list;
        this.code = code;
        this.customerInterface = customerInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_customer, parent, false);
        return new ViewHolder(view, customerInterface, code);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Customer customer = getCustomer(position);
        holder.bindContent(customer);

        holder.txt_name.setText(customer.getCustName());
        holder.txt_code.setText(customer.getCode());
        holder.txt_route.setText(customer.getAddr4());

        holder.txtStt.setText(String.valueOf(position + 1));

        holder.txtAddress.setText(customer.getAddr1() + customer.getAddr2());

        // Replaced on every bind so that the click reports the customer and position bound to this
        // holder now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores a position in the displayed list, not the customer, so after a search the
                // highlight sits on whatever row lands at that position.
                selectedRow = position;
                customerInterface.onCustomerSelected(customer);
                // A full rebind is needed so that the previously highlighted row is redrawn in the
                // unselected state.
                notifyDataSetChanged();
            }
        });

        // Both branches set both properties so a recycled holder does not keep the highlight from
        // an earlier row.
        if (selectedRow == position) {
            holder.imgSelected.setVisibility(View.VISIBLE);
            holder.viewSpace.setBackgroundColor(context.getResources().getColor(R.color.black));
        } else {
            holder.imgSelected.setVisibility(View.GONE);
            holder.viewSpace.setBackgroundColor(context.getResources().getColor(R.color.grey));

        }

        // An empty status hides the colour marker and uses the report text colour for the row
        // number; any non-empty status shows the marker with a white number.
        if (customer.getStatus().equalsIgnoreCase("")) {
            holder.imgColor.setVisibility(View.GONE);
            holder.txtStt.setTextColor(context.getResources().getColor(R.color.color_text_report));
        } else {
            holder.imgColor.setVisibility(View.VISIBLE);
            holder.txtStt.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Both branches measure from the GoogleService coordinates, but only the available branch also
     * stores them in lat and lng. The customer's lat and lng strings must parse as doubles.
     */
    public Double getDistance(Customer customer) {

        double distance = 0;
        GoogleService googleService = new GoogleService(context);
        googleService.getLocation();
        if (googleService.isLocationAvailable) {

            lat = googleService.getLatitude();
            lng = googleService.getLongitude();
            distance = distance(lat, lng, Double.parseDouble(customer.getLat()), Double.parseDouble(customer.getLng()));

        } else {
            distance = distance(googleService.getLatitude(), googleService.getLongitude(), Double.parseDouble(customer.getLat()), Double.parseDouble(customer.getLng()));
        }
        return distance;
    }

    /**
     * Haversine distance on a sphere with the radius in miles, turned into metres at 1609 per
     * mile. Example: two points one degree of latitude apart on the same longitude give dLat
     * 0.017453 rad, c about 0.017453, dist about 69.09 miles, and so about 111170 m.
     */
    public double distance(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;
        int meterConversion = 1609;
        // The result is narrowed to float precision, about seven significant digits, before being
        // widened back to double.
        Double ds = new Double(dist * meterConversion).doubleValue();
        return ds.floatValue();
    }

    /**
     * Checks only the GPS provider, so the result is false when location is available only from
     * other providers.
     */
    public boolean onOffGps() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = locationManager.isProviderEnabled((LocationManager.GPS_PROVIDER));
        if (statusOfGPS) {
            return true;
        } else {
            return false;
        }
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
     * Does not notify, and while the unfiltered list is shown it also empties the search source,
     * because both fields hold the same list.
     */
    public void clear() {
        list.clear();
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    /**
     * One filter instance is created on first use and reused.
     */
    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex removes
     * the marks, so "Hà Nội" becomes "Ha Noi". Letters that do not decompose are kept as they are.
     */
    public static String unAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the whole source list.
            if (constraint != null && constraint.length() > 0) {
                searchlist = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    // A customer matches when the upper-cased, accent-free query is a substring of
                    // its name, code or first address line, so "ha" matches a customer named "Hà
                    // Nội".
                    if (unAccent(mStringFilterList.get(i).getCustName().toUpperCase())
                            .contains(unAccent(constraint.toString().toUpperCase())) ||
                            unAccent(mStringFilterList.get(i).getCode().toUpperCase())
                                    .contains(unAccent(constraint.toString().toUpperCase())) ||
                            unAccent(mStringFilterList.get(i).getAddr1().toUpperCase())
                                    .contains(unAccent(constraint.toString().toUpperCase()))) {
                        Customer filterCust = mStringFilterList.get(i);
                        searchlist.add(filterCust);
                    }
                }
                results.count = searchlist.size();
                results.values = searchlist;
            } else {

                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        // Publish the results on the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast requires both the search result and the constructor's list to be ArrayList
            // instances.
            list = (ArrayList<Customer>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the row's views once, so binds only set their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private Customer customer;

        private TextView txt_code;
        private TextView txtStt;
        private ImageView imgColor;
        private TextView txt_name;
        private TextView txtAddress;
        private TextView txt_route;
        private ImageView imgSelected;
        private View viewSpace;

        public ViewHolder(View view, final CustomerInterface customerInterface, String code) {
            super(view);

            txt_code = view.findViewById(R.id.txt_code_name);
            txtStt = view.findViewById(R.id.txt_stt);
            txtAddress = view.findViewById(R.id.txt_address);
            imgColor = view.findViewById(R.id.img_color);
            imgSelected = view.findViewById(R.id.img_itemCust_selected);
            txt_route = view.findViewById(R.id.tv_itemCust_route);
            txt_name = view.findViewById(R.id.txt_itemCust_name);
            viewSpace = view.findViewById(R.id.view_itemCust_space);


        }

        public void bindContent(Customer customer) {
            this.customer = customer;
        }


    }
}

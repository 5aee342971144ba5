package com.evroro.ams.ux.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shop positions: the customers of today's route, or the one shop given, with address and
 * coordinates. A tap opens the position in the device's map app.
 */
public class Map1Fragment extends Fragment {
    private static final String ARG_CUSTOMER = "customer";

    public Map1Fragment() {
    }

    /**
     * With no customer argument, the screen lists today's route instead.
     */
    public static Map1Fragment newInstance() {
        Map1Fragment fragment = new Map1Fragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The customer travels as JSON in the arguments, so it survives a re-creation.
     */
    public static Map1Fragment newInstance(Customer customer) {
        Map1Fragment fragment = new Map1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUSTOMER, Utils.getGsonParser().toJson(customer));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map1, container, false);
        ((MainActivity) getActivity()).showSubScreen(R.string.title_map);

        List<Customer> list = new ArrayList<>();
        // A customer in the arguments takes priority. The list then holds only that shop, and the
        // database is not read.
        String json = getArguments().getString(ARG_CUSTOMER);
        if (json != null) {
            list.add(Utils.getGsonParser().fromJson(json, Customer.class));
        } else {
            list = loadRouteCustomer();
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycleview_map_customer);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new MapCustomerAdapter(list));
        return view;
    }

    /**
     * The signed-in salesman's customers on today's route (Monday "1" ... Saturday "6",
     * Sunday "0"), as the customer list picks it.
     */
    private List<Customer> loadRouteCustomer() {
        List<Customer> list = new ArrayList<>();
        // Calendar numbers Sunday 1 to Saturday 7. Sunday maps to "0" and other days lose 1, so
        // Monday (2) gives "1" and Saturday (7) gives "6".
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String routeID = String.valueOf(day == Calendar.SUNDAY ? 0 : day - Calendar.SUNDAY);
        SQLiteDatabase db = Database.initDatabase(getActivity(), "amsapollo.db");
        // GROUP BY c.Code keeps one row per shop even when RouteDetail lists it more than once for
        // the day. Only the signed-in salesman's shops are included. Both values are passed as
        // bind arguments.
        Cursor cursor = db.rawQuery("SELECT c.Code, c.CustName, c.Addr1, c.Addr2, c.Lat, c.Lng FROM Customer c"
                        + " INNER JOIN RouteDetail rd ON rd.Code = c.Code"
                        + " WHERE rd.RouteID = ? AND c.Salesman = ? GROUP BY c.Code ORDER BY c.CustName",
                new String[]{routeID, SettingsMy.getActiveUser().getUserCode()});
        try {
            while (cursor.moveToNext()) {
                // Only the code, name, both address lines, lat and lng are read. Every other
                // Customer field is null on these rows.
                list.add(new Customer(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        null, null, cursor.getString(4), cursor.getString(5), null, null, null, null, null, null, null));
            }
        } finally {
            // The cursor and database are closed even if reading a row throws.
            cursor.close();
            db.close();
        }
        return list;
    }

    private void openMap(Customer customer) {
        // Without both coordinates there is no point to show, so a toast appears instead of the
        // map.
        if (TextUtils.isEmpty(customer.getLat()) || TextUtils.isEmpty(customer.getLng())) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.no_position), MsgUtils.ToastLength.SHORT);
            return;
        }
        String position = customer.getLat() + "," + customer.getLng();
        // For example, geo:10.77,106.70?q=10.77,106.70(Shop%20A) centres the map app on the point
        // and labels it. The name is URI-encoded so that spaces and brackets in it cannot break
        // the query.
        Uri uri = Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(customer.getCustName()) + ")");
        // On a device with no app for geo: URIs, startActivity throws ActivityNotFoundException. A
        // toast is shown instead of a crash.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.no_map_app), MsgUtils.ToastLength.SHORT);
        }
    }

    private class MapCustomerAdapter extends RecyclerView.Adapter<MapCustomerAdapter.ViewHolder> {
        private final List<Customer> list;

        MapCustomerAdapter(List<Customer> list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_customer, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Customer customer = list.get(position);
            holder.txtName.setText(customer.getCustName());
            // The non-empty address lines are shown, with ", " only when both are present. "12
            // Main" plus "" gives "12 Main".
            holder.txtAddress.setText(TextUtils.isEmpty(customer.getAddr2()) ? customer.getAddr1()
                    : TextUtils.isEmpty(customer.getAddr1()) ? customer.getAddr2()
                    : customer.getAddr1() + ", " + customer.getAddr2());
            holder.txtPosition.setText(customer.getLat() + ", " + customer.getLng());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMap(customer);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView txtName;
            private final TextView txtAddress;
            private final TextView txtPosition;

            ViewHolder(View v) {
                super(v);
                txtName = v.findViewById(R.id.txt_map_cust_name);
                txtAddress = v.findViewById(R.id.txt_map_cust_address);
                txtPosition = v.findViewById(R.id.txt_map_cust_position);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MainActivity.hideMenuActions(menu);
    }
}

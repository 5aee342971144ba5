/*
 * Shows the salesman's customers for one sales route, read from the local SQLite database, and
 * starts a visit for the customer the user picks. onCreateView sets up the views and database in
 * initView, then checkSync loads routes only when the network is up and today has a successful
 * sync record. The route spinner's listener sets the static routeID and reloads customers into a
 * new CustomerAdapter. The search box filters that adapter. Start saves the chosen customer to
 * SettingsMy and hands off to MainActivity, but only for today's route.
 */
package com.evroro.ams.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.entities.SalesRoute;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.interfaces.CustomerInterface;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.adapter.CustomerAdapter;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListCustomerFragment extends Fragment {
    /**
     * Route dropdown; its selection listener is the only place that calls loadCustomer, so the
     * customer list follows whatever route it selects.
     */
    private AppCompatSpinner spinnerTuyen;
    private RecyclerView recyclerViewCustomer;
    private TextInputLayout customerInput;
    private Button btnRoute, btnStart;
    private List<Customer> list;
    private CustomerAdapter adapter;
    /**
     * Set by the adapter's onCustomerSelected callback and reset to null on each reload; Start
     * refuses to proceed while it is null.
     */
    private Customer selectedCust = null;

    /**
     * Static fields are shared by every instance of this fragment, so a new instance sees values
     * left by an earlier one.
     */
    public static String sessionNbr;
    public static String code;
    public static String custCode;
    /**
     * Route id for today's weekday, from getCurRouteID; Start compares routeID against it.
     */
    public static String currRouteID = "";
    public static String name;
    public static String cpnyCode;
    public static String custClassCode;
    /**
     * Route currently picked in the spinner; it is the route parameter of the customer query.
     */
    public static String routeID = "";

    /**
     * The code is stored in the static field rather than the Bundle, which stays empty;
     * loadCustomer passes it to each new CustomerAdapter.
     */
    public static ListCustomerFragment newInstance(String code) {
        ListCustomerFragment fragment = new ListCustomerFragment();
        Bundle args = new Bundle();
        ListCustomerFragment.code = code;
        fragment.setArguments(args);
        return fragment;
    }


    private SQLiteDatabase db;
    private List<SalesRoute> lstSalesRoute;
    private ArrayAdapter<SalesRoute> adapterTuyen;

    public ListCustomerFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity, since its toolbar and bar views are reached by casting
        // getActivity().
        View v = inflater.inflate(R.layout.fragment_list_customer, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).checkboxCancel.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(R.string.label2);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.GONE);
        // initView must run first because checkSync and loadRoute use db, the route list and the
        // views it creates.
        initView(v);
        checkSync();
        return v;
    }

    /**
     * With no network, or no successful sync today, no routes are loaded, the spinner gets no
     * adapter and the list stays empty.
     */
    private void checkSync() {
        if (Utils.checkNetwork(getActivity())) {
            if (firstSync()) {
                loadRoute();
            }
        }
    }

    /**
     * Returns true only when CheckSync has a row whose Date equals Utils.getCurrentDay() and whose
     * Status is the text 'true'. Any exception shows a toast and yields false, and endTransaction
     * runs in finally either way.
     */
    private boolean firstSync() {
        int checkCount = 0;
        try {
            db.beginTransaction();
            String sql = "SELECT * FROM CheckSync WHERE Date = '"
                    + Utils.getCurrentDay() + "' and Status = 'true'";
            Cursor checkDB = db.rawQuery(sql, null);
            if (checkDB.getCount() > 0)
                checkCount = 1;
            db.setTransactionSuccessful();
            checkDB.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        } finally {
            db.endTransaction();
        }
        return checkCount > 0;
    }

    public void loadRoute() { // tải danh sách tuyến
        try {
            lstSalesRoute.clear();
            // A read wrapped in a non-exclusive transaction; DISTINCT collapses repeated RouteID
            // and RouteName pairs into one spinner entry.
            db.beginTransactionNonExclusive();
            String sql = "select distinct RouteID, RouteName from SalesRoute sr";
            Cursor checkDB = db.rawQuery(sql, null);
            for (int i = 0; i < checkDB.getCount(); i++) {
                checkDB.moveToPosition(i);
                SalesRoute tuyen = new SalesRoute();
                tuyen.setRouteID(checkDB.getString(checkDB.getColumnIndex("RouteID")));
                tuyen.setRouteName(checkDB.getString(checkDB.getColumnIndex("RouteName")));
                lstSalesRoute.add(tuyen);
            }
            db.setTransactionSuccessful();
            checkDB.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            db.endTransaction();
        }
        // The adapter shows each SalesRoute through its toString.
        adapterTuyen = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line,
                lstSalesRoute);
        spinnerTuyen.setAdapter(adapterTuyen);
        // Picks the route whose id matches today's id, ignoring case, and mirrors its name on
        // btnRoute. If none matches, the spinner keeps its default position and routeID is set
        // only by the listener.
        currRouteID = getCurRouteID();
        for (int i = 0; i < lstSalesRoute.size(); i++) {
            if (lstSalesRoute.get(i).getRouteID().equalsIgnoreCase(currRouteID)) {
                spinnerTuyen.setSelection(i);
                routeID = lstSalesRoute.get(i).getRouteID();
                btnRoute.setText(lstSalesRoute.get(i).getRouteName());
                break;
            }
        }
    }

    /**
     * Maps the weekday to a route id: for example, a Wednesday gives "3". Sunday falls to default
     * and keeps "0", so only a route with id "0" can be today's route on Sunday.
     */
    private String getCurRouteID() {
        String curRouteID = "0";
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        switch (currentDay) {
            case Calendar.MONDAY:
                curRouteID = "1";
                break;
            case Calendar.TUESDAY:
                curRouteID = "2";
                break;
            case Calendar.WEDNESDAY:
                curRouteID = "3";
                break;
            case Calendar.THURSDAY:
                curRouteID = "4";
                break;
            case Calendar.FRIDAY:
                curRouteID = "5";
                break;
            case Calendar.SATURDAY:
                curRouteID = "6";
                break;
            default:
                break;
        }
        return curRouteID;
    }

    /**
     * Fills list with the customers of routeID assigned to the active user, then swaps in a fresh
     * adapter.
     */
    private void loadCustomer() {
        list.clear();
        try {
            db.beginTransactionNonExclusive();
            // Parameters, in order, are today's date, routeID and the user code. The LEFT JOIN to
            // LocationTracking makes Status the customer code when a tracking row exists for
            // today, else an empty string. In SQLite, || gives NULL if any address part is NULL,
            // so Addr2 is then NULL. GROUP BY c.Code keeps one row per customer.
            String sql = "SELECT distinct sr.RouteID as RouteID, sr.RouteName, c.Code as Code, c.CustName as CustName, c.CpnyCode as CpnyCode, c.Addr1, c.Addr2 || ', ' || c.Ward || ', ' || c.District || ', ' || p.Descr as Addr2, ifnull(lt.CustCode,'') as Status, c.Lat, c.Lng, IFNULL(lt.IsSync, '') as IsSync, c.Phone, c.Channel, c.Zone\n" +
                    ", c.ProExperienceTarget, c.BuyerTarget " +
                    "       FROM Customer c\n" +
                    "        INNER JOIN RouteDetail rd ON rd.Code = c.Code" +
                    "        INNER JOIN SalesRoute sr ON sr.RouteID = rd.RouteID" +
                    "        LEFT JOIN LocationTracking lt on lt.CustCode = c.Code and strftime('%Y-%m-%d', lt.SessionTime)= ?" +
                    "        LEFT JOIN Province p on p.Code = c.Province\n" +
                    "        WHERE rd.RouteID = ? AND c.Salesman = ?" +
                    "        GROUP BY c.Code";
            Cursor checkDB = db.rawQuery(sql, new String[]{
                    String.valueOf(Utils.getCurrentDay()),
                    String.valueOf(routeID),
                    String.valueOf(SettingsMy.getActiveUser().getUserCode())});

            for (int i = 0; i < checkDB.getCount(); i++) {
                checkDB.moveToPosition(i);
                Customer customer;
                String code = checkDB.getString(checkDB.getColumnIndex("Code"));
                String name = checkDB.getString(checkDB.getColumnIndex("CustName"));
                String address = checkDB.getString(checkDB.getColumnIndex("Addr1"));
                String address1 = checkDB.getString(checkDB.getColumnIndex("Addr2"));
                String cpnyCode = checkDB.getString(checkDB.getColumnIndex("CpnyCode"));
                String lat = checkDB.getString(checkDB.getColumnIndex("Lat"));
                String lng = checkDB.getString(checkDB.getColumnIndex("Lng"));
                String status = checkDB.getString(checkDB.getColumnIndex("Status"));
                String IsSync = checkDB.getString(checkDB.getColumnIndex("IsSync"));
                String phone = checkDB.getString(checkDB.getColumnIndex("Phone"));
                String channel = checkDB.getString(checkDB.getColumnIndex("Channel"));
                String zone = checkDB.getString(checkDB.getColumnIndex("Zone"));
                String routeID = checkDB.getString(checkDB.getColumnIndex("RouteID"));
                String routeName = checkDB.getString(checkDB.getColumnIndex("RouteName"));
                String proExperienceTarget = checkDB.getString(checkDB.getColumnIndex("ProExperienceTarget"));
                String buyerTarget = checkDB.getString(checkDB.getColumnIndex("BuyerTarget"));

                // The empty string fills one constructor slot; route id and name travel in Addr3
                // and Addr4.
                customer = new Customer(code, name, address, address1, phone, status, lat, lng, cpnyCode, zone, channel, IsSync, "", proExperienceTarget, buyerTarget);
                customer.setAddr3(routeID);
                customer.setAddr4(routeName);
                list.add(customer);
            }
            db.setTransactionSuccessful();
            checkDB.close();
        } catch (Exception ex) {
            // Any query failure is only logged; the adapter below is still built from whatever
            // rows were added before it.
            Log.d("project", ex.getMessage());
        } finally {
            db.endTransaction();
        }
        // A new adapter is created on every route change, and selectedCust is cleared with it, so
        // Start needs a customer tapped on the route now shown.
        selectedCust = null;
        adapter = new CustomerAdapter(getActivity(), list, ListCustomerFragment.code, new CustomerInterface() {

            @Override
            public void onCustomerSelected(Customer customer) {
                selectedCust = customer;
            }

            @Override
            public void onCheckinCustomerSelected(Customer customer) {

            }

            @Override
            public void onDeleted(Customer customer) {

            }
        });
        // Replacing the adapter resets the RecyclerView and drops any filter typed before the
        // reload.
        recyclerViewCustomer.setAdapter(adapter);
    }

    private void initView(View v) {
        customerInput = v.findViewById(R.id.customer_input);
        recyclerViewCustomer = v.findViewById(R.id.recycleview_customer);
        spinnerTuyen = v.findViewById(R.id.spinner_tuyen);
        btnRoute = v.findViewById(R.id.btn_lstCust_routeName);
        btnStart = v.findViewById(R.id.btn_lstCust_start);
        // Opens the database file by name through the app's Database helper; every query in this
        // fragment uses this handle.
        db = Database.initDatabase(getActivity(),
                "amsapollo.db");
        list = new ArrayList<>();
        lstSalesRoute = new ArrayList<>();
        LinearLayoutManager layoutManagerDanhsach = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManagerDanhsach.setAutoMeasureEnabled(true);
        recyclerViewCustomer.setLayoutManager(layoutManagerDanhsach);
        recyclerViewCustomer.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells the RecyclerView that item changes do not change its own dimensions.
        recyclerViewCustomer.setHasFixedSize(true);

        spinnerTuyen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection, including the one set by loadRoute, updates routeID and btnRoute
                // before reloading customers.
                routeID = ((SalesRoute) adapterView.getItemAtPosition(i)).getRouteID();
                btnRoute.setText(((SalesRoute) adapterView.getItemAtPosition(i)).getRouteName());
                loadCustomer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The search box filters the customers shown, through the adapter's filter.
        customerInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The null check covers typing before the first route selection has created an
                // adapter.
                if (adapter != null) adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnRoute shows the route name and opens the spinner's dropdown when tapped.
                spinnerTuyen.performClick();
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCust == null) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.SelectCust),
                            MsgUtils.ToastLength.SHORT);
                } else {
                    // A visit can start only on today's route. For example, on Tuesday currRouteID
                    // is "2", so with route "5" selected the InvalidRoute toast is shown.
                    if (routeID.equalsIgnoreCase(currRouteID)) {
                        // These local sessionNbr and sessionTime values hide the static fields of
                        // the same name; only SaveData receives them.
                        String sessionNbr = Utils.getDayNBR();
                        String sessionTime = Utils.getDay();

                        SaveData saveData = new SaveData();
                        // Records the next screen and the chosen customer's details in SettingsMy
                        // before MainActivity switches to the image shop screen.
                        saveData.setLastActivity("ImageShopFragment");
                        saveData.setSessionNbr(sessionNbr);
                        saveData.setCuscode(selectedCust.getCode());
                        saveData.setName(selectedCust.getCustName());
                        saveData.setCpnyCode(selectedCust.getCpnyCode());
                        saveData.setProExperienceTarget(selectedCust.getProExperienceTarget());
                        saveData.setBuyerTarget(selectedCust.getBuyerTarget());
                        saveData.setSessionTime(sessionTime);
                        SettingsMy.setSaveData(saveData);
                        ((MainActivity) getActivity()).onImageShopSelected();

                    } else {
                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.InvalidRoute),
                                MsgUtils.ToastLength.SHORT);
                    }
                }
            }
        });
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only refresh and settings are shown while this list is open; the edit, delete, synced
        // and add-customer items are hidden.
        menu.findItem(R.id.action_refresh).setVisible(true);
        menu.findItem(R.id.action_setting).setVisible(true);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
        menu.findItem(R.id.action_add_customer).setVisible(false);
    }
}

package com.evroro.ams.ux.dialog;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.ams.MyApplication;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.GsonRequest;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.entities.CustomerResponse;
import com.evroro.ams.entities.LocationTracking;
import com.evroro.ams.entities.LocationTrackingResponse;
import com.evroro.ams.entities.OutletDisImagesResponse;
import com.evroro.ams.entities.OutletDisPos;
import com.evroro.ams.entities.OutletDisPosResponse;
import com.evroro.ams.entities.OutletPicsTracking;
import com.evroro.ams.entities.OutletPicsTrackingResponse;
import com.evroro.ams.entities.OutletUnsuccess;
import com.evroro.ams.entities.OutletUnsuccessResponse;
import com.evroro.ams.utils.MsgUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

/**
 * Runs a sequential download chain; each step's success or empty response triggers the next load,
 * and any network or insert failure ends the chain with an error dialog.
 */
public class ProgressSyncDialog extends DialogFragment {

    public List<LocationTracking> list;
    private RoundCornerProgressBar progressBar;
    private TextView txtProcess;
    private SQLiteDatabase database;

    /**
     * Static, so the value is shared by all instances and persists across dialog recreations.
     */
    public static int progress = 0;

    /**
     * Clears the whole Customer table; on failure the transaction is ended without being marked
     * successful, so the delete is rolled back.
     */
    private void deleteCustomer() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Customer", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // getMessage() may be null, in which case this line itself throws from inside the
            // catch block.
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts all customers in one transaction and counts successful rows; check compares that
     * count with the list size to decide whether to continue.
     */
    private void insertCustomer(List<Customer> customers) {
        int check = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < customers.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("Code", customers.get(i).getCode());
                values.put("CustName", customers.get(i).getCustName());
                values.put("Addr1", customers.get(i).getAddr1());
                values.put("Addr2", customers.get(i).getAddr2());
                values.put("Addr3", customers.get(i).getAddr3());
                values.put("Addr4", customers.get(i).getAddr4());
                values.put("Phone", customers.get(i).getPhone());
                values.put("Fax", customers.get(i).getFax());
                values.put("Email", customers.get(i).getEmail());
                values.put("Status", customers.get(i).getStatus());
                values.put("Ward", customers.get(i).getWardCode());
                values.put("District", customers.get(i).getDistrictCode());
                values.put("Province", customers.get(i).getProvinceCode());
                values.put("Lat", customers.get(i).getLat());
                values.put("lng", customers.get(i).getLng());
                values.put("CpnyCode", customers.get(i).getCpnyCode());
                values.put("Salesman", customers.get(i).getSalesman());
                values.put("Channel", customers.get(i).getChannel());
                values.put("ContactName", customers.get(i).getContactName());
                values.put("Zone", customers.get(i).getZone());
                values.put("ProExperienceTarget", customers.get(i).getProExperienceTarget());
                values.put("BuyerTarget", customers.get(i).getBuyerTarget());
                long id = database.insert("Customer", null, values);
                if (id != -1) {
                    check += 1;
                    Log.i("kqua", "Newly inserted customer row id: " + id);
                } else {
                    insertLoc("FIC", "Them Customer that bai", "false");
                    showDialogErrorSync("Insert Customer");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The chain only advances when every row was inserted; a single failed insert stops the
        // sync here after the error dialog, though the rows that did succeed are still committed
        // because the transaction is marked successful regardless.
        if (check == customers.size()) {
            insertLoc("SIC", "Them customer thanh cong", "true");
            showDialog(progress);
            loadTypeOfShoot();
        }
    }

    /**
     * First step of the chain for the active user's customers; the request is built with caching
     * off and the application's default retry policy.
     */
    private void loadTableCustomer() {
        String urls = String.format(EndPoints.GET_TABLE_CUSTOMER, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<CustomerResponse> gson = new GsonRequest<>(Request.Method.GET, urls, null, CustomerResponse.class, new Response.Listener<CustomerResponse>() {
            @Override
            public void onResponse(CustomerResponse response) {
                // An empty or null list is not an error: the local table is kept and the chain
                // moves straight on to the next step.
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLC", "Load Customer thanh cong", "true");
                    // The old rows are deleted in their own transaction before the insert
                    // transaction, so if the insert fails the table is left empty or partly filled
                    // rather than restored.
                    deleteCustomer();
                    insertCustomer(response.getList());
                } else {
                    showDialog(progress);
                    loadTypeOfShoot();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure writes two log rows: one for the step and one recording that
                // there is no internet connection.
                insertLoc("FLC", "Load Customer that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Customer");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        gson.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        // Caching is off so each sync reads fresh server data rather than a stored response.
        gson.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gson, "main_activity_requests");
    }

    private void insertOutletPicsTracking(List<OutletPicsTracking> trackings) {
        int check = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < trackings.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", trackings.get(i).getCpnyCode());
                values.put("UserCode", trackings.get(i).getUserCode());
                values.put("CustCode", trackings.get(i).getCustCode());
                values.put("ProjectCode", trackings.get(i).getProjectCode());
                values.put("TypeOfShootID", trackings.get(i).getTypeOfShootID());
                values.put("ImageName", trackings.get(i).getImageName());
                // Keeps only the part before the first space, so "2020-01-02 08:30:00" is stored
                // as "2020-01-02". A null SessionTime throws here, which aborts the whole batch
                // through the catch below.
                values.put("SessionTime", trackings.get(i).getSessionTime().split(" ")[0]);
                values.put("Note", trackings.get(i).getNote());
                // Rows loaded from the server are marked as already synced, both data and image,
                // so they are not pushed back up.
                values.put("IsSync", "true");
                values.put("IsSyncImage", "true");
                values.put("Unsuccess", trackings.get(i).getUnSuccess());
                long id = database.insert("OutletPicsTracking", null, values);
                if (id != -1) {
                    check += 1;
                    Log.i("kqua", "Newly inserted OutletPicsTracking row id: " + id);
                } else {
                    insertLoc("FIP", "Them OutletPicsTracking that bai", "false");
                    showDialogErrorSync("Insert OutletPicsTracking");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Advances to loadLocationTracking only when every row inserted; any -1 from insert leaves
        // the chain stopped after the error dialog. An empty list cannot reach here because the
        // caller skips empty responses.
        if (check == trackings.size()) {
            insertLoc("SIP", "Them OutletPicsTracking thanh cong", "true");
            showDialog(progress);
            loadLocationTracking();
        }
    }

    /**
     * Despite the name, this makes no request of its own: it only refreshes the dialog and starts
     * loadOutletPicsTracking.
     */
    private void loadProductAndPrice() {
        showDialog(progress);
        loadOutletPicsTracking();
    }

    private void loadOutletPicsTracking() {
        String urls = String.format(EndPoints.GET_OUTLET_PICK_TRACKING, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<OutletPicsTrackingResponse> gson = new GsonRequest<>(Request.Method.GET, urls, null, OutletPicsTrackingResponse.class, new Response.Listener<OutletPicsTrackingResponse>() {
            @Override
            public void onResponse(OutletPicsTrackingResponse response) {
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLP", "Load OutletPicsTracking thanh cong", "true");
                    // Old rows are cleared only when the server returned data; an empty or null
                    // list keeps the existing local rows.
                    deleteTable("OutletPicsTracking");
                    insertOutletPicsTracking(response.getList());
                } else {
                    showDialog(progress);
                    loadLocationTracking();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLP", "Load OutletPicsTracking that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load OutletPicsTracking");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        gson.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gson.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gson, "main_activity_requests");
    }

    private void loadLocationTracking() {
        String urls = String.format(EndPoints.GET_LOCATION_TRACKING, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<LocationTrackingResponse> gson = new GsonRequest<>(Request.Method.GET, urls, null, LocationTrackingResponse.class, new Response.Listener<LocationTrackingResponse>() {
            @Override
            public void onResponse(LocationTrackingResponse response) {
                if (response.getList() != null && response.getList().size() > 0) {
                    // The same "SLP" code is reused for several tables, so the message text is
                    // what tells the steps apart in the log.
                    insertLoc("SLP", "Load LocationTracking thanh cong", "true");
                    deleteTable("LocationTracking");
                    insertLocationTracking(response.getList());
                } else {
                    // Unlike the other steps, the next load is queued before the dialog is
                    // refreshed; the two calls are independent, so the order does not change the
                    // result.
                    loadOutletUnsuccess();
                    showDialog(progress);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLP", "Load LocationTracking that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load LocationTracking");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        gson.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gson.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gson, "main_activity_requests");
    }

    private void insertLocationTracking(List<LocationTracking> trackings) {
        int check = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < trackings.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", trackings.get(i).getCpnyCode());
                values.put("UserCode", trackings.get(i).getUserCode());
                values.put("CustCode", trackings.get(i).getCustCode());
                values.put("Type", trackings.get(i).getType());
                values.put("SessionNbr", trackings.get(i).getSessionNbr());
                values.put("SessionTime", trackings.get(i).getSessionTime());
                values.put("BatteryPercent", trackings.get(i).getBatteryPercent());
                values.put("NetworkStatus", trackings.get(i).getNetworkStatus());
                // Double.valueOf parses the string; a non-numeric or null value throws and aborts
                // the batch through the catch.
                values.put("Lat", Double.valueOf(trackings.get(i).getLat()));
                values.put("Lng", Double.valueOf(trackings.get(i).getLng()));
                values.put("Accuracy", Double.valueOf(trackings.get(i).getAcccuracy()));
                values.put("Note", trackings.get(i).getNote());
                values.put("Status", trackings.get(i).getStatus());
                // Downloaded rows are marked as synced so they are not uploaded again.
                values.put("IsSync", "true");
                long id = database.insert("LocationTracking", null, values);
                if (id != -1) {
                    check += 1;
                    Log.i("kqua", "Newly inserted LocationTracking row id: " + id);
                } else {
                    insertLoc("FIP", "Them LocationTracking that bai", "false");
                    showDialogErrorSync("Insert LocationTracking");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Only a fully inserted batch moves on to loadOutletUnsuccess; one failed row halts the
        // chain.
        if (check == trackings.size()) {
            insertLoc("SIP", "Them LocationTracking thanh cong", "true");
            showDialog(progress);
            loadOutletUnsuccess();
        }
    }

    private void loadOutletUnsuccess() {
        String urls = String.format(EndPoints.GET_OUTLET_UNSUCCESS, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<OutletUnsuccessResponse> gson = new GsonRequest<>(Request.Method.GET, urls, null, OutletUnsuccessResponse.class, new Response.Listener<OutletUnsuccessResponse>() {
            @Override
            public void onResponse(OutletUnsuccessResponse response) {
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLP", "Load OutletUnsuccess thanh cong", "true");
                    deleteTable("OutletUnsuccess");
                    insertOutletUnsuccess(response.getList());
                } else {
                    showDialog(progress);
                    loadProductGroup();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLP", "Load OutletUnsuccess that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load OutletUnsuccess");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        gson.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gson.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gson, "main_activity_requests");
    }

    private void insertOutletUnsuccess(List<OutletUnsuccess> outs) {
        int check = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < outs.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", outs.get(i).getCpnyCode());
                values.put("UserCode", outs.get(i).getUserCode());
                values.put("CustCode", outs.get(i).getCustCode());
                values.put("ProjectCode", outs.get(i).getProjectCode());
                // Stores the date part only, as in insertOutletPicsTracking; a null SessionTime
                // aborts the batch via the catch.
                values.put("SessionTime", outs.get(i).getSessionTime().split(" ")[0]);
                values.put("ResonCode", outs.get(i).getReasonCode());
                values.put("Note", outs.get(i).getNote());
                values.put("IsSync", "true");
                long id = database.insert("OutletUnsuccess", null, values);
                if (id != -1) {
                    check += 1;
                    Log.i("kqua", "Newly inserted OutletUnsuccess row id: " + id);
                } else {
                    insertLoc("FIP", "Them OutletUnsuccess that bai", "false");
                    showDialogErrorSync("Insert OutletUnsuccess");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Only a fully inserted batch moves on to loadProductGroup; one failed row halts the
        // chain.
        if (check == outs.size()) {
            insertLoc("SIP", "Them OutletUnsuccess thanh cong", "true");
            showDialog(progress);
            loadProductGroup();
        }
    }

    /**
     * Same pattern as the other loaders: a non-empty list replaces the table, and an empty one
     * skips ahead to loadOutletDisImages.
     */
    private void loadOutletDisPos() {
        String urls = String.format(EndPoints.GET_OUTLET_DIS_POS, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<OutletDisPosResponse> gson = new GsonRequest<>(Request.Method.GET, urls, null, OutletDisPosResponse.class, new Response.Listener<OutletDisPosResponse>() {
            @Override
            public void onResponse(OutletDisPosResponse response) {
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLP", "Load OutletDisPos thanh cong", "true");
                    deleteTable("OutletDisPos");
                    insertOutletDisPos(response.getList());
                } else {
                    // Progress is set to a fixed 79 here rather than advanced, so the bar lands on
                    // the same value whether or not OutletDisPos had data.
                    progress = 79;
                    progressBar.setProgress(79);
                    txtProcess.setText(String.valueOf(79) + " %");
                    showDialog(progress);
                    loadOutletDisImages();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLP", "Load OutletDisPos that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load OutletDisPos");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        gson.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gson.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gson, "main_activity_requests");
    }

    private void insertOutletDisPos(List<OutletDisPos> outs) {
        int check = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < outs.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", outs.get(i).getCpnyCode());
                values.put("UserCode", outs.get(i).getUserCode());
                values.put("CustCode", outs.get(i).getCustCode());
                values.put("ProjectCode", outs.get(i).getProjectCode());
                // Stores the date part only; a null SessionTime aborts the batch via the catch.
                values.put("SessionTime", outs.get(i).getSessionTime().split(" ")[0]);
                values.put("DisplayObjectID", outs.get(i).getDisplayObjectID());
                values.put("DisplayPositionID", outs.get(i).getDisplayPositionID());
                values.put("Note", outs.get(i).getNote());
                values.put("Status", outs.get(i).getStatus());
                values.put("IsSync", "true");
                long id = database.insert("OutletDisPos", null, values);
                if (id != -1) {
                    check += 1;
                    Log.i("kqua", "Newly inserted OutletDisPos row id: " + id);
                } else {
                    insertLoc("FIP", "Them OutletDisPos that bai", "false");
                    showDialogErrorSync("Insert OutletDisPos");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Only a fully inserted batch sets progress to 79 and moves on to loadOutletDisImages,
        // matching the empty-response branch of loadOutletDisPos so both paths leave the bar at
        // the same value.
        if (check == outs.size()) {
            insertLoc("SIP", "Them OutletDisPos thanh cong", "true");
            progress = 79;
            progressBar.setProgress(79);
            txtProcess.setText(String.valueOf(79) + " %");
            showDialog(progress);
            loadOutletDisImages();
        }
    }

    private void loadOutletDisImages() {
        String urls = String.format(EndPoints.GET_OUTLET_DIS_IMAGE, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<OutletDisImagesResponse> gson = new GsonRequest<>(Request.Method.GET, urls, null, OutletDisImagesResponse.class, new Response.Listener<OutletDisImagesResponse>() {
            @Override
            public void onResponse(OutletDisImagesResponse response) {
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLP", "Load OutletDisImages thanh cong", "true");
                    deleteTable("OutletDisImages");
                    insertOutletDisImages(response.getList());
                } else {
                    // Fixed at 80 before moving on to loadCountDisProduct, the same value the
                    // insert path is expected to reach.
                    progress = 80;
                    progressBar.setProgress(80);
                    txtProcess.setText(String.valueOf(80) + " %");
                    showDialog(progress);
                    loadCountDisProduct();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLP", "Load OutletDisImages that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load OutletDisImages");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        gson.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gson.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gson, "main_activity_requests");
    }

}

package com.evroro.ams.ux.dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.ams.MyApplication;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.GsonRequest;
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.entities.AddressCode;
import com.evroro.ams.entities.Channel;
import com.evroro.ams.entities.CustHistory;
import com.evroro.ams.entities.CustHistoryResponse;
import com.evroro.ams.entities.LocationTracking;
import com.evroro.ams.entities.Report;
import com.evroro.ams.entities.ReportResponse;
import com.evroro.ams.entities.RouteDetail;
import com.evroro.ams.entities.RouteDetailResponse;
import com.evroro.ams.entities.SalesRoute;
import com.evroro.ams.entities.SalesRouteResponse;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that pulls reference data from the server and replaces local SQLite tables, in two
 * chains: Channel, then SalesRoute, then RouteDetail, then Province; and CustHistory, then Report.
 * Each step starts the next only from its own success path, so a failure stops that chain.
 */
public class ProgressSyncDialog extends DialogFragment {
    private List<AddressCode> listProvince;

    private TextView txtProcess;
    private RoundCornerProgressBar progressBar;
    private SQLiteDatabase database;
    /**
     * Static, so its value is shared by every instance of this dialog and outlives any single one.
     */
    public static int progress;
    public List<LocationTracking> list;

    /**
     * Step two of the first chain. An empty or null list skips the delete, so the old SalesRoute
     * rows stay in place, and the chain moves straight on to RouteDetail.
     */
    private void loadListSaleRoute()
    {
        String url = String.format(EndPoints.LIST_ROUTE);
        GsonRequest<SalesRouteResponse> gsonRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                SalesRouteResponse.class,
                new Response.Listener<SalesRouteResponse>() {
                    @Override
                    public void onResponse(SalesRouteResponse response) {
                        // Checked before the delete so an empty server answer never clears the
                        // local table.
                        if(response.getList() ==null || response.getList().size() <= 0)
                        {
                            showDialog(progress);
                            loadRouteDetail();
                        }
                        else {
                            insertLoc("SLSR", "Load SalesRoute thanh cong", "true");
                            // The old rows are cleared before the insert, so the table holds only
                            // the latest server list rather than a merge.
                            deleteTable("SalesRoute");
                            insertSaleRoute(response.getList());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Two log rows are written on any request error, one for the failed step
                        // and one marked "OFF".
                        insertLoc("FLSR", "Load SalesRoute that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load SalesRoute");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager(),
                null
        );
        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        // This tag is what onStop cancels, so every request in the chain must use it to be stopped
        // with the dialog.
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }
    /**
     * Inserts all rows in one transaction. The loop stops at the first failed insert. The chain
     * goes on to RouteDetail only when the number of inserted rows equals the list size, so one
     * failed row or a thrown exception stops the chain here.
     */
    private void insertSaleRoute(List<SalesRoute> list)
    {
        int increase = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i =0; i< list.size();i++)
            {
                ContentValues cv = new ContentValues();
                cv.put("RouteID", list.get(i).getRouteID());
                cv.put("RouteName", list.get(i).getRouteName());
                long insert_id = database.insert("SalesRoute", null, cv);
                if(insert_id == -1)
                {
                    insertLoc("FISR","Them SalesRoute that bai","false");
                    showDialogErrorSync("Insert SalesRoute");
                    break;
                }
                else {
                    increase++;
                }
                Log.i("kqua", "Newly inserted SalesRoute row id: " + insert_id);
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            database.endTransaction();
        }
        // If an exception is thrown, this count is lower than the list size, so nothing further
        // runs.
        if(increase == list.size()) {
            insertLoc("SISR","Them SalesRoute thanh cong","true");
            showDialog(progress);
            loadRouteDetail();
        }
    }
    /**
     * Step three. The URL takes the active user's code and the current day, so the rows fetched
     * depend on who is signed in and on the date.
     */
    private void loadRouteDetail()
    {
        String url = String.format(EndPoints.LIST_ROUTE_DETAIL, SettingsMy.getActiveUser().getUserCode(), Utils.getCurrentDay());
        GsonRequest<RouteDetailResponse> gsonRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                RouteDetailResponse.class,
                new Response.Listener<RouteDetailResponse>() {
                    @Override
                    public void onResponse(RouteDetailResponse response) {
                        // As with SalesRoute, an empty list keeps the existing RouteDetail rows
                        // and moves on to Province.
                        if(response.getList() ==null || response.getList().size() <= 0)
                        {
                            loadProvince();
                            showDialog(progress);
                        }
                        else {
                            insertLoc("SLRD", "Load RouteDetail thanh cong", "true");
                            deleteTable("RouteDetail");
                            insertRouteDetail(response.getList());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLRD", "Load RouteDetail that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load RouteDetail");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager(),
                null
        );
        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }
    /**
     * Same rules as insertSaleRoute: one transaction, stop at the first failed row, and go on to
     * Province only when every row was inserted.
     */
    private void insertRouteDetail(List<RouteDetail> list)
    {
        int increase = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i =0; i< list.size();i++)
            {
                ContentValues cv = new ContentValues();
                cv.put("CpnyCode", list.get(i).getCpnyCode());

                cv.put("RouteID", list.get(i).getRouteID());
                cv.put("Code", list.get(i).getCode());
                cv.put("Status", list.get(i).getStatus());
                cv.put("Salesman", list.get(i).getSalesman());
                cv.put("CycleCode", list.get(i).getCycleCode());
                cv.put("VisitDate", list.get(i).getVisitDate());
                cv.put("Shift1", list.get(i).getShift1());
                cv.put("Shift2", list.get(i).getShift2());
                cv.put("Shift3", list.get(i).getShift3());
                cv.put("DayOfWeek", list.get(i).getDayOfWeek());
                cv.put("VisitSort", list.get(i).getVisitSort());


                long insert_id = database.insert("RouteDetail", null, cv);
                if(insert_id == -1)
                {
                    insertLoc("FIRD","Them RouteDetail that bai","false");
                    showDialogErrorSync("Insert RouteDetail");
                    break;
                }
                else {
                    increase++;
                }
                Log.i("kqua", "Newly inserted RouteDetail row id: " + insert_id);
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            database.endTransaction();
        }
        if(increase == list.size()) {
            insertLoc("SIRD","Them RouteDetail thanh cong","true");
            loadProvince();
            showDialog(progress);
        }
    }
    /**
     * First step of the chain. Unlike the other insert methods, this loop does not break on a
     * failed row. It logs and shows the error for each failure, and it still skips SalesRoute
     * because the count then falls short of the list size. No delete is made here, so any clearing
     * of Channel has to happen before this call.
     */
    private void insertChannel(List<Channel> list)
    {
        int increase = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i =0; i< list.size();i++)
            {
                ContentValues cv = new ContentValues();
                cv.put("Code", list.get(i).getCode());
                cv.put("Descr", list.get(i).getDescr());

                long insert_id = database.insert("Channel", null, cv);
                // On Android, insert returns -1 when the row could not be written.
                if(insert_id != -1)
                {
                    increase++;
                    Log.i("kqua", "Newly inserted Channel row id: " + insert_id);
                }
                else {
                    insertLoc("FICN","Them Channel that bai","false");
                    showDialogErrorSync("Insert Channel");
                }
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
        finally {
            database.endTransaction();
        }
        if(increase == list.size()) {
            insertLoc("SICN","Them Channel thanh cong","true");
            showDialog(progress);
            loadListSaleRoute();
        }
    }

    /**
     * Last step of the first chain. The response is parsed by hand instead of through Gson. If
     * "Provinces" is missing, optString gives an empty string, new JSONArray("") throws, and the
     * exception is only printed, so no dialog update follows.
     */
    private void loadProvince()
    {
        String url = EndPoints.CITY;
        JsonRequest jsonRequest = new JsonRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            JSONArray array = new JSONArray(response.optString("Provinces"));
                            if(array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    AddressCode obAddr = new AddressCode();
                                    obAddr.setCode(obj.optString("Code"));
                                    obAddr.setDescr(obj.optString("Descr"));
                                    obAddr.setNationCode(obj.optString("NationCode"));
                                    // listProvince is only appended to and never cleared here, so
                                    // a second call adds to the rows from the first. It must be
                                    // created before this runs.
                                    listProvince.add(obAddr);

                                }
                                insertLoc("SLPV", "Load Province thanh cong", "true");
                                // The delete runs only when at least one province came back, so an
                                // empty array keeps the old table.
                                deleteTable("Province");
                                insertProvince(listProvince);
                            }
                            else {
                                showDialog(progress);
                            }
                        }
                        catch (JSONException exp)
                        {
                            exp.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLPV", "Load Province that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load Province");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager(),
                null
        );
        jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonRequest, "main_activity_requests");

    }
    /**
     * Every province is written with an empty Zone. A failed row stops the loop, and the success
     * log is written only when all rows went in.
     */
    private void insertProvince(List<AddressCode> list)
    {

        int increase = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i =0; i< list.size();i++)
            {
                ContentValues cv = new ContentValues();
                cv.put("Code", list.get(i).getCode());
                cv.put("Descr", list.get(i).getDescr());
                cv.put("NationCode", list.get(i).getNationCode());
                // The row write uses the field names as they stand.
                cv.put("Zone", "");

                long insert_id = database.insert("Province", null, cv);
                if(insert_id == -1)
                {
                    insertLoc("FLDT","Them Province that bai","false");
                    showDialogErrorSync("Insert Province");
                    break;
                }
                else {
                    increase++;
                }
                Log.i("kqua", "Newly inserted Province row id: " + insert_id);
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            database.endTransaction();
        }
        if(increase == list.size()) {
            insertLoc("SLDT","Them Province thanh cong","true");
            showDialog(progress);
        }
    }
    /**
     * Step one of the second chain. An empty list jumps the bar to 96 and goes straight to Report,
     * keeping the old CustHistory rows.
     */
    private void loadCustHistory()
    {
        String url = String.format(EndPoints.GET_CUST_HISTORY_STORE, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<CustHistoryResponse> gsonRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                CustHistoryResponse.class,
                new Response.Listener<CustHistoryResponse>() {
                    @Override
                    public void onResponse(CustHistoryResponse response) {
                        if(response.getList() ==null || response.getList().size() <= 0)
                        {
                            // 96 is a fixed marker for this chain, not a share of rows. Report
                            // later sets 100.
                            progress = 96;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);

                            showDialog(progress);
                            loadReport();
                        }
                        else {
                            insertLoc("SLRT", "Load CustHistory thanh cong", "true");
                            deleteTable("CustHistory");
                            insertCustHistory(response.getList());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLRT", "Load CustHistory that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load CustHistory");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager()
        );
        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }
    /**
     * Does not break on a failed row, like insertChannel. It reports each failure and still moves
     * on to Report only when all rows were inserted. It reuses the Channel log codes "FICN" and
     * "SICN".
     */
    private void insertCustHistory(List<CustHistory> list)
    {

        int increase = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i =0; i< list.size();i++)
            {
                ContentValues cv = new ContentValues();
                cv.put("CustCode", list.get(i).getCustCode());
                cv.put("Time", list.get(i).getTime());
                cv.put("Result", list.get(i).getResult());
                cv.put("Reward", list.get(i).getReward());

                long insert_id = database.insert("CustHistory", null, cv);
                if (insert_id != -1)
                {
                    increase++;
                    Log.i("kqua", "Newly inserted CustHistory row id: " + insert_id);
                }
                else
                {
                    insertLoc("FICN", "Them CustHistory that bai", "false");
                    showDialogErrorSync("Insert CustHistory");
                }
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
        finally
        {
            database.endTransaction();
        }

        if(increase == list.size())
        {
            insertLoc("SICN", "Them CustHistory thanh cong", "true");
            progress = 96;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadReport();
        }
    }
    /**
     * Final step. It ends at 100 whether the list is empty or every row was inserted. Old Report
     * rows are kept when the list is empty.
     */
    private void loadReport()
    {
        String url = String.format(EndPoints.GET_REPORT, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<ReportResponse> gsonRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                ReportResponse.class,
                new Response.Listener<ReportResponse>() {
                    @Override
                    public void onResponse(ReportResponse response) {
                        if (response.getList() ==null || response.getList().size() <= 0)
                        {
                            progress = 100;
                            txtProcess.setText(String.valueOf(progress) + " %");
                            progressBar.setProgress(progress);

                            showDialog(progress);
                        }
                        else
                        {
                            insertLoc("SLRT", "Load Report thanh cong", "true");
                            deleteTable("Report");
                            insertReport(response.getList());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLRT", "Load Report that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load Report");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                },
                getFragmentManager()
        );
        gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gsonRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }
    /**
     * Same loop pattern as insertCustHistory. It moves the bar to 100 only when every row was
     * inserted.
     */
    private void insertReport(List<Report>  list)
    {
        int increase = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i =0; i< list.size();i++)
            {
                ContentValues cv = new ContentValues();
                cv.put("UserCode", list.get(i).getUserCode());
                cv.put("Content", list.get(i).getContent());
                cv.put("Today", list.get(i).getToday());
                cv.put("ThisMonth", list.get(i).getThisMonth());
                cv.put("ThisYear", list.get(i).getThisYear());
                long insert_id = database.insert("Report", null, cv);
                if(insert_id != -1)
                {
                    increase++;
                    Log.i("kqua", "Newly inserted Report row id: " + insert_id);
                }
                else {
                    insertLoc("FICN","Them Report that bai","false");
                    showDialogErrorSync("Insert Report");
                }
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
        finally {
            database.endTransaction();
        }
        if(increase == list.size()) {
            insertLoc("SICN","Them Report thanh cong","true");
            progress = 100;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
        }
    }
    /**
     * Marks every OutletPicsTracking row with this ImageName as synced. update returns the number
     * of rows changed, so a name that matches nothing gives 0 and still takes the success branch.
     */
    private void updateSyncImage(String imageName)
    {
        try
        {
            database.beginTransactionNonExclusive();

            ContentValues cv = new ContentValues();
            cv.put("IsSyncImage", "true");
            // String.valueOf turns a null name into the text "null", which becomes the bound
            // argument.
            long update_id = database.update("OutletPicsTracking",cv,"ImageName = ?",new String[]{String.valueOf(imageName)});
            if(update_id != -1)
            {
                insertLoc("SUDIM", "Update IsSync Image thanh cong", "true");
                Log.i("kqua", "Newly update OutletPicsTracking row id: " + update_id);
            }
            else
            {
                insertLoc("FUDIM", "Update IsSync Image that bai", "false");
                showDialogErrorSync("Update IsSync Image");
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
        finally
        {
            database.endTransaction();
        }
    }
    /**
     * Reports true while a connection is still being set up, not only once it is fully connected.
     * It needs an attached activity.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Returns the text before the first underscore, for example "ABC_123_x.jpg" gives "ABC". A
     * name with no underscore comes back whole, and an empty name gives an empty string.
     */
    public String getFolder(String imageName)
    {
        String[] arr = imageName.split("_");
        String result = arr[0];
        return result;
    }
    /**
     * Writes one row to Log for the active user, with IMEINbr fixed to "1". It opens its own
     * transaction. When called from inside an insert loop, that transaction nests inside the open
     * one, so its row is committed only when the outer transaction ends successfully.
     */
    private void insertLoc(String type,String detail,String isSync)
    {
        String date = Utils.getDay();
        // This throws if no user is active, and that happens before the try block.
        String userCode = SettingsMy.getActiveUser().getUserCode();
        try {
            database.beginTransactionNonExclusive();
            ContentValues cv = new ContentValues();
            cv.put("CustCode", userCode);
            cv.put("LogType", type);
            cv.put("Descr", detail);
            cv.put("LogTime", date);
            cv.put("IMEINbr", "1");
            cv.put("IsSync", isSync);

            long insert_id = database.insert("Log", null, cv);
            if(insert_id != -1)
            {
                Log.i("kqua", "Newly inserted Log row id: " + insert_id);
            }
            else {
                showDialogErrorSync("Insert Log");
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
        finally {
            database.endTransaction();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Cancels the queued requests by tag before the fragment stops, so their callbacks do not run
     * against a dialog whose activity may be gone.
     */
    @Override
    public void onStop() {
        MyApplication.getInstance().cancelPendingRequests("main_activity_requests");
        MyApplication.getInstance().cancelPendingRequests("product_requests");
        super.onStop();
    }

    private void uploadFileMedia() {
    }
}

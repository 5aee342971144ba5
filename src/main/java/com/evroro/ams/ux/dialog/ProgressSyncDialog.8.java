package com.evroro.ams.ux.dialog;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import com.evroro.ams.MyApplication;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.GsonRequest;
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.api.QueryAPI;
import com.evroro.ams.entities.Channel;
import com.evroro.ams.entities.Configuration;
import com.evroro.ams.entities.ConfigurationResponse;
import com.evroro.ams.entities.LocationTracking;
import com.evroro.ams.entities.OutletPicsTracking;
import com.evroro.ams.entities.Register;
import com.evroro.ams.entities.RegistrationResponse;
import com.evroro.ams.entities.User;
import com.evroro.ams.utils.MsgUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that runs the sync as a chain of steps. Each step starts the next one from its success
 * path, calling showDialog(progress) first. Any failure shows showDialogErrorSync and the chain
 * stops there.
 */
public class ProgressSyncDialog extends DialogFragment {
    public static int progress;

    private List<Channel> listChannel;
    public List<OutletPicsTracking> outletPicsTrackingList;
    public List<LocationTracking> list;

    private SQLiteDatabase database;
    private static int count;

    /**
     * First upload step. Only rows with isSync() false are sent. An empty list goes straight on to
     * the outlet step. With no active user nothing is sent and the chain does not continue.
     */
    private void syncLocation(final List<LocationTracking> list) {
        if (list.size() > 0) {
            final User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject objLocationTracking = new JSONObject();
                try {
                    objLocationTracking.put("CreatedScreen", "android");
                    JSONArray arr = new JSONArray();
                    for (LocationTracking item : list) {
                        if (!item.isSync()) {
                            JSONObject obj = new JSONObject();
                            obj.put("CpnyCode", item.getCpnyCode());
                            obj.put("UserCode", item.getUserCode());
                            obj.put("CustCode", item.getCustCode());
                            obj.put("SessionNbr", item.getSessionNbr());
                            obj.put("Type", item.getType());
                            obj.put("SessionTime", item.getSessionTime());
                            obj.put("BatteryPercent", item.getBatteryPercent());
                            obj.put("NetworkStatus", item.getNetworkStatus());
                            obj.put("Lat", item.getLat());
                            obj.put("Lng", item.getLng());
                            obj.put("Accuracy", item.getAcccuracy());
                            obj.put("Note", item.getNote());
                            obj.put("Status", item.getStatus());
                            obj.put("ProExperienceTarget", item.getProExperienceTarget());
                            obj.put("ProExperienceActual", item.getProExperienceActual());
                            obj.put("BuyerTarget", item.getBuyerTarget());
                            obj.put("BuyerActual", item.getBuyerActual());
                            arr.put(obj);
                        }
                        // This puts the same array under "lstPLTracking" on every pass, so the
                        // final object holds every unsynced row. If every item is already synced,
                        // the array is sent empty.
                        objLocationTracking.put("lstPLTracking", arr);
                    }
                    Log.d("kquaaa", "" + objLocationTracking.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }
                String url;
                url = String.format(EndPoints.INSERT_TABLE_LOCATION_TRACKING);
                JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, objLocationTracking, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("Success");
                            if (status.equalsIgnoreCase("false")) {
                                String message = response.getString("MessageCode");
                                // A "false" in Success still records a failure row locally, and
                                // the rows keep IsSync false so they are picked up again on the
                                // next run.
                                insertLoc("FULLT", "Upload locationtracking sai du lieu", "false");
                                showDialogErrorSync("Upload Location");
                                MsgUtils.showToast(getActivity(), 1, message, MsgUtils.ToastLength.LONG);
                            } else {
                                insertLoc("SULLT", "Upload locationtracking thanh cong", "true");
                                // Rows are marked as synced only after the server has accepted the
                                // batch.
                                updateLocation(list);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error writes two log rows: the step failure and an "OFF"
                        // connectivity row.
                        insertLoc("FULLT", "Upload locationtracking that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Upload Location");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());
                jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                jsonRequest.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(jsonRequest, "product_requests");
            }
        } else {
            showDialog(progress);
            getOutlet();
        }
    }

    /**
     * Sets IsSync to "true" for each uploaded row, matched on UserCode, CustCode, CpnyCode and
     * SessionTime. Rows that were already synced are skipped and do not add to count.
     */
    private void updateLocation(final List<LocationTracking> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSync() == false) {
                    ContentValues cv = new ContentValues();
                    cv.put("IsSync", "true");
                    // update() returns the number of affected rows, so a value of 0 also counts as
                    // success here.
                    long line = database.update("LocationTracking", cv, "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?",
                            new String[]{String.valueOf(list.get(i).getUserCode()), String.valueOf(list.get(i).getCustCode()),
                                    String.valueOf(list.get(i).getCpnyCode()), String.valueOf(list.get(i).getSessionTime())});
                    if (line != -1) {
                        count += 1;
                        Log.i("kqua", "Newly update LocationTracking row id: " + line);
                    } else {
                        insertLoc("FUDLT", "Update Status Sync LocationTracking that bai", "false");
                        showDialogErrorSync("Update Location");
                    }
                }
            }
            // The transaction is committed even if some updates reported failure.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The chain moves on only when count equals the full list size. Because already-synced
        // rows are not counted, a list that mixes synced and unsynced rows does not advance.
        if (count == list.size()) {
            insertLoc("SUDLT", "Update Status Sync LocationTracking thanh cong", "true");
            showDialog(progress);
            getOutlet();
        }
    }

    /**
     * Reloads pending outlet picture rows using the SQL stored in the R.string.GetOutlet resource.
     * The list is cleared first so repeated runs do not append duplicates.
     */
    private void getOutlet() {
        try {
            outletPicsTrackingList.clear();
            database.beginTransaction();
            String sqlOutlet = String.format(getString(R.string.GetOutlet));
            Cursor c = database.rawQuery(sqlOutlet, null);
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                String cpnyCode = c.getString(c.getColumnIndex("CpnyCode"));
                String userCode = c.getString(c.getColumnIndex("UserCode"));
                String custCode = c.getString(c.getColumnIndex("CustCode"));
                String projectCode = c.getString(c.getColumnIndex("ProjectCode"));
                String typeOfShootID = c.getString(c.getColumnIndex("TypeOfShootID"));
                String imageName = c.getString(c.getColumnIndex("ImageName"));
                String sessionTime = c.getString(c.getColumnIndex("SessionTime"));
                String note = c.getString(c.getColumnIndex("Note"));
                String unsuccess = c.getString(c.getColumnIndex("Unsuccess"));
                String reasonCode = c.getString(c.getColumnIndex("ReasonCode"));
                // The fifth constructor argument is always passed as an empty string.
                OutletPicsTracking outlet = new OutletPicsTracking(cpnyCode, projectCode, userCode, custCode, "", typeOfShootID, imageName, sessionTime, note, unsuccess, reasonCode);
                outletPicsTrackingList.add(outlet);
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // This runs even if the query threw, and then sends whatever was collected before the
        // exception.
        UploadOutlet(outletPicsTrackingList);
    }

    /**
     * Second upload step. Unlike the location step, every row in the list is sent. An empty list
     * skips straight to the image upload.
     */
    private void UploadOutlet(final List<OutletPicsTracking> list) {
        if (list.size() > 0) {
            final User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject objOutletTracking = new JSONObject();
                try {
                    objOutletTracking.put("CreatedScreen", "android");
                    JSONArray arr = new JSONArray();
                    for (OutletPicsTracking item : list) {
                        JSONObject obj = new JSONObject();
                        obj.put("CpnyCode", item.getCpnyCode());
                        obj.put("UserCode", item.getUserCode());
                        obj.put("CustCode", item.getCustCode());
                        obj.put("ProjectCode", item.getProjectCode());
                        obj.put("TypeOfShootID", item.getTypeOfShootID());
                        obj.put("ImageName", item.getImageName());
                        obj.put("SessionTime", item.getSessionTime());
                        obj.put("Note", item.getNote());
                        // The "Unsuccess" field is filled from getIsClose().
                        obj.put("Unsuccess", item.getIsClose());
                        arr.put(obj);
                        // Reassigned on every pass, the same way as "lstPLTracking".
                        objOutletTracking.put("lstPOPTracking", arr);
                    }
                    Log.d("kquaaa", "" + objOutletTracking.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }
                String url;
                url = String.format(EndPoints.INSERT_TABLE_OUTLETTRACKING);
                JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, objOutletTracking, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("Success");
                            if (status.equalsIgnoreCase("false")) {
                                String message = response.getString("MessageCode");
                                insertLoc("FULOL", "Upload Outlet sai du lieu", "false");
                                showDialogErrorSync("Upload Outlet");
                                MsgUtils.showToast(getActivity(), 1, message, MsgUtils.ToastLength.LONG);
                            } else {
                                insertLoc("SULOL", "Upload Outlet thanh cong", "true");
                                updateIsSyncOutlet(list);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FULOL", "Upload Outlet that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Upload Outlet");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());
                jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                jsonRequest.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(jsonRequest, "product_requests");
            }
        } else {
            showDialog(progress);
            uploadImage();
        }
    }

    /**
     * Marks outlet rows as synced by ImageName alone, so every row that shares an image name is
     * updated together.
     */
    private void updateIsSyncOutlet(final List<OutletPicsTracking> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("IsSync", "true");
                long line = database.update("OutletPicsTracking", cv, "ImageName = ?",
                        new String[]{String.valueOf(list.get(i).getImageName())});
                if (line != -1) {
                    count += 1;
                    Log.i("kqua", "Newly update OuletPicsTracking row id: " + line);
                } else {
                    // The failure path logs "SUDOL" and the success path logs "FUDOL", the reverse
                    // of the S/F prefixes used in the other steps.
                    insertLoc("SUDOL", "Update IsSync Outlet that bai", "false");
                    showDialogErrorSync("Update IsSync Outlet");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Every list entry is counted here, so this matches list.size() unless an update returned
        // -1.
        if (count == list.size()) {
            insertLoc("FUDOL", "Update IsSync Outlet thanh cong", "true");
            showDialog(progress);
            uploadImage();
        }
    }

    /**
     * Third step. It sends every file in <external storage>/AMS/ImagesSync in a single call. If
     * the folder is missing or empty, the step skips to getOutletUnsuccess.
     */
    private void uploadImage() {
        String pathFolder = Environment.getExternalStorageDirectory().toString() + "/AMS/ImagesSync";
        Log.d("Files", "Path: " + pathFolder);
        File directory = new File(pathFolder);
        if (directory.exists()) {
            final File[] files = directory.listFiles();
            if (files != null && files.length != 0) {
                // When offline, no request is made and the chain stops with an error dialog.
                if (isOnline() == true) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("IsExport", "false");
                    QueryAPI.getInstance().updateAvatar(files, new QueryAPI.ApiResponse<QueryAPI.ApiResult>() {
                        @Override
                        public void onCompletion(QueryAPI.ApiResult result) {
                            // This increments the static count field, which is shared by all
                            // instances and is separate from the local counters in the update
                            // methods.
                            count += 1;
                            insertLoc("SULIM", "Upload Image thanh cong", "true");
                            // Each file is marked as synced by name and then deleted. Deleted
                            // files are not uploaded again on the next run.
                            for (File file : files) {
                                updateSyncImage(file.getName());
                                file.delete();
                            }
                            showDialog(progress);
                            getOutletUnsuccess();
                        }

                        @Override
                        public void onError(QueryAPI.ApiResult result) {
                            insertLoc("FULIM", "Upload Image that bai", "false");
                            showDialogErrorSync("Upload Image Fail");
                        }
                    }, params);
                } else {
                    insertLoc("OFF", "Khong the ket noi internet", "false");
                    showDialogErrorSync("No Internet to Upload Image");
                }
            } else {
                showDialog(progress);
                getOutletUnsuccess();
            }
        } else {
            showDialog(progress);
            getOutletUnsuccess();
        }
    }

    /**
     * Downloads configuration. The local table is cleared only when the server returns at least
     * one row, so an empty or null list keeps the existing data and moves on to loadChannel.
     */
    private void loadConfiguration() {
        String url = String.format(EndPoints.GET_CONFIGURATION);
        GsonRequest conRequest = new GsonRequest<>(Request.Method.GET, url, null, ConfigurationResponse.class, new Response.Listener<ConfigurationResponse>() {
            @Override
            public void onResponse(ConfigurationResponse response) {
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLCF", "Load Configuration thanh cong", "true");
                    // The delete has to run before the insert. Otherwise the new rows would be
                    // added alongside the old ones.
                    deleteTable("Configurations");
                    insertConfiguration(response.getList());
                } else {
                    showDialog(progress);
                    loadChannel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLCF", "Load Configuration that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Configuration");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        conRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        conRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(conRequest, "main_activity_requests");
    }

    /**
     * Inserts all configuration rows in one transaction. insert() returns -1 for a row that fails,
     * and the transaction is still committed with the rows that succeeded.
     */
    private void insertConfiguration(List<Configuration> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (Configuration item : list) {
                ContentValues cv = new ContentValues();
                cv.put("Code", item.getCode());
                cv.put("ID", item.getID());
                cv.put("Module", item.getModule());
                cv.put("Descr", item.getDescr());
                cv.put("VarDateTime1", item.getVarDateTime1());
                cv.put("VarDateTime2", item.getVarDateTime2());
                cv.put("VarInt", item.getVarInt());
                cv.put("VarText", item.getVarText());
                cv.put("VarBoolean", item.getVarBoolean());
                long line;
                line = database.insert("Configurations", null, cv);
                if (line != -1) {
                    count += 1;
                    Log.i("kqua", "Newly inserted Configurations row id: " + line);
                } else {
                    showDialogErrorSync("Insert Configurations");
                    insertLoc("FICF", "Insert Configurations thất bại", "false");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The chain continues to loadChannel only if every row was inserted.
        if (count == list.size()) {
            insertLoc("SICF", "Insert Configurations thành công", "true");
            showDialog(progress);
            loadChannel();
        }
    }

    /**
     * Downloads the registrations for the active user, whose code is formatted into the URL. As
     * with configuration, the table is replaced only when the response is not empty.
     */
    private void loadTableRegistration() {
        // getActiveUser() is dereferenced here without the null check that the upload steps use.
        String url = String.format(EndPoints.GET_TABLE_REGISTRATION, SettingsMy.getActiveUser().getUserCode());
        GsonRequest conRequest = new GsonRequest<>(Request.Method.GET, url, null, RegistrationResponse.class, new Response.Listener<RegistrationResponse>() {
            @Override
            public void onResponse(RegistrationResponse response) {
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLRT", "Load Registation thanh cong", "true");
                    deleteTable("Registration");
                    insertRegistration(response.getList());
                } else {
                    showDialog(progress);
                    // An empty response continues to loadChannel, the same next step that follows
                    // a successful insert.
                    loadChannel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLRT", "Load Registation that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Registration");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager());
        conRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        conRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(conRequest, "main_activity_requests");
    }

    /**
     * Inserts registration rows in one transaction. The chain advances only when every insert
     * succeeded.
     */
    private void insertRegistration(final List<Register> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("ID", list.get(i).getId());
                cv.put("CustCode", list.get(i).getCuscode());
                cv.put("ProjectCode", list.get(i).getProjectcode());
                cv.put("RegistryDate", list.get(i).getRegistrydate());
                cv.put("Status", list.get(i).getStatus());
                long line = database.insert("Registration", null, cv);
                if (line != -1) {
                    count += 1;
                    Log.i("kqua", "Newly inserted Registration row id: " + line);
                } else {
                    insertLoc("FIRT", "Them Registation that bai", "false");
                    showDialogErrorSync("Insert Registration");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (count == list.size()) {
            insertLoc("SIRT", "Them Registation thanh cong", "true");
            showDialog(progress);
            loadChannel();
        }
    }

    /**
     * Downloads channels. The "Channels" value is read as a string and then parsed into an array.
     * If the key is absent, optString returns "", and the JSONArray constructor throws, so the
     * chain stops silently.
     */
    private void loadChannel() {
        String url = String.format(EndPoints.CHANNEL);
        final JsonRequest channelRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray arr = new JSONArray(response.optString("Channels"));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        Channel channel = new Channel();
                        channel.setCode(obj.optString("Code"));
                        channel.setDescr(obj.optString("Descr"));
                        // listChannel is never cleared in this method, so entries from an earlier
                        // call in the same instance are inserted again.
                        listChannel.add(channel);
                    }
                    // An empty channel list keeps the existing Channel table and moves on to
                    // loadListSaleRoute.
                    if (listChannel.size() > 0) {
                        insertLoc("SLCN", "Load Channel thanh cong", "true");
                        deleteTable("Channel");
                        insertChannel(listChannel);
                    } else {
                        showDialog(progress);
                        loadListSaleRoute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLCN", "Load Channel that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Channel");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        channelRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        channelRequest.setShouldCache(false);
        // This request is queued under a different tag from the other steps, so cancelling by
        // "main_activity_requests" or "product_requests" does not affect it.
        MyApplication.getInstance().addToRequestQueue(channelRequest, "address_new_edit_requests");
    }

}

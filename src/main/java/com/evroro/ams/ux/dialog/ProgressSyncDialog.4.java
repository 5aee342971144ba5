package com.evroro.ams.ux.dialog;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.ams.MyApplication;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.GsonRequest;
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.entities.CountDisProductImage;
import com.evroro.ams.entities.DisplayLocations;
import com.evroro.ams.entities.DisplayLocationsResponse;
import com.evroro.ams.entities.DisplayObjects;
import com.evroro.ams.entities.DisplayObjectsResponse;
import com.evroro.ams.entities.LocationTracking;
import com.evroro.ams.entities.OutletUnsuccess;
import com.evroro.ams.entities.PlanogramTemplate;
import com.evroro.ams.entities.PlanogramTemplateResponse;
import com.evroro.ams.entities.ProductGroup;
import com.evroro.ams.entities.ProductGroupResponse;
import com.evroro.ams.entities.User;
import com.evroro.ams.utils.MsgUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Dialog that runs a staged data sync with the server and shows its progress.
public class ProgressSyncDialog extends DialogFragment {
    private RoundCornerProgressBar progressBar;
    private TextView txtProcess;
    public List<LocationTracking> list;
    public List<OutletUnsuccess> lstOutletUnsuccesses;

    private SQLiteDatabase database;


    /**
     * This is static, so every instance of the dialog shares the last value reached. A new dialog
     * starts from there unless something resets it.
     */
    public static int progress = 0;
    /**
     * OUTLET UNSUCCESS
     */
    private void getOutletUnsuccess() {
        try {
            lstOutletUnsuccesses.clear();
            // If the query or a column read throws, the exception is swallowed. The upload still
            // runs with whatever rows were read before the failure.
            database.beginTransaction();
            Cursor mCursor = database.rawQuery(
                    getString(R.string.GetOutletUnsuccess), null);


            // Rows are visited by position from 0 to getCount() - 1. An empty result adds nothing,
            // and the upload then skips straight to the customer table.
            for (int i = 0; i < mCursor.getCount(); i++) {
                mCursor.moveToPosition(i);
                String CpnyCode = mCursor.getString(mCursor.getColumnIndex("CpnyCode"));
                String UserCode = mCursor.getString(mCursor.getColumnIndex("UserCode"));
                String CustCode = mCursor.getString(mCursor.getColumnIndex("CustCode"));
                String ProjectCode = mCursor.getString(mCursor.getColumnIndex("ProjectCode"));
                String SessionTime = mCursor.getString(mCursor.getColumnIndex("SessionTime"));
                String ResonCode = mCursor.getString(mCursor.getColumnIndex("ResonCode"));
                String Note = mCursor.getString(mCursor.getColumnIndex("Note"));
                lstOutletUnsuccesses.add(new OutletUnsuccess(CpnyCode, UserCode, CustCode, ProjectCode, SessionTime, ResonCode, Note));
            }
            database.setTransactionSuccessful();

            mCursor.close();
        } catch (Exception ex) {

        } finally {
            database.endTransaction();
        }

        uploadOutletUnsuccess(lstOutletUnsuccesses);
    }

    /**
     * With an empty list no request is sent, and the sync moves directly on to the customer table.
     * With a non-empty list but no active user, nothing is sent and no next stage is called.
     */
    private void uploadOutletUnsuccess(final List<OutletUnsuccess> listOutletUnsucc) {
        JSONArray arr;
        if (listOutletUnsucc.size() > 0) {
            final User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("CreatedScreen", "android");
                    jsonObject.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                    arr = new JSONArray();
                    for (OutletUnsuccess outlet : listOutletUnsucc) {
                        JSONObject obj = new JSONObject();
                        obj.put("CpnyCode", outlet.getCpnyCode());
                        obj.put("UserCode", outlet.getUserCode());
                        obj.put("CustCode", outlet.getCustCode());
                        obj.put("ProjectCode", outlet.getProjectCode());
                        obj.put("SessionTime", outlet.getSessionTime());
                        obj.put("ReasonCode", outlet.getReasonCode());
                        obj.put("Note", outlet.getNote());


                        arr.put(obj);

                        // Putting the key again on each pass replaces it with the same growing
                        // array. The finished object carries all rows under ListPOU.
                        jsonObject.put("ListPOU", arr);
                    }
                    Log.d("kquaaa", jsonObject.toString());
                } catch (JSONException e) {
                    // A JSON build failure shows a toast and returns. No request is queued, so the
                    // chain stops here.
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String url = String.format(EndPoints.INSERT_OUTLET_UNSUCCESS);
                final JsonRequest request = new JsonRequest(Request.Method.POST,
                        url, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The server reports a logical failure through the string
                                    // "false" in Success, even when the HTTP call itself succeeds.
                                    // Only the other answers mark the local rows as synced.
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        String MessageCode = response.getString("MessageCode");
                                        insertLoc("FULLT", "Upload OutletUnsuccess sai du lieu", "false");
                                        showDialogErrorSync("Upload OutletUnsuccess");
                                        MsgUtils.showToast(getActivity(), 1, MessageCode, MsgUtils.ToastLength.LONG);
                                    } else {
                                        insertLoc("SULLT", "Upload OutletUnsuccess thanh cong", "true");
                                        updateOutletUnsuccess(listOutletUnsucc);
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error is logged twice, once as an upload failure and once as
                        // offline.
                        insertLoc("FULLT", "Upload OutletUnsuccess that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Upload OutletUnsuccess");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());
                request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                request.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(request, "product_requests");
            }
        } else {
            showDialog(progress);
            loadTableCustomer();
        }
    }


    /**
     * Marks every uploaded row as synced by matching on UserCode, CustCode, CpnyCode and
     * SessionTime together. Rows sharing all four keys are updated by a single call.
     */
    private void updateOutletUnsuccess(List<OutletUnsuccess> list) {
        int count = 0;
        try {
            // All updates share one transaction, so they become visible together when it ends.
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("IsSync", "true");


                long r = database.update("OutletUnsuccess", values,
                        "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?",
                        new String[]{String.valueOf(list.get(i).getUserCode()),
                                String.valueOf(list.get(i).getCustCode()),
                                String.valueOf(list.get(i).getCpnyCode()),
                                String.valueOf(list.get(i).getSessionTime())});
                // Any result other than -1 counts as a success, including a result of zero matched
                // rows.
                if (r != -1) {
                    count++;
                    Log.i("kqua", "Newly update OutletUnsuccess row id: " + r);
                } else {
                    insertLoc("FUDLT", "Update Status Sync OutletUnsuccess that bai", "false");
                    showDialogErrorSync("Update OutletUnsuccess");
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // If an exception is thrown before setTransactionSuccessful, endTransaction rolls back
            // every update. The count then stays below the list size, so the chain halts.
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The customer stage runs only when every row counted as a success. One failure leaves the
        // run stopped after the error dialog.
        if (count == list.size()) {
            insertLoc("SUDLT", "Update Status Sync OutletUnsuccess thanh cong", "true");
            showDialog(progress);
            loadTableCustomer();
        }
    }

    /**
     * Marks uploaded CountDisProductImages rows as synced, using the same four-key match and the
     * same all-or-stop rule as the OutletUnsuccess update.
     */
    private void updateCountDisProductImage(List<CountDisProductImage> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("IsSync", "true");


                long r = database.update("CountDisProductImages", values,
                        "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?",
                        new String[]{String.valueOf(list.get(i).getUserCode()),
                                String.valueOf(list.get(i).getCustCode()),
                                String.valueOf(list.get(i).getCpnyCode()),
                                String.valueOf(list.get(i).getSessionTime())});
                if (r != -1) {
                    count++;
                    Log.i("kqua", "Newly update CountDisProductImages row id: " + r);
                } else {
                    insertLoc("FUDLT", "Update Status Sync CountDisProductImages that bai", "false");
                    showDialogErrorSync("Update CountDisProductImages");
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Once every image row is marked, the bar is set to 30% and the OutletUnsuccess upload
        // starts.
        if (count == list.size()) {
            insertLoc("SUDLT", "Update Status Sync CountDisProductImages thanh cong", "true");
            progress = 30;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutletUnsuccess();
        }
    }

    /**
     * Downloads planogram templates without an access token. An empty or missing list keeps the
     * existing local rows and jumps to 88% and display locations.
     */
    private void loadPlanogramTemplate() {
        String url = String.format(EndPoints.LOAD_PLANOGRAM_TEMPLATE);
        GsonRequest request = new GsonRequest(Request.Method.GET, url, null, PlanogramTemplateResponse.class,
                new Response.Listener<PlanogramTemplateResponse>() {
                    @Override
                    public void onResponse(PlanogramTemplateResponse response) {
                        if (response.getList() == null || response.getList().size() <= 0) {
                            progress = 88;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress) + " %");
                            showDialog(progress);
                            loadDisplayLocation();
                        } else {
                            insertLoc("SLC", "Load PlanogramTemplate thanh cong", "true");
                            // The local table is cleared only when the server returned rows. This
                            // way an empty reply never wipes the stored data.
                            deleteTable("PlanogramTemplate");
                            insertPlanogramTemplate(response.getList());

                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLC", "Load PlanogramTemplate that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load PlanogramTemplate");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Inserts the downloaded templates in one transaction. The run advances to 88% only if every
     * insert returned a row id.
     */
    private void insertPlanogramTemplate(List<PlanogramTemplate> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("Code", list.get(i).getCode());
                values.put("Descr", list.get(i).getDescr());
                values.put("Status", list.get(i).getStatus());

                long r = database.insert("PlanogramTemplate", null, values);
                if (r != -1) {
                    count++;
                    Log.i("kqua", "Newly inserted PlanogramTemplate row id: " + r);
                } else {
                    insertLoc("FIC", "Them PlanogramTemplate that bai", "false");
                    showDialogErrorSync("Insert PlanogramTemplate");
                }


            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // If an insert fails or throws, the count falls short and display locations are not
        // loaded. Because the delete ran in its own committed transaction, the table may be left
        // empty or partly filled.
        if (count == list.size()) {
            insertLoc("SIC", "Them PlanogramTemplate thanh cong", "true");
            progress = 88;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadDisplayLocation();
        }
    }


    /**
     * Same pattern as the template load. Here an empty reply keeps the local rows and moves on to
     * 90% and product groups.
     */
    public void loadDisplayLocation() {
        String url = String.format(EndPoints.LOAD_DISPLAY_LOCATION);
        GsonRequest request = new GsonRequest(Request.Method.GET, url, null, DisplayLocationsResponse.class,
                new Response.Listener<DisplayLocationsResponse>() {
                    @Override
                    public void onResponse(DisplayLocationsResponse response) {
                        if (response.getList() == null || response.getList().size() <= 0) {
                            progress = 90;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress) + " %");
                            showDialog(progress);
                            loadProductGroup();
                        } else {
                            insertLoc("SLC", "Load DisplayObject thanh cong", "true");
                            // The existing DisplayLocation rows are replaced only when the server
                            // sent at least one row.
                            deleteTable("DisplayLocation");
                            insertDisplayLocation(response.getList());

                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLC", "Load DisplayObject that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load DisplayObject");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * An empty product group reply leaves the bar unchanged and goes on to unit conversions. A
     * non-empty reply replaces the ProductGroup table.
     */
    private void loadProductGroup() {
        String url = String.format(EndPoints.GET_TABLE_PRODUCT_GROUP);
        GsonRequest request = new GsonRequest(Request.Method.GET, url, null, ProductGroupResponse.class,
                new Response.Listener<ProductGroupResponse>() {
                    @Override
                    public void onResponse(ProductGroupResponse response) {
                        if (response.getList() == null || response.getList().size() <= 0) {

                            showDialog(progress);
                            loadTableUnitConversion();
                        } else {
                            insertLoc("SLPG", "Load Product Group thanh cong", "true");
                            deleteTable("ProductGroup");
                            insertProductGroup(response.getList());

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLPG", "Load Product Group that bai", "false");
                insertLoc("OFF", "Không thể kết nối internet", "false");
                showDialogErrorSync("Load Table Product Group");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Each group is stored with its parent code and order number as the server sent them. The run
     * continues to unit conversions only if all inserts succeeded.
     */
    private void insertProductGroup(List<ProductGroup> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", list.get(i).getCpnyCode());
                values.put("Code", list.get(i).getCode());
                values.put("Descr", list.get(i).getDescr());
                values.put("ParentCode", list.get(i).getParentCode());
                values.put("Image", list.get(i).getImage());
                values.put("OrderNbr", list.get(i).getOrderNbr());

                long r = database.insert("ProductGroup", null, values);
                if (r != -1) {
                    count++;
                    Log.i("kqua", "Newly inserted ProductGroup row id: " + r);
                } else {
                    insertLoc("FIPG", "Insert Product Group that bai", "false");
                    showDialogErrorSync("Insert Product Group");
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (count == list.size()) {
            insertLoc("SIPG", "Insert Product Group thanh cong", "true");
            showDialog(progress);
            loadTableUnitConversion();
        }
    }


    /**
     * After every location is inserted, the bar reaches 90% and product groups load next.
     */
    private void insertDisplayLocation(List<DisplayLocations> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("Code", list.get(i).getCode());
                values.put("Descr", list.get(i).getDescr());
                values.put("Status", list.get(i).getStatus());

                long r = database.insert("DisplayLocation", null, values);
                if (r != -1) {
                    count++;
                    Log.i("kqua", "Newly inserted DisplayLocation row id: " + r);
                } else {
                    insertLoc("FIC", "Them DisplayLocation that bai", "false");
                    showDialogErrorSync("Insert DisplayLocation");
                }


            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (count == list.size()) {
            insertLoc("SIC", "Them DisplayLocation thanh cong", "true");
            progress = 90;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadProductGroup();
        }
    }

    /**
     * An empty display object reply keeps the local rows and continues with products and prices. A
     * non-empty reply replaces the DisplayObject table.
     */
    private void loadDisplayObject() {
        String url = String.format(EndPoints.LOAD_DISPLAY_OBJECT);
        GsonRequest request = new GsonRequest(Request.Method.GET, url, null, DisplayObjectsResponse.class,
                new Response.Listener<DisplayObjectsResponse>() {
                    @Override
                    public void onResponse(DisplayObjectsResponse response) {
                        if (response.getList() == null || response.getList().size() <= 0) {

                            showDialog(progress);
                            loadProductAndPrice();
                        } else {
                            insertLoc("SLC", "Load DisplayObject thanh cong", "true");
                            deleteTable("DisplayObject");
                            insertDisplayObject(response.getList());

                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLC", "Load DisplayObject that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load DisplayObject");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Display objects are inserted like templates and locations. Products and prices load only
     * after every row has been stored.
     */
    private void insertDisplayObject(List<DisplayObjects> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("Code", list.get(i).getCode());
                values.put("Descr", list.get(i).getDescr());
                values.put("Status", list.get(i).getStatus());

                long r = database.insert("DisplayObject", null, values);
                if (r != -1) {
                    count++;
                    Log.i("kqua", "Newly inserted DisplayObject row id: " + r);
                } else {
                    insertLoc("FIC", "Them DisplayObject that bai", "false");
                    showDialogErrorSync("Insert DisplayObject");
                }


            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (count == list.size()) {
            insertLoc("SIC", "Them DisplayObject thanh cong", "true");
            showDialog(progress);
            loadProductAndPrice();
        }
    }

    /**
     * Removes all rows of the named table in its own transaction, committed before the following
     * insert begins. If the delete throws, a toast is shown and the caller still goes on to
     * insert.
     */
    private void deleteTable(String table) {
        try {
            database.beginTransactionNonExclusive();
            database.delete(table, null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }
}

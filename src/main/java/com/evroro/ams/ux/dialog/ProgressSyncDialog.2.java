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
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.entities.CountDisProduct;
import com.evroro.ams.entities.DisPlanogramResult;
import com.evroro.ams.entities.DisRewardImage;
import com.evroro.ams.entities.DisRewardResult;
import com.evroro.ams.entities.LocationTracking;
import com.evroro.ams.entities.OutletDisImage;
import com.evroro.ams.entities.User;
import com.evroro.ams.utils.MsgUtils;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the upload chain and shows its percentage. Each stage reads unsynced rows, posts them,
 * marks them synced locally, then starts the next stage, so the stages run strictly one after
 * another.
 */
public class ProgressSyncDialog extends DialogFragment {

    private TextView txtProcess;
    private RoundCornerProgressBar progressBar;

    /**
     * Static, so the last reached percentage outlives this dialog instance and is shared by every
     * instance. Stages set fixed values (25, 35, 45, 50) rather than adding to it.
     */
    public static int progress;

    private SQLiteDatabase database;

    public List<LocationTracking> list;

    public List<DisPlanogramResult> lstDisPlanogramResults;

    public List<DisRewardResult> lstDisRewardResults;

    public List<DisRewardImage> lstDisRewardImages;

    public List<OutletDisImage> lstOutletDisImages;

    /**
     * Marks each uploaded CountDisProduct row as synced, matched on UserCode, CustCode, CpnyCode
     * and SessionTime. Every other column is ignored, so all local rows sharing those four values
     * are flagged together.
     */
    private void updateCountDisProduct(List<CountDisProduct> list) {

        int count = 0;

        try {
            // All flag updates share one transaction. An exception rolls back every flag in the
            // batch, because setTransactionSuccessful is then never reached.
            database.beginTransactionNonExclusive();

            for (int i = 0; i < list.size(); i++) {

                ContentValues values = new ContentValues();

                values.put("IsSync", "true");

                long id = database.update("CountDisProduct", values, "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?",
                        new String[]{String.valueOf(list.get(i).getUserCode()), String.valueOf(list.get(i).getCustCode()),
                                String.valueOf(list.get(i).getCpnyCode()), String.valueOf(list.get(i).getSessionTime())});

                String msg = "";

                // A failed row is logged and reported but does not stop the loop. It still keeps
                // count below list.size(), which blocks the next stage.
                if (id != -1) {
                    count++;
                    msg = "Newly update CountDisProduct row id: " + id;
                    Log.i("kqua", msg);
                } else {

                    insertLoc("FUDLT", "Update Status Sync CountDisProduct that bai", "false");

                    showDialogErrorSync("Update CountDisProduct");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // The chain advances only when every row counted as updated. With an empty list this is 0
        // == 0, so it advances.
        if (count == list.size()) {

            insertLoc("SUDLT", "Update Status Sync CountDisProduct thanh cong", "true");

            progress = 25;

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);

            // Next stage: the CountDisProduct images.
            getCountDisProductImage();

        }
    }

    /**
     * Reads all unsynced planogram results into lstDisPlanogramResults and uploads them. The
     * upload runs even if the read threw; it then sends whatever rows were collected before the
     * error.
     */
    public void getDisPlanogramResult() {
        try {

            // Cleared first, so a repeated run does not resend rows from an earlier pass.
            lstDisPlanogramResults.clear();

            database.beginTransaction();
            Cursor cursor = database.rawQuery(getString(R.string.GetDisPlanogramResult), null);
            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);

                String CpnyCode = cursor.getString(cursor.getColumnIndex("CpnyCode"));
                String UserCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                String CustCode = cursor.getString(cursor.getColumnIndex("CustCode"));
                String ProjectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
                String SessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String PlanogramCodeID = cursor.getString(cursor.getColumnIndex("PlanogramCodeID"));
                String Value = cursor.getString(cursor.getColumnIndex("Value"));
                String Status = cursor.getString(cursor.getColumnIndex("Status"));
                String Note = cursor.getString(cursor.getColumnIndex("Note"));

                // Constructor order differs from column read order: PlanogramCodeID and Value come
                // before SessionTime, and Note before Status.
                lstDisPlanogramResults.add(new DisPlanogramResult(CpnyCode, UserCode, CustCode,
                        ProjectCode, PlanogramCodeID, Value, SessionTime,
                        Note, Status));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {

        } finally {
            database.endTransaction();
        }

        // Runs after endTransaction, so the network request is never queued while the database
        // transaction is open.
        uploadDisPlanogramResult(lstDisPlanogramResults);
    }

    /**
     * Posts planogram results in one request under "ListPDPR". An empty list skips the request and
     * jumps straight to the 35 % stage, the same point a successful update reaches.
     */
    private void uploadDisPlanogramResult(final List<DisPlanogramResult> list) {

        String tag_json_obj = "product_requests";

        String url;

        if (list.size() > 0) {

            User user = SettingsMy.getActiveUser();
            // With no active user nothing is sent and the chain stops here with no progress change
            // and no message.
            if (user != null) {
                JSONObject params = new JSONObject();
                try {
                    params.put("CreatedScreen", "android");
                    params.put("UserCode", SettingsMy.getActiveUser().getUserCode());

                    JSONArray array = new JSONArray();
                    for (DisPlanogramResult oe : list) {
                        JSONObject object = new JSONObject();

                        object.put("CpnyCode", oe.getCpnyCode());
                        object.put("UserCode", oe.getUserCode());
                        object.put("CustCode", oe.getCustCode());
                        object.put("ProjectCode", oe.getProjectCode());
                        object.put("SessionTime", oe.getSessionTime());
                        object.put("PlanogramCodeID", oe.getPlanogramCodeID());
                        object.put("Value", oe.getValue());
                        object.put("Status", oe.getStatus());
                        object.put("Note", oe.getNote());

                        array.put(object);

                        // Re-put on every iteration, but always with the same array object, so the
                        // final payload holds every row.
                        params.put("ListPDPR", array);
                    }

                    Log.d("kquaaa", params.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                // String.format with no arguments only returns the endpoint string; it has no
                // placeholders to fill here.
                url = String.format(EndPoints.INSERT_DIS_PLANOGRAM_RESULT);

                final JsonRequest jsonRequest = new JsonRequest(Method.POST, url, params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // Only a "Success" value equal to "false", ignoring case,
                                    // counts as rejection. Any other value is treated as success,
                                    // and a missing key throws JSONException, which is only
                                    // printed, so the chain stalls silently.
                                    if (response.getString("Success").equalsIgnoreCase("false")) {

                                        final String msgCode = response.getString("MessageCode");

                                        insertLoc("FULLT", "Upload DisPlanogramResult sai du lieu", "false");

                                        showDialogErrorSync("Upload DisPlanogramResult");

                                        MsgUtils.showToast(getActivity(), 1,
                                                msgCode, MsgUtils.ToastLength.LONG);

                                    } else {

                                        insertLoc("SULLT", "Upload DisPlanogramResult thanh cong", "true");

                                        // Local rows are flagged synced only after the server
                                        // accepts the batch, so a rejected or failed upload leaves
                                        // them to be sent again next time.
                                        updateDisPlanogramResult(list);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A transport failure writes two log entries: the upload failure and an
                        // "OFF" connectivity entry.
                        insertLoc("FULLT", "Upload DisPlanogramResult that bai", "false");

                        insertLoc("OFF", "Khong the ket noi internet", "false");

                        showDialogErrorSync("Upload DisPlanogramResult");

                        MsgUtils.logAndShowErrorMessage(getActivity(), error);

                    }
                }, getFragmentManager(), user.getAccessToken());

                // Shared application retry policy. Caching is turned off so a repeated POST is
                // never answered from cache.
                jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());

                jsonRequest.setShouldCache(false);

                // add the request object to the queue to be executed
                MyApplication.getInstance().addToRequestQueue(jsonRequest, tag_json_obj);
            }
        } else {
            progress = 35;

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);

            getDisPlanogramImage();
        }
    }

    /**
     * Same rule as updateCountDisProduct, for DisPlanogramResult. Success leads to the 35 % stage
     * and the planogram images.
     */
    private void updateDisPlanogramResult(List<DisPlanogramResult> list) {

        int count = 0;

        try {
            database.beginTransactionNonExclusive();

            for (int i = 0; i < list.size(); i++) {

                ContentValues values = new ContentValues();

                values.put("IsSync", "true");

                long id = database.update("DisPlanogramResult", values, "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?",
                        new String[]{String.valueOf(list.get(i).getUserCode()), String.valueOf(list.get(i).getCustCode()),
                                String.valueOf(list.get(i).getCpnyCode()), String.valueOf(list.get(i).getSessionTime())});

                String msg = "";

                if (id != -1) {
                    count++;
                    msg = "Newly update DisPlanogramResult row id: " + id;
                    Log.i("kqua", msg);
                } else {

                    insertLoc("FUDLT", "Update Status Sync DisPlanogramResult that bai", "false");

                    showDialogErrorSync("Update DisPlanogramResult");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (count == list.size()) {

            insertLoc("SUDLT", "Update Status Sync DisPlanogramResult thanh cong", "true");

            progress = 35;

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);

            getDisPlanogramImage();

        }
    }

    /**
     * Reads unsynced reward results and hands them to uploadDisRewardResult. It follows the same
     * clear-read-upload pattern as getDisPlanogramResult.
     */
    public void getDisRewardResult() {
        try {

            lstDisRewardResults.clear();

            database.beginTransaction();
            Cursor cursor = database.rawQuery(getString(R.string.GetDisRewardResult), null);
            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);

                String CpnyCode = cursor.getString(cursor.getColumnIndex("CpnyCode"));
                String UserCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                String CustCode = cursor.getString(cursor.getColumnIndex("CustCode"));
                String ProjectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
                String SessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String ProductCode = cursor.getString(cursor.getColumnIndex("ProductCode"));
                String Qty = cursor.getString(cursor.getColumnIndex("Qty"));
                String Status = cursor.getString(cursor.getColumnIndex("Status"));
                String Note = cursor.getString(cursor.getColumnIndex("Note"));

                // Constructor order differs from column read order: ProductCode and Qty come
                // before SessionTime, and Note before Status.
                lstDisRewardResults.add(new DisRewardResult(CpnyCode, UserCode, CustCode,
                        ProjectCode, ProductCode, Qty, SessionTime, Note, Status));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {

        } finally {
            database.endTransaction();
        }

        uploadDisRewardResult(lstDisRewardResults);
    }

    /**
     * Posts reward results under "ListPDRR". An empty list skips straight to the 45 % stage.
     */
    private void uploadDisRewardResult(final List<DisRewardResult> list) {

        String tag_json_obj = "product_requests";

        String url;

        if (list.size() > 0) {

            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject params = new JSONObject();
                try {
                    params.put("CreatedScreen", "android");
                    params.put("UserCode", SettingsMy.getActiveUser().getUserCode());

                    JSONArray array = new JSONArray();
                    for (DisRewardResult oe : list) {
                        JSONObject object = new JSONObject();

                        object.put("CpnyCode", oe.getCpnyCode());
                        object.put("UserCode", oe.getUserCode());
                        object.put("CustCode", oe.getCustCode());
                        object.put("ProjectCode", oe.getProjectCode());
                        object.put("SessionTime", oe.getSessionTime());
                        object.put("ProductCode", oe.getProductCode());
                        object.put("Qty", oe.getQty());
                        object.put("Status", oe.getStatus());
                        object.put("Note", oe.getNote());

                        array.put(object);

                        // Same array re-put on every iteration, so the payload holds every row.
                        params.put("ListPDRR", array);
                    }

                    Log.d("kquaaa", params.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                url = String.format(EndPoints.INSERT_DIS_REWARD_RESULT);

                final JsonRequest jsonRequest = new JsonRequest(Method.POST, url, params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // Any "Success" value other than "false", ignoring case,
                                    // counts as accepted.
                                    if (response.getString("Success").equalsIgnoreCase("false")) {

                                        final String msgCode = response.getString("MessageCode");

                                        insertLoc("FULLT", "Upload DisRewardResult sai du lieu", "false");

                                        showDialogErrorSync("Upload DisRewardResult");

                                        MsgUtils.showToast(getActivity(), 1,
                                                msgCode, MsgUtils.ToastLength.LONG);

                                    } else {

                                        insertLoc("SULLT", "Upload DisRewardResult thanh cong", "true");

                                        updateDisRewardResult(list);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        insertLoc("FULLT", "Upload DisRewardResult that bai", "false");

                        insertLoc("OFF", "Khong the ket noi internet", "false");

                        showDialogErrorSync("Upload DisRewardResult");

                        MsgUtils.logAndShowErrorMessage(getActivity(), error);

                    }
                }, getFragmentManager(), user.getAccessToken());

                jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());

                jsonRequest.setShouldCache(false);

                // add the request object to the queue to be executed
                MyApplication.getInstance().addToRequestQueue(jsonRequest, tag_json_obj);
            }
        } else {
            progress = 45;

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);

            getDisRewardImage();
        }
    }

    /**
     * Flags uploaded reward results as synced by the same four-column key. Full success leads to
     * the 45 % stage and the reward images.
     */
    private void updateDisRewardResult(List<DisRewardResult> list) {

        int count = 0;

        try {
            database.beginTransactionNonExclusive();

            for (int i = 0; i < list.size(); i++) {

                ContentValues values = new ContentValues();

                values.put("IsSync", "true");

                long id = database.update("DisRewardResult", values, "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?",
                        new String[]{String.valueOf(list.get(i).getUserCode()), String.valueOf(list.get(i).getCustCode()),
                                String.valueOf(list.get(i).getCpnyCode()), String.valueOf(list.get(i).getSessionTime())});

                String msg = "";

                if (id != -1) {
                    count++;
                    msg = "Newly update DisRewardResult row id: " + id;
                    Log.i("kqua", msg);
                } else {

                    insertLoc("FUDLT", "Update Status Sync DisRewardResult that bai", "false");

                    showDialogErrorSync("Update DisRewardResult");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (count == list.size()) {

            insertLoc("SUDLT", "Update Status Sync DisRewardResult thanh cong", "true");

            progress = 45;

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);

            getDisRewardImage();

        }
    }

    /**
     * Reads unsynced reward images. Only names and keys are collected here; no image bytes are
     * read.
     */
    public void getDisRewardImage() {
        try {

            lstDisRewardImages.clear();

            database.beginTransaction();
            Cursor cursor = database.rawQuery(getString(R.string.GetDisRewardImages), null);
            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);

                String CpnyCode = cursor.getString(cursor.getColumnIndex("CpnyCode"));
                String UserCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                String CustCode = cursor.getString(cursor.getColumnIndex("CustCode"));
                String ProjectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
                String SessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String ImageName = cursor.getString(cursor.getColumnIndex("ImageName"));
                String Status = cursor.getString(cursor.getColumnIndex("Status"));

                lstDisRewardImages.add(new DisRewardImage(CpnyCode, UserCode, CustCode,
                        ProjectCode, SessionTime, ImageName, Status));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {

        } finally {
            database.endTransaction();
        }

        uploadDisRewardImage(lstDisRewardImages);
    }

    /**
     * Posts reward image records under "ListPDRI". An empty list jumps to the 50 % stage and
     * loadTableCustomer.
     */
    private void uploadDisRewardImage(final List<DisRewardImage> list) {

        String tag_json_obj = "product_requests";

        String url;

        if (list.size() > 0) {

            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject params = new JSONObject();
                try {
                    params.put("CreatedScreen", "android");
                    params.put("UserCode", SettingsMy.getActiveUser().getUserCode());

                    JSONArray array = new JSONArray();
                    for (DisRewardImage oe : list) {
                        JSONObject object = new JSONObject();

                        object.put("CpnyCode", oe.getCpnyCode());
                        object.put("UserCode", oe.getUserCode());
                        object.put("CustCode", oe.getCustCode());
                        object.put("ProjectCode", oe.getProjectCode());
                        object.put("SessionTime", oe.getSessionTime());
                        object.put("ImageName", oe.getImageName());
                        // Status is always sent as "N", whatever Status the local row holds.
                        object.put("Status", "N");

                        array.put(object);

                        params.put("ListPDRI", array);
                    }

                    Log.d("kquaaa", params.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                url = String.format(EndPoints.INSERT_DIS_REWARD_IMAGE);

                final JsonRequest jsonRequest = new JsonRequest(Method.POST, url, params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // Any "Success" value other than "false", ignoring case,
                                    // counts as accepted.
                                    if (response.getString("Success").equalsIgnoreCase("false")) {

                                        final String msgCode = response.getString("MessageCode");

                                        insertLoc("FULLT", "Upload DisRewardImage sai du lieu", "false");

                                        showDialogErrorSync("Upload DisRewardImage");

                                        MsgUtils.showToast(getActivity(), 1,
                                                msgCode, MsgUtils.ToastLength.LONG);

                                    } else {

                                        insertLoc("SULLT", "Upload DisRewardImage thanh cong", "true");

                                        updateDisRewardImage(list);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        insertLoc("FULLT", "Upload DisRewardImage that bai", "false");

                        insertLoc("OFF", "Khong the ket noi internet", "false");

                        showDialogErrorSync("Upload DisRewardImage");

                        MsgUtils.logAndShowErrorMessage(getActivity(), error);

                    }
                }, getFragmentManager(), user.getAccessToken());

                jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());

                jsonRequest.setShouldCache(false);

                // add the request object to the queue to be executed
                MyApplication.getInstance().addToRequestQueue(jsonRequest, tag_json_obj);
            }
        } else {
            progress = 50;

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);

            loadTableCustomer();
        }
    }

    /**
     * Flags uploaded reward images as synced in the "DisRewardImages" table, which is a plural
     * name unlike the other tables. Full success leads to 50 % and loadTableCustomer.
     */
    private void updateDisRewardImage(List<DisRewardImage> list) {

        int count = 0;

        try {
            database.beginTransactionNonExclusive();

            for (int i = 0; i < list.size(); i++) {

                ContentValues values = new ContentValues();

                values.put("IsSync", "true");

                // The key has no ImageName, so one match flags every image of that session as
                // synced.
                long id = database.update("DisRewardImages", values, "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?",
                        new String[]{String.valueOf(list.get(i).getUserCode()), String.valueOf(list.get(i).getCustCode()),
                                String.valueOf(list.get(i).getCpnyCode()), String.valueOf(list.get(i).getSessionTime())});

                String msg = "";

                if (id != -1) {
                    count++;
                    msg = "Newly update DisRewardImages row id: " + id;
                    Log.i("kqua", msg);
                } else {

                    insertLoc("FUDLT", "Update Status Sync DisRewardImages that bai", "false");

                    showDialogErrorSync("Update DisRewardImages");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (count == list.size()) {

            insertLoc("SUDLT", "Update Status Sync DisRewardImages thanh cong", "true");

            progress = 50;

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);

            loadTableCustomer();

        }
    }

    /**
     * Reads unsynced outlet display images and uploads them. It uses the same clear-read-upload
     * pattern as the other readers.
     */
    public void getOutletDisImage() {
        try {

            lstOutletDisImages.clear();

            database.beginTransaction();
            Cursor cursor = database.rawQuery(getString(R.string.GetOutletDisImage), null);
            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);

                String CpnyCode = cursor.getString(cursor.getColumnIndex("CpnyCode"));
                String UserCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                String CustCode = cursor.getString(cursor.getColumnIndex("CustCode"));
                String ProjectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
                String SessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String DisplayObjectID = cursor.getString(cursor.getColumnIndex("DisplayObjectID"));
                String ImageName = cursor.getString(cursor.getColumnIndex("ImageName"));
                String Status = cursor.getString(cursor.getColumnIndex("Status"));

                // Constructor order differs from column read order: SessionTime, ImageName and
                // Status come first, and DisplayObjectID last.
                lstOutletDisImages.add(new OutletDisImage(CpnyCode, UserCode, CustCode,
                        ProjectCode, SessionTime, ImageName, Status, DisplayObjectID));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {

        } finally {
            database.endTransaction();
        }

        uploadOutletDisImage(lstOutletDisImages);
    }

}

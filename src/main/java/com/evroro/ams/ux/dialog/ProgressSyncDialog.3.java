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
import com.evroro.ams.entities.CountDisProductImage;
import com.evroro.ams.entities.DisPlanogramImage;
import com.evroro.ams.entities.LocationTracking;
import com.evroro.ams.entities.OutletDisImage;
import com.evroro.ams.entities.OutletMediaTracking;
import com.evroro.ams.entities.User;
import com.evroro.ams.utils.MsgUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that runs the sync as a chain of steps. Each step reads unsynced rows from the local
 * database, posts them to the server, marks them synced locally, then sets the shared progress
 * value and starts the next step. Steps run one after another because each upload step only
 * continues from inside its response callback.
 */
public class ProgressSyncDialog extends DialogFragment {

    private TextView txtProcess;
    private RoundCornerProgressBar progressBar;
    private SQLiteDatabase database;
    public static int progress;

    public List<LocationTracking> list;

    public List<CountDisProductImage> lstCountDisProductImages;

    public List<DisPlanogramImage> lstDisPlanogramImages;

    public List<OutletMediaTracking> lstMediaTrackings;

    private void uploadOutletDisImage(final List<OutletDisImage> list) {
        // An empty list skips the network call and goes straight to the next step. A null active
        // user does nothing at all, leaving the dialog at its current progress.
        if (list.size() > 0) {
            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject param = new JSONObject();
                JSONObject item;


                try {
                    param.put("CreatedScreen", "android");
                    // The active user is read a second time here; the null check above covers only
                    // the first read.
                    param.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                    JSONArray arrList = new JSONArray();
                    for (OutletDisImage i : list) {
                        item = new JSONObject();
                        item.put("CpnyCode", i.getCpnyCode());
                        item.put("UserCode", i.getUserCode());
                        item.put("CustCode", i.getCustCode());
                        item.put("ProjectCode", i.getProjectCode());
                        item.put("DisplayObjectID", i.getDisplayObjectID());
                        item.put("SessionTime", i.getSessionTime());
                        item.put("ImageName", i.getImageName());
                        item.put("Status", "N");
                        arrList.put(item);
                        // The same array object is put again on every pass, so the key always ends
                        // up holding the full array. A single put after the loop would give the
                        // same payload.
                        param.put("ListPODI", arrList);
                    }
                    Log.d("kquaaa", param.toString());
                } catch (final JSONException e) {
                    // A JSON build failure returns without advancing or showing the error dialog,
                    // so the sync stops at this step.
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                // The format call has no arguments, so the endpoint string is used as is. A
                // literal '%' in it would be treated as a format specifier.
                String baseUrl = String.format(EndPoints.INSERT_OUTLET_DIS_IMAGE);
                JsonRequest req = new JsonRequest(Request.Method.POST, baseUrl, param,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The server reports failure in the body with "Success" set to
                                    // "false", compared without regard to case. Any other value
                                    // counts as success. If "Success" or "MessageCode" is missing,
                                    // a JSONException is only printed and the chain stops with no
                                    // dialog.
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        final String messageCode = response.getString("MessageCode");
                                        insertLoc("FULLT", "Upload OutletDisImage sai du lieu", "false");
                                        showDialogErrorSync("Upload OutletDisImage");
                                        MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);

                                    } else {
                                        insertLoc("SULLT", "Upload OutletDisImage thanh cong", "true");
                                        // Local rows are flagged only after the server accepts the
                                        // batch. If the request fails, the rows stay unsynced and
                                        // are picked up again on the next sync.
                                        updateOutletDisImage(list);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is logged twice: once as an upload failure and once as
                        // an offline event. The chain then stops at this step.
                        insertLoc("FULLT", "Upload OutletDisImage that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Upload OutletDisImage");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);


                    }
                }, getFragmentManager(), user.getAccessToken());
                req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                // Uploads must reach the server each time, so the response cache is disabled.
                req.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(req, "product_requests");
            }
        } else {
            // Progress milestones are fixed per step: 20 after outlet display images, 22 after
            // media tracking, 30 after count images, 40 after planogram images.
            progress = 20;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutletMediaTracking();
        }
    }

    private void getOutletMediaTracking() {
        try {
            // The shared list is cleared so that rows from an earlier run are not uploaded again.
            lstMediaTrackings.clear();
            // The read runs inside a transaction, so endTransaction in finally always pairs with
            // it, even when the query throws.
            database.beginTransaction();
            // The SQL text is kept as a string resource; it must return the columns read below by
            // name.
            Cursor cursor = database.rawQuery(getString(R.string.GetOutletMediaTracking), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String CpnyCode = cursor.getString(cursor.getColumnIndex("CpnyCode"));
                String UserCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                String CustCode = cursor.getString(cursor.getColumnIndex("CustCode"));
                String ProjectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
                String SessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String MediaName = cursor.getString(cursor.getColumnIndex("MediaName"));

                lstMediaTrackings.add(new OutletMediaTracking(CpnyCode, UserCode, CustCode, ProjectCode, SessionTime, MediaName));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {

        } finally {
            // Any exception is swallowed here, so the upload below still runs with whatever rows
            // were read before the failure.
            database.endTransaction();
        }
        uploadOutletMediaTracking(lstMediaTrackings);
    }

    private void uploadOutletMediaTracking(final List<OutletMediaTracking> list) {
        // Same contract as uploadOutletDisImage: an empty list goes straight to uploadFileMedia; a
        // null user stops the chain.
        if (list.size() > 0) {
            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject param = new JSONObject();
                JSONObject item;


                try {
                    param.put("CreatedScreen", "android");
                    param.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                    JSONArray arrList = new JSONArray();
                    for (OutletMediaTracking i : list) {
                        item = new JSONObject();
                        item.put("CpnyCode", i.getCpnyCode());
                        item.put("UserCode", i.getUserCode());
                        item.put("CustCode", i.getCustCode());
                        item.put("ProjectCode", i.getProjectCode());
                        item.put("SessionTime", i.getSessionTime());
                        item.put("MediaName", i.getMediaName());
                        arrList.put(item);
                        // Rewrites the same array reference on each pass; the final payload holds
                        // every item.
                        param.put("ListPOMT", arrList);
                    }
                    Log.d("kquaaa", param.toString());
                } catch (final JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String baseUrl = String.format(EndPoints.INSERT_OUTLET_MDEIA_TRACKING);
                JsonRequest req = new JsonRequest(Request.Method.POST, baseUrl, param,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        final String messageCode = response.getString("MessageCode");
                                        insertLoc("FULLT", "Upload OutletMediaTracking sai du lieu", "false");
                                        showDialogErrorSync("Upload OutletMediaTracking");
                                        MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);

                                    } else {
                                        insertLoc("SULLT", "Upload OutletMediaTracking thanh cong", "true");
                                        updateOutletMediaTracking(list);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FULLT", "Upload OutletMediaTracking that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Upload OutletMediaTracking");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);

                    }
                }, getFragmentManager(), user.getAccessToken());
                req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                req.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(req, "product_requests");
            }
        } else {
            progress = 22;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            uploadFileMedia();
        }
    }

    private void updateOutletMediaTracking(final List<OutletMediaTracking> list) {
        int totalAffect = 0;

        try {
            // Non-exclusive mode lets other connections keep reading while the sync flags are
            // written.
            database.beginTransactionNonExclusive();
            for (int position = 0; position < list.size(); position++) {

                ContentValues value = new ContentValues();
                value.put("IsSync", "true");
                // Placeholders bind in order: UserCode, CustCode, CpnyCode, SessionTime. MediaName
                // is not part of the match, so all media rows of one session are marked together.
                long res = database.update("OutletMediaTracking", value, "UserCode = ? AND CustCode = ?" +
                        " AND CpnyCode = ? AND SessionTime = ?", new String[]{
                        String.valueOf(list.get(position).getUserCode()), String.valueOf(list.get(position).getCustCode()),
                        String.valueOf(list.get(position).getCpnyCode()), String.valueOf(list.get(position).getSessionTime())});

                if (res != -1) {
                    totalAffect += 1;
                    Log.i("kqua", "Newly update OutletMediaTracking row id: " + res);
                } else {
                    insertLoc("FUDLT", "Update Status Sync OutletMediaTracking that bai", "false");
                    showDialogErrorSync("Update OutletMediaTracking");
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception here still falls through to the count check below, which then fails, so
            // the chain halts.
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Proceeds only if all items were counted; otherwise the chain halts here after the
        // in-loop error dialog.
        if (totalAffect == list.size()) {
            // The log text names OutletDisImage although this step updates OutletMediaTracking.
            // Anything that reads log entries by message sees the same text for both steps.
            insertLoc("SUDLT", "Update Status Sync OutletDisImage thanh cong", "true");
            // Matches the empty-list branch of uploadOutletMediaTracking, so either path sets 22
            // before uploadFileMedia runs.
            progress = 22;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            uploadFileMedia();
        }
    }

    private void updateOutletDisImage(final List<OutletDisImage> list) {
        int totalAffect = 0;

        try {
            database.beginTransactionNonExclusive();
            for (int position = 0; position < list.size(); position++) {

                ContentValues value = new ContentValues();
                value.put("IsSync", "true");
                // The four arguments bind in the order of the placeholders: UserCode, CustCode,
                // CpnyCode, SessionTime. Every row with the same four values is marked, including
                // rows sharing a key with an uploaded item.
                long res = database.update("OutletDisImages", value, "UserCode = ? AND CustCode = ?" +
                        " AND CpnyCode = ? AND SessionTime = ?", new String[]{
                        String.valueOf(list.get(position).getUserCode()), String.valueOf(list.get(position).getCustCode()),
                        String.valueOf(list.get(position).getCpnyCode()), String.valueOf(list.get(position).getSessionTime())});

                if (res != -1) {
                    totalAffect += 1;
                    Log.i("kqua", "Newly update OutletDisImage row id: " + res);
                } else {
                    insertLoc("FUDLT", "Update Status Sync OutletDisImage that bai", "false");
                    showDialogErrorSync("Update OutletDisImage");
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The chain moves on only when every item's update counted. A failed row stops the sync at
        // this step, and the error dialog shown inside the loop is the only feedback. An empty
        // list gives 0 == 0, but the upload step never calls this method with an empty list.
        if (totalAffect == list.size()) {
            insertLoc("SUDLT", "Update Status Sync OutletDisImage thanh cong", "true");
            // Same value as the empty-list branch of uploadOutletDisImage, so progress reads 20
            // whichever way the step ends.
            progress = 20;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutletMediaTracking();
        }
    }


    public void getDisPlanogramImage() {
        try {
            // The list is cleared before reading so that repeated syncs don't resend rows.
            lstDisPlanogramImages.clear();
            database.beginTransaction();
            Cursor cursor = database.rawQuery(getString(R.string.GetDisPlanogramImage), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String CpnyCode = cursor.getString(cursor.getColumnIndex("CpnyCode"));
                String UserCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                String CustCode = cursor.getString(cursor.getColumnIndex("CustCode"));
                String ProjectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
                String SessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String ImageName = cursor.getString(cursor.getColumnIndex("ImageName"));
                String Status = cursor.getString(cursor.getColumnIndex("Status"));

                lstDisPlanogramImages.add(new DisPlanogramImage(CpnyCode, UserCode, CustCode, ProjectCode, SessionTime, ImageName, Status));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            // If the query fails, the toast shows the message and the upload runs with the rows
            // gathered so far.
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        uploadDisPlanogramImage(lstDisPlanogramImages);
    }

    private void uploadDisPlanogramImage(final List<DisPlanogramImage> list) {
        // Empty list: jump to 40 and continue with getDisRewardResult without a request.
        if (list.size() > 0) {
            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject param = new JSONObject();
                JSONObject item;


                try {
                    param.put("CreatedScreen", "android");
                    param.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                    JSONArray arrList = new JSONArray();
                    for (DisPlanogramImage i : list) {
                        item = new JSONObject();
                        item.put("CpnyCode", i.getCpnyCode());
                        item.put("UserCode", i.getUserCode());
                        item.put("CustCode", i.getCustCode());
                        item.put("ProjectCode", i.getProjectCode());
                        item.put("SessionTime", i.getSessionTime());
                        item.put("ImageName", i.getImageName());
                        // Status is always sent as "N", whatever the Status column read locally
                        // holds.
                        item.put("Status", "N");
                        arrList.put(item);
                        param.put("ListPDPI", arrList);
                    }
                    Log.d("kquaaa", param.toString());
                } catch (final JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String baseUrl = String.format(EndPoints.INSERT_DIS_PLANOGRAM_IMAGES);
                JsonRequest req = new JsonRequest(Request.Method.POST, baseUrl, param,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        final String messageCode = response.getString("MessageCode");
                                        insertLoc("FULLT", "Upload DisPlanogramImage sai du lieu", "false");
                                        showDialogErrorSync("Upload DisPlanogramImage");
                                        MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);

                                    } else {
                                        insertLoc("SULLT", "Upload DisPlanogramImage thanh cong", "true");
                                        updateDisPlanogramImage(list);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FULLT", "Upload DisPlanogramImage that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Upload DisPlanogramImage");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);


                    }
                }, getFragmentManager(), user.getAccessToken());
                req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                req.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(req, "product_requests");
            }
        } else {
            progress = 40;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getDisRewardResult();
        }
    }

    private void updateDisPlanogramImage(final List<DisPlanogramImage> list) {
        int totalAffect = 0;

        try {
            database.beginTransactionNonExclusive();
            for (int position = 0; position < list.size(); position++) {

                ContentValues value = new ContentValues();
                value.put("IsSync", "true");
                // Rows are matched on user, customer, company and session time only. ImageName is
                // not part of the key, so every image of a session is flagged at once.
                long res = database.update("DisPlanogramImages", value, "UserCode = ? AND CustCode = ?" +
                        " AND CpnyCode = ? AND SessionTime = ?", new String[]{
                        String.valueOf(list.get(position).getUserCode()), String.valueOf(list.get(position).getCustCode()),
                        String.valueOf(list.get(position).getCpnyCode()), String.valueOf(list.get(position).getSessionTime())});

                if (res != -1) {
                    totalAffect += 1;
                    Log.i("kqua", "Newly update DisPlanogramImage row id: " + res);
                } else {
                    insertLoc("FUDLT", "Update Status Sync DisPlanogramImage that bai", "false");
                    showDialogErrorSync("Update DisPlanogramImage");
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Continues to getDisRewardResult only if every item was counted. Any failed row leaves
        // progress at its previous value and ends the chain.
        if (totalAffect == list.size()) {
            insertLoc("SUDLT", "Update Status Sync DisPlanogramImage thanh cong", "true");
            progress = 40;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getDisRewardResult();
        }
    }


    public void getCountDisProductImage() {
        try {
            // Clears the list field rather than lstCountDisProductImages, which this method fills.
            list.clear();
            database.beginTransaction();
            Cursor cursor = database.rawQuery(getString(R.string.GetCountDisProductImage), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String CpnyCode = cursor.getString(cursor.getColumnIndex("CpnyCode"));
                String UserCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                String CustCode = cursor.getString(cursor.getColumnIndex("CustCode"));
                String ProjectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
                String SessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String ImageName = cursor.getString(cursor.getColumnIndex("ImageName"));

                lstCountDisProductImages.add(new CountDisProductImage(CpnyCode, UserCode, CustCode, ProjectCode, SessionTime, ImageName));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {

        } finally {
            database.endTransaction();
        }
        // Exceptions above are swallowed, so this upload runs even after a failed read.
        uploadCountDisProductImage(lstCountDisProductImages);
    }

    private void uploadCountDisProductImage(final List<CountDisProductImage> list) {
        // Empty list: set progress to 30 and continue with getOutletUnsuccess without a request.
        if (list.size() > 0) {
            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject param = new JSONObject();
                JSONObject item;


                try {
                    param.put("CreatedScreen", "android");
                    param.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                    JSONArray arrList = new JSONArray();
                    for (CountDisProductImage i : list) {
                        item = new JSONObject();
                        item.put("CpnyCode", i.getCpnyCode());
                        item.put("UserCode", i.getUserCode());
                        item.put("CustCode", i.getCustCode());
                        item.put("ProjectCode", i.getProjectCode());
                        item.put("SessionTime", i.getSessionTime());
                        item.put("ImageName", i.getImageName());
                        arrList.put(item);
                        // The same array is re-put on each pass; the last put carries all items.
                        param.put("ListPCDPI", arrList);
                    }
                    Log.d("kquaaa", param.toString());
                } catch (final JSONException e) {
                    MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String baseUrl = String.format(EndPoints.INSERT_COUNT_DIS_PRODUCT_IMAGE);
                JsonRequest req = new JsonRequest(Request.Method.POST, baseUrl, param,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        final String messageCode = response.getString("MessageCode");
                                        insertLoc("FULLT", "Upload CountDisProductImage sai du lieu", "false");
                                        showDialogErrorSync("Upload CountDisProductImage");
                                        MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);

                                    } else {
                                        insertLoc("SULLT", "Upload CountDisProductImage thanh cong", "true");
                                        updateCountDisProductImage(list);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FULLT", "Upload CountDisProductImage that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Upload CountDisProductImage");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);

                    }
                }, getFragmentManager(), user.getAccessToken());
                req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                req.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(req, "product_requests");
            }
        } else {
            // 30 marks the count-image step as done.
            progress = 30;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutletUnsuccess();
        }
    }


}

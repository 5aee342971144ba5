/*
 * Runs the app's two-way sync with the server as one long callback chain inside a full-screen
 * dialog that the back key cannot close. The upload half reads unsynced rows from the local SQLite
 * database, posts them as JSON through the Volley request queue, and then sets IsSync on them. The
 * download half fetches reference and history tables, and for each non-empty reply it empties the
 * local table and inserts the new rows. Each step starts the next one only from its own success
 * path, so a failing step leaves the chain stopped behind an error popup. Every step reports once
 * to showDialog, which updates the shared static counter and progress views; at the 42nd report it
 * rewrites the user row and shows the success popup. The shared state is the database handle, that
 * counter, the static progress value and the reusable row lists, and onStop cancels the pending
 * requests that use the two main tags.
 */
package com.evroro.ams.ux.dialog;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.ams.MyApplication;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.GsonRequest;
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.api.QueryAPI;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.AddressCode;
import com.evroro.ams.entities.Channel;
import com.evroro.ams.entities.Configuration;
import com.evroro.ams.entities.ConfigurationResponse;
import com.evroro.ams.entities.CountDisProduct;
import com.evroro.ams.entities.CountDisProductImage;
import com.evroro.ams.entities.CountDisProductImagesResponse;
import com.evroro.ams.entities.CountDisProductResponse;
import com.evroro.ams.entities.CustHistory;
import com.evroro.ams.entities.CustHistoryResponse;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.entities.CustomerResponse;
import com.evroro.ams.entities.DisPlanogramImage;
import com.evroro.ams.entities.DisPlanogramImagesResponse;
import com.evroro.ams.entities.DisPlanogramResult;
import com.evroro.ams.entities.DisPlanogramResultResponse;
import com.evroro.ams.entities.DisRewardImage;
import com.evroro.ams.entities.DisRewardImagesResponse;
import com.evroro.ams.entities.DisRewardResult;
import com.evroro.ams.entities.DisRewardResultResponse;
import com.evroro.ams.entities.DisplayLocations;
import com.evroro.ams.entities.DisplayLocationsResponse;
import com.evroro.ams.entities.DisplayObjects;
import com.evroro.ams.entities.DisplayObjectsResponse;
import com.evroro.ams.entities.LocationTracking;
import com.evroro.ams.entities.LocationTrackingResponse;
import com.evroro.ams.entities.OutletDisImage;
import com.evroro.ams.entities.OutletDisImagesResponse;
import com.evroro.ams.entities.OutletDisPos;
import com.evroro.ams.entities.OutletDisPosResponse;
import com.evroro.ams.entities.OutletMediaTracking;
import com.evroro.ams.entities.OutletPicsTracking;
import com.evroro.ams.entities.OutletPicsTrackingResponse;
import com.evroro.ams.entities.OutletUnsuccess;
import com.evroro.ams.entities.OutletUnsuccessResponse;
import com.evroro.ams.entities.PlanogramTemplate;
import com.evroro.ams.entities.PlanogramTemplateResponse;
import com.evroro.ams.entities.Product;
import com.evroro.ams.entities.ProductGroup;
import com.evroro.ams.entities.ProductGroupResponse;
import com.evroro.ams.entities.Reason;
import com.evroro.ams.entities.ReasonsResponse;
import com.evroro.ams.entities.Register;
import com.evroro.ams.entities.RegistrationResponse;
import com.evroro.ams.entities.Report;
import com.evroro.ams.entities.ReportResponse;
import com.evroro.ams.entities.RouteDetail;
import com.evroro.ams.entities.RouteDetailResponse;
import com.evroro.ams.entities.SalesRoute;
import com.evroro.ams.entities.SalesRouteResponse;
import com.evroro.ams.entities.TypeOfShoots;
import com.evroro.ams.entities.TypeShootResponse;
import com.evroro.ams.entities.UnitConversions;
import com.evroro.ams.entities.UnitConversionsResponse;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.PopupInterface;
import com.evroro.ams.interfaces.SyncInterface;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen dialog that drives the chained sync: uploads first, then downloads. Each upload step
 * reads unsynced rows, posts them, marks them synced, then starts the next step. Every step ends
 * in either showDialog, which advances the progress, or showDialogErrorSync.
 */
public class ProgressSyncDialog extends DialogFragment {
    /**
     * Receives onSyncSuccess or onSyncFail after the user acknowledges the success or failure
     * popup. Only newInstance sets it, so it is null for a fragment the system rebuilt, and
     * onCreateView then closes the dialog without syncing.
     */
    private SyncInterface syncInterface;
    /**
     * Percentage label. showDialog writes it as a rounded whole number followed by " %", and many
     * steps write a fixed value into it just before that call.
     */
    private TextView txtProcess;
    private LinearLayout layoutSync;
    /**
     * One handle, opened by initData, shared by every read, update, insert, delete and log write
     * in the chain. Each method that touches it opens and ends its own transaction. When insertLoc
     * runs inside a loop that already holds a transaction, its transaction nests in that one and
     * commits or rolls back with it.
     */
    private SQLiteDatabase database;
    /**
     * Public and static, so all instances and any outside code share one value. Steps set it to a
     * fixed percentage before they count themselves. Steps that do not set it pass on whatever
     * value an earlier step left.
     */
    public static int progress;
    private static int count; // sync steps done, counted by showDialog
    /**
     * Mirrors txtProcess. showDialog sets it from the step counter, so it reaches 100 only when
     * the 42nd step reports.
     */
    private RoundCornerProgressBar progressBar;
    /**
     * Upload buffers. Each get... reader clears its list, refills it from a query, and hands the
     * same list object to its upload. The upload keeps that object for the IsSync update after the
     * server answers, so the rows flagged are exactly the rows that were sent.
     */
    public List<OutletUnsuccess> lstOutletUnsuccesses;
    public List<DisPlanogramResult> lstDisPlanogramResults;
    public List<DisPlanogramImage> lstDisPlanogramImages;
    public List<DisRewardImage> lstDisRewardImages;
    public List<DisRewardResult> lstDisRewardResults;
    public List<OutletDisPos> lstOutletDisPos;
    public List<Customer> listCustomers;
    public List<OutletMediaTracking> lstMediaTrackings;
    public List<OutletPicsTracking> outletPicsTrackingList;
    public List<OutletDisImage> lstOutletDisImages;
    public List<CountDisProduct> lstCountDisProducts;
    public List<CountDisProductImage> lstCountDisProductImages;
    public List<LocationTracking> lstLocationTrackings;
    /**
     * Filled only by loadProvince, which appends the parsed provinces before passing the list to
     * insertProvince. initData creates it empty once for each view.
     */
    private List<AddressCode> listProvince;
    private List<AddressCode> listDistrict;
    private List<AddressCode> listWard;
    /**
     * Filled by loadChannel from the "Channels" array. initData creates it empty, and loadChannel
     * only appends to it.
     */
    private List<Channel> listChannel;
    /**
     * System download service, fetched in initData. getImageFromServer queues product media files
     * on it and does not wait for them to finish.
     */
    private DownloadManager downloadManager;

    /**
     * The callback is stored only in the field, not in the arguments Bundle, so a fragment the
     * system re-creates from arguments alone has no syncInterface and closes at once.
     */
    public static ProgressSyncDialog newInstance(SyncInterface syncInterface) {
        // The Bundle stays empty. It exists only so the fragment has arguments, and nothing in it
        // can bring back the callback after a rebuild.
        Bundle args = new Bundle();
        ProgressSyncDialog fragment = new ProgressSyncDialog();
        fragment.setArguments(args);
        fragment.syncInterface = syncInterface;
        return fragment;
    }

    /**
     * setStyle must run before the dialog is created, because onCreateDialog passes getTheme(),
     * which returns the theme chosen here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.mydialog1);
    }

    /**
     * Sizing is done in onStart because the Dialog and its Window exist by then. The guards cover
     * the case where getDialog returns null because the fragment is not shown as a dialog. Both
     * directions are forced to fill the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    /**
     * Returns a plain Dialog in the chosen theme whose back key only shows a "syncing" toast. The
     * user cannot leave while requests are in flight; the only exits are the success and failure
     * popups, which call dismiss.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.Syncing_data), MsgUtils.ToastLength.SHORT);
            }
        };
    }

    /**
     * Runs once for each view that is created. initData has to come first, because the first sync
     * step already uses the database handle and, when its table is empty, the progress views. The
     * step counter is reset before the chain starts, because showDialog compares it with 42.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sync_progress, container, false);
        // getDialog is expected to be non-null here, because the fragment is only built to be
        // shown as a dialog. The background colour resource replaces the window's default frame.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        initData(view);
        // count is static, so it is reset for every new dialog. Otherwise a count left from an
        // earlier sync would carry over and could skip the 42-step completion check.
        count = 0;
        // A dialog the system re-created (e.g. on rotation) has no callback to report to, so it
        // closes instead of syncing.
        if (syncInterface == null) {
            dismiss();
        } else {
            requestPermissionWR();
        }
        return view;
    }

    /**
     * Allocates every list buffer and looks up the views and the download service that the chain
     * writes to. Database.initDatabase receives the local database file name, and every query,
     * update, insert and log write below uses the handle it returns.
     */
    private void initData(View view) {
        // getActivity must be attached here; initData is only called from onCreateView, where it
        // is.
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        lstOutletUnsuccesses = new ArrayList<>();
        lstOutletDisPos = new ArrayList<>();
        lstMediaTrackings = new ArrayList<>();
        lstOutletDisImages = new ArrayList<>();
        outletPicsTrackingList = new ArrayList<>();
        listCustomers = new ArrayList<>();
        lstCountDisProducts = new ArrayList<>();
        lstCountDisProductImages = new ArrayList<>();
        lstDisPlanogramImages = new ArrayList<>();
        lstDisPlanogramResults = new ArrayList<>();
        lstDisRewardImages = new ArrayList<>();
        lstDisRewardResults = new ArrayList<>();
        lstLocationTrackings = new ArrayList<>();
        listChannel = new ArrayList<>();
        listDistrict = new ArrayList<>();
        listProvince = new ArrayList<>();
        listWard = new ArrayList<>();
        txtProcess = view.findViewById(R.id.txt_process);
        layoutSync = view.findViewById(R.id.layout_sync);
        // The handle is opened again for each new view; nothing here closes it.
        database = Database.initDatabase(getActivity(), "amsapollo.db");
        progressBar = view.findViewById(R.id.progress);
    }

    /**
     * A permission request, for the five permissions checked here and RECORD_AUDIO, is made only
     * when all five are denied. If any one of the five is granted, the sync starts at once.
     */
    private void requestPermissionWR() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // On older versions, permissions declared in the manifest are granted at install, so
            // the checks above pass and this branch is not reached there. On version M and later
            // the request code 122 is what onRequestPermissionsResult matches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO}, 122);
        } else {
            SyncData();
        }
    }

    // Override this method to handle permission request response
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After the user answers, the sync starts if any of the five checked permissions was
        // granted. If all five are still denied, the sync ends in the error popup instead of
        // asking again.
        if (requestCode == 122) {
            // Only the first five results are read. The requested array lists the five checked
            // permissions first and RECORD_AUDIO sixth, so the audio answer never decides the
            // outcome. The length bound covers a cancelled request, which delivers empty arrays.
            for (int i = 0; i < 5 && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    SyncData();
                    return;
                }
            }
            // The word passed in is shown in quotes inside the failure text, and the popup's
            // button then reports onSyncFail.
            showDialogErrorSync("Permission");
        }
    }

    // Advances the overall progress by one of the 42 sync steps. The bar shows the share of steps
    // done, so the fixed values some steps put in progress just before this call are replaced.
    public void showDialog(float f) {

        count += 1;
        // Worked example: after the 21st step, 21 / 42 = 0.5, times 100 is 50, and the label reads
        // "50 %". After the 4th step, 4 / 42 ≈ 0.0952 gives 9.52, which Math.round turns into 10.
        double percent = (double) count / 42;
        percent *= 100;
        // Math.round of a double gives a whole long, which is stored as a float for setProgress.
        // The int cast in the label drops the ".0" so "10 %" is shown, not "10.0 %".
        float roundedPercent = Math.round(percent);
        txtProcess.setText(String.valueOf((int) roundedPercent) + " %");
        progressBar.setProgress(roundedPercent);
        // Completion is detected by equality, so every one of the 42 steps must call this exactly
        // once, either directly or after its upload.
        if (count == 42) {
            // The active user row is rewritten on the main thread, which may show the error popup
            // or a toast, before the success popup is shown.
            startInsertUser(SettingsMy.getActiveUser());

            // Of the four callbacks, only successDialog does anything: it closes this dialog first
            // and then tells the caller that the sync succeeded. The others are left empty.
            SuccessDialog.newInstance(getResources().getString(R.string.Sync_success), new PopupInterface() {

                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {
                    // dismiss runs before the callback, so the caller sees the sync screen already
                    // gone when onSyncSuccess fires.
                    dismiss();
                    syncInterface.onSyncSuccess();
                }

                @Override
                public void warnDialog() {

                }
            }).show(getFragmentManager(), SuccessDialog.class.getSimpleName());
        }
    }

    /**
     * Builds the failure text as the Sync_data string, the step label in double quotes, and the
     * error string, joined by single spaces; for the label "Upload Location" the quoted part is
     * "Upload Location". Only warnDialog acts: it closes this dialog and reports onSyncFail.
     * Nothing here halts other work, so each caller decides by its own branches whether to go on.
     * Several calls can each put up their own popup.
     */
    public void showDialogErrorSync(final String error) {
        String syncData = getResources().getString(R.string.Sync_data);
        String nameTable = "\"" + error + "\"";
        String errorText = getResources().getString(R.string.error);
        String syncFail = syncData + " " + nameTable + " " + errorText;
        // WarnDialog takes the title resource, the built message and the callbacks. It is shown
        // through getFragmentManager, so the fragment has to be attached when this runs.
        WarnDialog.newInstance(getResources().getString(R.string.Sync_failly), syncFail, new PopupInterface() {
            @Override
            public void yesOption() {

            }

            @Override
            public void noOption() {

            }

            @Override
            public void successDialog() {

            }

            @Override
            public void warnDialog() {
                // The dialog is closed before the failure is reported, the same order as on
                // success.
                dismiss();
                syncInterface.onSyncFail();
            }
        }).show(getFragmentManager(), WarnDialog.class.getSimpleName());
    }

    /**
     * The User table is cleared and then refilled with the single active user on the main thread,
     * where its error popup and toasts can be shown. The delete must come first so only one user
     * row remains.
     */
    public void startInsertUser(final User user) {
        // runOnUiThread runs the block at once when the caller is already on the main thread, and
        // posts it otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deleteTable("User");
                insertUser(user);
            }
        });
    }

    /**
     * Writes the active user's fields as a single User row in one transaction, after
     * startInsertUser has emptied the table. A failed insert logs FIU and opens the error popup; a
     * successful one logs SIU. An exception shows only a toast, with no popup. The user's access
     * token is stored in the Token column.
     */
    private void insertUser(User user) {
        try {
            // Non-exclusive mode lets other connections keep reading while this write runs. The
            // uploads and downloads below use the same mode for their updates and inserts.
            database.beginTransactionNonExclusive();

            ContentValues contentValues = new ContentValues();
            contentValues.put("Code", user.getUserCode());
            contentValues.put("Name", user.getName());
            contentValues.put("Email", user.getEmail());
            contentValues.put("Password", user.getPassword());
            contentValues.put("Phone", user.getPhone());
            contentValues.put("Token", user.getAccessToken());
            contentValues.put("CpnyName", user.getCpnyName());
            contentValues.put("ProjectName", user.getProjectType());
            contentValues.put("ProjectType", user.getProjectType());

            long rowId = database.insert("User", null, contentValues);

            if (rowId != -1) {
                Log.d("kqua", "new Insert User " + rowId);
                insertLoc("SIU", "Them user thanh cong", "true");

            } else {
                insertLoc("FIU", "Them user that bai", "false");
                showDialogErrorSync("Insert User");
            }
            // Marked successful on the failure branch too, because a failed insert adds no row and
            // leaves nothing to undo.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The chain has one entry point. The first step is the location-tracking upload, and every
     * later step is started from the success path of the step before it, so nothing else runs
     * here.
     */
    private void SyncData() {
        getDataLocationTracking();
    }

    /**
     * Fourth upload step, reached from uploadImage. It reads pending display-position rows with
     * the query stored in the GetOutletDisPos string resource and builds one OutletDisPos per row.
     * The upload call sits after the finally block, so it runs even when the read failed, with
     * whatever rows were added before the failure.
     */
    public void getOutletDisPos() {
        try {
            lstOutletDisPos.clear();
            // beginTransaction takes an exclusive lock, so no other write lands between the query
            // and the end of the loop.
            database.beginTransaction();
            final Cursor cursor = database.rawQuery(getString(R.string.GetOutletDisPos), null);
            // Rows are visited by index through moveToPosition, from 0 to getCount() - 1. An empty
            // result leaves the list empty, which the upload treats as nothing to send.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String cpnyCode = cursor.getString(cursor.getColumnIndex("CpnyCode"));
                String userCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                String custCode = cursor.getString(cursor.getColumnIndex("CustCode"));
                String projectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
                String sessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String displayPositionID = cursor.getString(cursor.getColumnIndex("DisplayPositionID"));
                String displayObjectID = cursor.getString(cursor.getColumnIndex("DisplayObjectID"));
                String note = cursor.getString(cursor.getColumnIndex("Note"));
                String status = cursor.getString(cursor.getColumnIndex("Status"));


                lstOutletDisPos.add(new OutletDisPos(cpnyCode, userCode, custCode, projectCode, displayObjectID, displayPositionID, sessionTime, note, status));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
        uploadOutletDisPos(lstOutletDisPos);
    }

    /**
     * With rows, builds one JSON body holding CreatedScreen, the user code and the array ListPODP,
     * and posts it with the user's access token as the request's last argument. A reply whose
     * Success is not "false" goes on to updateOutletDisPos. With no rows, step 4 is counted at
     * once and the chain moves to getOutletDisImage.
     */
    private void uploadOutletDisPos(final List<OutletDisPos> lstOutletDisPos) {
        if (lstOutletDisPos.size() > 0) {

            // With no active user the method returns before building any request, and it starts no
            // later step.
            User user = SettingsMy.getActiveUser();
            if (user == null) {
                return;
            }

            JSONObject params = new JSONObject();
            try {

                params.put("CreatedScreen", "android");
                params.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                JSONArray arrayListOutletDisPos = new JSONArray();
                JSONObject jsonObjectOutletDisPos;
                for (OutletDisPos selected : lstOutletDisPos) {
                    jsonObjectOutletDisPos = new JSONObject();
                    jsonObjectOutletDisPos.put("CpnyCode", selected.getCpnyCode());
                    jsonObjectOutletDisPos.put("UserCode", selected.getUserCode());
                    jsonObjectOutletDisPos.put("CustCode", selected.getCustCode());
                    jsonObjectOutletDisPos.put("ProjectCode", selected.getProjectCode());
                    jsonObjectOutletDisPos.put("SessionTime", selected.getSessionTime());
                    jsonObjectOutletDisPos.put("DisplayPositionID", selected.getDisplayPositionID());
                    jsonObjectOutletDisPos.put("DisplayObjectID", selected.getDisplayObjectID());
                    jsonObjectOutletDisPos.put("Note", selected.getNote());
                    // Status is sent as "N" for every item, whatever the local row holds.
                    jsonObjectOutletDisPos.put("Status", "N");

                    arrayListOutletDisPos.put(jsonObjectOutletDisPos);
                    // The same array object is put under ListPODP on every pass, so the key ends
                    // up holding all items. Because the list is non-empty here, the key is always
                    // present.
                    params.put("ListPODP", arrayListOutletDisPos);
                }
                Log.d("kquaaa", params.toString());

            } catch (JSONException e1) {
                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                return;
            }


            String url = String.format(EndPoints.INSERT_OUTLET_DIS_POS);

            JsonRequest req = new JsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // Only a Success value of "false", in any letter case, counts as a
                        // rejection; any other value goes on to the update. A missing Success or
                        // MessageCode key throws JSONException, which the catch below only prints.
                        if (response.getString("Success").equalsIgnoreCase("false")) {
                            String message = response.getString("MessageCode");
                            insertLoc("FULLT", "Upload OutletDisPos sai du lieu", "false");
                            showDialogErrorSync("Upload OutletDisPos");
                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, message, MsgUtils.ToastLength.LONG);
                        } else {

                            // The success row is logged before the local flags change, so a
                            // failure in the update leaves both an SULLT row and an FUDLT row in
                            // the log.
                            insertLoc("SULLT", "Upload OutletDisPos thanh cong", "true");

                            updateOutletDisPos(lstOutletDisPos);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport error writes two log rows, FULLT and OFF, before the popup. OFF
                    // is written for every kind of VolleyError, including server errors.
                    insertLoc("FULLT", "Upload OutletDisPos that bai", "false");
                    insertLoc("OFF", "Khong the ket noi internet", "false");
                    showDialogErrorSync("Upload OutletDisPos");
                    MsgUtils.logAndShowErrorMessage(getActivity(), error);
                }
            }, getFragmentManager(),
                    user.getAccessToken());


            // The retry policy is the application-wide default.
            req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
            // The tag product_requests is one of the two that onStop cancels, so this post is
            // dropped if the fragment stops before the answer arrives.
            req.setShouldCache(false);
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(req, "product_requests");
        } else {
            // The fixed 15 is replaced at once by showDialog, which counts this step.
            progress = 15;
            progressBar.setProgress(15);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutletDisImage();
        }
    }

    /**
     * Sets IsSync to "true" on local rows that match each uploaded item by user, customer, company
     * and session time, all in one transaction. Items from the same session match the same rows,
     * which are simply set again. The local count hides the static step counter, so the tally here
     * never touches showDialog's. The chain continues only when every item was counted.
     */
    private void updateOutletDisPos(List<OutletDisPos> lstOutletDisPos) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < lstOutletDisPos.size(); i++) {

                ContentValues contentValues = new ContentValues();

                // Stored as the text "true", the same form the download inserts write and the
                // upload queries read.
                contentValues.put("IsSync", "true");

                long rowId = database.update("OutletDisPos", contentValues,
                        "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?",
                        new String[]{String.valueOf(lstOutletDisPos.get(i).getUserCode()),
                                String.valueOf(lstOutletDisPos.get(i).getCustCode()),
                                String.valueOf(lstOutletDisPos.get(i).getCpnyCode()),
                                String.valueOf(lstOutletDisPos.get(i).getSessionTime())});

                if (rowId != -1) {
                    count++;
                    Log.i("kqua", "Newly update OutletDisPos row id: " + rowId);
                } else {
                    // A failing row logs FUDLT and opens a popup, but the loop carries on with the
                    // remaining items.
                    insertLoc("FUDLT", "Update Status Sync OutletDisPos that bai", "false");
                    showDialogErrorSync("Update OutletDisPos");
                }

            }
            // The transaction is still committed after a failed row, so the flags that were set
            // are kept even though the chain stops below.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update OutletDisPos");
        } finally {
            database.endTransaction();
        }

        // Same as the empty-list path, so either path counts this step once in showDialog.
        if (count == lstOutletDisPos.size()) {
            insertLoc("SUDLT", "Update Status Sync OutletDisPos thanh cong", "true");
            progress = 15;
            progressBar.setProgress(15);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutletDisImage();
        }
    }

    /**
     * Eighth upload step, started by uploadFileMedia. It follows the same read pattern as
     * getOutletDisPos with the GetCountDisProduct query, collecting facing and layer quantities
     * per product and note, and hands the list to uploadCountDisProduct even if the read failed
     * partway.
     */
    public void getCountDisProduct() {
        try {
            lstCountDisProducts.clear();
            database.beginTransaction();
            final Cursor cursor = database.rawQuery(getString(R.string.GetCountDisProduct), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String cpnyCode = cursor.getString(cursor.getColumnIndex("CpnyCode"));
                String userCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                String custCode = cursor.getString(cursor.getColumnIndex("CustCode"));
                String projectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
                String sessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String productCode = cursor.getString(cursor.getColumnIndex("ProductCode"));
                String qtyFacing = cursor.getString(cursor.getColumnIndex("QtyFacing"));
                String qtyLayer = cursor.getString(cursor.getColumnIndex("QtyLayer"));
                String note = cursor.getString(cursor.getColumnIndex("Note"));

                lstCountDisProducts.add(new CountDisProduct(cpnyCode, userCode, custCode, projectCode, productCode, qtyFacing, qtyLayer, sessionTime, note));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
        uploadCountDisProduct(lstCountDisProducts);
    }

    /**
     * Posts the counted products under ListPCDP with each row's own values, Note included and no
     * Status field. On acceptance updateCountDisProduct flags them. An empty list goes straight on
     * to getCountDisProductImage after counting the step.
     */
    private void uploadCountDisProduct(final List<CountDisProduct> lstCountDisProducts) {
        if (lstCountDisProducts.size() > 0) {

            User user = SettingsMy.getActiveUser();
            if (user == null) {
                return;
            }

            JSONObject params = new JSONObject();
            try {

                params.put("CreatedScreen", "android");
                params.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                JSONArray arrayListCountDisProducts = new JSONArray();
                JSONObject jsonObjectCountDisProducts;
                for (CountDisProduct selected : lstCountDisProducts) {
                    jsonObjectCountDisProducts = new JSONObject();
                    jsonObjectCountDisProducts.put("CpnyCode", selected.getCpnyCode());
                    jsonObjectCountDisProducts.put("UserCode", selected.getUserCode());
                    jsonObjectCountDisProducts.put("CustCode", selected.getCustCode());
                    jsonObjectCountDisProducts.put("ProjectCode", selected.getProjectCode());
                    jsonObjectCountDisProducts.put("SessionTime", selected.getSessionTime());
                    jsonObjectCountDisProducts.put("ProductCode", selected.getProductCode());
                    jsonObjectCountDisProducts.put("QtyFacing", selected.getQtyFacing());
                    jsonObjectCountDisProducts.put("QtyLayer", selected.getQtyLayer());
                    jsonObjectCountDisProducts.put("Note", selected.getNote());

                    arrayListCountDisProducts.put(jsonObjectCountDisProducts);
                    // Re-putting the one array on every pass leaves the key with all items once
                    // the loop ends.
                    params.put("ListPCDP", arrayListCountDisProducts);
                }
                Log.d("kquaaa", params.toString());

            } catch (JSONException e1) {
                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                return;
            }


            String url = String.format(EndPoints.INSERT_COUNT_DIS_PRODUCT);

            JsonRequest req = new JsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // A rejected upload leaves the rows unflagged, so they are read and sent
                        // again by the next sync.
                        if (response.getString("Success").equalsIgnoreCase("false")) {
                            String message = response.getString("MessageCode");
                            insertLoc("FULLT", "Upload CountDisProduct sai du lieu", "false");
                            showDialogErrorSync("Upload CountDisProduct");
                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, message, MsgUtils.ToastLength.LONG);
                        } else {

                            insertLoc("SULLT", "Upload CountDisProduct thanh cong", "true");

                            updateCountDisProduct(lstCountDisProducts);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // As with every upload here, an error writes both FULLT and OFF rows before
                    // the popup is shown.
                    insertLoc("FULLT", "Upload CountDisProduct that bai", "false");
                    insertLoc("OFF", "Khong the ket noi internet", "false");
                    showDialogErrorSync("Upload CountDisProduct");
                    MsgUtils.logAndShowErrorMessage(getActivity(), error);
                }
            }, getFragmentManager(),
                    user.getAccessToken());


            req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
            req.setShouldCache(false);
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(req, "product_requests");
        } else {
            // Empty list: the fixed 25 is replaced at once by showDialog, which counts this step.
            progress = 25;
            progressBar.setProgress(25);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getCountDisProductImage();
        }
    }

    /**
     * Marks the counted-product rows as synced. A failed row adds an FUDLT log row and a popup but
     * does not stop the loop; the count then falls short, so getCountDisProductImage is not
     * called. On full success step 8 is counted: 8 / 42 ≈ 0.19, so the label reads "19 %",
     * replacing the 25 written just before.
     */
    private void updateCountDisProduct(List<CountDisProduct> list) {

        int count = 0;

        try {
            database.beginTransactionNonExclusive();

            for (int i = 0; i < list.size(); i++) {

                ContentValues values = new ContentValues();

                values.put("IsSync", "true");

                // The match uses four key columns and no product code, so one item can flag every
                // product row of its session at once.
                long id = database.update("CountDisProduct", values, "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?",
                        new String[]{String.valueOf(list.get(i).getUserCode()), String.valueOf(list.get(i).getCustCode()),
                                String.valueOf(list.get(i).getCpnyCode()), String.valueOf(list.get(i).getSessionTime())});

                String msg = "";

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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update CountDisProduct");
        } finally {
            database.endTransaction();
        }

        // The count here is the local variable, not the static step counter.
        if (count == list.size()) {

            insertLoc("SUDLT", "Update Status Sync CountDisProduct thanh cong", "true");

            progress = 25;

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);

            getCountDisProductImage();

        }
    }

    /**
     * Eleventh upload step, reached from the OutletUnsuccess step. It reads planogram results
     * through the GetDisPlanogramResult query. The catch is empty, so a failed read still uploads
     * the rows that were added before it.
     */
    public void getDisPlanogramResult() {
        try {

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

        uploadDisPlanogramResult(lstDisPlanogramResults);
    }

    /**
     * Sends results under ListPDPR and keeps each row's stored Status instead of forcing "N".
     * Acceptance leads to updateDisPlanogramResult. An empty list writes 35 and moves to
     * getDisPlanogramImage. If there are rows but no active user, nothing is sent and no later
     * step starts.
     */
    private void uploadDisPlanogramResult(final List<DisPlanogramResult> list) {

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
                    for (DisPlanogramResult result : list) {
                        JSONObject object = new JSONObject();

                        object.put("CpnyCode", result.getCpnyCode());
                        object.put("UserCode", result.getUserCode());
                        object.put("CustCode", result.getCustCode());
                        object.put("ProjectCode", result.getProjectCode());
                        object.put("SessionTime", result.getSessionTime());
                        object.put("PlanogramCodeID", result.getPlanogramCodeID());
                        object.put("Value", result.getValue());
                        object.put("Status", result.getStatus());
                        object.put("Note", result.getNote());

                        array.put(object);

                        // Same single-array pattern as the other uploads, so ListPDPR ends up
                        // holding every result.
                        params.put("ListPDPR", array);
                    }

                    Log.d("kquaaa", params.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                url = String.format(EndPoints.INSERT_DIS_PLANOGRAM_RESULT);

                final JsonRequest jsonRequest = new JsonRequest(Method.POST, url, params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // Any Success value other than "false" is treated as accepted.
                                    if (response.getString("Success").equalsIgnoreCase("false")) {

                                        final String msgCode = response.getString("MessageCode");

                                        insertLoc("FULLT", "Upload DisPlanogramResult sai du lieu", "false");

                                        showDialogErrorSync("Upload DisPlanogramResult");

                                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE,
                                                msgCode, MsgUtils.ToastLength.LONG);

                                    } else {

                                        insertLoc("SULLT", "Upload DisPlanogramResult thanh cong", "true");

                                        updateDisPlanogramResult(list);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        insertLoc("FULLT", "Upload DisPlanogramResult that bai", "false");

                        insertLoc("OFF", "Khong the ket noi internet", "false");

                        showDialogErrorSync("Upload DisPlanogramResult");

                        MsgUtils.logAndShowErrorMessage(getActivity(), error);

                    }
                }, getFragmentManager(), user.getAccessToken());

                // The default application retry policy is used.
                jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());

                jsonRequest.setShouldCache(false);

                // add the request object to the queue to be executed
                MyApplication.getInstance().addToRequestQueue(jsonRequest, tag_json_obj);
            }
        } else {
            // Example: on an empty list at step 11, "35 %" shows for a moment, then showDialog
            // replaces it with 11 / 42 ≈ 26 %, on a run where each earlier step counted once.
            progress = 35;

            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);

            getDisPlanogramImage();
        }
    }

    /**
     * Flags the DisPlanogramResult rows that were sent, using the same four-column match. Only a
     * full count logs SUDLT, counts step 11 and starts getDisPlanogramImage; a shortfall leaves
     * the chain stopped behind the popups already shown.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update DisPlanogramResult");
        } finally {
            database.endTransaction();
        }

        // Equality with the list size is the only gate to the next step.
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
     * Thirteenth upload step, reached from the planogram-image step. It reads reward results with
     * product code, quantity, status and note through the GetDisRewardResult query, and uploads
     * whatever was collected even after a read failure.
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
     * Posts reward results under ListPDRR, keeping each row's stored Status. Acceptance leads to
     * updateDisRewardResult. An empty list writes 45, counts step 13 (13 / 42 ≈ 31 %) and moves to
     * getDisRewardImage.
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
                    for (DisRewardResult result : list) {
                        JSONObject object = new JSONObject();

                        object.put("CpnyCode", result.getCpnyCode());
                        object.put("UserCode", result.getUserCode());
                        object.put("CustCode", result.getCustCode());
                        object.put("ProjectCode", result.getProjectCode());
                        object.put("SessionTime", result.getSessionTime());
                        object.put("ProductCode", result.getProductCode());
                        object.put("Qty", result.getQty());
                        object.put("Status", result.getStatus());
                        object.put("Note", result.getNote());

                        array.put(object);

                        // The array is the same object on each put, so the final body carries
                        // every reward result.
                        params.put("ListPDRR", array);
                    }

                    Log.d("kquaaa", params.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                url = String.format(EndPoints.INSERT_DIS_REWARD_RESULT);

                final JsonRequest jsonRequest = new JsonRequest(Method.POST, url, params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    if (response.getString("Success").equalsIgnoreCase("false")) {

                                        final String msgCode = response.getString("MessageCode");

                                        insertLoc("FULLT", "Upload DisRewardResult sai du lieu", "false");

                                        showDialogErrorSync("Upload DisRewardResult");

                                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE,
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
     * Flags DisRewardResult rows by user, customer, company and session time. On a full count it
     * logs SUDLT, writes 45, counts the step and starts getDisRewardImage.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update DisRewardResult");
        } finally {
            database.endTransaction();
        }

        // A single failed row keeps the chain from reaching the reward images.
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
     * Fourteenth and last upload step. It reads reward image names through the GetDisRewardImages
     * query into lstDisRewardImages, then uploads them.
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
     * Posts reward images under ListPDRI with Status forced to "N". Acceptance goes to
     * updateDisRewardImage. An empty list writes 50, counts step 14 (14 / 42 ≈ 33 %) and starts
     * loadTableCustomer, which opens the download half.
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
                    for (DisRewardImage image : list) {
                        JSONObject object = new JSONObject();

                        object.put("CpnyCode", image.getCpnyCode());
                        object.put("UserCode", image.getUserCode());
                        object.put("CustCode", image.getCustCode());
                        object.put("ProjectCode", image.getProjectCode());
                        object.put("SessionTime", image.getSessionTime());
                        object.put("ImageName", image.getImageName());
                        // "N" is written regardless of the row's Status column.
                        object.put("Status", "N");

                        array.put(object);

                        params.put("ListPDRI", array);
                    }

                    Log.d("kquaaa", params.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                url = String.format(EndPoints.INSERT_DIS_REWARD_IMAGE);

                final JsonRequest jsonRequest = new JsonRequest(Method.POST, url, params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    if (response.getString("Success").equalsIgnoreCase("false")) {

                                        final String msgCode = response.getString("MessageCode");

                                        insertLoc("FULLT", "Upload DisRewardImage sai du lieu", "false");

                                        showDialogErrorSync("Upload DisRewardImage");

                                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE,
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

            // From here on every step is a GET whose reply replaces a local table.
            loadTableCustomer();
        }
    }

    /**
     * Flags rows in the DisRewardImages table, whose name differs from the entity's. On full
     * success the upload half is done, and loadTableCustomer starts the downloads.
     */
    private void updateDisRewardImage(List<DisRewardImage> list) {

        int count = 0;

        try {
            database.beginTransactionNonExclusive();

            for (int i = 0; i < list.size(); i++) {

                ContentValues values = new ContentValues();

                values.put("IsSync", "true");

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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update DisRewardImages");
        } finally {
            database.endTransaction();
        }

        // A shortfall stops the chain before any download begins, so no local table is replaced.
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
     * Fifth upload step, reached from the display-position step. It reads display images with
     * their DisplayObjectID through the GetOutletDisImage query.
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

    /**
     * Posts display images under ListPODI, each with its DisplayObjectID and Status "N".
     * Acceptance goes to updateOutletDisImage. An empty list writes 20, counts step 5 (5 / 42 ≈ 12
     * %) and starts getOutletMediaTracking.
     */
    private void uploadOutletDisImage(final List<OutletDisImage> list) {
        if (list.size() > 0) {
            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject param = new JSONObject();
                JSONObject item;


                try {
                    param.put("CreatedScreen", "android");
                    param.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                    JSONArray arrList = new JSONArray();
                    for (OutletDisImage image : list) {
                        item = new JSONObject();
                        item.put("CpnyCode", image.getCpnyCode());
                        item.put("UserCode", image.getUserCode());
                        item.put("CustCode", image.getCustCode());
                        item.put("ProjectCode", image.getProjectCode());
                        item.put("DisplayObjectID", image.getDisplayObjectID());
                        item.put("SessionTime", image.getSessionTime());
                        item.put("ImageName", image.getImageName());
                        item.put("Status", "N");
                        arrList.put(item);
                        // ListPODI is overwritten with the same growing array on each pass.
                        param.put("ListPODI", arrList);
                    }
                    Log.d("kquaaa", param.toString());
                } catch (final JSONException e) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String baseUrl = String.format(EndPoints.INSERT_OUTLET_DIS_IMAGE);
                JsonRequest req = new JsonRequest(Request.Method.POST, baseUrl, param,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A "false" Success shows the server's MessageCode in a long
                                    // toast after the popup.
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        final String messageCode = response.getString("MessageCode");
                                        insertLoc("FULLT", "Upload OutletDisImage sai du lieu", "false");
                                        showDialogErrorSync("Upload OutletDisImage");
                                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, messageCode, MsgUtils.ToastLength.LONG);

                                    } else {
                                        insertLoc("SULLT", "Upload OutletDisImage thanh cong", "true");
                                        updateOutletDisImage(list);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FULLT", "Upload OutletDisImage that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Upload OutletDisImage");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);


                    }
                }, getFragmentManager(), user.getAccessToken());
                req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                req.setShouldCache(false);
                MyApplication.getInstance().addToRequestQueue(req, "product_requests");
            }
        } else {
            progress = 20;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutletMediaTracking();
        }
    }

    /**
     * Sixth upload step. It reads media tracking rows, each naming one media file, through the
     * GetOutletMediaTracking query, and uploads them.
     */
    private void getOutletMediaTracking() {
        try {
            lstMediaTrackings.clear();
            database.beginTransaction();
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
            database.endTransaction();
        }
        uploadOutletMediaTracking(lstMediaTrackings);
    }

    /**
     * Posts media rows under ListPOMT with no Status field. Acceptance goes to
     * updateOutletMediaTracking. An empty list writes 22, counts step 6 (6 / 42 ≈ 14 %) and starts
     * uploadFileMedia, which sends the audio files themselves.
     */
    private void uploadOutletMediaTracking(final List<OutletMediaTracking> list) {
        if (list.size() > 0) {
            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject param = new JSONObject();
                JSONObject item;


                try {
                    param.put("CreatedScreen", "android");
                    param.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                    JSONArray arrList = new JSONArray();
                    for (OutletMediaTracking tracking : list) {
                        item = new JSONObject();
                        item.put("CpnyCode", tracking.getCpnyCode());
                        item.put("UserCode", tracking.getUserCode());
                        item.put("CustCode", tracking.getCustCode());
                        item.put("ProjectCode", tracking.getProjectCode());
                        item.put("SessionTime", tracking.getSessionTime());
                        item.put("MediaName", tracking.getMediaName());
                        arrList.put(item);
                        param.put("ListPOMT", arrList);
                    }
                    Log.d("kquaaa", param.toString());
                } catch (final JSONException e) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                // The endpoint constant is used as it is named.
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
                                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, messageCode, MsgUtils.ToastLength.LONG);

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

    /**
     * Flags OutletMediaTracking rows that match by the four session keys. totalAffect plays the
     * role that count plays in the other update methods. On a full count the step is counted and
     * uploadFileMedia follows.
     */
    private void updateOutletMediaTracking(final List<OutletMediaTracking> list) {
        int totalAffect = 0;

        try {
            database.beginTransactionNonExclusive();
            for (int position = 0; position < list.size(); position++) {

                ContentValues value = new ContentValues();
                value.put("IsSync", "true");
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
            // An exception here ends the step in the error popup; the count check below then fails,
            // so the chain halts.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update OutletMediaTracking");
        } finally {
            database.endTransaction();
        }
        // Proceeds only if all items were counted; otherwise the chain halts here after the error
        // dialog.
        if (totalAffect == list.size()) {
            insertLoc("SUDLT", "Update Status Sync OutletDisImage thanh cong", "true");
            progress = 22;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            uploadFileMedia();
        }
    }

    /**
     * Flags the OutletDisImages rows that were sent. On a full count it logs SUDLT, writes 20,
     * counts step 5 and moves to getOutletMediaTracking.
     */
    private void updateOutletDisImage(final List<OutletDisImage> list) {
        int totalAffect = 0;

        try {
            database.beginTransactionNonExclusive();
            for (int position = 0; position < list.size(); position++) {

                ContentValues value = new ContentValues();
                value.put("IsSync", "true");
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update OutletDisImage");
        } finally {
            database.endTransaction();
        }
        // Reached after the finally block, so the transaction has already ended whether or not
        // rows failed.
        if (totalAffect == list.size()) {
            insertLoc("SUDLT", "Update Status Sync OutletDisImage thanh cong", "true");
            progress = 20;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutletMediaTracking();
        }
    }


    /**
     * Twelfth upload step. It reads planogram image names through the GetDisPlanogramImage query.
     * Unlike most readers here, a read failure shows its message in a toast before the upload
     * runs.
     */
    public void getDisPlanogramImage() {
        try {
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        uploadDisPlanogramImage(lstDisPlanogramImages);
    }

    /**
     * Posts planogram images under ListPDPI with Status "N". Acceptance goes to
     * updateDisPlanogramImage. An empty list writes 40, counts step 12 (12 / 42 ≈ 29 %) and moves
     * to getDisRewardResult.
     */
    private void uploadDisPlanogramImage(final List<DisPlanogramImage> list) {
        if (list.size() > 0) {
            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject param = new JSONObject();
                JSONObject item;


                try {
                    param.put("CreatedScreen", "android");
                    param.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                    JSONArray arrList = new JSONArray();
                    for (DisPlanogramImage image : list) {
                        item = new JSONObject();
                        item.put("CpnyCode", image.getCpnyCode());
                        item.put("UserCode", image.getUserCode());
                        item.put("CustCode", image.getCustCode());
                        item.put("ProjectCode", image.getProjectCode());
                        item.put("SessionTime", image.getSessionTime());
                        item.put("ImageName", image.getImageName());
                        item.put("Status", "N");
                        arrList.put(item);
                        param.put("ListPDPI", arrList);
                    }
                    Log.d("kquaaa", param.toString());
                } catch (final JSONException e) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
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
                                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, messageCode, MsgUtils.ToastLength.LONG);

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

    /**
     * Flags the DisPlanogramImages rows by the four session keys. A full count writes 40, counts
     * the step and starts getDisRewardResult.
     */
    private void updateDisPlanogramImage(final List<DisPlanogramImage> list) {
        int totalAffect = 0;

        try {
            database.beginTransactionNonExclusive();
            for (int position = 0; position < list.size(); position++) {

                ContentValues value = new ContentValues();
                value.put("IsSync", "true");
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update DisPlanogramImage");
        } finally {
            database.endTransaction();
        }
        if (totalAffect == list.size()) {
            insertLoc("SUDLT", "Update Status Sync DisPlanogramImage thanh cong", "true");
            progress = 40;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getDisRewardResult();
        }
    }


    /**
     * Ninth upload step. It reads the photos taken while counting products, one image name per
     * row, through the GetCountDisProductImage query.
     */
    public void getCountDisProductImage() {
        try {
            lstCountDisProductImages.clear();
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
        uploadCountDisProductImage(lstCountDisProductImages);
    }

    /**
     * Posts product-count images under ListPCDPI with no Status field. Acceptance goes to
     * updateCountDisProductImage. An empty list writes 30, counts step 9 (9 / 42 ≈ 21 %) and
     * starts getOutletUnsuccess.
     */
    private void uploadCountDisProductImage(final List<CountDisProductImage> list) {
        if (list.size() > 0) {
            User user = SettingsMy.getActiveUser();
            if (user != null) {
                JSONObject param = new JSONObject();
                JSONObject item;


                try {
                    param.put("CreatedScreen", "android");
                    param.put("UserCode", SettingsMy.getActiveUser().getUserCode());
                    JSONArray arrList = new JSONArray();
                    for (CountDisProductImage image : list) {
                        item = new JSONObject();
                        item.put("CpnyCode", image.getCpnyCode());
                        item.put("UserCode", image.getUserCode());
                        item.put("CustCode", image.getCustCode());
                        item.put("ProjectCode", image.getProjectCode());
                        item.put("SessionTime", image.getSessionTime());
                        item.put("ImageName", image.getImageName());
                        arrList.put(item);
                        // As elsewhere, the final body carries one array holding every item.
                        param.put("ListPCDPI", arrList);
                    }
                    Log.d("kquaaa", param.toString());
                } catch (final JSONException e) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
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
                                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, messageCode, MsgUtils.ToastLength.LONG);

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
            progress = 30;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutletUnsuccess();
        }
    }

    /**
     * OUTLET UNSUCCESS
     */
    private void getOutletUnsuccess() {
        try {
            lstOutletUnsuccesses.clear();
            database.beginTransaction();
            // The reason is read from the column ResonCode and sent under the JSON key ReasonCode.
            // The download insert writes back into ResonCode.
            Cursor mCursor = database.rawQuery(
                    getString(R.string.GetOutletUnsuccess), null);


            // Rows are visited by position from 0 to getCount() - 1. An empty result adds nothing,
            // and the upload then skips straight to the planogram results.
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
     * With an empty list no request is sent, and the sync moves directly on to planogram results.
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
                        // The entity's getReasonCode holds the value read from ResonCode.
                        obj.put("ReasonCode", outlet.getReasonCode());
                        obj.put("Note", outlet.getNote());


                        arr.put(obj);

                        jsonObject.put("ListPOU", arr);
                    }
                    Log.d("kquaaa", jsonObject.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                    return;
                }

                String url = String.format(EndPoints.INSERT_OUTLET_UNSUCCESS);
                final JsonRequest request = new JsonRequest(Request.Method.POST,
                        url, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A rejection shows the server's MessageCode in a long toast
                                    // after the popup.
                                    if (response.getString("Success").equalsIgnoreCase("false")) {
                                        String MessageCode = response.getString("MessageCode");
                                        insertLoc("FULLT", "Upload OutletUnsuccess sai du lieu", "false");
                                        showDialogErrorSync("Upload OutletUnsuccess");
                                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, MessageCode, MsgUtils.ToastLength.LONG);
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
            // This path does not set progress, so step 10 is counted with whatever value the
            // previous step left. showDialog then shows 10 / 42 ≈ 24 %.
            showDialog(progress);
            getDisPlanogramResult();
        }
    }


    /**
     * Flags OutletUnsuccess rows by user, customer, company and session time. Like the empty-list
     * branch, it does not set progress before counting the step.
     */
    private void updateOutletUnsuccess(List<OutletUnsuccess> list) {
        int count = 0;
        try {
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
                // Each matched item raises count by one, whatever the number of rows the update
                // touched.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update OutletUnsuccess");
        } finally {
            database.endTransaction();
        }
        // The planogram stage runs only when every row counted as a success. One failure leaves the
        // run stopped after the error dialog.
        if (count == list.size()) {
            insertLoc("SUDLT", "Update Status Sync OutletUnsuccess thanh cong", "true");
            showDialog(progress);
            getDisPlanogramResult();
        }
    }

    /**
     * Flags the CountDisProductImages rows that were sent, using the same four-column match as the
     * other upload steps. A failed row logs FUDLT and shows a popup but the loop continues.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update CountDisProductImages");
        } finally {
            database.endTransaction();
        }
        // Once every image row is marked, progress is set to 30 and the OutletUnsuccess upload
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
     * Thirty-first step, reached from the reward-image download. It sends a GET without a token.
     * An empty or missing list keeps the old PlanogramTemplate rows, writes 88 and counts the step
     * (31 / 42 ≈ 74 %). Otherwise it logs SLC, empties the table and calls
     * insertPlanogramTemplate.
     */
    private void loadPlanogramTemplate() {
        String url = String.format(EndPoints.LOAD_PLANOGRAM_TEMPLATE);
        GsonRequest request = new GsonRequest(Request.Method.GET, url, null, PlanogramTemplateResponse.class,
                new Response.Listener<PlanogramTemplateResponse>() {
                    @Override
                    public void onResponse(PlanogramTemplateResponse response) {
                        // A null list and an empty list are treated alike, so a reply without the
                        // list key leaves the table as it was.
                        if (response.getList() == null || response.getList().size() <= 0) {
                            progress = 88;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress) + " %");
                            showDialog(progress);
                            loadDisplayLocation();
                        } else {
                            insertLoc("SLC", "Load PlanogramTemplate thanh cong", "true");
                            // The delete comes before the insert so the table ends up holding only
                            // the server's templates.
                            deleteTable("PlanogramTemplate");
                            insertPlanogramTemplate(response.getList());

                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Download errors log a failure row and OFF, then show the popup; no row in the
                // table has been deleted at that point.
                insertLoc("FLC", "Load PlanogramTemplate that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load PlanogramTemplate");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        // The tag main_activity_requests is the other tag onStop cancels.
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Inserts Code, Descr and Status for each template in one transaction. Only a full count logs
     * SIC, writes 88, counts the step and moves to loadDisplayLocation.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert PlanogramTemplate");
        } finally {
            database.endTransaction();
        }
        // A failed row leaves count below the list size, which stops the chain here.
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
     * Thirty-second step. An empty reply writes 90, counts the step (32 / 42 ≈ 76 %) and moves to
     * loadProductGroup. A non-empty reply empties DisplayLocation and refills it through
     * insertDisplayLocation.
     */
    public void loadDisplayLocation() {
        String url = String.format(EndPoints.LOAD_DISPLAY_LOCATION);
        GsonRequest request = new GsonRequest(Request.Method.GET, url, null, DisplayLocationsResponse.class,
                new Response.Listener<DisplayLocationsResponse>() {
                    @Override
                    public void onResponse(DisplayLocationsResponse response) {
                        // The old DisplayLocation rows are kept when the server sends none.
                        if (response.getList() == null || response.getList().size() <= 0) {
                            progress = 90;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress) + " %");
                            showDialog(progress);
                            loadProductGroup();
                        } else {
                            insertLoc("SLC", "Load DisplayObject thanh cong", "true");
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
     * Thirty-third step. Neither branch sets progress, so the count alone moves the bar to 33 / 42
     * ≈ 79 %. An empty reply goes straight to loadTableUnitConversion; otherwise ProductGroup is
     * emptied and refilled.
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
                // This failure log uses a different description text from the other steps; the OFF
                // type is the same.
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
     * Inserts each group's company, code, description, parent code, image and sort number. On a
     * full count it logs SIPG, counts the step and starts loadTableUnitConversion.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert Product Group");
        } finally {
            database.endTransaction();
        }
        // showDialog gets the progress value left by the display-location step; the argument does
        // not change the bar.
        if (count == list.size()) {
            insertLoc("SIPG", "Insert Product Group thanh cong", "true");
            showDialog(progress);
            loadTableUnitConversion();
        }
    }


    /**
     * After every location is inserted, progress is set to 90 and product groups load next.
     */
    private void insertDisplayLocation(List<DisplayLocations> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            // Each location row carries only Code, Descr and Status.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert DisplayLocation");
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
     * Eighteenth step, reached from loadReason. Empty replies keep the table and move to
     * loadProductAndPrice after counting the step (18 / 42 ≈ 43 %). Otherwise DisplayObject is
     * emptied and insertDisplayObject runs.
     */
    private void loadDisplayObject() {
        String url = String.format(EndPoints.LOAD_DISPLAY_OBJECT);
        GsonRequest request = new GsonRequest(Request.Method.GET, url, null, DisplayObjectsResponse.class,
                new Response.Listener<DisplayObjectsResponse>() {
                    @Override
                    public void onResponse(DisplayObjectsResponse response) {
                        // A missing list counts as empty, so old rows stay.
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
     * Inserts Code, Descr and Status for each display object. Only a full count counts the step
     * and hands over to loadProductAndPrice.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert DisplayObject");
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
     * Removes every row of the named table in its own transaction; a null where clause deletes all
     * rows. Callers pass only fixed table names. A failure shows only a toast and returns, and the
     * caller goes on to its insert either way.
     */
    private void deleteTable(String table) {
        try {
            database.beginTransactionNonExclusive();
            database.delete(table, null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Does the same work as deleteTable with "Customer", including the toast-only failure.
     */
    private void deleteCustomer() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("Customer", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Fifteenth step, the first one of the download half. Each customer becomes one Customer row
     * with address, contact, location, area and target fields; longitude goes into the column
     * named lng. On a full count it logs SIC, counts the step (15 / 42 ≈ 36 %) and starts
     * loadTypeOfShoot.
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
                // A failed insert returns -1, which is counted as a failure, and the loop goes on
                // to the next customer.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert Customer");
        } finally {
            database.endTransaction();
        }
        // check is compared with the list size, so even one failure stops the chain after its
        // popup.
        if (check == customers.size()) {
            insertLoc("SIC", "Them customer thanh cong", "true");
            showDialog(progress);
            loadTypeOfShoot();
        }
    }

    /**
     * Loads the active user's customers; the request is built with caching off and the
     * application's default retry policy.
     */
    private void loadTableCustomer() {
        // The URL is formatted with the active user's code, so only that user's customers come
        // back.
        String urls = String.format(EndPoints.GET_TABLE_CUSTOMER, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<CustomerResponse> gson = new GsonRequest<>(Request.Method.GET, urls, null, CustomerResponse.class, new Response.Listener<CustomerResponse>() {
            @Override
            public void onResponse(CustomerResponse response) {
                // A non-empty list logs SLC, clears Customer and inserts the new rows;
                // insertCustomer counts the step. An empty or missing list keeps the old
                // customers.
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLC", "Load Customer thanh cong", "true");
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
                insertLoc("FLC", "Load Customer that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Customer");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        gson.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gson.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gson, "main_activity_requests");
    }

    /**
     * Twentieth step's insert. It stores the server's outlet photo records with IsSync and
     * IsSyncImage both set to "true", the same flags the upload half sets after sending. On a full
     * count it counts the step (20 / 42 ≈ 48 %) and starts loadLocationTracking.
     */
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
                // split(" ")[0] keeps the text before the first space; for example "AB CD" becomes
                // "AB", and a value with no space is kept whole.
                values.put("SessionTime", trackings.get(i).getSessionTime().split(" ")[0]);
                values.put("Note", trackings.get(i).getNote());
                values.put("IsSync", "true");
                values.put("IsSyncImage", "true");
                // The server's unsuccess value goes into the Unsuccess column unchanged.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert OutletPicsTracking");
        } finally {
            database.endTransaction();
        }
        if (check == trackings.size()) {
            insertLoc("SIP", "Them OutletPicsTracking thanh cong", "true");
            showDialog(progress);
            loadLocationTracking();
        }
    }

    /**
     * Downloads the product list with its prices. A non-empty list replaces the Product table
     * through insertProduct; an empty one keeps the table and goes on to loadOutletPicsTracking.
     */
    private void loadProductAndPrice() {
        String urls = String.format(EndPoints.GET_LIST_PRODUCT);
        // The reply is parsed into the nested ProductResponse type.
        GsonRequest<ProductResponse> gson = new GsonRequest<>(Request.Method.GET, urls, null, ProductResponse.class, new Response.Listener<ProductResponse>() {
            @Override
            public void onResponse(ProductResponse response) {
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLP", "Load Product thanh cong", "true");
                    deleteTable("Product");
                    insertProduct(response.getList());
                } else {
                    showDialog(progress);
                    loadOutletPicsTracking();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLP", "Load Product that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Product");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        gson.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        gson.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(gson, "main_activity_requests");
    }

    // Reply of GET_LIST_PRODUCT: the products under "Product", named like the table.
    static class ProductResponse {
        /**
         * Gson fills list from the JSON key "Product". A reply without that key leaves it null,
         * which loadProductAndPrice treats like an empty list.
         */
        @SerializedName("Product")
        private List<Product> list;

        public List<Product> getList() {
            return list;
        }
    }

    /**
     * Twentieth step. It is reached from getImageFromServer after the products were stored, or
     * from loadProductAndPrice when no products came back. The URL carries the user code. An empty
     * reply counts the step and goes to loadLocationTracking; otherwise OutletPicsTracking is
     * emptied and refilled.
     */
    private void loadOutletPicsTracking() {
        String urls = String.format(EndPoints.GET_OUTLET_PICK_TRACKING, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<OutletPicsTrackingResponse> gson = new GsonRequest<>(Request.Method.GET, urls, null, OutletPicsTrackingResponse.class, new Response.Listener<OutletPicsTrackingResponse>() {
            @Override
            public void onResponse(OutletPicsTrackingResponse response) {
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLP", "Load OutletPicsTracking thanh cong", "true");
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

    /**
     * Twenty-first step. It fetches the user's location history. A non-empty list replaces
     * LocationTracking through insertLocationTracking; an empty one goes on to
     * loadOutletUnsuccess, and showDialog then brings the bar to 21 / 42 = 50 %.
     */
    private void loadLocationTracking() {
        String urls = String.format(EndPoints.GET_LOCATION_TRACKING, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<LocationTrackingResponse> gson = new GsonRequest<>(Request.Method.GET, urls, null, LocationTrackingResponse.class, new Response.Listener<LocationTrackingResponse>() {
            @Override
            public void onResponse(LocationTrackingResponse response) {
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLP", "Load LocationTracking thanh cong", "true");
                    deleteTable("LocationTracking");
                    insertLocationTracking(response.getList());
                } else {
                    // The next request is queued before this step is counted, the reverse of the
                    // order the other empty branches use.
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

    /**
     * Stores the server's location rows with IsSync "true". SessionTime is kept whole here, unlike
     * the other download inserts, which cut it at the first space. Latitude, longitude and
     * accuracy are passed through Double.valueOf before storing. A full count leads to
     * loadOutletUnsuccess.
     */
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
                values.put("Lat", Double.valueOf(trackings.get(i).getLat()));
                values.put("Lng", Double.valueOf(trackings.get(i).getLng()));
                values.put("Accuracy", Double.valueOf(trackings.get(i).getAcccuracy()));
                values.put("Note", trackings.get(i).getNote());
                values.put("Status", trackings.get(i).getStatus());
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert LocationTracking");
        } finally {
            database.endTransaction();
        }
        if (check == trackings.size()) {
            insertLoc("SIP", "Them LocationTracking thanh cong", "true");
            showDialog(progress);
            loadOutletUnsuccess();
        }
    }

    /**
     * Twenty-second step. It fetches the user's failed-visit records. An empty reply counts the
     * step (22 / 42 ≈ 52 %) and moves to loadOutletDisPos; otherwise OutletUnsuccess is emptied
     * and insertOutletUnsuccess runs.
     */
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
                    loadOutletDisPos();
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

    /**
     * Writes each record back with the date part of SessionTime, the reason in the ResonCode
     * column and IsSync "true", so the upload step will not send these rows again.
     */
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
                // Only the text before the first space of SessionTime is stored.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert OutletUnsuccess");
        } finally {
            database.endTransaction();
        }
        // Only a fully inserted batch moves on to loadOutletDisPos; one failed row halts the
        // chain.
        if (check == outs.size()) {
            insertLoc("SIP", "Them OutletUnsuccess thanh cong", "true");
            showDialog(progress);
            loadOutletDisPos();
        }
    }

    /**
     * Twenty-third step. The fixed 79 written here lasts only until showDialog sets 23 / 42 ≈ 55
     * %, on a run where each earlier step counted once.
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
                    // Progress is set to a fixed 79 here, the same value whether or not
                    // OutletDisPos had data.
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

    /**
     * Stores display-position records with both display IDs, note and status, the SessionTime cut
     * at the first space and IsSync "true".
     */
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert OutletDisPos");
        } finally {
            database.endTransaction();
        }
        // Only a fully inserted batch sets progress to 79 and moves on to loadOutletDisImages,
        // matching the empty-response branch of loadOutletDisPos so both paths set the same
        // value.
        if (check == outs.size()) {
            insertLoc("SIP", "Them OutletDisPos thanh cong", "true");
            progress = 79;
            progressBar.setProgress(79);
            txtProcess.setText(String.valueOf(79) + " %");
            showDialog(progress);
            loadOutletDisImages();
        }
    }

    /**
     * Twenty-fourth step. An empty reply writes 80, then showDialog shows 24 / 42 ≈ 57 %, and
     * loadCountDisProduct follows. Otherwise OutletDisImages is emptied and insertOutletDisImages
     * runs.
     */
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

    /**
     * Stores display images with their DisplayObjectID and status, the date part of SessionTime
     * and IsSync "true". A full count writes 80, counts the step and starts loadCountDisProduct.
     */
    private void insertOutletDisImages(List<OutletDisImage> list){
        int totalSuccess = 0;
        try{
            database.beginTransactionNonExclusive();
            for (int c = 0 ; c < list.size(); c++){
                ContentValues values  = new ContentValues();
                values.put("CpnyCode", list.get(c).getCpnyCode());
                values.put("UserCode", list.get(c).getUserCode());
                values.put("CustCode", list.get(c).getCustCode());
                values.put("ProjectCode", list.get(c).getProjectCode());
                values.put("SessionTime", list.get(c).getSessionTime().split(" ")[0]);
                values.put("DisplayObjectID", list.get(c).getDisplayObjectID());
                values.put("ImageName", list.get(c).getImageName());
                values.put("Status", list.get(c).getStatus());
                values.put("IsSync", "true");

                long rowId  = database.insert("OutletDisImages", null, values);
                if(rowId != -1){
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted OutletDisImages row id: " + rowId);
                }else{
                    insertLoc("FIP", "Them OutletDisImages that bai", "false");
                    showDialogErrorSync("Insert OutletDisImages");
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert OutletDisImages");
        }finally {
            database.endTransaction();
        }

        // Any failed row leaves totalSuccess short and the chain stops.
        if(totalSuccess == list.size()){
            insertLoc("SIP", "Them OutletDisImages thanh cong", "true");
            progress = 80;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            loadCountDisProduct();
        }
    }
    /**
     * Twenty-fifth step. An empty or missing list writes 81, counts the step (25 / 42 ≈ 60 %) and
     * moves to loadCountDisImage. Otherwise CountDisProduct is emptied and refilled.
     */
    private void loadCountDisProduct() {
        String url = String.format(EndPoints.GET_COUNT_DIS_PRODUCT, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<CountDisProductResponse> request = new GsonRequest<CountDisProductResponse>(
                Request.Method.GET,
                url,
                null,
                CountDisProductResponse.class,
                new Response.Listener<CountDisProductResponse>() {
                    @Override
                    public void onResponse(CountDisProductResponse response) {

                        if(response.getList() == null || response.getList().size() <= 0 ){
                            progress = 81;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress)+" %");
                            showDialog(progress);
                            loadCountDisImage();
                        }else {
                            insertLoc("SLP", "Load CountDisProduct thanh cong", "true");
                            deleteTable("CountDisProduct");
                            insertCountDisProduct(response.getList());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLP", "Load CountDisProduct that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load CountDisProduct");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), null );
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }
    /**
     * Stores facing and layer quantities per product with the date part of SessionTime and IsSync
     * "true". A full count writes 81, counts the step and starts loadCountDisImage.
     */
    private void insertCountDisProduct(List<CountDisProduct> list){
        int totalSuccess = 0;
        try{
            database.beginTransactionNonExclusive();
            for (int c = 0 ; c < list.size(); c++){
                ContentValues values  = new ContentValues();
                values.put("CpnyCode", list.get(c).getCpnyCode());
                values.put("UserCode", list.get(c).getUserCode());
                values.put("CustCode", list.get(c).getCustCode());
                values.put("ProjectCode", list.get(c).getProjectCode());
                values.put("SessionTime", list.get(c).getSessionTime().split(" ")[0]);

                values.put("ProductCode", list.get(c).getProductCode());

                values.put("QtyFacing", list.get(c).getQtyFacing());
                values.put("QtyLayer", list.get(c).getQtyLayer());

                values.put("Note", list.get(c).getNote());
                values.put("IsSync", "true");

                long rowId  = database.insert("CountDisProduct", null, values);
                if(rowId != -1){
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted CountDisProduct row id: " + rowId);
                }else{
                    insertLoc("FIP", "Them CountDisProduct that bai", "false");
                    showDialogErrorSync("Insert CountDisProduct");
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert CountDisProduct");
        }finally {
            database.endTransaction();
        }
        if(totalSuccess == list.size()){
            insertLoc("SIP", "Them CountDisProduct thanh cong", "true");
            progress = 81;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            loadCountDisImage();
        }
    }
    /**
     * Requests this user's CountDisProductImages rows. An empty response sets 82 %, while a full
     * insert sets 83 %; either way showDialog counts the step once.
     */
    private void loadCountDisImage() {
        String url = String.format(EndPoints.GET_COUNT_DIS_IMAGE, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<CountDisProductImagesResponse> request = new GsonRequest<CountDisProductImagesResponse>(
                Request.Method.GET,
                url,
                null,
                CountDisProductImagesResponse.class,
                new Response.Listener<CountDisProductImagesResponse>() {
                    @Override
                    public void onResponse(CountDisProductImagesResponse response) {

                        // Step 26: whichever branch runs, showDialog ends up showing 26 / 42 ≈ 62
                        // %.
                        if(response.getList() == null || response.getList().size() <= 0 ){
                            progress = 82;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress)+" %");
                            showDialog(progress);
                            loadDisPlanogramResult();
                        }else{
                            insertLoc("SLP", "Load OutletPicsTracking thanh cong", "true");
                            deleteTable("CountDisProductImages");
                            insertCountDisProductImages(response.getList());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLP", "Load CountDisProductImages that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load CountDisProductImages");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), null );
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }
    /**
     * Stores product-count image names with the date part of SessionTime and IsSync "true". A full
     * count writes 83, counts the step and moves to loadDisPlanogramResult.
     */
    private void insertCountDisProductImages(List<CountDisProductImage> list){
        int totalSuccess = 0;
        try{
            database.beginTransactionNonExclusive();
            for (int c = 0 ; c < list.size(); c++){
                ContentValues values  = new ContentValues();
                values.put("CpnyCode", list.get(c).getCpnyCode());
                values.put("UserCode", list.get(c).getUserCode());
                values.put("CustCode", list.get(c).getCustCode());
                values.put("ProjectCode", list.get(c).getProjectCode());
                values.put("SessionTime", list.get(c).getSessionTime().split(" ")[0]);
                values.put("ImageName", list.get(c).getImageName());
                values.put("IsSync", "true");

                long rowId  = database.insert("CountDisProductImages", null, values);
                if(rowId != -1){
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted CountDisProductImages row id: " + rowId);
                }else{
                    insertLoc("FIP", "Them CountDisProductImages that bai", "false");
                    showDialogErrorSync("Insert CountDisProductImages");
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert CountDisProductImages");
        }finally {
            database.endTransaction();
        }
        if(totalSuccess == list.size()){
            insertLoc("SIP", "Them CountDisProductImages thanh cong", "true");
            progress = 83;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            loadDisPlanogramResult();
        }
    }
    /**
     * Twenty-seventh step. An empty reply writes 84, counts the step (27 / 42 ≈ 64 %) and moves to
     * loadDisPlanogramImage. Otherwise DisPlanogramResult is emptied and insertDisPlanogramResult
     * runs.
     */
    private void loadDisPlanogramResult() {
        String url = String.format(EndPoints.GET_DIS_PLANOGRAM_RESULT, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<DisPlanogramResultResponse> request = new GsonRequest<DisPlanogramResultResponse>(
                Request.Method.GET,
                url,
                null,
                DisPlanogramResultResponse.class,
                new Response.Listener<DisPlanogramResultResponse>() {
                    @Override
                    public void onResponse(DisPlanogramResultResponse response) {

                        if(response.getList() == null || response.getList().size() <= 0 ){
                            progress = 84;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress)+" %");
                            showDialog(progress);
                            loadDisPlanogramImage();
                        }else {
                            insertLoc("SLP", "Load DisPlanogramResult thanh cong", "true");
                            deleteTable("DisPlanogramResult");
                            insertDisPlanogramResult(response.getList());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLP", "Load DisPlanogramResult that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load DisPlanogramResult");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), null );
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }
    /**
     * Stores planogram results (code ID, value, note, status) with the date part of SessionTime
     * and IsSync "true". A full count writes 84 and starts loadDisPlanogramImage.
     */
    private void insertDisPlanogramResult(List<DisPlanogramResult> list){
        int totalSuccess = 0;
        try{
            database.beginTransactionNonExclusive();
            for (int c = 0 ; c < list.size(); c++){
                ContentValues values  = new ContentValues();
                values.put("CpnyCode", list.get(c).getCpnyCode());
                values.put("UserCode", list.get(c).getUserCode());
                values.put("CustCode", list.get(c).getCustCode());
                values.put("ProjectCode", list.get(c).getProjectCode());
                values.put("SessionTime", list.get(c).getSessionTime().split(" ")[0]);
                values.put("PlanogramCodeID", list.get(c).getPlanogramCodeID());
                values.put("Value", list.get(c).getValue());
                values.put("Note", list.get(c).getNote());
                values.put("Status", list.get(c).getStatus());
                values.put("IsSync", "true");

                long rowId  = database.insert("DisPlanogramResult", null, values);
                if(rowId != -1){
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted DisPlanogramResult row id: " + rowId);
                }else{
                    insertLoc("FIP", "Them DisPlanogramResult that bai", "false");
                    showDialogErrorSync("Insert DisPlanogramResult");
                }

            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert DisPlanogramResult");
        }finally {
            database.endTransaction();
        }

        if(totalSuccess == list.size()){
            insertLoc("SIP", "Them DisPlanogramResult thanh cong", "true");
            progress = 84;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            loadDisPlanogramImage();
        }
    }
    /**
     * Twenty-eighth step. An empty reply writes 85, counts the step (28 / 42 ≈ 67 %) and moves to
     * loadProductReward. Otherwise DisPlanogramImages is emptied and refilled.
     */
    private void loadDisPlanogramImage() {
        String url = String.format(EndPoints.GET_DIS_PLANOGRAM_IMAGES, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<DisPlanogramImagesResponse> request = new GsonRequest<DisPlanogramImagesResponse>(
                Request.Method.GET,
                url,
                null,
                DisPlanogramImagesResponse.class,
                new Response.Listener<DisPlanogramImagesResponse>() {
                    @Override
                    public void onResponse(DisPlanogramImagesResponse response) {

                        if(response.getList() == null || response.getList().size() <= 0 ){
                            progress = 85;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress)+" %");
                            showDialog(progress);
                            loadProductReward();
                        }else{
                            insertLoc("SLP", "Load DisPlanogramImages thanh cong", "true");
                            deleteTable("DisPlanogramImages");
                            insertDisPlanogramImages(response.getList());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLP", "Load DisPlanogramImages that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load DisPlanogramImages");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), null );
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }
    /**
     * Stores planogram image names with the date part of SessionTime and IsSync "true". A full
     * count writes 85 and starts loadProductReward.
     */
    private void insertDisPlanogramImages(List<DisPlanogramImage> list){
        int totalSuccess = 0;
        try{
            database.beginTransactionNonExclusive();
            for (int c = 0 ; c < list.size(); c++){
                ContentValues values  = new ContentValues();
                values.put("CpnyCode", list.get(c).getCpnyCode());
                values.put("UserCode", list.get(c).getUserCode());
                values.put("CustCode", list.get(c).getCustCode());
                values.put("ProjectCode", list.get(c).getProjectCode());
                values.put("SessionTime", list.get(c).getSessionTime().split(" ")[0]);
                values.put("ImageName", list.get(c).getImageName());
                values.put("IsSync", "true");

                long rowId  = database.insert("DisPlanogramImages", null, values);
                if(rowId != -1){
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted DisPlanogramImages row id: " + rowId);
                }else{
                    insertLoc("FIP", "Them DisPlanogramImages that bai", "false");
                    showDialogErrorSync("Insert DisPlanogramImages");
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert DisPlanogramImages");
        }finally {
            database.endTransaction();
        }
        if(totalSuccess == list.size()){
            insertLoc("SIP", "Them DisPlanogramImages thanh cong", "true");
            progress = 85;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            loadProductReward();
        }
    }

    /**
     * Twenty-ninth step. It fetches reward results from the GET_DIS_REWARD_RESULT endpoint. An
     * empty reply writes 86, counts the step (29 / 42 ≈ 69 %) and moves to loadDisRewardImages.
     * Otherwise DisRewardResult is emptied and insertDisRewardResult runs.
     */
    private void loadProductReward() {
        String url = String.format(EndPoints.GET_DIS_REWARD_RESULT, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<DisRewardResultResponse> request = new GsonRequest<DisRewardResultResponse>(
                Request.Method.GET,
                url,
                null,
                DisRewardResultResponse.class,
                new Response.Listener<DisRewardResultResponse>() {
                    @Override
                    public void onResponse(DisRewardResultResponse response) {
                        if(response.getList() == null || response.getList().size() <= 0 ){
                            progress = 86;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress)+" %");
                            showDialog(progress);
                            loadDisRewardImages();
                        }else{
                            insertLoc("SLP", "Load DisRewardResult thanh cong", "true");
                            deleteTable("DisRewardResult");
                            insertDisRewardResult(response.getList());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FLP", "Load DisRewardResult that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Load DisRewardResult");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), null );
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }
    /**
     * On full success it sets 86 % and hands off to loadDisRewardImages.
     */
    private void insertDisRewardResult(List<DisRewardResult> list){
        int totalSuccess = 0;
        try{
            database.beginTransactionNonExclusive();
            for (int c = 0 ; c < list.size(); c++){
                ContentValues values  = new ContentValues();
                values.put("CpnyCode", list.get(c).getCpnyCode());
                values.put("UserCode", list.get(c).getUserCode());
                values.put("CustCode", list.get(c).getCustCode());
                values.put("ProjectCode", list.get(c).getProjectCode());
                // Only the part before the first space is stored, the same cut the other history
                // inserts make.
                values.put("SessionTime", list.get(c).getSessionTime().split(" ")[0]);
                values.put("ProductCode", list.get(c).getProductCode());
                values.put("Qty", list.get(c).getQty());
                values.put("Note", list.get(c).getNote());
                values.put("Status", list.get(c).getStatus());
                values.put("IsSync", "true");

                long rowId  = database.insert("DisRewardResult", null, values);
                if(rowId != -1){
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted DisRewardResult row id: " + rowId);
                }else{
                    insertLoc("FIP", "Them DisRewardResult that bai", "false");
                    showDialogErrorSync("Insert DisRewardResult");
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert DisRewardResult");
        }finally {
            database.endTransaction();
        }
        if(totalSuccess == list.size()){
            insertLoc("SIP", "Them DisRewardResult thanh cong", "true");
            progress = 86;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            loadDisRewardImages();
        }
    }

    /**
     * Thirtieth step. A non-empty list replaces DisRewardImages. An empty one writes 87, counts
     * the step (30 / 42 ≈ 71 %) and moves to loadPlanogramTemplate.
     */
    private void loadDisRewardImages() {
        String url = String.format(EndPoints.GET_DIS_REWARD_IMAGES, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<DisRewardImagesResponse> getRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                DisRewardImagesResponse.class,
                new Response.Listener<DisRewardImagesResponse>() {
                    @Override
                    public void onResponse(DisRewardImagesResponse response) {
                        if (response.getList() != null && response.getList().size() > 0) {
                            insertLoc("SLP", "Load DisRewardImages thanh cong", "true");
                            deleteTable("DisRewardImages");
                            insertDisRewardImages(response.getList());
                        } else {
                            progress = 87;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress) + " %");
                            showDialog(progress);
                            loadPlanogramTemplate();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLP", "Load DisRewardImages that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load DisRewardImages");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        getRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        getRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(getRequest, "main_activity_requests");
    }

    /**
     * Stores reward image names with the date part of SessionTime and IsSync "true". A full count
     * writes 87, counts the step and starts loadPlanogramTemplate.
     */
    private void insertDisRewardImages(List<DisRewardImage> list) {

        int totalSuccess = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", list.get(i).getCpnyCode());
                values.put("UserCode", list.get(i).getUserCode());
                values.put("CustCode", list.get(i).getCustCode());
                values.put("ProjectCode", list.get(i).getProjectCode());
                values.put("SessionTime", list.get(i).getSessionTime().split(" ")[0]);
                values.put("ImageName", list.get(i).getImageName());
                values.put("IsSync", "true");


                long id = database.insert("DisRewardImages", null, values);
                if (id != -1) {
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted DisRewardImages row id: " + id);
                } else {
                    insertLoc("FIP", "Them DisRewardImages that bai", "false");
                    showDialogErrorSync("Insert DisRewardImages");
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert DisRewardImages");
        } finally {
            database.endTransaction();
        }

        // One failed row keeps the chain from reaching the planogram templates.
        if (totalSuccess == list.size()) {
            insertLoc("SIP", "Them DisRewardImages thanh cong", "true");
            progress = 87;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadPlanogramTemplate();
        }
    }


    /**
     * Same all-or-stop pattern as insertDisRewardImages; on full success the progress value is
     * left unchanged and the chain moves on through the media downloads to outlet picture tracking.
     */
    private void insertProduct(List<Product> list) {
        int totalSuccess = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", list.get(i).getCpnyCode());
                values.put("Code", list.get(i).getCode());
                values.put("Name", list.get(i).getName());
                values.put("Name1", list.get(i).getName1());
                values.put("BriefDescr", list.get(i).getBriefDescr());
                values.put("TotalDescr", list.get(i).getTotalDescr());
                values.put("Barcode", list.get(i).getBarCode());
                values.put("Serial", list.get(i).getSerial());
                values.put("ShipPrice", list.get(i).getShipPrice());
                values.put("SOPrice", list.get(i).getSoPrice());
                values.put("PromotionPrice", list.get(i).getPromotionPrice());
                values.put("UnitPrice", list.get(i).getUnitPrice());
                values.put("Discount", list.get(i).getDiscount());
                values.put("StkQtyMin", list.get(i).getStkQtyMin());
                values.put("ProductGroup", list.get(i).getProductGroup());
                values.put("DfltSOUnit", list.get(i).getDfltSOUnit());
                values.put("DfltPOUnit", list.get(i).getDfltPOUnit());
                values.put("DfltStkUnit", list.get(i).getDfltStkUnit());
                values.put("DfltSiteCode", list.get(i).getDfltSiteCode());
                values.put("DfltWhseLoc", list.get(i).getDfltWhseLoc());
                values.put("IsNew", list.get(i).getIsNew());
                values.put("Sets", list.get(i).getSets());
                values.put("Status", list.get(i).getStatus());
                values.put("RelatedType", list.get(i).getRelatedType());
                values.put("Image", list.get(i).getImage());
                values.put("TaxCateCode", list.get(i).getTaxCateCode());
                values.put("WarrantyInfo", list.get(i).getWarrantyInfo());
                values.put("Type", list.get(i).getType());
                values.put("BottleCode", list.get(i).getBottleCode());
                values.put("PalletCode", list.get(i).getPalletCode());
                values.put("SupplierCode", list.get(i).getSupplierCode());
                values.put("SmallImage", list.get(i).getSmallImage());
                values.put("Media", list.get(i).getMedia());


                // Each product is inserted with all its price, unit, stock and media fields. A
                // failed row logs FIP and opens a popup, and the loop continues.
                long id = database.insert("Product", null, values);
                if (id != -1) {
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted Product row id: " + id);
                } else {
                    insertLoc("FIP", "Them Product that bai", "false");
                    showDialogErrorSync("Insert Product");
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert Product");
        } finally {
            database.endTransaction();
        }

        // Product is the nineteenth step; its count here brings the bar to 19 / 42 ≈ 45 %.
        if (totalSuccess == list.size()) {
            insertLoc("SIP", "Them Product thanh cong", "true");
            showDialog(progress);
            getImageFromServer(list);
        }
    }

    /**
     * For each product with a media name, queues a download into <external
     * storage>/AMS/Media/<name> unless that file already exists. The source URL is built by
     * formatting EndPoints.IMAGE with "Media" and the file name. Downloads are left to the system
     * and are not awaited. Once the loop finishes, loadOutletPicsTracking runs, and this method
     * does not count a step itself.
     */
    private void getImageFromServer(List<Product> list) {
        int totalSuccess = 0;
        DownloadManager.Request request;
        for (int i = 0; i < list.size(); i++) {
            // Download anh moi
            if (!list.get(i).getMedia().equalsIgnoreCase("")) {

                // The folder is created the first time a product needs it; later passes find it
                // present.
                File folder = new File(Environment.getExternalStorageDirectory() +
                        "/AMS/Media");

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                File fileProd = new File(Environment.getExternalStorageDirectory() +
                        "/AMS/Media/" + list.get(i).getMedia());

                // An existing file is never downloaded again, even if the server's copy has
                // changed.
                if (!fileProd.exists()) {
                    Uri downloadUri = Uri.parse(String.format(EndPoints.IMAGE, "Media", list.get(i).getMedia()));
                    request = new DownloadManager.Request(downloadUri);
                    // Downloads may use Wi-Fi or mobile data but not roaming. The title is the
                    // file name, and the system shows a notification when each download completes.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE)
                            .setAllowedOverRoaming(false).setTitle(list.get(i).getMedia())
                            .setDestinationUri(Uri.fromFile(fileProd));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadManager.enqueue(request);
                }
            }

            // Counted as soon as the download is queued, skipped as already present or not needed
            // (no media), not when it completes.
            totalSuccess++;
        }

        // Every product is counted, so the chain goes on once the loop is done.
        if (totalSuccess == list.size()) {
            loadOutletPicsTracking();
        }
    }

    /**
     * Thirty-fourth step. An empty reply counts the step (34 / 42 ≈ 81 %) and moves to
     * loadConfiguration. Otherwise UnitConversion is emptied and insertUnitConversions runs.
     */
    private void loadTableUnitConversion() {
        String url = String.format(EndPoints.GET_UNIT_CONVERSION);
        GsonRequest<UnitConversionsResponse> getRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                UnitConversionsResponse.class,
                new Response.Listener<UnitConversionsResponse>() {
                    @Override
                    public void onResponse(UnitConversionsResponse response) {
                        if (response.getList() != null && response.getList().size() > 0) {
                            insertLoc("SLUN", "Load Table Unit Conversion thành công", "true");
                            deleteTable("UnitConversion");
                            insertUnitConversions(response.getList());
                        } else {
                            showDialog(progress);
                            loadConfiguration();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the OFF row is written before the FLUN row, the reverse of the order
                // most steps use.
                insertLoc("OFF", "Không thể kết nối internet", "false");
                insertLoc("FLUN", "Load Table Unit Conversion thất bại", "false");
                showDialogErrorSync("Load Table Unit Conversion");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        getRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        getRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(getRequest, "main_activity_requests");
    }

    /**
     * Stores each conversion's product, from-unit, to-unit, multiply-or-divide flag and factor. A
     * full count logs SIUN, counts the step and starts loadConfiguration.
     */
    private void insertUnitConversions(List<UnitConversions> unitConversions) {
        int totalSuccess = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < unitConversions.size(); i++) {
                ContentValues values = new ContentValues();

                values.put("ProductCode", unitConversions.get(i).getProductCode());
                values.put("FromUnit", unitConversions.get(i).getFromUnit());
                values.put("ToUnit", unitConversions.get(i).getToUnit());
                values.put("MultDiv", unitConversions.get(i).getMultDiv());
                values.put("CnvtFact", unitConversions.get(i).getCnvtFact());

                long id = database.insert("UnitConversion", null, values);
                if (id != -1) {
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted UnitConversion row id: " + id);
                } else {
                    insertLoc("FIUN", "Insert Table Unit Conversion thất bại", "false");
                    showDialogErrorSync("Insert Unit Conversion");
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert Unit Conversion");
        } finally {
            database.endTransaction();
        }

        if (totalSuccess == unitConversions.size()) {
            insertLoc("SIUN", "Insert Table Unit Conversion thành công", "true");
            showDialog(progress);
            loadConfiguration();
        }
    }

    /**
     * Empties TypeOfShoot the same way deleteTable does, with a toast on failure.
     */
    private void deleteTypeShoot() {

        try {
            database.beginTransactionNonExclusive();
            database.delete("TypeOfShoot", null, null);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sixteenth step. The URL carries the active user's company code, not the user code. An empty
     * reply counts the step (16 / 42 ≈ 38 %) and moves to loadReason. Otherwise the table is
     * emptied through deleteTypeShoot and refilled.
     */
    private void loadTypeOfShoot() {
        String url = String.format(EndPoints.GET_TYPE_SHOOT, SettingsMy.getActiveUser().getCpnyCode());
        GsonRequest<TypeShootResponse> getRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                TypeShootResponse.class,
                new Response.Listener<TypeShootResponse>() {
                    @Override
                    public void onResponse(TypeShootResponse response) {
                        if (response.getList() != null && response.getList().size() > 0) {
                            insertLoc("SLTS", "Load TypeShoot thanh cong", "true");
                            deleteTypeShoot();
                            insertTypeOfShoot(response.getList());
                        } else {
                            showDialog(progress);
                            loadReason();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLTS", "Load TypeShoot that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Type of Shoot");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        getRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        getRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(getRequest, "main_activity_requests");
    }

    /**
     * Stores each shot type with its company, project, description, type, sort order, status and
     * the server's ID. A full count logs SITS, counts the step and starts loadReason.
     */
    private void insertTypeOfShoot(List<TypeOfShoots> typeOfShoots) {
        int totalSuccess = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < typeOfShoots.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", typeOfShoots.get(i).getCpnyCode());
                values.put("ProjectCode", typeOfShoots.get(i).getProjectCode());
                values.put("Descr", typeOfShoots.get(i).getDescr());
                values.put("Type", typeOfShoots.get(i).getType());
                values.put("OrderNbr", typeOfShoots.get(i).getOrderNbr());
                values.put("Status", typeOfShoots.get(i).getStatus());
                values.put("ID", typeOfShoots.get(i).getId());

                long id = database.insert("TypeOfShoot", null, values);
                if (id != -1) {
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted typeShoot row id: " + id);
                } else {
                    insertLoc("FITS", "Them TypeShoot that bai", "false");
                    showDialogErrorSync("Insert Type Of Shoot");
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert Type Of Shoot");
        } finally {
            database.endTransaction();
        }

        if (totalSuccess == typeOfShoots.size()) {
            insertLoc("SITS", "Them TypeShoot thanh cong", "true");
            showDialog(progress);
            loadReason();
        }
    }

    /**
     * Seventeenth step. An empty reply counts the step (17 / 42 ≈ 40 %) and moves to
     * loadDisplayObject. Otherwise Reason is emptied and insertReasons runs.
     */
    private void loadReason() {
        String url = String.format(EndPoints.GET_TABLE_REASON);
        GsonRequest<ReasonsResponse> getRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                ReasonsResponse.class,
                new Response.Listener<ReasonsResponse>() {
                    @Override
                    public void onResponse(ReasonsResponse response) {
                        if (response.getList() != null && response.getList().size() > 0) {
                            insertLoc("SLRS", "Load ReasonsResponse thanh cong", "true");
                            deleteTable("Reason");
                            insertReasons(response.getList());
                        } else {
                            showDialog(progress);
                            loadDisplayObject();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLRS", "Load Reasons that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Reasons");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        getRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        getRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(getRequest, "main_activity_requests");
    }

    /**
     * Stores each reason's Code, Descr, Type and Status. A full count logs SIRS, counts the step
     * and starts loadDisplayObject.
     */
    private void insertReasons(List<Reason> reasons) {
        int totalSuccess = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < reasons.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("Code", reasons.get(i).getCode());
                values.put("Descr", reasons.get(i).getDescr());
                values.put("Type", reasons.get(i).getType());
                values.put("Status", reasons.get(i).getStatus());

                long id = database.insert("Reason", null, values);
                if (id != -1) {
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted Reason row id: " + id);
                } else {
                    insertLoc("FIRS", "Them Reason that bai", "false");
                    showDialogErrorSync("Insert Reason");
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert Reason");
        } finally {
            database.endTransaction();
        }

        if (totalSuccess == reasons.size()) {
            insertLoc("SIRS", "Them Reason thanh cong", "true");
            showDialog(progress);
            loadDisplayObject();
        }
    }

    /**
     * First step of the chain. It reads pending location rows through the GetLocationTracking
     * query. Latitude, longitude and accuracy are read as doubles and ID as a long; the other
     * fields, including the target and actual figures, are read as text.
     */
    private void getDataLocationTracking() {
        try {
            lstLocationTrackings.clear();
            database.beginTransaction();
            Cursor cursor = database.rawQuery(getString(R.string.GetLocationTracking), null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String _cpnyCode = cursor.getString(cursor.getColumnIndex("CpnyCode"));
                String _userCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                String _custCode = cursor.getString(cursor.getColumnIndex("CustCode"));
                String _type = cursor.getString(cursor.getColumnIndex("Type"));
                String _sessionNbr = cursor.getString(cursor.getColumnIndex("SessionNbr"));
                String _sessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String _batteryPercent = cursor.getString(cursor.getColumnIndex("BatteryPercent"));
                String _networkStatus = cursor.getString(cursor.getColumnIndex("NetworkStatus"));
                double _lat = cursor.getDouble(cursor.getColumnIndex("Lat"));
                double _lng = cursor.getDouble(cursor.getColumnIndex("Lng"));
                double _accuracy = cursor.getDouble(cursor.getColumnIndex("Accuracy"));
                String _note = cursor.getString(cursor.getColumnIndex("Note"));
                // The row ID is passed to the entity; syncLocation does not send it.
                long _id = cursor.getLong(cursor.getColumnIndex("ID"));
                String _status = cursor.getString(cursor.getColumnIndex("Status"));

                String _proExpTarget = cursor.getString(cursor.getColumnIndex("ProExperienceTarget"));
                String _proExpActual = cursor.getString(cursor.getColumnIndex("ProExperienceActual"));
                String _buyerTarget = cursor.getString(cursor.getColumnIndex("BuyerTarget"));
                String _buyerActual = cursor.getString(cursor.getColumnIndex("BuyerActual"));

                LocationTracking locationTracking = new LocationTracking(
                        _cpnyCode,
                        _userCode,
                        _custCode,
                        _type,
                        _sessionNbr,
                        _sessionTime,
                        _batteryPercent,
                        _networkStatus,
                        _lat,
                        _lng,
                        _accuracy,
                        _note,
                        _id,
                        _status
                );

                // The four target and actual fields are not constructor arguments, so they are set
                // afterwards; syncLocation sends all four.
                locationTracking.setProExperienceTarget(_proExpTarget);
                locationTracking.setProExperienceActual(_proExpActual);
                locationTracking.setBuyerActual(_buyerActual);
                locationTracking.setBuyerTarget(_buyerTarget);

                lstLocationTrackings.add(locationTracking);
            }

            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            // rows read before the failure are still synced below
        } finally {
            database.endTransaction();
        }

        // Runs even if the read threw, with whatever rows were added before the failure.
        syncLocation(lstLocationTrackings);
    }

    /**
     * Posts location rows under lstPLTracking, skipping items whose isSync() is true; the body has
     * no top-level UserCode. Acceptance goes to updateLocation. An empty list counts step 1 at
     * once (1 / 42 ≈ 2 %) and moves to getOutlet.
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
                        // The key is put after every item, including skipped ones, so it is
                        // present even when every item was already synced; the array is then
                        // empty.
                        objLocationTracking.put("lstPLTracking", arr);
                    }
                    Log.d("kquaaa", "" + objLocationTracking.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                    return;
                }
                String url;
                url = String.format(EndPoints.INSERT_TABLE_LOCATION_TRACKING);
                JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, objLocationTracking, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply must carry a Success key; without it the JSONException
                            // below is only printed.
                            String status = response.getString("Success");
                            if (status.equalsIgnoreCase("false")) {
                                String message = response.getString("MessageCode");
                                insertLoc("FULLT", "Upload locationtracking sai du lieu", "false");
                                showDialogErrorSync("Upload Location");
                                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, message, MsgUtils.ToastLength.LONG);
                            } else {
                                insertLoc("SULLT", "Upload locationtracking thanh cong", "true");
                                updateLocation(list);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        insertLoc("FULLT", "Upload locationtracking that bai", "false");
                        insertLoc("OFF", "Khong the ket noi internet", "false");
                        showDialogErrorSync("Upload Location");
                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());
                jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
                jsonRequest.setShouldCache(false);
                // Uses the product_requests tag, so onStop can cancel it.
                MyApplication.getInstance().addToRequestQueue(jsonRequest, "product_requests");
            }
        } else {
            showDialog(progress);
            getOutlet();
        }
    }

    /**
     * Sets IsSync on the rows behind the items that were sent, that is, those whose isSync() was
     * false, matched by user, customer, company and session time. A full count logs SUDLT, counts
     * step 1 and starts getOutlet.
     */
    private void updateLocation(final List<LocationTracking> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                // Items already marked synced are skipped and add nothing to count.
                if (list.get(i).isSync() == false) {
                    ContentValues cv = new ContentValues();
                    cv.put("IsSync", "true");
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
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update Location");
        } finally {
            database.endTransaction();
        }
        if (count == list.size()) {
            insertLoc("SUDLT", "Update Status Sync LocationTracking thanh cong", "true");
            showDialog(progress);
            getOutlet();
        }
    }

    /**
     * Second step. It reads outlet photo records through the GetOutlet query; String.format with
     * no arguments returns the query text. Each row becomes an OutletPicsTracking, with the fifth
     * constructor argument passed as a fixed value. A read failure shows a toast and the upload
     * still runs.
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
                OutletPicsTracking outlet = new OutletPicsTracking(cpnyCode, projectCode, userCode, custCode, "", typeOfShootID, imageName, sessionTime, note, unsuccess, reasonCode);
                outletPicsTrackingList.add(outlet);
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        UploadOutlet(outletPicsTrackingList);
    }

    /**
     * Posts the photo records under lstPOPTracking. The Unsuccess field of each item is taken from
     * getIsClose. Acceptance goes to updateIsSyncOutlet. An empty list counts step 2 (2 / 42 ≈ 5
     * %) and moves to uploadImage.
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
                        obj.put("Unsuccess", item.getIsClose());
                        arr.put(obj);
                        // All items share one array, which is stored under the key again on each
                        // pass.
                        objOutletTracking.put("lstPOPTracking", arr);
                    }
                    Log.d("kquaaa", "" + objOutletTracking.toString());
                } catch (JSONException e) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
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
                                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, message, MsgUtils.ToastLength.LONG);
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
     * Sets IsSync on OutletPicsTracking rows matched by ImageName alone, so every row that shares
     * an uploaded image name is flagged. A full count counts step 2 and starts uploadImage, which
     * sends the photo files themselves.
     */
    private void updateIsSyncOutlet(final List<OutletPicsTracking> list) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("IsSync", "true");
                // The match uses only the image name, with no user or session columns.
                long line = database.update("OutletPicsTracking", cv, "ImageName = ?",
                        new String[]{String.valueOf(list.get(i).getImageName())});
                if (line != -1) {
                    count += 1;
                    Log.i("kqua", "Newly update OuletPicsTracking row id: " + line);
                } else {
                    insertLoc("SUDOL", "Update IsSync Outlet that bai", "false");
                    showDialogErrorSync("Update IsSync Outlet");
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Update IsSync Outlet");
        } finally {
            database.endTransaction();
        }
        if (count == list.size()) {
            insertLoc("FUDOL", "Update IsSync Outlet thanh cong", "true");
            showDialog(progress);
            uploadImage();
        }
    }

    /**
     * Third step. It sends every file in <external storage>/AMS/ImagesSync in a single call. If
     * the folder is missing or empty, the step skips to getOutletDisPos.
     */
    private void uploadImage() {
        String pathFolder = Environment.getExternalStorageDirectory().toString() + "/AMS/ImagesSync";
        Log.d("Files", "Path: " + pathFolder);
        File directory = new File(pathFolder);
        if (directory.exists()) {
            final File[] files = directory.listFiles();
            if (files != null && files.length != 0) {
                // Connectivity is checked before the upload. When offline, an OFF row is logged
                // and the popup is shown, the chain stops there, and the files stay in the folder.
                if (isOnline() == true) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("IsExport", "false");
                    // IsExport is sent as "false" with the files.
                    QueryAPI.getInstance().uploadFiles(files, new QueryAPI.ApiResponse<QueryAPI.ApiResult>() {
                        @Override
                        public void onCompletion(QueryAPI.ApiResult result) {
                            insertLoc("SULIM", "Upload Image thanh cong", "true");
                            // After the upload succeeds, each file's OutletPicsTracking row gets
                            // IsSyncImage "true" and the file is deleted, so a later sync will not
                            // send it again. The step is counted only after every file has been
                            // handled.
                            for (File file : files) {
                                updateSyncImage(file.getName());
                                file.delete();
                            }
                            showDialog(progress);
                            getOutletDisPos();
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
                // An empty or unreadable folder counts step 3 at once (3 / 42 ≈ 7 %) and goes on
                // to getOutletDisPos.
                showDialog(progress);
                getOutletDisPos();
            }
        } else {
            showDialog(progress);
            getOutletDisPos();
        }
    }

    /**
     * Downloads configuration. The local table is cleared only when the server returns at least
     * one row, so an empty or null list keeps the existing data and moves on to registrations.
     */
    private void loadConfiguration() {
        String url = String.format(EndPoints.GET_CONFIGURATION);
        // Thirty-fifth step; whichever branch runs, the bar reaches 35 / 42 ≈ 83 %.
        GsonRequest conRequest = new GsonRequest<>(Request.Method.GET, url, null, ConfigurationResponse.class, new Response.Listener<ConfigurationResponse>() {
            @Override
            public void onResponse(ConfigurationResponse response) {
                if (response.getList() != null && response.getList().size() > 0) {
                    insertLoc("SLCF", "Load Configuration thanh cong", "true");
                    deleteTable("Configurations");
                    insertConfiguration(response.getList());
                } else {
                    showDialog(progress);
                    loadTableRegistration();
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
     * Stores each configuration entry with its code, ID, module, description and typed values (two
     * date-times, an int, text and a boolean). On a failed row the popup is shown before the FICF
     * log row is written, the reverse of the usual order.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert Configurations");
        } finally {
            database.endTransaction();
        }
        // The chain continues to loadTableRegistration only if every row was inserted.
        if (count == list.size()) {
            insertLoc("SICF", "Insert Configurations thành công", "true");
            showDialog(progress);
            loadTableRegistration();
        }
    }

    /**
     * Thirty-sixth step. The request is built with no token argument. An empty reply counts the
     * step (36 / 42 ≈ 86 %) and moves to loadChannel. Otherwise Registration is emptied and
     * insertRegistration runs.
     */
    private void loadTableRegistration() {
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
     * Stores each registration's ID, customer code, project code, registry date and status. A full
     * count logs SIRT, counts the step and starts loadChannel.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert Registration");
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
     * Thirty-seventh step. The reply is parsed by hand: each element of "Channels" becomes a
     * Channel with Code and Descr, added to listChannel. A non-empty result replaces the Channel
     * table; an empty one counts the step (37 / 42 ≈ 88 %) and moves to loadListSaleRoute.
     */
    private void loadChannel() {
        String url = String.format(EndPoints.CHANNEL);
        final JsonRequest channelRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // optString returns the array as text, which new JSONArray parses again. A
                    // JSONException is only printed, so no step is counted and no popup appears.
                    JSONArray arr = new JSONArray(response.optString("Channels"));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        Channel channel = new Channel();
                        channel.setCode(obj.optString("Code"));
                        channel.setDescr(obj.optString("Descr"));
                        listChannel.add(channel);
                    }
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
        // This request is tagged address_new_edit_requests, which is not one of the two tags
        // onStop cancels.
        MyApplication.getInstance().addToRequestQueue(channelRequest, "address_new_edit_requests");
    }

    /**
     * An empty or null list skips the delete, so the old SalesRoute rows stay in place, and the
     * chain moves straight on to RouteDetail.
     */
    private void loadListSaleRoute()
    {
        String url = String.format(EndPoints.LIST_ROUTE);
        // Thirty-eighth step; either branch brings the bar to 38 / 42 ≈ 90 %.
        GsonRequest<SalesRouteResponse> gsonRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                SalesRouteResponse.class,
                new Response.Listener<SalesRouteResponse>() {
                    @Override
                    public void onResponse(SalesRouteResponse response) {
                        if(response.getList() ==null || response.getList().size() <= 0)
                        {
                            showDialog(progress);
                            loadRouteDetail();
                        }
                        else {
                            insertLoc("SLSR", "Load SalesRoute thanh cong", "true");
                            deleteTable("SalesRoute");
                            insertSaleRoute(response.getList());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
        MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
    }
    /**
     * Stores each route's RouteID and RouteName. A full count logs SISR, counts the step and
     * starts loadRouteDetail.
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
                    // The loop stops at the first failed row, so at most one popup comes from
                    // here. increase is then below the list size, and the chain stops.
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
            showDialogErrorSync("Insert SalesRoute");
        }
        finally {
            database.endTransaction();
        }
        if(increase == list.size()) {
            insertLoc("SISR","Them SalesRoute thanh cong","true");
            showDialog(progress);
            loadRouteDetail();
        }
    }
    /**
     * The URL takes the active user's code and the current day, so the rows fetched depend on who
     * is signed in and on the date.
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
                        if(response.getList() ==null || response.getList().size() <= 0)
                        {
                            // Thirty-ninth step; province loading is queued before this step is
                            // counted, and the bar then shows 39 / 42 ≈ 93 %.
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
     * Stores each planned visit with company, route, customer code, status, salesman, cycle, visit
     * date, three shift flags, day of week and visit order. It stops at the first failed row. A
     * full count logs SIRD, queues loadProvince and then counts the step.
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
            showDialogErrorSync("Insert RouteDetail");
        }
        finally {
            database.endTransaction();
        }
        // The province request is queued before the count here too, matching the empty branch of
        // loadRouteDetail.
        if(increase == list.size()) {
            insertLoc("SIRD","Them RouteDetail thanh cong","true");
            loadProvince();
            showDialog(progress);
        }
    }
    /**
     * Unlike the other insert methods, this loop does not break on a failed row. It logs and shows the error for each failure, and it still skips SalesRoute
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert Channel");
        }
        finally {
            database.endTransaction();
        }
        // On full success, step 37 is counted and the sales routes load next.
        if(increase == list.size()) {
            insertLoc("SICN","Them Channel thanh cong","true");
            showDialog(progress);
            loadListSaleRoute();
        }
    }

    /**
     * The response is parsed by hand instead of through Gson. If "Provinces" is missing, optString
     * gives an empty string, new JSONArray("") throws, and the exception is only printed, so no
     * dialog update follows.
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
                            // Fortieth step: an empty array counts the step (40 / 42 ≈ 95 %) and
                            // moves to loadCustHistory.
                            if(array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    AddressCode obAddr = new AddressCode();
                                    obAddr.setCode(obj.optString("Code"));
                                    obAddr.setDescr(obj.optString("Descr"));
                                    obAddr.setNationCode(obj.optString("NationCode"));
                                    listProvince.add(obAddr);

                                }
                                insertLoc("SLPV", "Load Province thanh cong", "true");
                                // The table is emptied only after the whole array was parsed into
                                // listProvince, so a parse error leaves the old provinces in
                                // place.
                                deleteTable("Province");
                                insertProvince(listProvince);
                            }
                            else {
                                showDialog(progress);
                                loadCustHistory();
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
     * Stores each province's code, description and nation code, with Zone not filled from the
     * server. The loop stops at the first failed row. A full count logs SLDT, counts the step and
     * starts loadCustHistory.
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
            showDialogErrorSync("Insert Province");
        }
        finally {
            database.endTransaction();
        }
        if(increase == list.size()) {
            insertLoc("SLDT","Them Province thanh cong","true");
            showDialog(progress);
            loadCustHistory();
        }
    }
    /**
     * An empty list sets progress to 96 and goes straight to Report, keeping the old CustHistory
     * rows.
     */
    private void loadCustHistory()
    {
        String url = String.format(EndPoints.GET_CUST_HISTORY_STORE, SettingsMy.getActiveUser().getUserCode());
        // Forty-first step. Like the registration request, it is built with no token argument.
        // Either branch leads to 41 / 42 ≈ 98 % once the step is counted.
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
                            // 96 is a fixed marker for this step, not a share of rows. Report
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
     * Stores each customer history entry's customer code, time, result and reward. Failed rows are
     * logged and popped up without stopping the loop. A full count writes 96, counts the step and
     * starts loadReport.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert CustHistory");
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
     * Last step. An empty reply writes 100 and counts the 42nd step, which makes showDialog
     * rewrite the user row and show the success popup. No later request is queued from either
     * branch.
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
                        // Nothing follows this branch; showDialog's count check alone ends the
                        // sync.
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
     * Same loop pattern as insertCustHistory. It sets progress to 100 and counts the last step
     * only when every row was inserted.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            showDialogErrorSync("Insert Report");
        }
        finally {
            database.endTransaction();
        }
        // Only this full-count branch reaches the 42nd count on the non-empty path; a shortfall
        // leaves the sync unfinished behind the popups already shown.
        if(increase == list.size()) {
            insertLoc("SICN","Them Report thanh cong","true");
            progress = 100;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
        }
    }
    /**
     * Called by uploadImage once for each uploaded file, each call in its own transaction. It sets
     * IsSyncImage on every OutletPicsTracking row with that image name and logs SUDIM or FUDIM. An
     * exception shows only a toast.
     */
    private void updateSyncImage(String imageName)
    {
        try
        {
            database.beginTransactionNonExclusive();

            ContentValues cv = new ContentValues();
            cv.put("IsSyncImage", "true");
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally
        {
            database.endTransaction();
        }
    }
    /**
     * Reports whether the system has an active network that is connected or connecting. It says
     * nothing about whether the server can be reached; the request error handlers cover that case.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Returns the text before the first underscore; for example "abc_1.jpg" gives "abc". A name
     * with no underscore comes back whole.
     */
    public String getFolder(String imageName)
    {
        String[] arr = imageName.split("_");
        return arr[0];
    }
    /**
     * Writes one row to the Log table with the given type, description and isSync flag, the time
     * from Utils.getDay, the active user's code in the CustCode column and a fixed IMEINbr of "1".
     * If the insert fails it opens the error popup; an exception shows only a toast.
     */
    private void insertLoc(String type,String detail,String isSync)
    {
        String date = Utils.getDay();
        // Reads the active user for the code, so every log call needs a signed-in user.
        String userCode = SettingsMy.getActiveUser().getUserCode();
        try {
            // When a caller's transaction is already open, this one nests inside it, and the log
            // row is kept only if that outer transaction commits.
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
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            database.endTransaction();
        }
    }
    /**
     * Only the default state is saved; syncInterface is not, which is why a rebuilt dialog closes
     * itself.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Cancels queued and running requests under the two tags that most steps use. A cancelled
     * Volley request delivers neither its response nor its error, so the chain simply stops with
     * no popup. The cancel runs before super.onStop.
     */
    @Override
    public void onStop() {
        MyApplication.getInstance().cancelPendingRequests("main_activity_requests");
        MyApplication.getInstance().cancelPendingRequests("product_requests");
        super.onStop();
    }

    /**
     * Sends every recorded audio file in <external storage>/AMS/Audio in a single call, as
     * uploadImage does for images, and deletes the sent files. With no files the step skips to
     * getCountDisProduct.
     */
    private void uploadFileMedia() {
        String pathFolder = Environment.getExternalStorageDirectory().toString() + "/AMS/Audio";
        File directory = new File(pathFolder);
        // listFiles returns null when the folder does not exist, so the null test covers a missing
        // folder as well as a read failure.
        final File[] files = directory.listFiles();
        if (files != null && files.length != 0) {
            if (isOnline()) {
                Map<String, String> params = new HashMap<String, String>();
                // IsExport is sent as "false", as uploadImage does for photos.
                params.put("IsExport", "false");
                QueryAPI.getInstance().uploadFiles(files, new QueryAPI.ApiResponse<QueryAPI.ApiResult>() {
                    @Override
                    public void onCompletion(QueryAPI.ApiResult result) {
                        insertLoc("SULMD", "Upload Media thanh cong", "true");
                        // Files are deleted only after the server accepted the whole batch; on
                        // error they stay for the next sync.
                        for (File file : files) {
                            file.delete();
                        }
                        // Seventh step: once counted, the bar reads 7 / 42 ≈ 17 % on a run where
                        // each earlier step counted once.
                        showDialog(progress);
                        getCountDisProduct();
                    }

                    @Override
                    public void onError(QueryAPI.ApiResult result) {
                        insertLoc("FULMD", "Upload Media that bai", "false");
                        showDialogErrorSync("Upload Media Fail");
                    }
                }, params);
            } else {
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("No Internet to Upload Media");
            }
        } else {
            // With no audio files, step 7 is counted at once and the product-count upload begins.
            showDialog(progress);
            getCountDisProduct();
        }
    }
}

package com.evroro.ams.ux.dialog;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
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
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.AddressCode;
import com.evroro.ams.entities.Channel;
import com.evroro.ams.entities.CountDisProduct;
import com.evroro.ams.entities.CountDisProductImage;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.entities.DisPlanogramImage;
import com.evroro.ams.entities.DisPlanogramResult;
import com.evroro.ams.entities.DisRewardImage;
import com.evroro.ams.entities.DisRewardResult;
import com.evroro.ams.entities.LocationTracking;
import com.evroro.ams.entities.OutletDisImage;
import com.evroro.ams.entities.OutletDisPos;
import com.evroro.ams.entities.OutletMediaTracking;
import com.evroro.ams.entities.OutletPicsTracking;
import com.evroro.ams.entities.OutletUnsuccess;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.PopupInterface;
import com.evroro.ams.interfaces.SyncInterface;
import com.evroro.ams.utils.MsgUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen dialog that drives the chained upload sync. Each step reads unsynced rows, posts
 * them, marks them synced, then starts the next step. Every step ends in either showDialog, which
 * advances the progress, or showDialogErrorSync.
 */
public class ProgressSyncDialog extends DialogFragment {
    private SyncInterface syncInterface;
    private TextView txtProcess;
    private LinearLayout layoutSync;
    private SQLiteDatabase database;
    public static int progress;
    private static int count;
    private RoundCornerProgressBar progressBar;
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
    public List<LocationTracking> list;
    private List<AddressCode> listProvince;
    private List<AddressCode> listDistrict;
    private List<AddressCode> listWard;
    private List<Channel> listChannel;
    private DownloadManager downloadManager;

    /**
     * The callback is stored only in the field, not in the arguments Bundle, so a fragment the
     * system re-creates from arguments alone would have no syncInterface.
     */
    public static ProgressSyncDialog newInstance(SyncInterface syncInterface) {
        Bundle args = new Bundle();
        ProgressSyncDialog fragment = new ProgressSyncDialog();
        fragment.setArguments(args);
        fragment.syncInterface = syncInterface;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.mydialog1);
    }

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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is intercepted so the dialog cannot be dismissed mid-sync. It only shows a
        // "syncing" toast, and the dialog closes only through the success or warning popup.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                MsgUtils.showToast(getActivity(), 1, getResources().getString(R.string.Syncing_data), MsgUtils.ToastLength.SHORT);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sync_progress, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        initData(view);
        // progress is static, so it is reset for every new dialog. Otherwise a count left from an
        // earlier sync would carry over and could skip the 19-step completion check.
        progress = 0;
        requestPermissionWR();
        return view;
    }

    private void initData(View view) {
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
        list = new ArrayList<>();
        listChannel = new ArrayList<>();
        listDistrict = new ArrayList<>();
        listProvince = new ArrayList<>();
        listWard = new ArrayList<>();
        txtProcess = (TextView) view.findViewById(R.id.txt_process);
        layoutSync = view.findViewById(R.id.layout_sync);
        database = Database.initDatabase(getActivity(), "amsapollo.db");
        progressBar = (RoundCornerProgressBar) view.findViewById(R.id.progress);
    }

    /**
     * A permission request is made only when all five permissions are denied. If any one of them
     * is granted, the sync starts at once.
     */
    private void requestPermissionWR() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Below API 23 nothing is requested, and the sync never starts from here when all five
            // checks fail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA}, 122);
        } else {
            SyncData();
        }
    }

    // Override this method to handle permission request response
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The check is run again after the user answers. If all five are still denied, the same
        // request is shown again. Otherwise the sync starts.
        if (requestCode == 122) {
            requestPermissionWR();
        }
    }

    // Advances the overall progress by one of the 19 sync steps
    public void showDialog(float f) {

        progress += 1;
        double a = (double) progress / 19;
        a *= 100;
        float b = Math.round(a);
        txtProcess.setText(String.valueOf((int) b) + " %");
        progressBar.setProgress(b);
        // Completion is detected by equality, so every one of the 19 steps must call this exactly
        // once, either directly or after its upload.
        if (progress == 19) {
            // The active user row is rewritten on a background thread, and the success popup is
            // shown without waiting for it.
            startInsertUser(SettingsMy.getActiveUser());

            SuccessDialog.newInstance(getResources().getString(R.string.Sync_success), new PopupInterface() {

                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {
                    // The sync dialog is closed before the caller is told about success, so the
                    // caller sees it already gone.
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
     * Builds the message "<Sync data> "<step>" <error>" from resources, e.g. Sync data "Upload
     * OutletDisPos" error. The sync chain stops here, because no next step is started. Closing the
     * warning dismisses this dialog and reports failure.
     */
    public void showDialogErrorSync(final String error) {
        String syncData = getResources().getString(R.string.Sync_data);
        String nameTable = "\"" + error + "\"";
        String w = getResources().getString(R.string.error);
        String syncFail = syncData + " " + nameTable + " " + w;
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
                dismiss();
                syncInterface.onSyncFail();
            }
        }).show(getFragmentManager(), WarnDialog.class.getSimpleName());
    }

    /**
     * The User table is cleared and then refilled with the single active user on a new thread. The
     * delete must come first so only one user row remains.
     */
    public void startInsertUser(User user) {
        final User user1 = user;
        Runnable runNow = new Runnable() {
            @Override
            public void run() {
                deleteTable("User");
                insertUser(user1);
            }
        };
        new Thread(runNow).start();
    }

    private void insertUser(User user) {
        try {
            // Non-exclusive so other connections can still read while the user row is written.
            database.beginTransactionNonExclusive();

            ContentValues contentValues = new ContentValues();
            contentValues.put("Code", user.getUserCode());
            contentValues.put("Name", user.getName());
            contentValues.put("Email", user.getEmail());
            contentValues.put("Password", user.getPassword());
            contentValues.put("Phone", user.getPhone());
            contentValues.put("Token", user.getAccessToken());
            contentValues.put("CpnyName", user.getCpnyName());
            // ProjectName and ProjectType both take getProjectType().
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
            // The transaction is marked successful even when the insert returned -1. That case is
            // only logged and reported through the error popup.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Entry point of the chain. Location tracking is the first step, and each later step is
     * started from the success path of the one before it.
     */
    private void SyncData() {
        getDataLocationTracking();
    }

    /**
     * Reads every OutletDisPos row from the stored query into the list, which is cleared first so
     * a repeated run does not send duplicates. Any exception while reading is swallowed, so a
     * partial or empty list still goes to the upload.
     */
    public void getOutletDisPos() {
        try {
            lstOutletDisPos.clear();
            database.beginTransaction();
            final Cursor cursor = database.rawQuery(getString(R.string.GetOutletDisPos), null);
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


                // The constructor takes displayObjectID before displayPositionID, unlike the
                // column read order.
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
     * For an empty list nothing is posted, and progress jumps straight to the next step. A missing
     * active user returns without advancing or reporting, which leaves the chain waiting.
     */
    private void uploadOutletDisPos(final List<OutletDisPos> lstOutletDisPos) {
        if (lstOutletDisPos.size() > 0) {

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
                    // Status is always sent as "N", whatever value was read from the row.
                    jsonObjectOutletDisPos.put("Status", "N");

                    arrayListOutletDisPos.put(jsonObjectOutletDisPos);
                    // The same array object is put under "ListPODP" on every pass, so the final
                    // body holds all rows once.
                    params.put("ListPODP", arrayListOutletDisPos);
                }
                Log.d("kquaaa", params.toString());

            } catch (JSONException e1) {
                MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                return;
            }


            String url = String.format(EndPoints.INSERT_OUTLET_DIS_POS);

            JsonRequest req = new JsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // Only the literal "false", in any letter case, counts as a server
                        // rejection. Any other value is treated as success. A missing key throws
                        // and is only printed, so the chain stalls.
                        if (response.getString("Success").equalsIgnoreCase("false")) {
                            String message = response.getString("MessageCode");
                            insertLoc("FULLT", "Upload OutletDisPos sai du lieu", "false");
                            showDialogErrorSync("Upload OutletDisPos");
                            MsgUtils.showToast(getActivity(), 1, message, MsgUtils.ToastLength.LONG);
                        } else {

                            insertLoc("SULLT", "Upload OutletDisPos thanh cong", "true");

                            // The rows are marked synced only after the server accepts the batch,
                            // so a failed upload leaves them to be sent on the next sync.
                            updateOutletDisPos(lstOutletDisPos);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    insertLoc("FULLT", "Upload OutletDisPos that bai", "false");
                    // Every transport error is logged as an offline event as well as an upload
                    // failure.
                    insertLoc("OFF", "Khong the ket noi internet", "false");
                    showDialogErrorSync("Upload OutletDisPos");
                    MsgUtils.logAndShowErrorMessage(getActivity(), error);
                }
            }, getFragmentManager(),
                    user.getAccessToken());


            req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
            req.setShouldCache(false);
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(req, "product_requests");
        } else {
            // Setting 15 and then calling showDialog leaves progress at 16, and the bar shows 84
            // %.
            progress = 15;
            progressBar.setProgress(15);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getOutletDisImage();
        }
    }

    /**
     * Marks each uploaded row IsSync = true, matching on UserCode, CustCode, CpnyCode and
     * SessionTime. All rows of one session for that outlet share the same key.
     */
    private void updateOutletDisPos(List<OutletDisPos> lstOutletDisPos) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < lstOutletDisPos.size(); i++) {

                ContentValues contentValues = new ContentValues();

                contentValues.put("IsSync", "true");

                long rowId = database.update("OutletDisPos", contentValues,
                        "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?",
                        new String[]{String.valueOf(lstOutletDisPos.get(i).getUserCode()),
                                String.valueOf(lstOutletDisPos.get(i).getCustCode()),
                                String.valueOf(lstOutletDisPos.get(i).getCpnyCode()),
                                String.valueOf(lstOutletDisPos.get(i).getSessionTime())});

                // The next step starts only if every row counted as updated. Otherwise the chain
                // stops at this step.
                if (rowId != -1) {
                    count++;
                    Log.i("kqua", "Newly update OutletDisPos row id: " + rowId);
                } else {
                    insertLoc("FUDLT", "Update Status Sync OutletDisPos that bai", "false");
                    showDialogErrorSync("Update OutletDisPos");
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // The same progress reset as the empty-list path, so both paths reach the image step with
        // progress at 16.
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
     * Reads counted display products for upload. The list is cleared first, and read errors are
     * swallowed as in getOutletDisPos.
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

                // The constructor order is productCode, qtyFacing, qtyLayer, then sessionTime,
                // which differs from the read order.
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
     * The final local copy lets the response listener pass the same list to the update step.
     */
    private void uploadCountDisProduct(List<CountDisProduct> lstCountDisProducts) {
        final List<CountDisProduct> lstCountDisProducts1 = lstCountDisProducts;
        if (lstCountDisProducts1.size() > 0) {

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
                for (CountDisProduct selected : lstCountDisProducts1) {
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
                    params.put("ListPCDP", arrayListCountDisProducts);
                }
                Log.d("kquaaa", params.toString());

            } catch (JSONException e1) {
                MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                return;
            }


            String url = String.format(EndPoints.INSERT_COUNT_DIS_PRODUCT);

            JsonRequest req = new JsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // Rejection handling mirrors the OutletDisPos upload, and it logs under
                        // the same FULLT and SULLT codes.
                        if (response.getString("Success").equalsIgnoreCase("false")) {
                            String message = response.getString("MessageCode");
                            insertLoc("FULLT", "Upload CountDisProduct sai du lieu", "false");
                            showDialogErrorSync("Upload CountDisProduct");
                            MsgUtils.showToast(getActivity(), 1, message, MsgUtils.ToastLength.LONG);
                        } else {

                            insertLoc("SULLT", "Upload CountDisProduct thanh cong", "true");

                            // The next step is started by updateCountDisProduct after the rows are
                            // marked synced.
                            updateCountDisProduct(lstCountDisProducts1);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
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
            // Empty list: progress is set to 25 and then incremented to 26. That gives 26 / 19 *
            // 100 = 136.8, which is shown as "137 %". Because it passes 19 without equalling it,
            // completion will not trigger from later steps.
            progress = 25;
            progressBar.setProgress(25);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            getCountDisProductImage();
        }
    }

}

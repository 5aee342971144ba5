/*
 * Runs the check-in step of a customer visit: the user takes photos, can mark the visit
 * unsuccessful with a reason and note, and saves. onCreateView restores the visit codes from
 * SettingsMy, loads reasons and the shoot type from the local SQLite database, and restores any
 * unsuccess record saved earlier today. Each photo comes back through onActivityResult, is
 * resized, stamped with the day and written to two folders, then placed in listImageDisplay ahead
 * of a trailing placeholder tile. Save runs one chain of calls: deleteOuletUnsuccess,
 * insertOuletUnsuccess, deleteOulet, insertOulet, GetLocation, insertLocationTracking. If the
 * visit is not cancelled, the chain then syncs and fetches the actual totals before moving on; if
 * it is cancelled, the chain clears the saved visit and goes back. All these steps read the same
 * fields: the visit codes, isCancel, selectedReason, the photo list and the one database handle.
 */
package com.evroro.ams.ux.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.MainActivity;
import com.evroro.ams.MyApplication;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.AudioRecord;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.GoogleService;
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Image;
import com.evroro.ams.entities.Reason;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.ImageInterface;
import com.evroro.ams.interfaces.PopupInterface;
import com.evroro.ams.interfaces.SyncInterface;
import com.evroro.ams.utils.Camera;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.adapter.ImageRecycleviewAdapter;
import com.evroro.ams.ux.dialog.ProgressSyncDialog;
import com.evroro.ams.ux.dialog.WarnDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

/**
 * Takes no arguments. All state lives in instance fields that onCreateView fills, so each step
 * reads the codes loaded there rather than fetching them again.
 */
public class ImageShopFragment extends Fragment {
    /**
     * Replaced by a new adapter after every photo in onActivityResult, and that adapter's delete
     * callback refreshes whichever instance this field holds at that moment.
     */
    private ImageRecycleviewAdapter adapter;
    private RecyclerView recyclerViewImage;
    private EditText edtNote;
    private ImageView imgChooseImage;
    private User user;
    /**
     * Opened in initView. Every query and insert below runs on it inside its own transaction, so a
     * failure rolls back only that step.
     */
    private SQLiteDatabase database;
    private ProgressDialog progressDialog;
    private TextView txtWarn;
    private CheckBox checkBoxClose;
    private Button btnSave;
    private AppCompatSpinner spinnerReason;
    /**
     * Filled by getReason in query order, so its indexes are the spinner positions; CheckCancel
     * matches a stored reason code against these indexes.
     */
    private List<Reason> lstReason;
    private ArrayAdapter<Reason> arrayAdapter;
    /**
     * Set only by the spinner listener. insertOuletUnsuccess reads its code when the visit is
     * cancelled, and a null value there ends in that method's catch and toast, with no row
     * written.
     */
    private Reason selectedReason;
    /**
     * Handed to the Camera builder as the request code for the photo intent.
     */
    private final int REQUEST_CAMERA = 123;
    private ImageView img_reviewImage;
    /**
     * Starts with one placeholder tile whose position is -1. Photos are inserted just before the
     * last element, so while that tile stays last, size() - 1 is the number of photos.
     */
    private List<Image> listImageDisplay;
    /**
     * The "0" and "" defaults stay in place until setData or getTypeOfShoot overwrite them.
     * proExperienceActual and buyerActual are never reassigned here, so LocationTracking receives
     * "0" for both.
     */
    private String typeOfShootID = "", cpnyCode, proExperienceTarget = "0", custCode, custClassCode, proExperienceActual = "0", buyerActual = "0", projectCode = "",
            name, sessionNbr, buyerTarget = "0", sessionTime;
    /**
     * Built by takePicture and shared with MainActivity; onActivityResult reads the photo path
     * from this same instance.
     */
    private Camera camera;
    /**
     * Tracks the close checkbox. It decides whether an OutletUnsuccess row and a second "CO"
     * LocationTracking row are written, what goes in the Unsuccess column, and whether the save
     * ends in a sync or a reset and back.
     */
    private boolean isCancel = false;
    /**
     * The last fix from GetLocation, set only when the tracker reports a location.
     */
    private double lat = 0;
    private double lng = 0;
    private double accuracy = 0;

    public ImageShopFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is empty, since the fragment reads the visit from SettingsMy and not from its
     * arguments.
     */
    public static ImageShopFragment newInstance() {
        ImageShopFragment fragment = new ImageShopFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called to hide and relabel the host's menu items.
        setHasOptionsMenu(true);
        // Created once and reused: getCustomerActual shows it, and both request callbacks cancel
        // it.
        progressDialog = Utils.generateProgressDialog(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_shop, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).checkboxCancel.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.GONE);
        ((MainActivity) getActivity()).txtTitle.setText(R.string.CheckinTitle);
        // The order matters. initView opens the database and creates the lists, setData loads the
        // codes the queries need, and getReason fills lstReason before eventCheckbox runs
        // CheckCancel, which selects spinner rows by index. getTypeOfShoot runs after these, so
        // typeOfShootID is still "" during them.
        initView(view);
        setData();
        getReason();
        eventCheckbox();
        getTypeOfShoot();
        eventSave();
        eventTakePicture();
        return view;
    }

    /**
     * GPS and network are checked first, and each failure only shows an error dialog. Nothing is
     * written until at least one photo has been taken.
     */
    private void eventSave() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.onOffGps(getActivity())) {
                    Utils.showDialogError(getActivity(), getResources().getString(R.string.Enable_gps));
                } else if (!Utils.checkNetwork(getActivity())) {
                    Utils.showDialogError(getActivity(), getResources().getString(R.string.error_network));
                } else {
                    // checkEmpty shows its own toast when it returns false, so this branch needs
                    // no else.
                    if (checkEmpty()){
                        deleteOuletUnsuccess();
                    }

                }
            }
        });
    }

    /**
     * Appends to lstReason without clearing it, so it relies on initView having just created an
     * empty list. It then binds the spinner to that list.
     */
    public void getReason() {
        try {
            // The read runs in a transaction. If any step throws, the message is logged and the
            // transaction is ended in finally without being marked successful.
            database.beginTransactionNonExclusive();
            @SuppressLint("Recycle")
            Cursor cursor = database.rawQuery(String.format(this.getString(R.string.GetReason)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Reason reason = new Reason();
                reason.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                reason.setDescr(cursor.getString(cursor.getColumnIndex("Descr")));
                reason.setType(cursor.getString(cursor.getColumnIndex("Type")));
                // Each cursor row becomes one Reason in the same order, which keeps the list
                // indexes in step with the spinner positions used by CheckCancel.
                lstReason.add(reason);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        // ArrayAdapter labels each row with the item's toString(), so the spinner text comes from
        // Reason.
        arrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, lstReason);
        spinnerReason.setAdapter(arrayAdapter);
        spinnerReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored as the Reason object itself, taken from the adapter, so
                // the code written later is the code of the row on screen.
                selectedReason = (Reason) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void eventCheckbox() {
        // Once today's data for this outlet is fully synced, the checkbox is made non-focusable.
        if (CheckSync()) {
            checkBoxClose.setFocusable(false);
        } else {
            checkBoxClose.setFocusable(true);
        }
        // Restores the cancel state saved earlier today. setChecked runs before the listener is
        // attached, so this initial state does not fire onCheckedChanged.
        if (CheckCancel()) {
            isCancel = true;
            checkBoxClose.setChecked(true);
            spinnerReason.setVisibility(View.VISIBLE);
        } else {
            isCancel = false;
            checkBoxClose.setChecked(false);
            spinnerReason.setVisibility(View.GONE);
        }
        // Keeps isCancel and the reason spinner's visibility in step with every user toggle after
        // setup.
        checkBoxClose.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isCancel = true;
                    spinnerReason.setVisibility(View.VISIBLE);
                } else {
                    isCancel = false;
                    spinnerReason.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Reads the OutletUnsuccess and OutletTracking sync flags (IsSyncOU, IsSyncOT) for this
     * customer, user, company and today, with each value quoted inline into the resource query.
     * Only the last row's flags count. No rows, or an exception (shown as a toast), leaves both
     * strings empty, and the method returns false.
     */
    private boolean CheckSync() {
        String IsSyncTracking = "", IsSyncLocation = "";
        User user = SettingsMy.getActiveUser();
        try {

            @SuppressLint("Recycle")
            Cursor getOutletUnsuccess = database.rawQuery(String.format(this.getResources().getString(R.string.CheckSyncOutletTracking),
                    "'" + custCode + "'",
                    "'" + user.getUserCode() + "'",
                    "'" + cpnyCode + "'",
                    "'" + Utils.getCurrentDay() + "'"), null);
            for (int i = 0; i < getOutletUnsuccess.getCount(); i++) {
                getOutletUnsuccess.moveToPosition(i);
                IsSyncLocation = getOutletUnsuccess.getString(getOutletUnsuccess.getColumnIndex("IsSyncOU"));
                IsSyncTracking = getOutletUnsuccess.getString(getOutletUnsuccess.getColumnIndex("IsSyncOT"));
            }
            getOutletUnsuccess.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Both flags must read "true", in any letter case. For example, IsSyncOU "TRUE" with
        // IsSyncOT "false" gives false.
        if (IsSyncLocation.equalsIgnoreCase("true") && IsSyncTracking.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads today's unsuccess record for this outlet. It puts the note back in the edit box,
     * selects the spinner row whose code matches the stored reason, and returns true only when the
     * last row's Unsuccess value is "true". It depends on getReason having already filled
     * lstReason.
     */
    private boolean CheckCancel() {
        String Unsuccess = "";
        String Note = "";
        Reason r = null;
        User user = SettingsMy.getActiveUser();
        try {

            @SuppressLint("Recycle")
            Cursor getOutletUnsuccess = database.rawQuery(String.format(this.getResources().getString(R.string.CheckCancel),
                    "'" + custCode + "'",
                    "'" + user.getUserCode() + "'",
                    "'" + cpnyCode + "'",
                    "'" + Utils.getCurrentDay() + "'"), null);
            for (int i = 0; i < getOutletUnsuccess.getCount(); i++) {
                getOutletUnsuccess.moveToPosition(i);
                r = new Reason();
                Unsuccess = getOutletUnsuccess.getString(getOutletUnsuccess.getColumnIndex("Unsuccess"));
                Note = getOutletUnsuccess.getString(getOutletUnsuccess.getColumnIndex("Note"));
                r.setCode(getOutletUnsuccess.getString(getOutletUnsuccess.getColumnIndex("Code")));
                r.setDescr(getOutletUnsuccess.getString(getOutletUnsuccess.getColumnIndex("Descr")));
                r.setType(getOutletUnsuccess.getString(getOutletUnsuccess.getColumnIndex("Type")));

                // An empty note leaves whatever the edit box already holds.
                if (!Note.equalsIgnoreCase("")) {
                    edtNote.setText(Note);
                }

                // Every index with a matching code is selected in turn, so if codes repeat, the
                // last match stays selected. No match leaves the spinner as it was.
                for (int j = 0; j < lstReason.size(); j++) {
                    if (r.getCode().equalsIgnoreCase(lstReason.get(j).getCode())) {
                        spinnerReason.setSelection(j);
                    }
                }
            }
            getOutletUnsuccess.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // With no rows, Unsuccess stays "" and the visit is not treated as cancelled.
        return Unsuccess.equalsIgnoreCase("true");
    }

    private boolean checkEmpty() {
        // The placeholder tile makes the size 1 when no photo is present. For example, two photos
        // plus the tile give a size of 3, and 3 - 1 = 2 lets the save go ahead.
        if (listImageDisplay.size() - 1 == 0) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.PleaseTakePhotos), MsgUtils.ToastLength.LONG);
            return false;
        }
        return true;
    }

    private void eventTakePicture() {
        imgChooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once today's data is synced, no new photo may be taken. Every WarnDialog
                // callback is empty, so the dialog only informs the user.
                if (CheckSync()) {
                    WarnDialog.newInstance(getResources().getString(R.string.Warning), getResources().getString(R.string.Data_was_synced), new PopupInterface() {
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

                        }
                    }).show(getFragmentManager(), WarnDialog.class.getSimpleName());
                } else {
                    requestPermission();

                }
            }
        });
    }

    private void requestPermission() {
        // Permissions are requested when any of the five is missing; only when all are granted
        // the camera starts straight away.
        if (ActivityCompat.
                checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // On API levels below M this branch is empty, so a missing permission there ends the
            // tap without starting the camera.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            } else {
                // Request code 122 is matched in onRequestPermissionsResult, which starts the
                // camera once camera and storage access are granted.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 122);
            }
        } else {
            takePicture();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // The grantResult array is never read; each case queries the current permission state
        // again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        switch (requestCode) {
            // The camera starts after the request with code 122 only when camera and storage were
            // both granted.
            case 122:
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                break;
            // GetLocation's request: the save chain carries on once a location permission is granted.
            case 10:
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    GetLocation();
                }
                break;
            default:
        }
    }

    /**
     * Builds the Camera helper bound to this fragment and shares it with MainActivity. If build
     * throws, the trace is printed and the previous camera value, possibly null, is handed on.
     */
    private void takePicture() {
        try {
            camera = new Camera.Builder()
                    .resetToCorrectOrientation(true)// it will rotate the camera bitmap to the correct orientation from meta data
                    .setTakePhotoRequestCode(REQUEST_CAMERA)
                    .setDirectory("pics")
                    .setName("_" + Utils.convertDateString(new Date()))
                    .setImageFormat("jpg")
                    .build(ImageShopFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MainActivity) getActivity()).setCamera(camera);
    }

    /**
     * Copies the visit fields out of saved data into this fragment. It then writes saved data back
     * with LastActivity set to this screen and the actual totals carried over, so the visit can be
     * resumed here.
     */
    private void setData() {
        custCode = SettingsMy.getSaveData().getCuscode();
        sessionNbr = SettingsMy.getSaveData().getSessionNbr();
        cpnyCode = SettingsMy.getSaveData().getCpnyCode();
        name = SettingsMy.getSaveData().getName();
        custClassCode = SettingsMy.getSaveData().getCustClassCode();
        proExperienceTarget = SettingsMy.getSaveData().getProExperienceTarget();
        buyerTarget = SettingsMy.getSaveData().getBuyerTarget();
        sessionTime = SettingsMy.getSaveData().getSessionTime();
        SaveData savedData = new SaveData();
        savedData.setLastActivity("ImageShopFragment");
        savedData.setCuscode(custCode);
        savedData.setName(name);
        savedData.setSessionNbr(sessionNbr);
        savedData.setCpnyCode(cpnyCode);
        savedData.setCustClassCode(custClassCode);
        savedData.setProExperienceTarget(proExperienceTarget);
        savedData.setBuyerTarget(buyerTarget);
        savedData.setSessionTime(sessionTime);
        savedData.setBuyerActual(SettingsMy.getSaveData().getBuyerActual());
        savedData.setProExperienceActual(SettingsMy.getSaveData().getProExperienceActual());
        SettingsMy.setSaveData(savedData);
    }

    /**
     * Only forwards to insertOulet; it is one step of the save chain and deletes nothing.
     */
    private void deleteOulet() {
        insertOulet();
    }

    /**
     * Removes any unsuccess row for this company, user, customer and today, so saving twice does
     * not stack rows, and then continues the chain.
     */
    private void deleteOuletUnsuccess() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("OutletUnsuccess",
                    "CpnyCode = ? AND UserCode = ? AND CustCode = ? AND SessionTime = ?",
                    new String[]{String.valueOf(cpnyCode),
                            String.valueOf(SettingsMy.getActiveUser().getUserCode()),
                            String.valueOf(custCode),
                            String.valueOf(Utils.getCurrentDay())});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        insertOuletUnsuccess();
    }

    /**
     * Writes one OutletUnsuccess row only when the visit is cancelled, with the selected reason,
     * the trimmed note and IsSync "false". The chain goes on to deleteOulet in both cases.
     */
    private void insertOuletUnsuccess() {
        if (isCancel) {
            try {
                database.beginTransactionNonExclusive();
                ContentValues insert = new ContentValues();
                insert.put("CpnyCode", cpnyCode);
                insert.put("UserCode", user.getUserCode());
                insert.put("CustCode", custCode);
                insert.put("ProjectCode", projectCode);
                insert.put("SessionTime", sessionTime);
                // The column name is spelled "ResonCode" here and must match the table definition
                // as it stands.
                insert.put("ResonCode", selectedReason.getCode());
                insert.put("Note", edtNote.getText().toString().trim());
                insert.put("IsSync", "false");
                database.insert("OutletUnsuccess", null, insert);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                database.endTransaction();
            }
        }
        deleteOulet();
    }

    /**
     * Writes one OutletPicsTracking row per photo inside a single transaction, then empties the
     * photo strip and moves on to the location step.
     */
    private void insertOulet() {
        try {
            database.beginTransactionNonExclusive();
            // The bound size() - 1 leaves out the trailing placeholder. For example, with two
            // photos and the tile, i takes the values 0 and 1.
            for (int i = 0; i < listImageDisplay.size() - 1; i++) {
                // Entries with a blank image name are skipped, so only real photos produce rows.
                if (!listImageDisplay.get(i).getImageName().equalsIgnoreCase("")) {
                    ContentValues imageOulet = new ContentValues();
                    imageOulet.put("CpnyCode", cpnyCode);
                    imageOulet.put("UserCode", user.getUserCode());
                    imageOulet.put("CustCode", custCode);
                    imageOulet.put("ProjectCode", projectCode);
                    imageOulet.put("TypeOfShootID", typeOfShootID);
                    imageOulet.put("ImageName", listImageDisplay.get(i).getImageName());
                    imageOulet.put("SessionTime", listImageDisplay.get(i).getSessionTime());
                    // The flag is stored as the text "true" or "false", which is the same form the
                    // other tables here use.
                    imageOulet.put("Unsuccess", isCancel ? "true" : "false");
                    imageOulet.put("Note", edtNote.getText().toString().trim());
                    imageOulet.put("Status", "N");
                    // The sync state is copied from the Image; photos added in onActivityResult
                    // carry "false".
                    imageOulet.put("IsSync", listImageDisplay.get(i).getIsSync());
                    imageOulet.put("IsSyncImage", "false");
                    database.insert("OutletPicsTracking", null, imageOulet);
                }
            }
            // All photo rows are committed together. An exception in any insert rolls back every
            // row and shows a toast.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The recorded photos leave the list but the placeholder tile stays, so the strip can
        // take new photos and checkEmpty still reports "no photos" for a save without any.
        listImageDisplay.subList(0, listImageDisplay.size() - 1).clear();
        adapter.notifyDataSetChanged();

        // Reached whether or not the inserts succeeded.
        GetLocation();
    }

    /**
     * If neither location permission is held, permissions are requested with code 10 and the save
     * chain waits here; onRequestPermissionsResult carries on once one is granted.
     */
    private void GetLocation() {
        // The chain stops here only when neither fine nor coarse location is held; either one lets
        // it continue.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Below API level M this branch is empty, so the method returns without writing a
            // LocationTracking row.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET}, 10);
            }
            return;
        }
        GoogleService gpsTracker = new GoogleService(getActivity());
        gpsTracker.getLocation();
        // With a fix, the fields are updated and passed on. Without one, whatever the tracker's
        // getters return is written, and the fields keep their old values.
        if (gpsTracker.isLocationAvailable) {
            lat = gpsTracker.getLatitude();
            lng = gpsTracker.getLongitude();
            accuracy = gpsTracker.getAccuracy();
            insertLocationTracking(lat, lng, accuracy);
        } else {
            insertLocationTracking(gpsTracker.getLatitude(), gpsTracker.getLongitude(), gpsTracker.getAccuracy());

        }
    }

    /**
     * Writes a "CI" LocationTracking row with the location, battery, network and target and actual
     * totals. For a cancelled visit it also writes a "CO" row in the same transaction, so both
     * rows are committed together or neither is.
     */
    public void insertLocationTracking(double lat, double lng, double accuracy) {
        try {
            database.beginTransactionNonExclusive();
            ContentValues insert = new ContentValues();
            insert.put("CpnyCode", cpnyCode);
            insert.put("UserCode", SettingsMy.getActiveUser().getUserCode());
            insert.put("CustCode", custCode);
            insert.put("Type", "CI");
            insert.put("SessionNbr", sessionNbr);
            insert.put("SessionTime", sessionTime);
            insert.put("BatteryPercent", Utils.getBatteryPercentage(getActivity()));
            insert.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));
            insert.put("Lat", lat);
            insert.put("Lng", lng);
            insert.put("Accuracy", accuracy);
            insert.put("Note", "");
            insert.put("IsSync", "false");
            insert.put("Status", "I");
            insert.put("ProExperienceTarget", proExperienceTarget);
            insert.put("ProExperienceActual", proExperienceActual);
            insert.put("BuyerTarget", buyerTarget);
            insert.put("BuyerActual", buyerActual);
            database.insert("LocationTracking", null, insert);

            if (isCancel) {
                // The second row reuses every other value of the first; only Type changes.
                insert.remove("Type");
                insert.put("Type", "CO");
                database.insert("LocationTracking", null, insert);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // A normal check-in goes on to sync. A cancelled one clears the saved visit so that no
        // screen resumes it, then returns to the previous screen.
        if (!isCancel) {
            SyncAfterCheckin();
        } else {
            SaveData saveData = new SaveData();
            saveData.setLastActivity("");
            saveData.setCuscode("");
            saveData.setName("");
            saveData.setProjectCode("");
            saveData.setSessionNbr("");
            saveData.setCpnyCode("");
            saveData.setProjectType("");
            saveData.setCustClassCode("");
            saveData.setProExperienceTarget("");
            saveData.setBuyerTarget("");
            saveData.setSessionTime("");
            SettingsMy.setSaveData(saveData);
            ((MainActivity) getActivity()).onBackPressed();
        }
    }

    /**
     * Binds the views, opens the database, creates the lists with the placeholder tile, and sets
     * up a horizontal photo strip. In this first adapter, every tile tap starts the camera.
     */
    private void initView(View view) {
        txtWarn = view.findViewById(R.id.txt_warn);
        edtNote = view.findViewById(R.id.edt_note);
        checkBoxClose = view.findViewById(R.id.checkbox_close);
        spinnerReason = view.findViewById(R.id.spinner_reason);
        img_reviewImage = view.findViewById(R.id.img_imageShop_review);
        imgChooseImage = view.findViewById(R.id.img_view);
        btnSave = view.findViewById(R.id.btn_save);
        recyclerViewImage = view.findViewById(R.id.recycleview_image);
        txtWarn.setVisibility(View.GONE);
        // Database.initDatabase is given the name of the app's local database file, and the handle
        // it returns is kept in database.
        database = Database.initDatabase(getActivity(), "amsapollo.db");
        user = SettingsMy.getActiveUser();
        lstReason = new ArrayList<>();
        listImageDisplay = new ArrayList<>();
        // The placeholder's position of -1 is what the later adapter's onImageSelected checks to
        // tell the add tile apart from a photo.
        listImageDisplay.add(new Image("", "", "", "", "", "", -1));
        adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
            @Override
            public void onImageSelected(Image image) {
                takePicture();
            }

            @Override
            public void onImageDelete(Image image) {

            }
        });
        recyclerViewImage.setAdapter(adapter);
        // setHasFixedSize is called again below with true, and the last value is the one the
        // RecyclerView keeps.
        recyclerViewImage.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        llm.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(llm);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());
        recyclerViewImage.setHasFixedSize(true);
    }

    /**
     * Hides the host's add, refresh, edit, delete and synced items, and shows the settings item
     * relabelled as Back.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem addCustomer = menu.findItem(R.id.action_add_customer);
        addCustomer.setVisible(false);
        MenuItem item = menu.findItem(R.id.action_refresh);
        item.setVisible(false);
        MenuItem itemSetting = menu.findItem(R.id.action_setting);
        itemSetting.setVisible(true);
        MenuItem edit = menu.findItem(R.id.action_edit);
        edit.setVisible(false);
        MenuItem delete = menu.findItem(R.id.action_delete);
        delete.setVisible(false);
        MenuItem synced = menu.findItem(R.id.action_synced);
        synced.setVisible(false);
        menu.findItem(R.id.action_setting).setTitle(getResources().getString(R.string.Back));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // camera is set by takePicture; a result that reaches a recreated fragment, whose camera
        // is gone, is dropped.
        if (resultCode == RESULT_OK && camera != null) {
            // requestCode is not checked here, so any OK result that arrives while camera is set
            // is treated as a photo.
            String path = camera.getCameraBitmapPath();
            if (path != null && !path.isEmpty()) {
                String imageName = createImageName(path);
                // The bitmap is decoded once, saved to both folders, then recycled; it must not be
                // used after recycle. If either write fails the photo is not kept.
                Bitmap bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                boolean saved = createDirectoryAndSaveFile(bitmap, imageName, 0)
                        && createDirectoryAndSaveFile(bitmap, imageName, 1);
                bitmap.recycle();
                if (!saved) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                    return;
                }
                // The new Image goes in just before the placeholder, and its position is computed
                // before the add runs. For example, from [tile] the photo is inserted at index 0
                // with position 0, giving [photo, tile]. The next one goes in at index 1 with
                // position 1.
                listImageDisplay.add(listImageDisplay.size() - 1, new Image("", "", imageName, path, Utils.getCurrentDay(), "false", listImageDisplay.size() - 1));
                // Each photo installs a fresh adapter with fuller callbacks: tapping a photo
                // previews it, and tapping the placeholder starts the camera.
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        if (image.getPosition() != -1) {
                            Glide.with(getContext()).load(image.getImagePath()).into(img_reviewImage);
                        } else {
                            takePicture();
                        }
                    }

                    @Override
                    public void onImageDelete(Image image) {
                        // A photo whose sync flag is "true" cannot be deleted; the user gets a
                        // toast instead.
                        if (image.getIsSync().equalsIgnoreCase("true")) {
                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                        } else {
                            // Both copies under /sdcard/AMS are deleted before the entry is
                            // removed from the list.
                            File file = new File("/sdcard/AMS/Images/" + image.getImageName());
                            File file_Sync = new File("/sdcard/AMS/ImagesSync/" + image.getImageName());
                            file.delete();
                            file_Sync.delete();
                            // The entry is removed by object, so the placeholder stays last and
                            // the count used by checkEmpty stays right.
                            listImageDisplay.remove(image);
                            imgChooseImage.setImageResource(R.drawable.take_picture);
                            img_reviewImage.setImageResource(R.drawable.no_image_slide);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                recyclerViewImage.setAdapter(adapter);


            }
            // Runs after a successful save or an empty path; a failed save returns above without
            // building a new Camera.
            takePicture();
        }
    }


    /**
     * Builds customer_type_timestamp plus the original extension. For example, custCode "C1",
     * typeOfShootID "5" and a path ending ".jpg" give "C1_5_yyyyMMddHHmmss.jpg" with the current
     * time filled in. A path with no dot makes lastIndexOf return -1, and substring then throws.
     */
    private String createImageName(String path) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name has one-second resolution, so two photos in the same second for one customer
        // and type get the same name, and the second overwrites the first.
        String format = sdf.format(cal.getTime());
        String extension = path.substring(path.lastIndexOf("."));
        return custCode + "_" + this.typeOfShootID + "_" + format.concat(extension);
    }

    /**
     * Scales the shorter side down to at most 644 px while keeping the aspect ratio, stamps the
     * current day in white text, and writes a quality-40 JPEG. type selects the folder: 0 is Images,
     * 1 is ImagesSync, and any other value is Images. Returns whether the file was written.
     */
    private boolean createDirectoryAndSaveFile(Bitmap imageToSave, String fileName, int type) {
        float width = imageToSave.getWidth();
        float height = imageToSave.getHeight();
        // For example, a 3000 x 4000 portrait has a ratio of 0.75, so its width becomes 644 and
        // its height 644 / 0.75 ≈ 858.67, rounded to 859. A 4000 x 3000 landscape becomes 859 x
        // 644. Images whose shorter side is already 644 or less keep their size.
        float bitmapRatio = width / height;
        if (width < height) {
            if (width > 644) {
                width = 644;
                height = width / bitmapRatio;
            }
        } else {
            if (height > 644) {
                height = 644;
                width = bitmapRatio * height;
            }
        }

        // Drawing is done on a mutable ARGB_8888 copy, so the decoded source is left unchanged for
        // the second call that writes the other folder.
        Bitmap bitmap = Bitmap.createScaledBitmap(imageToSave.copy(Bitmap.Config.ARGB_8888, true), Math.round(width), Math.round(height), true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        // The day string is drawn in 30 px text with its baseline 100 px from the top, 10 px from
        // the left.
        canvas.drawText(Utils.getDay(), 10, 100, paint);

        File direct;
        switch (type) {
            case 0:
                direct = new File(Environment.getExternalStorageDirectory() + "/AMS/Images");
                break;
            case 1:
                direct = new File(Environment.getExternalStorageDirectory() + "/AMS/ImagesSync");
                break;
            default:
                direct = new File(Environment.getExternalStorageDirectory() + "/AMS/Images");
                break;
        }

        // The folder is created on first use, including any missing parent folders.
        if (!direct.exists()) {
            direct.mkdirs();
        }
        File file = new File(direct, fileName);

        // An existing file with the same name is replaced.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // compress reports whether the JPEG was written. That result is returned after the
            // stream is flushed and closed.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads the check-in shoot type, with 'CI' quoted into the resource query. Only the last row's
     * ID and project code are kept; with no rows, both stay "". Both values are used later for
     * image names and photo rows.
     */
    private void getTypeOfShoot() {
        try {
            database.beginTransaction();//Begin transaction
            String query = String.format(this.getString(R.string.GetTypeofShoot), "'CI'");
            Cursor cursorListImageCheckIn = database.rawQuery(query, null);
            for (int i = 0; i < cursorListImageCheckIn.getCount(); i++) {
                cursorListImageCheckIn.moveToPosition(i);
                typeOfShootID = cursorListImageCheckIn.getString(cursorListImageCheckIn.getColumnIndex("ID"));
                projectCode = cursorListImageCheckIn.getString(cursorListImageCheckIn.getColumnIndex("ProjectCode"));
            }
            database.setTransactionSuccessful();
            cursorListImageCheckIn.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();//End transaction
        }
    }

    private void SyncAfterCheckin() {
        // Without a network nothing happens, and the user stays on this screen with the rows
        // already written.
        if (Utils.checkNetwork(getActivity())) {
            // ProgressSyncDialog performs the upload. Only a successful sync goes on to fetch the
            // totals; a failed one shows a toast and leaves the user here.
            ProgressSyncDialog.newInstance(new SyncInterface() {
                @Override
                public void onSyncSuccess() {
                    getCustomerActual();
                }

                @Override
                public void onSyncFail() {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.Sync_failly), MsgUtils.ToastLength.SHORT);
                }
            }).show(getFragmentManager(), ProgressSyncDialog.class.getSimpleName());
        }
    }

    /**
     * Posts the user, company, day and customer to fetch the actual buyer and experience totals,
     * stores them in the saved visit data, then moves to the consumer info screen (the display
     * remark screen for a visit started from the execute-shop list).
     */
    private void getCustomerActual() {
        progressDialog.show();
        JSONObject jsonGET = new JSONObject();
        try {
            jsonGET.put("CreatedScreen", "Android");
            jsonGET.put("UserCode", user.getUserCode());
            jsonGET.put("CpnyCode", cpnyCode);
            // The day sent is Utils.getDayT(), not the stored sessionTime.
            jsonGET.put("SessionTime", Utils.getDayT());
            jsonGET.put("CustCode", custCode);
        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }
        // make the request
        String url = String.format(EndPoints.GETTOTALACTUAL);
        // The user's access token and the fragment manager are passed into JsonRequest along with
        // the body and both listeners.
        JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonGET,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        progressDialog.cancel();
                        try {
                            // getJSONArray throws when "results" is missing or is not an array, so
                            // that case lands in the catch below.
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            if (jsonArray == null) {
                                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, jsonObject.getString("MessageCode"), MsgUtils.ToastLength.LONG);
                            } else {
                                // Each result writes saved data again, so the last entry's totals
                                // are the ones kept.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    SaveData saveData = new SaveData();
                                    saveData.setLastActivity("ImageShopFragment");
                                    saveData.setCuscode(custCode);
                                    saveData.setName(name);
                                    saveData.setSessionNbr(sessionNbr);
                                    saveData.setCpnyCode(cpnyCode);
                                    saveData.setCustClassCode(custClassCode);
                                    saveData.setProExperienceTarget(proExperienceTarget);
                                    saveData.setBuyerTarget(buyerTarget);
                                    saveData.setSessionTime(sessionTime);
                                    saveData.setBuyerActual(obj.getString("BuyerActual"));
                                    saveData.setProExperienceActual(obj.getString("ProExperienceActual"));
                                    SettingsMy.setSaveData(saveData);
                                }
                                // The response can arrive after the fragment is detached; this
                                // guard stops the navigation calls below from running without an
                                // activity.
                                if (!isAdded()) return;
                                // A visit started from the execute-shop list goes on to the shop
                                // audit, recorded when the configuration turns it on.
                                if ("1".equals(ListCustomerFragment.code)) {
                                    if (Utils.isCheckRecord(getActivity())) {
                                        getActivity().startService(new Intent(getActivity(), AudioRecord.class));
                                    }
                                    ((MainActivity) getActivity()).onDisplayRemark();
                                } else {
                                    ((MainActivity) getActivity()).onGetConsumerInfoSelected();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.cancel();
                        // Same guard as the success path, so the toast is not built from a
                        // detached fragment's resources.
                        if (!isAdded()) return;
                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.No_network_connection), MsgUtils.ToastLength.LONG);
                    }
                }, getFragmentManager(), user.getAccessToken());
        // The shared app-wide retry policy and the named queue tag are used, and caching is turned
        // off so that every call asks the server again.
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "login_dialog_requests");
    }
}

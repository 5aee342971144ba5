/*
 * For the current customer visit and today's date, the user picks a display object from a spinner,
 * marks its shelf positions, writes a note and takes photos of it. Positions and notes are read
 * from OutletDisPos and photos from OutletDisImages, both keyed by company, user, customer and
 * current day. Changing the spinner, or pressing Next, saves an object through a chain of calls:
 * delete its position rows, insert one row per selected shelf, delete its image rows, then insert
 * one row per photo in list. Next then moves on to the display image screen. Photos come from a
 * Camera helper through onActivityResult and are stamped and saved twice under AMS folders.
 */
package com.evroro.ams.ux.fragment;

import android.Manifest;
import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.DisplayObject;
import com.evroro.ams.entities.Image;
import com.evroro.ams.entities.LocationShelf;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.CountDisplay;
import com.evroro.ams.interfaces.ImageInterface;
import com.evroro.ams.utils.Camera;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.adapter.DisplayRemarkRecycleviewAdapter;
import com.evroro.ams.ux.adapter.ImageRecycleviewAdapter;
import com.evroro.ams.ux.dialog.FullImageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DisplayRemarkFragment extends Fragment implements View.OnClickListener {


    /**
     * Static, so every instance of this fragment shares them. setData fills them from the saved
     * visit, and the queries, deletes and inserts in this class use them as keys.
     */
    public static String custCode;
    public static String sessionNbr;
    public static String cpnyCode;
    public static String name;
    public static String custClassCode;
    /**
     * Set by takepicture and read by onActivityResult. While it is null, a photo result is
     * ignored.
     */
    private Camera camera;
    private Button btnNext;
    private User user;
    /**
     * All of the session's photos, for every display object: rows from the database whose file
     * exists, plus new shots. saveOutletDisPosImage writes rows from this list, so removing an
     * image here is what keeps it out of the next save.
     */
    private List<Image> list;
    /**
     * Every OutletDisImages row of today's session, before the file-exists and type filters that
     * decide what reaches list.
     */
    private List<Image> listImageDb;
    /**
     * The part of list tagged with the object chosen in the spinner, rebuilt by
     * getImageTypeofShoots. Its size drives checkEmpty and the photo limit.
     */
    private List<Image> listImageDisplay;
    private ImageRecycleviewAdapter adapter;
    private DisplayRemarkRecycleviewAdapter adapterProduct;
    private ImageView imgChooseImage;
    /**
     * Request code handed to the Camera builder for the photo. onActivityResult does not compare
     * against it.
     */
    private final int REQUEST_CAMERA = 123;
    /**
     * Request code for the permission request. onRequestPermissionsResult acts only on this code.
     */
    private final int REQUEST_PICTURE = 122;
    @BindView(R.id.edt_note)
    public EditText edtNote;
    @BindView(R.id.spinner_object)
    public AppCompatSpinner spinnerObject;
    private ArrayAdapter<DisplayObject> arrayAdapter;
    @BindView(R.id.recycleview_location)
    public RecyclerView recycleviewLocation;
    /**
     * Shelf positions of the current object. It is null until loadProduct first runs, and
     * deleteTabelOutletDisPos and saveOultletDisPos both test for that null before saving.
     */
    private List<LocationShelf> itemLst;
    private RecyclerView recyclerViewImage;
    private SQLiteDatabase database;
    private List<DisplayObject> objectList;
    /**
     * Code of the object now selected. New photos are tagged with it, and Next saves under it.
     */
    public String objectCode = "";
    /**
     * Code of the object selected before the latest spinner change. The listener saves under this
     * code before loading the new object, then moves it forward.
     */
    public String objectCodeOld = "";
    public String IsSync = "false";

    public DisplayRemarkFragment() {
    }

    /**
     * The bundle stays empty. Every value the screen needs is read from SettingsMy and the
     * database in onCreateView.
     */
    public static DisplayRemarkFragment newInstance() {
        DisplayRemarkFragment fragment = new DisplayRemarkFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This makes the framework call the menu callbacks on this fragment, so
        // onPrepareOptionsMenu can hide the activity's actions here.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_display_remark, container, false);
        // ButterKnife binds edtNote, spinnerObject and recycleviewLocation. initView reads edtNote
        // straight away, so binding must come before it.
        ButterKnife.bind(this, rootView);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(R.string.Display_remark);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).checkboxCancel.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new View.OnClickListener() {
            // Back hands control to MainActivity.onImageShopSelected; no save of the current
            // selections runs on this path.
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onImageShopSelected();
            }
        });
        // The order matters. initView opens the database and creates the lists the later steps
        // use, and setData fills custCode and cpnyCode before loadImageFromDB queries with them.
        // checkEmpty then runs on the still empty display list, so the photo button starts
        // visible.
        initView(rootView);
        initSpinner();
        setData();
        loadImageFromDB();
        eventNext();
        checkEmpty(listImageDisplay);
        eventTakePicture();
        return rootView;
    }

    /**
     * Reads the saved position for one object in today's session. Each matching row overwrites
     * edtNote, so the last row's note is shown, and the last row's DisplayPositionID is returned.
     * With no rows, or after an error shown as a toast, it returns an empty string and leaves
     * edtNote unchanged.
     */
    private String loadPositionDisplay(String objecid) {
        String objCode = "";
        try {
            // The finally block ends this transaction on every path, including an exception, so no
            // transaction is left open on the shared database handle.
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(" SELECT DisplayPositionID,Note FROM OutletDisPos WHERE " +
                            "CustCode = ? "
                            + "AND UserCode = ?"
                            + " AND CpnyCode = ?"
                            + " AND SessionTime = ?"
                            + " AND DisplayObjectID = ?",
                    new String[]{custCode, SettingsMy.getActiveUser().getUserCode(), cpnyCode,
                            Utils.getCurrentDay(), objecid});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                objCode = cursor.getString(cursor.getColumnIndex("DisplayPositionID"));
                String mota = cursor.getString(cursor.getColumnIndex("Note"));
                edtNote.setText(mota);
            }
            database.setTransactionSuccessful(); //commit your changes
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT)
                    .show();

        } finally {
            database.endTransaction();
        }
        return objCode;
    }

    /**
     * Fills the spinner from the GetDisplayObject query, turning each row into a DisplayObject of
     * code, description and status. It then registers the listener that drives loading and saving
     * for each object. The database must already be open, which initView ensures.
     */
    private void initSpinner() {
        objectList = new ArrayList<>();
        try {
            database.beginTransaction();
            // String.format gets no arguments here, so the resource's SQL is used as written
            // unless it contains format specifiers.
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetDisplayObject)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String descr = cursor.getString(cursor.getColumnIndex("Descr"));
                String code = cursor.getString(cursor.getColumnIndex("Code"));
                String status = cursor.getString(cursor.getColumnIndex("Status"));

                objectList.add(new DisplayObject(code, descr, status));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // ArrayAdapter renders each DisplayObject with its toString in the dropdown.
        arrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, objectList);
        spinnerObject.setAdapter(arrayAdapter);
        spinnerObject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                objectCode = ((DisplayObject) adapterView.getItemAtPosition(i)).getCode();
                // This save must run before objectCodeOld moves forward and before loadProduct
                // replaces itemLst. It writes the previous object's shelves, photos and the note
                // still in edtNote under the old code. On the first selection objectCodeOld is
                // empty and itemLst is null, so the call goes straight to saveOultletDisPos, which
                // does nothing for a null list.
                deleteTabelOutletDisPos("OutletDisPos", objectCodeOld, false);
                objectCodeOld = objectCode;
                // loadProduct rebuilds itemLst and the note box for the new code, then
                // getImageTypeofShoots shows only the photos tagged with it.
                loadProduct(objectCode);
                getImageTypeofShoots(objectCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds itemLst for one object from the GetDisplayLocation query for the current day and
     * customer. A row counts as selected when its DisplayPositionID is non-empty, and each shelf
     * gets its sync flag from CheckSync. The note box is then shown with the last non-empty note,
     * and any saved position from loadPositionDisplay marks its shelf and keeps the box visible.
     */
    private void loadProduct(String objectCode) {
        itemLst = new ArrayList<>();
        String lastNote = "";
        String note = "";
        try {
            database.beginTransaction();
            // The values are wrapped in quotes and pasted into the format string, so the resource
            // must hold three slots in the order day, customer, object.
            Cursor cursor = database.rawQuery(String.format(
                    getString(R.string.GetDisplayLocation),
                    "'" + Utils.getCurrentDay() + "'",
                    "'" + custCode + "'",
                    "'" + objectCode + "'"
            ), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String descr = cursor.getString(cursor.getColumnIndex("Descr"));
                String code = cursor.getString(cursor.getColumnIndex("Code"));
                // The IsSync column is read and the value dropped; each shelf's flag comes from
                // CheckSync instead.
                cursor.getString(cursor.getColumnIndex("IsSync"));
                String objId = cursor.getString(cursor.getColumnIndex("DisplayPositionID"));

                // An empty DisplayPositionID marks a position not chosen, and any other value
                // marks it chosen.
                boolean selected = !objId.equalsIgnoreCase("");
                note = cursor.getString(cursor.getColumnIndex("Note"));
                // Only non-empty notes overwrite lastNote, so an empty note on a later row does not
                // clear an earlier one.
                if (!note.equalsIgnoreCase("")) {
                    lastNote = note;
                }
                // CheckSync runs once per row with the same objectCode, so every shelf of one
                // object gets the same flag.
                itemLst.add(new LocationShelf(code, descr, selected, CheckSync(objectCode), objectCode));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT)
                    .show();

        } finally {
            database.endTransaction();
        }

        // the last non-empty note of the loaded rows
        if (lastNote.equalsIgnoreCase("")) {
            edtNote.setText(lastNote);
            edtNote.setVisibility(View.GONE);
        } else {
            edtNote.setVisibility(View.VISIBLE);
            edtNote.setText(lastNote);
        }

        // loadPositionDisplay runs here and again for each shelf compared below. Every run sets
        // edtNote to the saved note whenever saved rows exist, overriding the note set above.
        // Example: saved position P2 and shelves P1, P2, P3: the loop marks P2 selected and stops.
        if (!loadPositionDisplay(objectCode).equalsIgnoreCase("")) {
            edtNote.setVisibility(View.VISIBLE);
            for (LocationShelf locationShelf : itemLst) {
                if (locationShelf.getCode().equalsIgnoreCase(loadPositionDisplay(objectCode))) {
                    locationShelf.setSelect(true);
                    break;
                }
            }
            // Both branches build the same adapter, whose face or layer selection reveals the note
            // box. They differ only in whether the box starts visible.
            adapterProduct = new DisplayRemarkRecycleviewAdapter(getActivity(), itemLst, new CountDisplay() {
                @Override
                public void onFaceOrLayerSelected() {
                    edtNote.setVisibility(View.VISIBLE);
                }
            });
            adapterProduct.notifyDataSetChanged();
            recycleviewLocation.setAdapter(adapterProduct);
        } else {
            edtNote.setVisibility(View.GONE);
            adapterProduct = new DisplayRemarkRecycleviewAdapter(getActivity(), itemLst, new CountDisplay() {
                @Override
                public void onFaceOrLayerSelected() {
                    edtNote.setVisibility(View.VISIBLE);
                }
            });
            adapterProduct.notifyDataSetChanged();
            recycleviewLocation.setAdapter(adapterProduct);
        }


    }

    /**
     * The photo button is hidden when exactly four photos of the current object are shown, and
     * visible at any other count.
     */
    private void checkEmpty(List<Image> listImage) {
        if (listImage.size() == 4) {
            imgChooseImage.setVisibility(View.GONE);
        } else {
            imgChooseImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads today's image rows for this customer, user and company into listImageDb, with paths
     * under AMS/Images on external storage. It then copies to list only those whose file exists
     * and whose object type is non-empty. Example: three rows, one with a missing file and one
     * with an empty DisplayObjectID, leave one image in list.
     */
    private void loadImageFromDB() {
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(" SELECT ImageName, SessionTime,IsSync,DisplayObjectID FROM OutletDisImages WHERE " +
                            "CustCode = ? "
                            + "AND UserCode = ?"
                            + " AND CpnyCode = ?"
                            + " AND SessionTime = ?",
                    new String[]{custCode, SettingsMy.getActiveUser().getUserCode(), cpnyCode,
                            Utils.getCurrentDay()});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String imageName = cursor.getString(cursor.getColumnIndex("ImageName"));
                String sessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String isSync = cursor.getString(cursor.getColumnIndex("IsSync"));
                String objectId = cursor.getString(cursor.getColumnIndex("DisplayObjectID"));
                String path = Environment.getExternalStorageDirectory() + "/AMS/Images/" + imageName;
                // Adding at index i works the same as appending here, because listImageDb starts
                // empty in initView and rows arrive in cursor order.
                listImageDb.add(i, new Image(objectId, imageName, path, sessionTime, isSync));
            }
            database.setTransactionSuccessful(); //commit your changes
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT)
                    .show();

        } finally {
            database.endTransaction();
        }
        if (listImageDb.size() > 0) {
            for (Image img : listImageDb) {
                if (Utils.isFilePresent(img.getImagePath()) && !img.getType().equalsIgnoreCase("")) {
                    list.add(img);
                }
            }
        }
    }

    /**
     * A click shows the maximum-photo message when more than four photos are shown. Otherwise it
     * goes through requestPermission on the way to the camera.
     */
    private void eventTakePicture() {
        imgChooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listImageDisplay.size() > 4) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.max_photo), MsgUtils.ToastLength.SHORT);
                } else {
                    requestPermission();
                }
            }
        });

    }

    /**
     * The camera starts directly only when all five permissions are already granted. Otherwise
     * they are requested, and the result callback opens the camera once camera and storage are
     * granted. Below API 23 no request is made, so a missing permission means nothing happens.
     */
    private void requestPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                ) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PICTURE);
            }
        } else {
            takepicture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // takepicture runs on a result for REQUEST_PICTURE only once camera and storage are granted.
        switch (requestCode) {
            case REQUEST_PICTURE:
                // The current permission state is checked rather than grantResults, so a refused
                // location permission does not stop the camera.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    takepicture();
                }
                break;
        }

    }

    /**
     * Builds the Camera helper with REQUEST_CAMERA as request code, a pics directory, jpg format,
     * and a name made of an underscore plus the formatted current date. It passes this fragment to
     * build. If building throws, the trace is printed, camera keeps its previous value, and that
     * value is still handed to MainActivity.setCamera.
     */
    private void takepicture() {
        try {
            camera = new Camera.Builder()
                    .resetToCorrectOrientation(true)// it will rotate the camera bitmap to the correct orientation from meta data
                    .setTakePhotoRequestCode(REQUEST_CAMERA)
                    .setDirectory("pics")
                    .setName("_" + Utils.convertDateString(new Date()))
                    .setImageFormat("jpg")
                    .build(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MainActivity) getActivity()).setCamera(camera);
    }

    /**
     * Copies the visit fields from SettingsMy into the static fields and stores the same SaveData
     * back with LastActivity set to this screen's name. It then shows the customer code and name
     * in the activity header.
     */
    private void setData() {
        custCode = SettingsMy.getSaveData().getCuscode();
        sessionNbr = SettingsMy.getSaveData().getSessionNbr();
        cpnyCode = SettingsMy.getSaveData().getCpnyCode();
        name = SettingsMy.getSaveData().getName();
        custClassCode = SettingsMy.getSaveData().getCustClassCode();

        // The saved visit is kept whole (targets, actuals, session time), which the restore reads.
        SaveData saveData = SettingsMy.getSaveData();
        saveData.setLastActivity("DisplayRemarkFragment");
        saveData.setCuscode(custCode);
        saveData.setName(name);
        saveData.setSessionNbr(sessionNbr);
        saveData.setCpnyCode(cpnyCode);
        saveData.setCustClassCode(custClassCode);
        SettingsMy.setSaveData(saveData);
        ((MainActivity) getActivity()).txtCust.setText(custCode + " - " + name);
    }

    /**
     * Next saves the current object with isGoNext true. Navigation happens only at the end of the
     * chain, in saveOutletDisPosImage.
     */
    private void eventNext() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteTabelOutletDisPos("OutletDisPos", objectCode, true);
            }
        });
    }

    /**
     * First link of the save chain. It deletes today's OutletDisPos rows for the given object
     * code, then calls saveOultletDisPos. Both branches run the same delete; for an empty code it
     * matches rows whose DisplayObjectID is empty. When itemLst is null, nothing is deleted and
     * the call goes straight on.
     */
    private void deleteTabelOutletDisPos(String table, String type, boolean isGoNext) {
        if (itemLst != null) {
            int insertID = 0;
            if (type.equalsIgnoreCase("")) {
                try {
                    database.beginTransactionNonExclusive();
                    insertID = database.delete(table, "CpnyCode = ?"
                                    + " AND UserCode = ?"
                                    + " AND CustCode = ?"
                                    + " AND SessionTime = ?"
                                    + " AND DisplayObjectID = ?",
                            new String[]{cpnyCode, SettingsMy.getActiveUser().getUserCode(), custCode,
                                    Utils.getCurrentDay(), type}) != -1 ? 1 : 0;
                    database.setTransactionSuccessful(); //commit your changes
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                } finally {
                    database.endTransaction();
                }
            } else {
                try {
                    database.beginTransactionNonExclusive();
                    insertID = database.delete(table, "CpnyCode = ?"
                                    + " AND UserCode = ?"
                                    + " AND CustCode = ?"
                                    + " AND SessionTime = ?"
                                    + " AND DisplayObjectID = ?",
                            new String[]{cpnyCode, SettingsMy.getActiveUser().getUserCode(), custCode,
                                    Utils.getCurrentDay(), type}) != -1 ? 1 : 0;
                    database.setTransactionSuccessful(); //commit your changes
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                } finally {
                    database.endTransaction();
                }
            }
            if (insertID >= 0) {
                saveOultletDisPos(isGoNext, type);
            }
        } else {
            saveOultletDisPos(isGoNext, type);
        }
    }

    /**
     * Reports whether today's OutletDisPos row for this object is synced. It returns "true" only
     * when the last matching row's IsSync equals true, ignoring case, and "false" for no rows, any
     * other value or an error. It opens no transaction of its own and runs inside the one
     * loadProduct holds.
     */
    private String CheckSync(String code) {
        String iSync = "false";
        User user = SettingsMy.getActiveUser();
        try {
            // The format resource takes five quoted values in the order customer, user, company,
            // day, object.
            Cursor cursor = database.rawQuery(String.format(getResources().getString(R.string.CheckSyncOutletDisPos),
                    "'" + custCode + "'", "'" + user.getUserCode() + "'",
                    "'" + cpnyCode + "'", "'" + Utils.getCurrentDay() + "'", "'" + code + "'"), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                iSync = cursor.getString(cursor.getColumnIndex("IsSync"));
            }
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT)
                    .show();
        }
        return iSync.equalsIgnoreCase("true") ? "true" : "false";
    }

    /**
     * Inserts one OutletDisPos row per selected shelf in a single transaction, then moves on to
     * the image delete. Each row carries the note now in edtNote, project AUDIT, an empty status
     * and the shelf's own sync flag. Example: shelves P1, P2, P3 with P2 and P3 selected give two
     * rows with the same note. With itemLst null nothing is saved and the chain stops, so Next
     * does not navigate.
     */
    private void saveOultletDisPos(boolean isGoNext, String type) {
        if (itemLst != null) {
            int insertID = 0;
            try {
                database.beginTransactionNonExclusive();
                for (LocationShelf locationShelf : itemLst
                ) {
                    if (locationShelf.isSelect()) {
                        ContentValues values = new ContentValues();
                        values.put("CpnyCode", cpnyCode);
                        values.put("UserCode", user.getUserCode());
                        values.put("CustCode", custCode);
                        values.put("ProjectCode", "AUDIT");
                        values.put("SessionTime", Utils.getCurrentDay());
                        // The object code comes from each shelf, not from the type argument.
                        // loadProduct set it to the object the shelf was loaded for, which on a
                        // spinner change is the previous object.
                        values.put("DisplayObjectID", locationShelf.getObjectCode());
                        values.put("DisplayPositionID", locationShelf.getCode());
                        values.put("Note", edtNote.getText().toString());
                        values.put("Status", "");
                        values.put("IsSync", locationShelf.getIsSync());
                        long newRowId = database.insert("OutletDisPos", null, values);
                        if (newRowId != -1) {
                            insertID++;
                            Log.i("kqua", "Newly inserted OutletDisPos row id: " + newRowId);
                        }
                    }
                }
                database.setTransactionSuccessful(); //commit your changes
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT)
                        .show();

            } finally {
                database.endTransaction();
            }
            // insertID counts inserted rows from zero, so this check passes even when no shelf is
            // selected, and the image steps still run.
            if (insertID >= 0) {
                deleteTabelOutletDisImage("OutletDisImages", type, isGoNext);
            }
        }
    }

    /**
     * Clears today's OutletDisImages rows for the object so that saveOutletDisPosImage can write
     * the current photo set without duplicate rows. As in the position delete, insertID ends at 1
     * or 0, so the next step always follows.
     */
    private void deleteTabelOutletDisImage(String table, String type, boolean isGoNext) {
        int insertID = 0;
        try {
            database.beginTransactionNonExclusive();
            insertID = database.delete(table, "CpnyCode = ?"
                            + " AND UserCode = ?"
                            + " AND CustCode = ?"
                            + " AND SessionTime = ?"
                            + " AND DisplayObjectID = ?",
                    new String[]{cpnyCode, SettingsMy.getActiveUser().getUserCode(), custCode,
                            Utils.getCurrentDay(), type}) != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (insertID >= 0) {
            saveOutletDisPosImage(type, isGoNext);
        }
    }

    /**
     * Inserts one OutletDisImages row per photo in list tagged with this object code, then, on
     * Next, moves to the display image screen. When list holds photos, moving on needs at least
     * one row inserted for this object: with two photos of object A only, saving object B inserts
     * nothing and stays here. When list is empty, Next moves on directly.
     */
    private void saveOutletDisPosImage(String type, boolean isGoNext) {
        if (list.size() > 0) {
            int insertID = 0;
            try {
                database.beginTransactionNonExclusive();
                for (Image img : list
                ) {
                    if (img.getType().equalsIgnoreCase(type)) {
                        ContentValues values = new ContentValues();
                        values.put("CpnyCode", cpnyCode);
                        values.put("UserCode", user.getUserCode());
                        values.put("CustCode", custCode);
                        values.put("ProjectCode", "AUDIT");
                        values.put("SessionTime", Utils.getCurrentDay());
                        values.put("ImageName", img.getImageName());
                        // type equals the photo's own object code here, because of the filter
                        // above.
                        values.put("DisplayObjectID", type);
                        values.put("IsSync", img.getIsSync());
                        values.put("Status", "");
                        long newRowId = database.insert("OutletDisImages", null, values);
                        if (newRowId != -1) {
                            insertID++;
                            Log.i("kqua", "Newly inserted OutletDisImages row id: " + newRowId);
                        }
                    }
                }
                database.setTransactionSuccessful(); //commit your changes

            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT)
                        .show();
            } finally {
                database.endTransaction();
            }
            if (insertID > 0 && isGoNext) {
                ((MainActivity) getActivity()).onDisplayImageSelected();
            }
        } else {
            if (isGoNext) {
                ((MainActivity) getActivity()).onDisplayImageSelected();
            }
        }
    }

    /**
     * Opens the database, takes the active user and creates the three image lists. It then wires a
     * horizontal strip for photos and a three-column grid for positions. edtNote starts hidden
     * until loadProduct decides.
     */
    private void initView(View rootView) {
        edtNote.setVisibility(View.GONE);
        database = Database.initDatabase(getActivity(), "amsapollo.db");
        user = SettingsMy.getActiveUser();
        list = new ArrayList<>();
        listImageDb = new ArrayList<>();
        listImageDisplay = new ArrayList<>();
        btnNext = rootView.findViewById(R.id.btn_next);
        imgChooseImage = rootView.findViewById(R.id.img_take_photo);

        recyclerViewImage = rootView.findViewById(R.id.recycleview_image);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(linearLayoutManager);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());
        recyclerViewImage.setHasFixedSize(true);

        recycleviewLocation = rootView.findViewById(R.id.recycleview_location);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Position 0 spans all three columns and every other item takes one. Example with seven
        // items: item 0 fills the first row, and items 1 to 3 and 4 to 6 fill the next two rows.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });

        gridLayoutManager.setAutoMeasureEnabled(true);
        recycleviewLocation.setLayoutManager(gridLayoutManager);
        recycleviewLocation.setItemAnimator(new DefaultItemAnimator());
        recycleviewLocation.setHasFixedSize(true);
        recycleviewLocation.setNestedScrollingEnabled(false);
    }

    /**
     * Hides six of the activity's menu actions on this screen. Menu.findItem returns null for an
     * id that is not in the menu, so each of these ids must exist in the inflated menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }

    /**
     * Any RESULT_OK is treated as a photo result, without checking requestCode; one that reaches
     * a recreated fragment, whose camera is gone, is dropped. The bitmap is stamped and written to
     * both ImagesSync and Images under the same generated name before it is recycled. The new image keeps the camera's own path, so isFilePresent later checks that file
     * rather than the saved copies.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && camera != null) {
            String bitmapPath = camera.getCameraBitmapPath();
            if (bitmapPath != null && !bitmapPath.isEmpty()) {
                // The name is built from customer code, object code and a timestamp to the second.
                // Two shots of one object in the same second therefore share a name, and the later
                // files replace the earlier.
                String name = createImageName(bitmapPath);
                Bitmap bm = BitmapFactory.decodeFile(bitmapPath, new BitmapFactory.Options());
                // Each save works on its own copy, so bm stays unchanged and both files start from
                // the same decoded photo. Recycling is only done after both saves have run.
                createDirectoryAndSaveFileSync(bm, name);
                createDirectoryAndSaveFile(bm, name);
                bm.recycle();
                // The new photo is tagged with objectCode and marked unsynced, so it can be
                // deleted and is written on the next save of that object.
                list.add(new Image(objectCode, name, bitmapPath, Utils.getDay(), "false"));
                // Rebuilds the strip so the new photo appears, and checkEmpty hides the button on
                // the fourth.
                getImageTypeofShoots(objectCode);
            }
        }
    }

    /**
     * Rebuilds listImageDisplay from list, keeping photos tagged with the given object whose file
     * exists. It then sets a new adapter whose callbacks open a full-size dialog or delete a
     * photo. When list is empty, only listImageDisplay is cleared, and no adapter or button state
     * is set.
     */
    private void getImageTypeofShoots(String type) {
        listImageDisplay.clear();
        if (list.size() > 0) {
            for (Image img : list) {
                if (img.getType().equalsIgnoreCase(type) && Utils.isFilePresent(img.getImagePath()))
                    listImageDisplay.add(img);
            }
            // Both branches build the same adapter and callbacks. The else branch sets an adapter
            // over an empty list, which clears the previous object's photos from the strip.
            if (listImageDisplay.size() > 0) {
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        // The dialog's callbacks act on the same lists. Its select action removes
                        // the photo and then calls requestPermission, starting the camera path for
                        // another shot.
                        FullImageDialog.newInstance(image, new ImageInterface() {
                            @Override
                            public void onImageSelected(Image image) {
                                // Synced photos are only reported. For the rest, the ImagesSync
                                // copy is deleted and the photo leaves list and the strip, so the
                                // next save of this object does not write a row for it.
                                if (image.getIsSync().equalsIgnoreCase("true")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                                } else {
                                    File syncCopy = new File("/sdcard/AMS/ImagesSync/" + image.getImageName());
                                    syncCopy.delete();
                                    list.remove(image);
                                    listImageDisplay.remove(image);
                                    imgChooseImage.setImageResource(R.drawable.take_picture);
                                    adapter.notifyDataSetChanged();
                                    requestPermission();
                                    checkEmpty(listImageDisplay);
                                }
                            }

                            @Override
                            public void onImageDelete(Image image) {
                                if (image.getIsSync().equalsIgnoreCase("true")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                                } else {

                                    File syncCopy = new File("/sdcard/AMS/ImagesSync/" + image.getImageName());
                                    syncCopy.delete();
                                    list.remove(image);
                                    listImageDisplay.remove(image);
                                    imgChooseImage.setImageResource(R.drawable.take_picture);
                                    adapter.notifyDataSetChanged();
                                    checkEmpty(listImageDisplay);
                                }
                            }
                        }).show(getFragmentManager(), FullImageDialog.class.getSimpleName());
                    }

                    @Override
                    public void onImageDelete(Image image) {
                        // Same removal as the dialog's delete, reached from the strip itself.
                        // checkEmpty then shows the button again once fewer than four photos
                        // remain.
                        if (image.getIsSync().equalsIgnoreCase("true")) {
                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                        } else {

                            File syncCopy = new File("/sdcard/AMS/ImagesSync/" + image.getImageName());
                            syncCopy.delete();
                            list.remove(image);
                            listImageDisplay.remove(image);
                            imgChooseImage.setImageResource(R.drawable.take_picture);
                            adapter.notifyDataSetChanged();
                            checkEmpty(listImageDisplay);
                        }
                    }
                });
                recyclerViewImage.setAdapter(adapter);
                checkEmpty(listImageDisplay);
            } else {
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        FullImageDialog.newInstance(image, new ImageInterface() {
                            @Override
                            public void onImageSelected(Image image) {
                                if (image.getIsSync().equalsIgnoreCase("true")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                                } else {
                                    File syncCopy = new File("/sdcard/AMS/ImagesSync/" + image.getImageName());
                                    syncCopy.delete();
                                    list.remove(image);
                                    listImageDisplay.remove(image);
                                    imgChooseImage.setImageResource(R.drawable.take_picture);
                                    adapter.notifyDataSetChanged();
                                    requestPermission();
                                    checkEmpty(listImageDisplay);
                                }
                            }

                            @Override
                            public void onImageDelete(Image image) {
                                if (image.getIsSync().equalsIgnoreCase("true")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                                } else {

                                    File syncCopy = new File("/sdcard/AMS/ImagesSync/" + image.getImageName());
                                    syncCopy.delete();
                                    list.remove(image);
                                    listImageDisplay.remove(image);
                                    imgChooseImage.setImageResource(R.drawable.take_picture);
                                    adapter.notifyDataSetChanged();
                                    checkEmpty(listImageDisplay);
                                }
                            }
                        }).show(getFragmentManager(), FullImageDialog.class.getSimpleName());
                    }

                    @Override
                    public void onImageDelete(Image image) {
                        if (image.getIsSync().equalsIgnoreCase("true")) {
                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                        } else {

                            File syncCopy = new File("/sdcard/AMS/ImagesSync/" + image.getImageName());
                            syncCopy.delete();
                            list.remove(image);
                            listImageDisplay.remove(image);
                            imgChooseImage.setImageResource(R.drawable.take_picture);
                            adapter.notifyDataSetChanged();
                            checkEmpty(listImageDisplay);
                        }
                    }
                });
                recyclerViewImage.setAdapter(adapter);
                checkEmpty(listImageDisplay);
            }

        }
    }

    /**
     * Builds custCode, an underscore, objectCode, an underscore, a 14-digit yyyyMMddHHmmss
     * timestamp, and the path's extension from its last dot onward. Example: custCode C1,
     * objectCode O2 and a path ending photo.jpg give C1_O2_ plus the timestamp plus .jpg. A path
     * with no dot makes lastIndexOf return -1, and substring then throws.
     */
    private String createImageName(String path) {
        new File(path);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String strDate = sdf.format(cal.getTime());

        String extension = path.substring(path.lastIndexOf('.'));
        return custCode + "_" + objectCode + "_" + strDate.concat(extension);
    }


    /**
     * Returns a scaled copy whose width shrinks in steps: over 2000 px it is divided by 8, over
     * 1000 by 5, over 225 by 2, and at 225 or less it is unchanged. Example: widths 3000, 1500 and
     * 800 become 375, 300 and 400. A height over 2000 is divided by 8, and a height of 225 or less
     * is kept. Scaling uses no filtering.
     */
    public Bitmap getBitmap(Bitmap image) {
        int newWidth = image.getWidth();
        int newHeight = image.getHeight();
        if (newWidth > 225) {
            if (newWidth > 2000) {
                newWidth = newWidth / 8;
            } else if (newWidth > 1000) {
                newWidth = newWidth / 5;
            } else {
                newWidth = newWidth / 2;
            }

        }
        if (newHeight > 225) {
            if (newHeight > 2000) {
                newHeight = newHeight / 8;
            } else if (image.getWidth() > 1000) {
                newHeight = newHeight / 5;
            } else {
                newHeight = newHeight / 2;
            }

        }

        return Bitmap.createScaledBitmap(image, newWidth, newHeight, false);
    }


    /**
     * Writes a stamped JPEG at quality 40 to AMS/ImagesSync on external storage, creating the
     * folder if needed and replacing any file of the same name. The bitmap is copied as mutable
     * ARGB_8888 because Canvas draws only on mutable bitmaps. The day text is white, size 80,
     * starting 800 px left of the right edge with its baseline 100 px above the bottom; on a 4000
     * by 3000 photo that is 3200, 2900. Write errors are only printed.
     */
    private void createDirectoryAndSaveFileSync(Bitmap imageToSave, String fileName) {
        Bitmap bmOverlay = imageToSave.copy(Bitmap.Config.ARGB_8888, true);
        String timeStamp = Utils.getDay();
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(80);
        canvas.drawText(timeStamp, canvas.getWidth() - 800, canvas.getHeight() - 100, paint);
        File direct = new File(Environment.getExternalStorageDirectory() + "/AMS/ImagesSync");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        File file = new File(direct, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same stamping and quality as createDirectoryAndSaveFileSync, but written to AMS/Images, the
     * folder loadImageFromDB builds its paths from. Both copies share the file name from
     * createImageName.
     */
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
        Bitmap bmOverlay = imageToSave.copy(Bitmap.Config.ARGB_8888, true);
        String timeStamp = Utils.getDay();
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(80);
        canvas.drawText(timeStamp, canvas.getWidth() - 800, canvas.getHeight() - 100, paint);
        File direct = new File(Environment.getExternalStorageDirectory() + "/AMS/Images");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        File file = new File(direct, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The views on this screen get their own listeners, and this method only reads the clicked
     * view's id.
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }
}

/*
 * Runs the display-planogram step of a customer visit: it shows today's yes/no planogram items and
 * up to four shelf photos for the customer held in the saved visit, then writes both to the local
 * SQLite database. onCreateView sets up the views and the database first, copies the saved visit
 * into the static fields, loads today's stored photos and planogram rows, and wires the buttons.
 * Photos flow from the camera through onActivityResult into list, and listImageDisplay is rebuilt
 * from list after each change. Pressing next runs a fixed chain: delete today's result rows,
 * insert the chosen answers, delete today's image rows, insert one row per photo, then hand off to
 * the activity's onProductReward step.
 */
package com.evroro.ams.ux.fragment;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.DisplayPlanogram;
import com.evroro.ams.entities.Image;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.ImageInterface;
import com.evroro.ams.interfaces.PlanogramSelectedInterface;
import com.evroro.ams.utils.Camera;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.adapter.DisplayPlanogramRecycleviewAdapter;
import com.evroro.ams.ux.adapter.ImageRecycleviewAdapter;
import com.evroro.ams.ux.dialog.FullImageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Instances share the static visit fields below, so the most recent setData call decides the
 * customer, company and session for every instance.
 */
public class DisplayPlanogramFragment extends Fragment {
    public static String code;
    /**
     * Filled by setData from the saved visit and read by each query and insert here; being static,
     * these values outlive the fragment.
     */
    public static String custCode;
    public static String cpnyCode;
    public static String sessionNbr;
    public static String custClassCode;
    public static String name;
    @BindView(R.id.recycleview_product)
    public RecyclerView recyclerViewProduct;
    @BindView(R.id.edt_note)
    public EditText edtNote;
    private Button btnNext;
    private ImageView imgChooseImage;
    private RecyclerView recyclerViewImage;
    /**
     * REQUEST_PICTURE tags the runtime permission request, while REQUEST_CAMERA is handed to the
     * camera builder as its take-photo code.
     */
    private final int REQUEST_PICTURE = 122;
    private final int REQUEST_CAMERA = 123;
    /**
     * All photos for this visit: loaded rows whose file is present, plus each new capture.
     * saveDisplanogramImage writes one row per entry.
     */
    private List<Image> list;
    /**
     * Today's rows from DisPlanogramImages, before the file-present filter moves them into list.
     */
    private List<Image> listImageDb;

    /**
     * Entries of list with type PT and a present file; its size drives the four-photo limit in
     * checkEmpty and the click handler.
     */
    private List<Image> listImageDisplay;
    private ImageRecycleviewAdapter adapter;
    private DisplayPlanogramRecycleviewAdapter adapterProduct;
    /**
     * One entry per planogram row from loadProduct; the adapter changes its flags and
     * saveDisplanogramResult reads them.
     */
    private List<DisplayPlanogram> productList;
    private SQLiteDatabase database;
    private User user;
    /**
     * Set only by takepicture and read by onActivityResult to find the captured file.
     */
    private Camera camera;

    /**
     * Attaches an empty argument bundle; all input arrives through SettingsMy in setData instead.
     */
    public static DisplayPlanogramFragment newInstance() {
        DisplayPlanogramFragment fragment = new DisplayPlanogramFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called, which hides the activity's menu items on
        // this step.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_planogram, container, false);
        // Binding must come before initView, which hides edtNote and works on the bound views.
        ButterKnife.bind(this, view);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(R.string.Display_remark);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).checkboxCancel.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new View.OnClickListener() {
            // Back sends the activity to its onDisplayImageSelected step.
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onDisplayImageSelected();
            }
        });
        // Order matters: initView creates the lists and opens the database, and setData fills the
        // customer and company codes that loadImageFromDB and loadProduct query with.
        // getImageTypeofShoots must follow loadImageFromDB so the loaded photos appear.
        initView(view);
        setData();
        loadImageFromDB();
        getImageTypeofShoots("PT");
        loadProduct();
        eventNext();
        // Sets the add-photo button from the count just shown: hidden at exactly four.
        checkEmpty(listImageDisplay);
        eventTakePicture();

        return view;
    }

    /**
     * Builds productList from the GetPlanogramTemplate query string, formatted with today's day
     * and custCode as escaped SQL literals, and binds it to recyclerViewProduct.
     */
    private void loadProduct() {
        productList = new ArrayList<>();
        String note = "";
        try {
            database.beginTransaction();
            String query = String.format(getString(R.string.GetPlanogramTemplate), DatabaseUtils.sqlEscapeString(Utils.getCurrentDay()), DatabaseUtils.sqlEscapeString(custCode));
            Cursor c = database.rawQuery(query, null);
            String descr, code, value, isSync, rowNote;
            // Rows are read by position. A null in any read column makes the string comparisons
            // below throw, which ends the loop in the catch block and keeps the rows already
            // added.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                descr = c.getString(c.getColumnIndex("Descr"));
                code = c.getString(c.getColumnIndex("Code"));
                value = c.getString(c.getColumnIndex("Value"));
                isSync = c.getString(c.getColumnIndex("IsSync"));
                rowNote = c.getString(c.getColumnIndex("Note"));
                // keep the last non-empty note
                if (!rowNote.equalsIgnoreCase("")) {
                    note = rowNote;
                }
                // Value maps to two flags: empty leaves both false (unanswered), "true" in any
                // letter case sets isTrue, and any other text sets isFalse. For example "TRUE"
                // gives isTrue and "no" gives isFalse.
                boolean isTrue = false;
                boolean isFalse = false;
                if (!value.equalsIgnoreCase("")) {
                    // Any answered row reveals the note field.
                    edtNote.setVisibility(View.VISIBLE);
                    if (value.equalsIgnoreCase("true")) {
                        isTrue = true;
                    } else {
                        isFalse = true;
                    }
                }
                productList.add(new DisplayPlanogram(code, descr, isTrue, isFalse, isSync));
            }
            // The transaction wraps reads only; endTransaction in finally closes it after both
            // success and error.
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // The text set is the last non-empty Note among the rows, or empty when none has one.
        edtNote.setText(note);
        // The adapter's selection callback shows the note field once the user answers an item.
        adapterProduct = new DisplayPlanogramRecycleviewAdapter(getActivity(), productList, new PlanogramSelectedInterface() {
            @Override
            public void onSelected() {
                edtNote.setVisibility(View.VISIBLE);
            }
        });
        adapterProduct.notifyDataSetChanged();
        recyclerViewProduct.setAdapter(adapterProduct);
    }

    /**
     * Hides the add-photo button only when exactly four images are shown; any other count,
     * including more than four, shows it.
     */
    private void checkEmpty(List<Image> list) {
        if (list.size() == 4) {
            imgChooseImage.setVisibility(View.GONE);
        } else {
            imgChooseImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads today's stored photo names for this customer, user and company, builds each path under
     * external storage AMS/Images, and moves into list only those whose file is present.
     */
    private void loadImageFromDB() {
        String imageName, sessionTime, isSync, imagePath = "";
        try {
            database.beginTransactionNonExclusive();
            String stringQuery = "SELECT ImageName, SessionTime,IsSync FROM DisPlanogramImages WHERE " +
                    "CustCode = ? AND UserCode = ? AND CpnyCode = ? AND " +
                    "SessionTime = ?";
            // The four values go in as bound arguments, so none of them is spliced into the SQL
            // text.
            Cursor c = database.rawQuery(stringQuery, new String[]{custCode, SettingsMy.getActiveUser().getUserCode(), cpnyCode, Utils.getCurrentDay()});
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                imageName = c.getString(c.getColumnIndex("ImageName"));
                sessionTime = c.getString(c.getColumnIndex("SessionTime"));
                isSync = c.getString(c.getColumnIndex("IsSync"));
                imagePath = Environment.getExternalStorageDirectory() + "/AMS/Images/" + imageName;
                // add(i, …) appends here because listImageDb starts empty and i counts up from
                // zero. Every loaded entry gets type PT.
                listImageDb.add(i, new Image("PT", imageName, imagePath, sessionTime, isSync));
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // A row whose file is gone from the device stays in listImageDb but is left out of list,
        // so it is neither shown nor written back by saveDisplanogramImage.
        if (listImageDb.size() > 0) {
            for (Image image : listImageDb) {
                if (Utils.isFilePresent(image.getImagePath())) {
                    list.add(image);
                }
            }
        }
    }

    private void eventTakePicture() {
        imgChooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is refused only when more than four are shown; at exactly four,
                // checkEmpty has already hidden the button.
                if (listImageDisplay.size() > 4) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.max_photo), MsgUtils.ToastLength.SHORT);
                } else {
                    requestPermission();
                }
            }
        });
    }

    private void requestPermission() {
        // The permission request is made when any of the five permissions is missing. Only with all
        // five granted does the camera open directly.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Below Android M the missing-permission path returns without any request and without
            // opening the camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermissions(PERMISSIONS, REQUEST_PICTURE);
            }
            // The camera then opens later from onRequestPermissionsResult, not from here.
            return;
        }

        takepicture();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens on this request code only once camera and storage are granted.
        if (requestCode == REQUEST_PICTURE && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            takepicture();
        }
    }

    /**
     * Builds a Camera that saves a jpg named "_" plus the current date string under "pics", and
     * passes it to the activity through setCamera.
     */
    private void takepicture() {
        try {
            // If the builder throws, camera keeps its previous value, null on first use, and that
            // value is still passed to setCamera.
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
     * Copies five visit values from SettingsMy's saved data into the static fields that each query
     * and insert in this fragment reads.
     */
    private void setData() {
        custCode = SettingsMy.getSaveData().getCuscode();
        sessionNbr = SettingsMy.getSaveData().getSessionNbr();
        cpnyCode = SettingsMy.getSaveData().getCpnyCode();
        name = SettingsMy.getSaveData().getName();
        custClassCode = SettingsMy.getSaveData().getCustClassCode();
        // The saved visit, kept whole (targets, actuals, session time), gets this fragment's name
        // as the last activity, so the session resumes here.
        SaveData saveData = SettingsMy.getSaveData();
        saveData.setLastActivity("DisplayPlanogramFragment");
        saveData.setCuscode(custCode);
        saveData.setName(name);
        saveData.setSessionNbr(sessionNbr);
        saveData.setCpnyCode(cpnyCode);
        saveData.setCustClassCode(custClassCode);
        SettingsMy.setSaveData(saveData);
        ((MainActivity) getActivity()).txtCust.setText(custCode + " - " + name);
    }

    /**
     * Next starts the save chain. Each step calls the next at its end, so the activity's
     * onProductReward runs only after all four database steps have been tried.
     */
    private void eventNext() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDisplanogramResult("DisPlanogramResult");
            }
        });
    }

    /**
     * Clears today's rows for this company, user and customer in the table named by the parameter,
     * so the inserts that follow replace rather than add to earlier saves of the same day.
     */
    private void deleteDisplanogramResult(String TBL_DisPlanogramResult) {
        int sDeleted = 0;
        try {
            database.beginTransactionNonExclusive();
            String sWhere = "CpnyCode = ? AND UserCode = ? AND CustCode = ? AND SessionTime = ?";
            String[] sWhereArgs = new String[]{cpnyCode, SettingsMy.getActiveUser().getUserCode(), custCode, Utils.getCurrentDay()};
            long deletedRows = database.delete(TBL_DisPlanogramResult, sWhere, sWhereArgs);
            if (deletedRows != -1) {
                sDeleted = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // sDeleted starts at 0 and can only become 1, so saveDisplanogramResult runs after every
        // delete attempt, including one that threw.
        if (sDeleted >= 0) {
            saveDisplanogramResult();
        }
    }

    /**
     * Inserts one DisPlanogramResult row per answered product inside a single transaction;
     * unanswered items get no row.
     */
    private void saveDisplanogramResult() {
        int sSave = 0;
        try {
            database.beginTransactionNonExclusive();
            long idInsert = -1;
            for (DisplayPlanogram p : productList) {
                if (p.isTrue() || p.isFalse()) {
                    String value = "";
                    // If both flags are set, "false" wins; only isTrue alone gives "true".
                    if (p.isFalse()) {
                        value = "false";
                    } else {
                        value = "true";
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("CpnyCode", cpnyCode);
                    contentValues.put("UserCode", user.getUserCode());
                    contentValues.put("CustCode", custCode);
                    contentValues.put("ProjectCode", "AUDIT");
                    contentValues.put("SessionTime", Utils.getCurrentDay());
                    contentValues.put("PlanogramCodeID", p.getCode());
                    contentValues.put("Value", value);
                    // Every row gets the same note text from edtNote.
                    contentValues.put("Note", edtNote.getText().toString());
                    contentValues.put("Status", "");
                    // IsSync is carried over from the loaded row, so an item read as synced keeps
                    // that mark.
                    contentValues.put("IsSync", p.getIsSync());
                    idInsert = database.insert("DisPlanogramResult", null, contentValues);
                    if (idInsert != -1) {
                        sSave++;
                        Log.i("kqua", "Newly inserted DisPlanogramResult row id: " + idInsert);
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // sSave counts successful inserts and starts at 0, so image handling follows even when
        // nothing was answered or inserted.
        if (sSave >= 0) {
            deleteDisplanogramImage("DisPlanogramImages");
        }

    }


    /**
     * Same pattern as deleteDisplanogramResult, on the image table: today's rows for this company,
     * user and customer go, then saveDisplanogramImage rewrites them from list.
     */
    private void deleteDisplanogramImage(String TBL_DisPlanogramImages) {
        int sDeleted = 0;
        try {
            database.beginTransactionNonExclusive();
            String sWhere = "CpnyCode = ? AND UserCode = ? AND CustCode = ? AND SessionTime = ?";
            String[] sWhereArgs = new String[]{cpnyCode, SettingsMy.getActiveUser().getUserCode(), custCode, Utils.getCurrentDay()};
            long deletedRows = database.delete(TBL_DisPlanogramImages, sWhere, sWhereArgs);
            if (deletedRows != -1) {
                sDeleted = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (sDeleted >= 0) {
            saveDisplanogramImage();
        }
    }

    /**
     * Writes one DisPlanogramImages row per entry in list, storing only the file name;
     * loadImageFromDB rebuilds paths from that name. With list empty it goes straight to
     * onProductReward; otherwise onProductReward follows the transaction whether or not the
     * inserts succeeded.
     */
    private void saveDisplanogramImage() {
        if (list.size() > 0) {
            int sSave = 0;
            try {
                database.beginTransactionNonExclusive();
                long idInsert = -1;
                for (Image image : list) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("CpnyCode", cpnyCode);
                    contentValues.put("UserCode", user.getUserCode());
                    contentValues.put("CustCode", custCode);
                    contentValues.put("ProjectCode", "AUDIT");
                    contentValues.put("SessionTime", Utils.getCurrentDay());
                    contentValues.put("ImageName", image.getImageName());
                    contentValues.put("Status", "");
                    // New captures carry IsSync "false"; loaded photos keep their stored value.
                    contentValues.put("IsSync", image.getIsSync());
                    idInsert = database.insert("DisPlanogramImages", null, contentValues);
                    if (idInsert != -1) {
                        sSave++;
                        Log.i("kqua", "Newly inserted DisPlanogramImages row id: " + idInsert);
                    }
                }

                database.setTransactionSuccessful();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
            } finally {
                database.endTransaction();
            }
            if (sSave >= 0) {
                ((MainActivity) getActivity()).onProductReward();
            }
        } else {
            ((MainActivity) getActivity()).onProductReward();
        }

    }


    /**
     * Must run before the other setup steps: it opens amsapollo.db, reads the active user whose
     * code the inserts use, and creates the three image lists.
     */
    private void initView(View view) {
        // The note stays hidden until loadProduct finds an answered row or the user answers an
        // item.
        edtNote.setVisibility(View.GONE);
        database = Database.initDatabase(getActivity(), "amsapollo.db");
        user = SettingsMy.getActiveUser();
        list = new ArrayList<>();
        listImageDb = new ArrayList<>();
        listImageDisplay = new ArrayList<>();

        btnNext = view.findViewById(R.id.btn_next);
        imgChooseImage = view.findViewById(R.id.img_take_photo);

        recyclerViewImage = view.findViewById(R.id.recycleview_image);
        // Photos scroll horizontally in one row; products are listed vertically below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(layoutManager);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());
        recyclerViewImage.setHasFixedSize(true);

        recyclerViewProduct = view.findViewById(R.id.recycleview_product);
        recyclerViewProduct.setHasFixedSize(false);
        LinearLayoutManager productLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        productLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewProduct.setLayoutManager(productLayoutManager);
        recyclerViewProduct.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProduct.setHasFixedSize(true);
        recyclerViewProduct.setNestedScrollingEnabled(false);
    }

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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // camera is set only in takepicture. A result that reaches a recreated fragment, whose
        // camera is gone, is dropped.
        if (resultCode == RESULT_OK && camera != null) {
            String path = camera.getCameraBitmapPath();
            if (path != null) {
                if (!path.isEmpty()) {
                    // Both saved copies use this generated name, but the Image added below keeps
                    // the camera's own path, and that path is what getImageTypeofShoots checks for
                    // presence.
                    String imageName = createImageName(path);
                    Bitmap bm = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                    createDirectoryAndSaveFileSync(bm, imageName);  //Tạo thư mục và lưu mới thư mục
                    createDirectoryAndSaveFile(bm, imageName);  //Tạo thư mục và lưu mới thư mục
                    // Each save method draws on its own mutable copy, so the decoded bitmap can be
                    // recycled once both are done.
                    bm.recycle();
                    // The capture day comes from Utils.getDay, and IsSync starts as "false" so the
                    // photo can still be removed until it is synced.
                    list.add(new Image("PT", imageName, path, Utils.getDay(), "false"));
                    // Rebuilding the display list also builds a new adapter and rechecks the
                    // four-photo limit.
                    getImageTypeofShoots("PT");
                }
            }
        }
    }

    /**
     * Rebuilds listImageDisplay from list, keeping entries of the given type whose file is
     * present, then sets a new adapter on recyclerViewImage. With list empty nothing happens
     * beyond the clear.
     */
    private void getImageTypeofShoots(String type) {
        listImageDisplay.clear();
        if (list.size() > 0) {
            for (Image image : list) {
                if (image.getType().equalsIgnoreCase(type)) {
                    if (Utils.isFilePresent(image.getImagePath())) {
                        listImageDisplay.add(image);
                    }
                }
            }
            // Both branches install an adapter with the same callbacks. The else branch is taken
            // when list has entries but none match the type or have a file, so the view gets an
            // empty adapter.
            if (listImageDisplay.size() > 0) {
                // Tapping a photo opens FullImageDialog. Its onImageSelected removes the photo and
                // then asks for the camera again, so it works as a retake, while its onImageDelete
                // only removes it.
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        FullImageDialog.newInstance(image, new ImageInterface() {
                            @Override
                            public void onImageSelected(Image image) {
                                // Synced photos are refused with the image_sync message and stay
                                // in both lists.
                                if (image.getIsSync().equalsIgnoreCase("true")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                                } else {
                                    // Only the copy under /sdcard/AMS/ImagesSync is deleted; the
                                    // AMS/Images copy and the camera's own file stay on the
                                    // device.
                                    String dirImage = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                                    File file = new File(dirImage);
                                    file.delete();
                                    // The photo also leaves list, so the next save writes no row
                                    // for it.
                                    list.remove(image);
                                    listImageDisplay.remove(image);
                                    imgChooseImage.setImageResource(R.drawable.take_picture);
                                    adapter.notifyDataSetChanged();
                                    requestPermission();
                                    // Removal drops the count below four, so the add-photo button
                                    // shows again.
                                    checkEmpty(listImageDisplay);

                                }
                            }

                            @Override
                            public void onImageDelete(Image image) {
                                if (image.getIsSync().equalsIgnoreCase("true")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                                } else {
                                    String dirImage = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                                    File file = new File(dirImage);
                                    file.delete();
                                    list.remove(image);
                                    listImageDisplay.remove(image);
                                    imgChooseImage.setImageResource(R.drawable.take_picture);
                                    adapter.notifyDataSetChanged();
                                    checkEmpty(listImageDisplay);
                                }
                            }
                        }).show(getFragmentManager(), FullImageDialog.class.getSimpleName());
                    }

                    // The same removal as in the dialog, reached straight from the adapter's
                    // delete action.
                    @Override
                    public void onImageDelete(Image image) {
                        if (image.getIsSync().equalsIgnoreCase("true")) {
                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                        } else {
                            String dirImage = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                            File file = new File(dirImage);
                            file.delete();
                            list.remove(image);
                            listImageDisplay.remove(image);
                            imgChooseImage.setImageResource(R.drawable.take_picture);
                            // adapter is read when the callback fires, so it refers to the one
                            // built in the latest getImageTypeofShoots call.
                            adapter.notifyDataSetChanged();
                            checkEmpty(listImageDisplay);
                        }
                    }
                });
                recyclerViewImage.setAdapter(adapter);
                checkEmpty(listImageDisplay);
            } else {
                // These callbacks mirror the ones above exactly; a change to one set has to be
                // made in the other as well.
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        FullImageDialog.newInstance(image, new ImageInterface() {
                            @Override
                            public void onImageSelected(Image image) {
                                if (image.getIsSync().equalsIgnoreCase("true")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                                } else {
                                    String dirImage = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                                    File file = new File(dirImage);
                                    file.delete();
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
                                    String dirImage = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                                    File file = new File(dirImage);
                                    file.delete();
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
                            String dirImage = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                            File file = new File(dirImage);
                            file.delete();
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
     * Builds custCode + "_PT_" + a timestamp to the second + the source extension. For example
     * custCode C01 and a path ending in .jpg give C01_PT_, fourteen digits, then .jpg. Two
     * captures in the same second get the same name, and the save methods then replace the earlier
     * file.
     */
    private String createImageName(String path) {
        File f = new File(path);
        Calendar mCalendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = formatter.format(mCalendar.getTime());
        // keeps the original file extension
        String extension = path.substring(path.lastIndexOf("."));
        return custCode + "_PT" + "_" + timestamp.concat(extension);
    }

    /**
     * Divides each side by a factor picked from its size: over 2000 by 8, over 1000 by 5, over 225
     * by 2, and 225 or less is kept. For height, the choice between 5 and 2 uses the original
     * width, so 1500x1200 gives 300x240 while 800x1200 gives 400x600. Scaling uses no filtering.
     */
    public Bitmap getBitmap(Bitmap bwp) {
        int w = bwp.getWidth();
        int h = bwp.getHeight();
        int originalW = w;
        if (w > 225) {
            if (w > 2000) {
                w = w / 8;
            } else {
                if (w > 1000) {
                    w = w / 5;
                } else {
                    w = w / 2;
                }
            }
        }
        if (h > 225) {
            if (h > 2000) {
                h = h / 8;
            } else {
                if (originalW > 1000) {
                    h = h / 5;
                } else {
                    h = h / 2;
                }
            }
        }
        return Bitmap.createScaledBitmap(bwp, w, h, false);
    }

    /*Tạo thư mục để lưu hình và lưu vào thư mục */
    private void createDirectoryAndSaveFileSync(Bitmap imageToSave, String fileName) {
        // Draws the Utils.getDay text in white at 80 px, 800 px left of the right edge and 100 px
        // above the bottom, on a mutable ARGB_8888 copy; on images narrower than 800 px the text
        // starts past the left edge.
        Bitmap bitmap = imageToSave.copy(Bitmap.Config.ARGB_8888, true);
        String text = "";
        text = Utils.getDay();   //GetCurrent Time
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(80);
        canvas.drawText(text, canvas.getWidth() - 800, canvas.getHeight() - 100, paint);

        // This copy goes to AMS/ImagesSync, the folder the delete handlers remove files from.
        File direct = new File(Environment.getExternalStorageDirectory() + "/AMS/ImagesSync");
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
            // If compress or close throws, only the stack trace is printed, and onActivityResult
            // still adds the photo to list.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same stamping and quality-40 JPEG save as the Sync variant, but into AMS/Images, the folder
     * loadImageFromDB builds its paths from.
     */
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
        Bitmap bitmap = imageToSave.copy(Bitmap.Config.ARGB_8888, true);
        String text = "";
        text = Utils.getDay();   //GetCurrent Time
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(80);
        canvas.drawText(text, canvas.getWidth() - 800, canvas.getHeight() - 100, paint);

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
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing beyond the base class behavior.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}

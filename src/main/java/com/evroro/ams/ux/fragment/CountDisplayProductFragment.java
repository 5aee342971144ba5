/*
 * Shows the display count screen for one customer visit: a list of products whose facing and layer
 * counts the user enters, running totals of both, one shared note, and photos taken with the
 * camera. When the view is built, it reads the session keys from the saved visit, loads today's
 * product rows and photo rows from the local SQLite database, and keeps only the photos whose
 * files still exist. Pressing Next runs a fixed chain: it deletes today's product rows, inserts
 * the current ones, deletes today's photo rows, inserts the current photos, and then asks the
 * activity to move to the planogram step. New photos arrive through onActivityResult, where they
 * are stamped with the day and written twice to external storage before they are shown.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.evroro.ams.entities.Image;
import com.evroro.ams.entities.Product;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.CountDisplay;
import com.evroro.ams.interfaces.ImageInterface;
import com.evroro.ams.utils.Camera;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.adapter.CountDisplayProductRecycleviewAdapter;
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
 * The fragment has to be hosted by MainActivity, because it casts getActivity() to that class to
 * drive the toolbar, title, back area, customer label and camera.
 */
public class CountDisplayProductFragment extends Fragment {

    private Button btnNext;
    private User user;
    /**
     * Running totals over every product, recomputed from scratch by loadProduct and by the adapter
     * callback rather than adjusted one change at a time.
     */
    private int facing = 0;
    private int layer = 0;
    private RecyclerView recyclerViewImage;
    private ImageView imgChooseImage;
    private ImageRecycleviewAdapter adapter;
    private CountDisplayProductRecycleviewAdapter adapterProduct;
    /**
     * list holds this session's photos whose files exist, plus new captures, and is what Next
     * saves. listImageDb holds the rows read from the database. listImageDisplay is the subset of
     * list with type "CD" and a file on disk, and it backs the image adapter.
     */
    private List<Image> list, listImageDb, listImageDisplay;
    private List<Product> productList;
    private Camera camera;
    private SQLiteDatabase database;
    /**
     * These fields are static, so the session keys are shared by every instance of the fragment.
     * setData refreshes them from the saved visit each time the view is built, and every query
     * below reads them.
     */
    public static String custCode, sessionNbr, cpnyCode, name, code, custClassCode;

    @BindView(R.id.recycleview_product)
    public RecyclerView recyclerViewProduct;
    @BindView(R.id.txt_facing)
    public TextView txtFacing;
    @BindView(R.id.txt_layer)
    public TextView txtLayer;
    @BindView(R.id.edt_note)
    public EditText edtNote;

    /**
     * REQUEST_CAMERA is handed to the camera builder, while REQUEST_PICTURE tags the permission
     * request so that onRequestPermissionsResult can recognise the answer.
     */
    private final int REQUEST_CAMERA = 123;
    private final int REQUEST_PICTURE = 122;

    /**
     * The bundle is empty; all state comes from SettingsMy when the view is created.
     */
    public static CountDisplayProductFragment newInstance() {
        CountDisplayProductFragment fragment = new CountDisplayProductFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu below is called and can hide the activity's menu
        // entries on this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_count_display, container, false);
        // Binds the annotated fields. initView later also assigns recyclerViewProduct through
        // findViewById with the same id, so both assignments refer to the same view.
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
            // The back area in the shared toolbar hands control to the activity's onDisplayRemark.
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onDisplayRemark();
            }
        });

        // The order matters. initView opens the database and creates the lists; setData fills the
        // static keys the queries use; loadImageFromDB fills list before getImageTypeofShoots
        // filters it; and checkEmpty needs listImageDisplay already built.
        initView(view);
        setData();
        loadImageFromDB();
        getImageTypeofShoots("CD");
        loadProduct();
        eventNext();
        checkEmpty(listImageDisplay);
        eventTakePicture();
        return view;
    }

    /**
     * Rebuilds productList from today's rows for the customer, fills the totals and the note box,
     * and attaches a new product adapter whose callback keeps the totals current.
     */
    private void loadProduct() {
        productList = new ArrayList<>();
        String note = "";
        String lastNote = "";
        try {
            database.beginTransaction();
            // The query text comes from a string resource with two placeholders, filled with
            // today's day and the customer code. Each value is wrapped in single quotes here
            // because String.format inserts the text as is.
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetProductCountDisplay), "'" + Utils.getCurrentDay() + "'", "'" + custCode + "'"), null);
            // Rows are read by position, and every column is read as a string, so facing and layer
            // may be empty or decimal text and are parsed further down.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String productName = cursor.getString(cursor.getColumnIndex("Name"));
                String productCode = cursor.getString(cursor.getColumnIndex("Code"));
                String facing = cursor.getString(cursor.getColumnIndex("QtyFacing"));
                String layer = cursor.getString(cursor.getColumnIndex("QtyLayer"));
                String isSync = cursor.getString(cursor.getColumnIndex("IsSync"));
                String brand = cursor.getString(cursor.getColumnIndex("Brand"));
                note = cursor.getString(cursor.getColumnIndex("Note"));
                // keep the last non-empty note
                if (!note.equalsIgnoreCase("")) {
                    lastNote = note;
                }
                productList.add(new Product(productCode, productName, brand, facing, layer, isSync));
                // After each row, note holds the latest non-empty note seen so far. After the loop
                // it is the last non-empty note among the rows, or empty if there were no rows or
                // no notes.
                note = lastNote;
            }
            // setTransactionSuccessful is reached only when nothing threw. endTransaction in
            // finally closes the transaction in both cases, and any exception's message is shown
            // as a toast.
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // Each product's value is parsed as a double and truncated before it is added. So "2.7"
        // counts as 2, two products at "1.5" add up to 2 rather than 3, and empty text counts as
        // 0.
        facing = 0;
        layer = 0;
        for (Product product : productList) {
            facing += (int) Double.parseDouble(product.getFacing().equalsIgnoreCase("") ? "0" : product.getFacing());
            layer += (int) Double.parseDouble(product.getLayer().equalsIgnoreCase("") ? "0" : product.getLayer());
        }
        txtFacing.setText("" + facing);
        txtLayer.setText("" + layer);

        // The note box stays hidden only when there is no saved note and both totals are zero. Any
        // saved count or note makes it visible with the note filled in.
        if (note.equalsIgnoreCase("") && facing <= 0 && layer <= 0) {
            edtNote.setVisibility(View.GONE);
            edtNote.setText(note);
        } else {
            edtNote.setVisibility(View.VISIBLE);
            edtNote.setText(note);
        }
        // Whenever the adapter reports a facing or layer selection, the callback shows the note
        // box and recomputes both totals from the Product objects in productList, using the same
        // truncating sum as above.
        adapterProduct = new CountDisplayProductRecycleviewAdapter(getActivity(), productList, new CountDisplay() {

            @Override
            public void onFaceOrLayerSelected() {
                edtNote.setVisibility(View.VISIBLE);
                facing = 0;
                layer = 0;
                for (Product product : productList) {
                    facing += (int) Double.parseDouble(product.getFacing().equalsIgnoreCase("") ? "0" : product.getFacing());
                    layer += (int) Double.parseDouble(product.getLayer().equalsIgnoreCase("") ? "0" : product.getLayer());
                }
                txtFacing.setText("" + facing);
                txtLayer.setText("" + layer);
            }
        });

        adapterProduct.notifyDataSetChanged();
        recyclerViewProduct.setAdapter(adapterProduct);
    }

    /**
     * Hides the take-photo button when exactly four photos are shown, and shows it for any other
     * count.
     */
    private void checkEmpty(List<Image> imageList) {
        if (imageList.size() == 4) {
            imgChooseImage.setVisibility(View.GONE);
        } else {
            imgChooseImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads today's photo rows for this customer, user and company, and appends to list the ones
     * whose file still exists under the AMS/Images folder.
     */
    private void loadImageFromDB() {
        try {
            database.beginTransactionNonExclusive();
            // Values are bound through ? placeholders, so the codes need no quoting here.
            String sql = " SELECT ImageName, SessionTime,IsSync FROM CountDisProductImages WHERE CustCode = ?"
                    + " AND UserCode = ? AND CpnyCode = ?"
                    + " AND SessionTime = ?";
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(custCode),
                    String.valueOf(SettingsMy.getActiveUser().getUserCode()), String.valueOf(cpnyCode),
                    String.valueOf(Utils.getCurrentDay())});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String imageName = cursor.getString(cursor.getColumnIndex("ImageName"));
                String sessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String isSync = cursor.getString(cursor.getColumnIndex("IsSync"));
                // The path is built in the same folder where createDirectoryAndSaveFile writes its
                // stamped copy under the same name.
                String imagePath = Environment.getExternalStorageDirectory() + "/AMS/Images/" + imageName;
                // Inserting at index i appends in query order, as long as listImageDb starts
                // empty.
                listImageDb.add(i, new Image("CD", imageName, imagePath, sessionTime, isSync));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Only rows whose file is still on disk reach list. Rows with missing files are neither
        // shown nor written back when Next replaces today's photo rows.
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
            public void onClick(View v) {
                // The limit is checked against listImageDisplay, the photos currently shown,
                // before any permission check or camera launch.
                if (listImageDisplay.size() > 4) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.max_photo), MsgUtils.ToastLength.SHORT);
                } else {
                    requestPermission();
                }
            }
        });
    }

    private void requestPermission() {
        // The permissions are requested when any of the five is missing. Only with all five
        // granted does the code go straight to the camera.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Asks for all five permissions at once under REQUEST_PICTURE, and the answer
                // arrives in onRequestPermissionsResult. Below Android M nothing is requested and
                // the method simply returns.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PICTURE);
            }
            return;
        } else {
            takepicture();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any other request code passes through without action. Location permissions are not
        // checked here, so the camera can open even while they are denied.
        switch (requestCode) {
            case REQUEST_PICTURE:
                // Opens the camera for this request code only once camera and storage are granted.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    takepicture();
                }
                break;
        }
    }

    private void takepicture() {
        try {
            // Builds the camera helper with REQUEST_CAMERA and a name taken from the current date.
            // onActivityResult later reads the captured file path back through this same camera
            // field.
            camera = new Camera.Builder()
                    .resetToCorrectOrientation(true)// it will rotate the camera bitmap to the correct orientation from meta data
                    .setTakePhotoRequestCode(REQUEST_CAMERA)
                    .setDirectory("pics")
                    .setName("_" + Utils.convertDateString(new Date()))
                    .setImageFormat("jpg")
                    .build(this);
        } catch (Exception e) {
            // If the builder throws, camera keeps its previous value, and that value is still
            // passed to the activity below.
            e.printStackTrace();
        }
        ((MainActivity) getActivity()).setCamera(camera);
    }

    private void setData() {
        // Each key is read from the saved visit into the static fields used by every query in this
        // fragment.
        custCode = SettingsMy.getSaveData().getCuscode();
        sessionNbr = SettingsMy.getSaveData().getSessionNbr();
        cpnyCode = SettingsMy.getSaveData().getCpnyCode();
        name = SettingsMy.getSaveData().getName();
        custClassCode = SettingsMy.getSaveData().getCustClassCode();

        // The saved visit is kept whole (targets, actuals, session time), which the restore reads.
        SaveData saveData = SettingsMy.getSaveData();
        // Records this fragment as the visit's last screen before the saved visit is written back.
        saveData.setLastActivity(CountDisplayProductFragment.class.getSimpleName());
        saveData.setCuscode(custCode);
        saveData.setName(name);
        saveData.setSessionNbr(sessionNbr);
        saveData.setCpnyCode(cpnyCode);
        saveData.setCustClassCode(custClassCode);
        SettingsMy.setSaveData(saveData);

        ((MainActivity) getActivity()).txtCust.setText(custCode + " - " + name);
    }

    private void eventNext() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the save chain. Each step calls the next one, ending in
                // saveCountDisImage, which hands control to the planogram screen.
                deleteCountDisplay("CountDisProduct");
            }
        });
    }

    private void deleteCountDisplay(String tablename) {
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            // Removes every row of today's session for this company, user and customer before
            // re-inserting. Pressing Next twice therefore replaces the rows instead of adding
            // duplicates.
            long i = database.delete(tablename, "CpnyCode = ? AND UserCode = ? AND CustCode = ? AND SessionTime = ?",
                    new String[]{String.valueOf(cpnyCode), String.valueOf(SettingsMy.getActiveUser().getUserCode()),
                            String.valueOf(custCode), String.valueOf(Utils.getCurrentDay())});
            result = (i != -1) ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // An exception rolls the delete back through endTransaction and shows its message as a
            // toast.
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (result >= 0) {
            saveCountDisProduct();
        }
    }

    /**
     * Inserts one row per counted product into CountDisProduct in a single transaction, then moves
     * on to the photo tables.
     */
    private void saveCountDisProduct() {
        int inserCount = 0;
        // With an empty product list, no insert is attempted and the chain goes straight to the
        // photo step.
        if (productList.size() > 0) {
            try {
                database.beginTransactionNonExclusive();
                for (Product product : productList) {
                    // Products with both counts empty are not stored. If only one count is empty,
                    // it is parsed as 0 and passed through Utils.formatCurrency1 like the other.
                    if (product.getFacing().equalsIgnoreCase("") && product.getLayer().equalsIgnoreCase("")) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("CpnyCode", cpnyCode);
                    values.put("UserCode", user.getUserCode());
                    values.put("CustCode", custCode);
                    values.put("ProjectCode", "AUDIT");
                    values.put("SessionTime", Utils.getCurrentDay());
                    values.put("ProductCode", product.getCode());
                    values.put("QtyFacing", Utils.formatCurrency1(Double.parseDouble(product.getFacing().equalsIgnoreCase("") ? "0" : product.getFacing())));
                    values.put("QtyLayer", Utils.formatCurrency1(Double.parseDouble(product.getLayer().equalsIgnoreCase("") ? "0" : product.getLayer())));
                    // Every row stored for the visit carries the same note text, taken from the
                    // note box at click time.
                    values.put("Note", edtNote.getText().toString());
                    // IsSync comes from the row read in loadProduct, so each product keeps its
                    // sync flag across the delete and re-insert.
                    values.put("IsSync", product.getIsSync());


                    long id = database.insert("CountDisProduct", null, values);
                    if (id != -1) {
                        inserCount++;
                        Log.i("kqua", "Newly inserted CountDisProduct row id: " + id);
                    }
                }
                // All inserts commit together. An exception in any of them leaves
                // setTransactionSuccessful uncalled, and endTransaction rolls back the whole
                // batch.
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
            } finally {
                database.endTransaction();
            }
            if (inserCount >= 0) {
                deleteCountDisplayImage("CountDisProductImages");
            }
        } else {
            deleteCountDisplayImage("CountDisProductImages");
        }
    }

    /**
     * The same replace-all step as deleteCountDisplay, applied to the photo table before
     * saveCountDisImage re-inserts the photos.
     */
    private void deleteCountDisplayImage(String tablename) {
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            long i = database.delete(tablename, "CpnyCode = ? AND UserCode = ? AND CustCode = ? AND SessionTime = ?",
                    new String[]{String.valueOf(cpnyCode), String.valueOf(SettingsMy.getActiveUser().getUserCode()),
                            String.valueOf(custCode), String.valueOf(Utils.getCurrentDay())});
            result = (i != -1) ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (result >= 0) {
            saveCountDisImage();
        }
    }

    private void saveCountDisImage() {
        int inserCount = 0;
        // The method saves list rather than listImageDisplay. That covers every photo read from
        // the database with its file present, plus this session's captures, minus any the user
        // deleted.
        if (list.size() > 0) {
            try {
                database.beginTransactionNonExclusive();
                for (Image image : list) {
                    ContentValues values = new ContentValues();
                    values.put("CpnyCode", cpnyCode);
                    values.put("UserCode", user.getUserCode());
                    values.put("CustCode", custCode);
                    values.put("ProjectCode", "AUDIT");
                    values.put("SessionTime", Utils.getCurrentDay());
                    values.put("ImageName", image.getImageName());
                    // New captures carry IsSync "false", while photos read from the database keep
                    // their stored flag.
                    values.put("IsSync", image.getIsSync());
                    long id = database.insert("CountDisProductImages", null, values);
                    if (id != -1) {
                        inserCount++;
                        Log.i("kqua", "Newly inserted CountDisProductImages row id: " + id);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
            } finally {
                database.endTransaction();
            }
            // The planogram screen opens when at least one photo row was inserted or when there
            // were no photos at all. If every insert fails, the screen stays where it is.
            if (inserCount > 0) {
                ((MainActivity) getActivity()).onDisplayPlanogram();
            }
        } else {
            ((MainActivity) getActivity()).onDisplayPlanogram();
        }
    }

    /**
     * Creates the database handle, the user and the three image lists that every later step relies
     * on, so it has to run before anything else in onCreateView.
     */
    private void initView(View view) {
        // The note box starts hidden, and loadProduct decides whether to show it.
        edtNote.setVisibility(View.GONE);
        database = Database.initDatabase(getActivity(), "amsapollo.db");
        user = SettingsMy.getActiveUser();
        list = new ArrayList<>();
        listImageDb = new ArrayList<>();
        listImageDisplay = new ArrayList<>();
        btnNext = view.findViewById(R.id.btn_next);
        imgChooseImage = view.findViewById(R.id.img_take_photo);
        recyclerViewImage = view.findViewById(R.id.recycleview_image);
        // Photos scroll horizontally in a single row, and products are listed vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(linearLayoutManager);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());
        recyclerViewImage.setHasFixedSize(true);

        recyclerViewProduct = view.findViewById(R.id.recycleview_product);
        recyclerViewProduct.setHasFixedSize(false);
        LinearLayoutManager productLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        productLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewProduct.setLayoutManager(productLayoutManager);
        recyclerViewProduct.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProduct.setHasFixedSize(true);
        // Nested scrolling is turned off so the product list moves with its scrolling parent
        // rather than scrolling on its own.
        recyclerViewProduct.setNestedScrollingEnabled(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the activity's menu entries on this screen. Each id has to exist in the inflated
        // menu, because findItem returns null for a missing id.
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
        // The request code is not checked, so any OK result is treated as a camera capture of
        // takepicture. One that reaches a recreated fragment, whose camera is gone, is dropped.
        if (resultCode == Activity.RESULT_OK && camera != null) {
            // The path comes from the camera helper built in takepicture. A null or empty path
            // means nothing is stored.
            String bitmapPath = camera.getCameraBitmapPath();
            if (bitmapPath != null && !bitmapPath.isEmpty()) {
                // The stored name is built from the customer code and the current time, not from
                // the name the camera used.
                String imageName = createImageName(bitmapPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);

                // Two stamped copies are written under the same name, one to AMS/ImagesSync and
                // one to AMS/Images. Both methods draw on their own copy, so the decoded bitmap
                // can be recycled once both return.
                createDirectoryAndSaveFileSync(bitmap, imageName);
                createDirectoryAndSaveFile(bitmap, imageName);
                bitmap.recycle();

                // The entry keeps the camera's own path and is marked unsynced, with today's day
                // as its session time. The display rebuild that follows creates a new image
                // adapter.
                list.add(new Image("CD", imageName, bitmapPath, Utils.getDay(), "false"));
                getImageTypeofShoots("CD");
            }
        }
    }

    /**
     * Refills listImageDisplay from list with the photos of the given type whose file exists, then
     * attaches a new adapter. When list is empty, the display list is only cleared and no adapter
     * is set.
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

            if (listImageDisplay.size() > 0) {
                // Each delete first refuses photos flagged as synced. Otherwise it deletes the
                // file under /sdcard/AMS/ImagesSync, removes the photo from both lists, restores
                // the camera icon, refreshes the adapter and rechecks the button.
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageDelete(Image image) {
                        if (image.getIsSync().equalsIgnoreCase("true")) {
                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                        } else {
                            String outputFile = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                            new File(outputFile).delete();
                            list.remove(image);
                            listImageDisplay.remove(image);
                            imgChooseImage.setImageResource(R.drawable.take_picture);
                            adapter.notifyDataSetChanged();
                            checkEmpty(listImageDisplay);
                        }
                    }

                    @Override
                    public void onImageSelected(Image image) {
                        // In the full-screen dialog, the select callback works as a retake: it
                        // removes the photo the same way as a delete and then starts the
                        // permission and camera flow again.
                        FullImageDialog.newInstance(image, new ImageInterface() {
                            @Override
                            public void onImageDelete(Image image) {
                                if (image.getIsSync().equalsIgnoreCase("true")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                                } else {
                                    String outputFile = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                                    new File(outputFile).delete();
                                    list.remove(image);
                                    listImageDisplay.remove(image);
                                    imgChooseImage.setImageResource(R.drawable.take_picture);
                                    adapter.notifyDataSetChanged();
                                    checkEmpty(listImageDisplay);
                                }
                            }

                            @Override
                            public void onImageSelected(Image image) {
                                if (image.getIsSync().equalsIgnoreCase("true")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                                } else {
                                    String outputFile = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                                    new File(outputFile).delete();
                                    list.remove(image);
                                    listImageDisplay.remove(image);
                                    imgChooseImage.setImageResource(R.drawable.take_picture);
                                    adapter.notifyDataSetChanged();
                                    // requestPermission goes straight to the camera when all five
                                    // permissions are already granted.
                                    requestPermission();
                                    checkEmpty(listImageDisplay);
                                }
                            }
                        }).show(getFragmentManager(), FullImageDialog.class.getSimpleName());
                    }

                });
                recyclerViewImage.setAdapter(adapter);
                checkEmpty(listImageDisplay);
            } else {
                // Reached when list has photos but none of them has this type and a file on disk.
                // The adapter is built the same way over the empty display list.
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageDelete(Image image) {

                        if (image.getIsSync().equalsIgnoreCase("true")) {
                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                        } else {
                            String outputFile = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                            new File(outputFile).delete();
                            list.remove(image);
                            listImageDisplay.remove(image);
                            imgChooseImage.setImageResource(R.drawable.take_picture);
                            adapter.notifyDataSetChanged();
                            checkEmpty(listImageDisplay);
                        }
                    }

                    @Override
                    public void onImageSelected(Image image) {

                        FullImageDialog.newInstance(image, new ImageInterface() {
                            @Override
                            public void onImageDelete(Image image) {
                                if (image.getIsSync().equalsIgnoreCase("true")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                                } else {
                                    String outputFile = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                                    new File(outputFile).delete();
                                    list.remove(image);
                                    listImageDisplay.remove(image);
                                    imgChooseImage.setImageResource(R.drawable.take_picture);
                                    adapter.notifyDataSetChanged();
                                    checkEmpty(listImageDisplay);
                                }
                            }

                            @Override
                            public void onImageSelected(Image image) {
                                if (image.getIsSync().equalsIgnoreCase("true")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                                } else {
                                    String outputFile = "/sdcard/AMS/ImagesSync/" + image.getImageName();
                                    new File(outputFile).delete();
                                    list.remove(image);
                                    listImageDisplay.remove(image);
                                    imgChooseImage.setImageResource(R.drawable.take_picture);
                                    adapter.notifyDataSetChanged();
                                    requestPermission();
                                    checkEmpty(listImageDisplay);
                                }
                            }
                        }).show(getFragmentManager(), FullImageDialog.class.getSimpleName());
                    }
                });
                recyclerViewImage.setAdapter(adapter);
                checkEmpty(listImageDisplay);
            }
        }
    }

    /**
     * Only the extension of the camera's path is reused. For example, customer code "C01" and a
     * path ending in ".jpg" give "C01_CD_" followed by fourteen digits of the current time and
     * then ".jpg". The path must contain a dot, because lastIndexOf returns -1 otherwise and
     * substring(-1) throws.
     */
    private String createImageName(String picture) {
        File file = new File(picture);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String formattedDate = df.format(c.getTime());
        int index = picture.lastIndexOf(".");
        String substr = picture.substring(index);
        return custCode + "_CD_" + formattedDate.concat(substr);
    }

    /**
     * Scales width and height independently: a side over 2000 is divided by 8, over 1000 by 5,
     * over 225 by 2, and a side of 225 or less stays the same. For example, 4000x3000 becomes
     * 500x375, which keeps the ratio, but 2400x1800 becomes 300x360 because the sides fall in
     * different bands. Integer division truncates, so 1001 becomes 200.
     */
    public Bitmap getBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width > 225) {
            if (width > 2000) {
                width /= 8;
            } else if (width > 1000) {
                width /= 5;
            } else {
                width /= 2;
            }
        }
        if (height > 225) {
            if (height > 2000) {
                height /= 8;
            } else if (height > 1000) {
                height /= 5;
            } else {
                height /= 2;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    private void createDirectoryAndSaveFileSync(Bitmap imageToSave, String fileName) {
        // A mutable ARGB_8888 copy is needed because a Canvas can only draw on a mutable bitmap,
        // and the caller's bitmap is left unchanged.
        Bitmap myBitmap = imageToSave.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(80);
        // Draws the day in white at text size 80, starting 800 pixels left of the right edge with
        // its baseline 100 pixels above the bottom. On an image narrower than 800 pixels, the
        // start x is negative and the text is cut off at the left.
        canvas.drawText(Utils.getDay(), canvas.getWidth() - 800, canvas.getHeight() - 100, paint);
        File direct = new File(Environment.getExternalStorageDirectory() + "/AMS/ImagesSync");
        if (!direct.exists()) {
            direct.mkdirs();
        }

        File file = new File(direct, fileName);
        // Any existing file with this name is replaced by the new one.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 40 out of 100 gives smaller files at the cost of detail.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);

            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like createDirectoryAndSaveFileSync but writes to AMS/Images, which is the folder
     * loadImageFromDB builds its paths from when the screen is opened again.
     */
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
        Bitmap myBitmap = imageToSave.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(80);
        canvas.drawText(Utils.getDay(), canvas.getWidth() - 800, canvas.getHeight() - 100, paint);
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
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);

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
}

/*
 * Shows the reward products and photos for the current customer visit, saves them to the local
 * SQLite database and then records a check-out. On creation it copies the visit keys from
 * SettingsMy into static fields. It then loads today's products with their quantities and note,
 * and today's saved photos whose files still exist. New photos come from the camera through
 * onActivityResult; each is written twice to external storage and kept in an in-memory list, and
 * the camera button hides once four are shown. Next runs a chain of steps, each in its own
 * transaction: rewrite DisRewardResult, rewrite DisRewardImages, then insert a LocationTracking
 * check-out row, after which the saved visit is cleared and MainActivity moves on.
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
import android.widget.Toast;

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
import com.evroro.ams.api.GoogleService;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Image;
import com.evroro.ams.entities.Product;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.ImageInterface;
import com.evroro.ams.interfaces.ProductInterface;
import com.evroro.ams.api.AudioRecord;
import com.evroro.ams.utils.Camera;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.adapter.ImageRecycleviewAdapter;
import com.evroro.ams.ux.adapter.ProductRewardRecycleviewAdapter;
import com.evroro.ams.ux.dialog.FullImageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A fragment that only works inside MainActivity: it casts the host to reconfigure its toolbar
 * views, hand it the camera and ask it to switch screens.
 */
public class ProductRewardFragment extends Fragment {
    @BindView(R.id.recycleview_product)
    public RecyclerView recyclerViewProduct;
    @BindView(R.id.edt_note)
    public EditText edtNote;
    /**
     * Visit keys copied from SettingsMy by setData. They are static, so every instance shares them
     * and they keep the last visit's values after the fragment is gone. Every query and insert
     * here filters or stamps rows with them.
     */
    public static String custCode, sessionNbr, cpnyCode, name, code,custClassCode;
    /**
     * listImageDb holds every photo row saved today. list holds those whose file still exists plus
     * new shots, and is what gets saved. listImageDisplay is the part of list shown in the strip.
     */
    private List<Image> listImageDb, list, listImageDisplay;
    /**
     * REQUEST_CAMERA goes to the camera builder; REQUEST_PICTURE tags the permission request made
     * before a shot.
     */
    private final int REQUEST_CAMERA = 123, REQUEST_PICTURE = 122;
    private Button btnNext;
    private List<Product> productList;
    private Camera camera;
    private ImageView imgChooseImage;
    private RecyclerView recyclerViewImage;
    private ProductRewardRecycleviewAdapter adapterProduct;
    private ImageRecycleviewAdapter adapter;
    private SQLiteDatabase database;
    /**
     * Filled by checkout only when the location service reports a fix.
     */
    private double lat = 0.0, lng = 0.0, accuracy = 0.0;
    private int facing = 0, layer = 0;
    private User user;

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments
     * back.
     */
    public static ProductRewardFragment newInstance() {
        ProductRewardFragment fragment = new ProductRewardFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu runs and can hide the host's menu items on this
        // screen.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_product_reward, container, false);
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
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onDisplayPlanogram();
            }
        });
        // Order matters. initView opens the database and creates the lists, setData fills the keys
        // that the queries bind, loadImageFromDB fills list before getImageTypeofShoots filters
        // it, and checkEmpty runs last on the filled display list.
        initView(view);
        setData();
        loadImageFromDB();
        getImageTypeofShoots("PR");
        loadProduct();
        eventNext();
        checkEmpty(listImageDisplay);
        eventTakePicture();
        return view;
    }
    /**
     * Reads today's reward products for custCode into productList and binds them to the product
     * list. On an exception a toast shows its message, and the adapter is still built over
     * whatever rows were read before it.
     */
    private void loadProduct() {
        productList = new ArrayList<>();
        // keeps the last non-empty note among the rows
        String note = "";
        try {
            database.beginTransaction();
            String strQuery = getString(R.string.GetProductReward);
            // The query resource holds two format slots. Filling them with "?" turns them into
            // bind parameters, which receive today's day and custCode in that order.
            strQuery = String.format(strQuery, "?", "?");
            Cursor cursor = database.rawQuery(strQuery, new String[]{String.valueOf(Utils.getCurrentDay()),
                    String.valueOf(custCode)});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String Name = cursor.getString(cursor.getColumnIndex("Name"));
                String code = cursor.getString(cursor.getColumnIndex("Code"));
                String brand = cursor.getString(cursor.getColumnIndex("Brand"));
                String Qty = cursor.getString(cursor.getColumnIndex("Qty"));
                String Unit = cursor.getString(cursor.getColumnIndex("Unit"));
                String isSync = cursor.getString(cursor.getColumnIndex("IsSync"));
                String rowNote = cursor.getString(cursor.getColumnIndex("Note"));
                if(!rowNote.equalsIgnoreCase("")){
                    note = rowNote;
                }
                // Any row with a saved quantity reveals the note field, so a visit that was
                // already saved shows its note again.
                if(!Qty.equalsIgnoreCase("")){
                    edtNote.setVisibility(View.VISIBLE);
                }
                // IsSync from the row is kept on the product, so saveProductReward writes the same
                // value back.
                productList.add(new Product(code, Name, Unit, brand, Qty, 0, isSync));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            // Runs in finally so the transaction opened for this read is always ended. It commits
            // only if setTransactionSuccessful was reached.
            database.endTransaction();
        }
        edtNote.setText(note);
        adapterProduct = new ProductRewardRecycleviewAdapter(getActivity(), productList, new ProductInterface() {
            @Override
            public void onProductSelect() {
                edtNote.setVisibility(View.VISIBLE);
            }

            @Override
            public void openFile(Product Item) {
            }
        });
        adapterProduct.notifyDataSetChanged();
        recyclerViewProduct.setAdapter(adapterProduct);
    }
    /**
     * Hides the picker only at exactly four shown photos. Three leave it visible, and so would
     * five.
     */
    private void checkEmpty(List<Image> listImage){
        if(listImage.size()==4){
            imgChooseImage.setVisibility(View.GONE);
        }else{
            imgChooseImage.setVisibility(View.VISIBLE);
        }
    }
    private void loadImageFromDB() {
        try {
            database.beginTransactionNonExclusive();
            String query = String.format("SELECT ImageName, SessionTime,IsSync FROM %s WHERE " +
                            "CustCode = ? AND UserCode = ? AND CpnyCode = ? AND SessionTime = ?", "DisRewardImages");
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(custCode),
                    String.valueOf(SettingsMy.getActiveUser().getUserCode()), String.valueOf(cpnyCode),
                    String.valueOf(Utils.getCurrentDay())});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String imageName = cursor.getString(cursor.getColumnIndex("ImageName"));
                String sessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String isSync = cursor.getString(cursor.getColumnIndex("IsSync"));
                String currentPhotoPath = Environment.getExternalStorageDirectory() + "/AMS/Images/" + imageName;
                // Adding at index i appends, because listImageDb starts empty in initView and rows
                // arrive in order. The path is rebuilt from the stored name under AMS/Images.
                listImageDb.add(i, new Image("PR", imageName, currentPhotoPath, sessionTime, isSync));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Only rows whose file is still on storage reach list. A photo whose file was removed is
        // therefore neither shown nor written back when Next rewrites DisRewardImages.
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
                // The picker is already hidden at four, so this toast only appears when more than
                // four photos are displayed.
                if(listImageDisplay.size()>4){
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.max_photo), MsgUtils.ToastLength.SHORT);
                }else{
                    requestPermission();
                }
            }
        });
    }
    /**
     * Asks for storage, camera and location permissions with code REQUEST_PICTURE when any of them
     * is missing. Otherwise it opens the camera directly. On versions below M no request is made,
     * and the method simply returns.
     */
    private void requestPermission() {
        // If any one of the five permissions is missing, all five are requested again.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PICTURE);
            }
            return;
        } else {
            takepicture();
        }
    }
    /**
     * A result for REQUEST_PICTURE opens the camera only once camera and storage are granted. Code
     * 10 is checkout's location request: the check-out carries on once a location permission is
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grants are read back with checkSelfPermission, not from grantResults. The current state
        // decides, so grants made earlier count too, and location may still be denied when the
        // camera opens.
        if (requestCode == REQUEST_PICTURE && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            takepicture();
        }
        if (requestCode == 10 && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            checkout();
        }
    }
    private void takepicture() {
        try {
            // The name is an underscore plus the formatted current date. On failure the stack
            // trace is printed and camera keeps whatever it held before, which is still passed to
            // MainActivity below.
            camera = new Camera.Builder().resetToCorrectOrientation(true).setTakePhotoRequestCode(REQUEST_CAMERA).setDirectory("pics").setName("_" + Utils.convertDateString(new Date())).setImageFormat("jpg").build(this);
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        ((MainActivity) getActivity()).setCamera(camera);
    }
    /**
     * Copies the visit keys from the saved visit into the static fields and marks this screen as
     * the last activity. It then writes the visit back and shows "code - name" in the host's
     * header.
     */
    private void setData() {
        custCode = SettingsMy.getSaveData().getCuscode();
        sessionNbr = SettingsMy.getSaveData().getSessionNbr();
        cpnyCode = SettingsMy.getSaveData().getCpnyCode();
        name = SettingsMy.getSaveData().getName();
        custClassCode = SettingsMy.getSaveData().getCustClassCode();
        // The saved visit is kept whole (targets, actuals, session time), which the restore reads.
        SaveData saveData = SettingsMy.getSaveData();
        saveData.setLastActivity("ProductRewardFragment");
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
               // Starts the save chain. Each step begins only after the previous one's transaction
               // has ended, so a later failure does not undo earlier steps.
               deleteProductReward("DisRewardResult");
            }
        });
    }
    /**
     * Clears today's result rows for this company, user and customer, so that saveProductReward
     * can write the current list afresh. delete returns a row count, never -1, so done becomes 1
     * whenever no exception occurs and stays 0 otherwise. The check below is done >= 0, so the
     * chain goes on in both cases. The delete is committed on its own, so a failed save leaves no
     * rows for this session.
     */
    private void deleteProductReward(String table) {
        int done = 0;
        try {
            int rowAffected = 0;
            database.beginTransactionNonExclusive();
            rowAffected = database.delete(table, "CpnyCode = ? AND UserCode = ? AND CustCode = ? AND SessionTime = ?",
                    new String[]{String.valueOf(cpnyCode), String.valueOf(SettingsMy.getActiveUser().getUserCode()),
                            String.valueOf(custCode), String.valueOf(Utils.getCurrentDay())});
            if (rowAffected != -1) {
                done = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (done >= 0) {
            saveProductReward();
        }
    }
    /**
     * Only products with a non-empty total quantity are written. The quantity goes through
     * Double.parseDouble, so a value that is not numeric throws, shows a toast and rolls back
     * every insert made so far in this transaction; the chain then stops, and the user stays on
     * this screen to correct it. All rows share the same note from edtNote.
     */
    private void saveProductReward() {
        int done = 0;
        try {
            database.beginTransactionNonExclusive();
            for (Product product : productList) {
                if (!product.getTotalQty().equalsIgnoreCase("")) {
                    ContentValues row = new ContentValues();
                    row.put("CpnyCode", cpnyCode);
                    row.put("UserCode", user.getUserCode());
                    row.put("CustCode", custCode);
                    row.put("ProjectCode", "AUDIT");
                    row.put("SessionTime", Utils.getCurrentDay());
                    row.put("ProductCode", product.getCode());
                    row.put("Qty", Utils.formatCurrency1(Double.parseDouble(product.getTotalQty())));
                    row.put("Note", edtNote.getText().toString());
                    row.put("Status", "");
                    row.put("IsSync", product.getIsSync());
                    // insert returns -1 instead of throwing when a row cannot be written. That row
                    // is simply not counted, and the loop carries on.
                    long rowId = database.insert("DisRewardResult", null, row);
                    if (rowId != -1) {
                        done++;
                        Log.i("kqua", "Newly inserted DisRewardResult row id: " + rowId);
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            done = -1;
        } finally {
            database.endTransaction();
        }
        // done counts inserted rows, so a list with no quantities writes nothing and still passes
        // this check.
        if (done >= 0) {
            deleteDisResultImage("DisRewardImages");
        }

    }
    /**
     * Clears today's photo rows for this company, user and customer before saveDisResultImage
     * writes list again. As in deleteProductReward, done cannot fall below zero, so the chain
     * continues after a failure too.
     */
    private void deleteDisResultImage(String table) {
        int done = 0;
        try {
            int rowAffected = 0;
            database.beginTransactionNonExclusive();
            rowAffected = database.delete(table, "CpnyCode = ? AND UserCode = ? AND CustCode = ? AND SessionTime = ?",
                    new String[]{String.valueOf(cpnyCode), String.valueOf(SettingsMy.getActiveUser().getUserCode()),
                            String.valueOf(custCode), String.valueOf(Utils.getCurrentDay())});
            if (rowAffected != -1) {
                done = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (done >= 0) {
            saveDisResultImage();
        }
    }
    /**
     * Writes one DisRewardImages row per entry in list and stores only the file name, from which
     * loadImageFromDB rebuilds the path. done is never set below zero here, so checkout runs even
     * if this transaction fails and rolls back.
     */
    private void saveDisResultImage() {
        int done = 0;
        try {
            database.beginTransactionNonExclusive();
            for (Image image : list) {
                ContentValues row = new ContentValues();
                row.put("CpnyCode", cpnyCode);
                row.put("UserCode", user.getUserCode());
                row.put("CustCode", custCode);
                row.put("ProjectCode", "AUDIT");
                row.put("SessionTime", Utils.getCurrentDay());
                row.put("ImageName", image.getImageName());
                row.put("Status", "");
                row.put("IsSync", image.getIsSync());
                long rowId = database.insert("DisRewardImages", null, row);
                if (rowId != -1) {
                    done++;
                    Log.i("kqua", "Newly inserted DisRewardImages row id: " + rowId);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (done >= 0) {
            checkout();
        }
    }
    /**
     * Records the check-out. Without location permission it requests permissions with code 10 and
     * returns; onRequestPermissionsResult carries on once one is granted.
     */
    private void checkout() {
        // The check-out proceeds when either fine or coarse location is held.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // INTERNET is asked for along with location, but only the location grants are
                // checked when the result arrives.
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET}, 10);
            }
            return;
        } else {
            GoogleService googleService = new GoogleService(getActivity());
            googleService.getLocation();
            // Both branches insert a check-out row. Only an available location is also kept in the
            // lat, lng and accuracy fields.
            if (googleService.isLocationAvailable) {
                lat = googleService.getLatitude();
                lng = googleService.getLongitude();
                accuracy = googleService.getAccuracy();
                insertCheck(lat, lng, accuracy);
            } else {
                insertCheck(googleService.getLatitude(), googleService.getLongitude(), googleService.getAccuracy());
            }
        }
    }
    /**
     * Inserts one LocationTracking row of type CO that carries the visit's session number, battery
     * level, network state and the given coordinates. Only a successful insert stops the recording
     * service, clears the saved visit and tells MainActivity to switch screens. If the insert
     * fails the user stays here, with a toast when an exception was thrown.
     */
    public void insertCheck(double lat, double lng, double accuracy) {
        boolean done = false;
        try {
            database.beginTransactionNonExclusive();
            ContentValues row = new ContentValues();
            row.put("CpnyCode", cpnyCode);
            row.put("UserCode", SettingsMy.getActiveUser().getUserCode());
            row.put("CustCode", custCode);
            row.put("Type", "CO");
            row.put("SessionNbr", sessionNbr);
            row.put("SessionTime", Utils.getDay());
            row.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(getActivity())));
            row.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));
            row.put("Lat", lat);
            row.put("Lng", lng);
            row.put("Accuracy", accuracy);
            row.put("Note", "");
            row.put("IsSync", "false");
            long rowId = database.insert("LocationTracking", null, row);
            if (rowId != -1) {
                done = true;
                Log.i("kqua", "Newly inserted customer row id: " + rowId);
            }
            Log.i("kqua", "Newly inserted LocationTracking row id: " + rowId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (done) {
            if (Utils.isCheckRecord(getActivity())) {
                getActivity().stopService(new Intent(getActivity(), AudioRecord.class));
            }
            // Clearing SaveData ends the visit that setData marked with this screen.
            SettingsMy.setSaveData(null);
            ((MainActivity) getActivity()).onSaleSelected("1");
        }
    }
    /**
     * Must run first in onCreateView. It opens the database and takes the active user used by the
     * save steps. It also creates the three image lists, hides the note field until a product has
     * a quantity, and sets up a horizontal photo strip and a vertical product list.
     */
    private void initView(View view) {
        edtNote.setVisibility(View.GONE);
        database = Database.initDatabase(getActivity(), "amsapollo.db");
        user = SettingsMy.getActiveUser();
        list = new ArrayList<>();
        listImageDb = new ArrayList<>();
        listImageDisplay = new ArrayList<>();
        btnNext = view.findViewById(R.id.btn_next);
        imgChooseImage = view.findViewById(R.id.img_take_photo);
        recyclerViewImage = view.findViewById(R.id.recycleview_image);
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
    /**
     * Any RESULT_OK is treated as a camera result of takepicture. One that reaches a recreated
     * fragment, whose camera is gone, is dropped. The photo is saved twice, to AMS/ImagesSync and
     * to AMS/Images, under a name built by createImageName. It is then added to list with IsSync "false",
     * and the display list is rebuilt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && camera != null) {
            String imagePath = camera.getCameraBitmapPath();
            if (imagePath != null && !imagePath.isEmpty()) {
                String nameImage = createImageName(imagePath);
                Bitmap		bitmap	= BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
                createDirectoryAndSaveFileSync(bitmap, nameImage);
                createDirectoryAndSaveFile(bitmap, nameImage);
                // Each save makes its own mutable copy, so the decoded bitmap can be recycled once
                // both copies are written.
                bitmap.recycle();
                // The Image keeps the camera's own path, which getImageTypeofShoots checks for
                // presence. Only the generated name is stored in the database later.
                list.add(new Image("PR", nameImage, imagePath, Utils.getDay(),"false"));
                getImageTypeofShoots("PR");
            }
        }
    }
    /**
     * Rebuilds listImageDisplay from the entries of list with the given type whose file is
     * present, then binds a new adapter over it. When list is empty nothing is rebound and the
     * picker's visibility is left as it was. When list has entries but none qualify, the same
     * adapter is bound over the empty display list so the strip clears.
     */
    private void getImageTypeofShoots(String imageType) {
        listImageDisplay.clear();
        if (list.size() > 0) {
            for (Image image : list) {
                if (image.getType().equalsIgnoreCase(imageType) && Utils.isFilePresent(image.getImagePath())) {
                    listImageDisplay.add(image);
                }
            }
            if (listImageDisplay.size() > 0) {
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageSelected(final Image image) {
                        // Tapping a photo opens it full size. The dialog's select callback removes
                        // the photo and then calls requestPermission to shoot a replacement, while
                        // its delete callback only removes it.
                        FullImageDialog.newInstance(image, new ImageInterface() {
                            @Override
                            public void onImageSelected(Image image) {
                                // Synced photos cannot be removed. Others lose their
                                // AMS/ImagesSync copy and their list entries, while the AMS/Images
                                // copy stays on storage.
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
                                    // Runs after both lists have dropped the image, so the picker
                                    // shows again once fewer than four photos remain.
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
            } else {
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageSelected(final Image image) {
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
     * Builds custCode, "_PR_", the current time as yyyyMMddHHmmss and the extension. The extension
     * is taken from the last dot of the camera path and includes the dot, so custCode C1 and a
     * .jpg path give C1_PR_ followed by fourteen digits and .jpg. A path with no dot makes
     * substring(-1) throw. Two shots in the same second for one customer get the same name, and
     * the saves below replace the earlier file.
     */
    private String createImageName(String mCurrentPhotoPath) {
        File imgFile = new File(mCurrentPhotoPath);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentTime = dateFormat.format(now.getTime());
        String extension = mCurrentPhotoPath.substring(mCurrentPhotoPath.lastIndexOf("."));
        return custCode + "_" + "PR" + "_" + currentTime.concat(extension);
    }

    /**
     * Returns a scaled copy. Each side above 225 px is divided by 8 when over 2000, by 5 when over
     * 1000 and otherwise by 2; a side of 225 or less is kept. For 4000 x 3000 that gives 500 x
     * 375, and 200 x 200 stays unchanged. Scaling is done without filtering.
     */
    public Bitmap getBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int newWidth = 225;
        int newHeight = 225;
        if (width > newWidth)
            if (width > 2000)
                newWidth = width / 8;
            else if (width > 1000)
                newWidth = width / 5;
            else
                newWidth = width / 2;
        else newWidth = width;
        if (height > newHeight) {
            if (height > 2000)
                newHeight = height / 8;
            else if (width > 1000)
                newHeight = height / 5;
            else
                newHeight = height / 2;
        } else newHeight = height;
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
    }
    private void createDirectoryAndSaveFileSync(Bitmap imageToSave, String fileName) {
        // The copy is mutable, which Canvas needs. The caller's bitmap is left unmarked, so the
        // second save starts again from the clean image.
        imageToSave = imageToSave.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(imageToSave);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(80);
        // The day is drawn as white 80 px text, 800 px from the right edge and 100 px from the
        // bottom. On an image narrower than 800 px the text starts left of the edge and is cut
        // off.
        canvas.drawText(Utils.getDay(), canvas.getWidth() - 800, canvas.getHeight() - 100, paint);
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
            // JPEG at quality 40. A write error is only printed, so the caller still adds the
            // photo to list.
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same steps as createDirectoryAndSaveFileSync but writes under AMS/Images, the folder from
     * which loadImageFromDB builds its paths.
     */
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
        imageToSave = imageToSave.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(imageToSave);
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
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 40, out);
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

/*
 * Runs the check-out screen for the current customer visit: the user takes one or more photos, and
 * each is saved as a resized, date-stamped JPEG in two folders under external storage; pressing
 * save then records the check-out. onCreateView reads the saved visit data, marks this screen as
 * the last activity and loads the 'CO' type-of-shoot row, whose ID and project code go into image
 * names and picture rows. Photos flow requestPermission → takePicture → onActivityResult, which
 * puts each new Image before a trailing placeholder tile in listImageDisplay. Save runs checkOut →
 * insertLocationTracking → insertOutletPicsTracking → removeDataAndBackToHome → SyncAfterCheckOut,
 * and a database step that throws shows a toast and ends the chain there.
 */
package com.evroro.ams.ux.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.GoogleService;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Image;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.ImageInterface;
import com.evroro.ams.interfaces.SyncInterface;
import com.evroro.ams.utils.Camera;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.adapter.ImageRecycleviewAdapter;
import com.evroro.ams.ux.dialog.ProgressSyncDialog;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Must be hosted by MainActivity, since onCreateView, takePicture and the sync callback cast
 * getActivity() to it and use its fields and methods.
 */
public class CheckoutCustomerFragment extends Fragment {

    private RecyclerView recyclerViewImage;
    private Button btnSave;
    private ImageView imgChooseImage, imgReviewImage;

    private SQLiteDatabase database;
    private Camera camera;
    /**
     * typeOfShootID and projectCode start as empty strings and keep them when getTypeOfShoot finds
     * no 'CO' row, so image names and picture rows then carry an empty ID.
     */
    private String typeOfShootID = "", custCode, sessionNbr, cpnyCode;
    private ImageRecycleviewAdapter adapter;
    /**
     * Invariant: the last element is always the placeholder tile with position -1, and photos
     * taken are kept in front of it.
     */
    private List<Image> listImageDisplay;
    private User user;
    private String name, custClassCode, proExperienceTarget, proExperienceActual, buyerActual, buyerTarget, sessionTime;
    private String projectCode = "";
    /**
     * Decides in onPrepareOptionsMenu whether the settings item is hidden or shown as a Back item.
     */
    private boolean isLoadFirst = false;

    /**
     * The flag is kept only in the field and not in the arguments bundle, so a fragment the system
     * recreates from its arguments gets false.
     */
    public static CheckoutCustomerFragment newInstance(boolean isloadFirst) {
        CheckoutCustomerFragment fragment = new CheckoutCustomerFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        fragment.isLoadFirst = isloadFirst;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onPrepareOptionsMenu is not invoked for this fragment, and the menu
        // items it hides would stay visible.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_checkout_customer, container, false);

        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(R.string.CheckOutTitle);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bbBottomBar.setDefaultTabPosition(2);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).checkboxCancel.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.GONE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.GONE);

        // Order matters: initView opens the database and finds the views that setData, eventSave,
        // getTypeOfShoot and eventTakePicture use afterwards.
        initView(view);
        setData();
        eventSave();
        getTypeOfShoot();
        eventTakePicture();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Note request code is dependent on requestCode of requestPermission(); the camera opens
        // only when camera and storage were both granted.
        if (requestCode == 122) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
        // When isLoadFirst is set the settings item is hidden; otherwise it stays visible and is
        // relabelled with the Back string.
        if (isLoadFirst) {
            menu.findItem(R.id.action_setting).setVisible(false);
        } else {
            menu.findItem(R.id.action_setting).setVisible(true);
            menu.findItem(R.id.action_setting).setTitle(getResources().getString(R.string.Back));
        }


    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that reaches a recreated fragment, whose camera is gone, is dropped.
        if (resultCode == Activity.RESULT_OK && camera != null) {
            String imagePath = camera.getCameraBitmapPath();
            if (imagePath != null && !imagePath.isEmpty()) {
                // Built from the temporary camera path only to borrow its extension; the saved
                // files live under this new name.
                String imageName = createImageName(imagePath);
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
                // The same resized, date-stamped image is written twice: once for display and once
                // into the sync folder; if either write fails the photo is not kept.
                boolean saved = createDirectoryAndSaveFile(bitmap, imageName, 0)
                        && createDirectoryAndSaveFile(bitmap, imageName, 1);
                // Both writes have finished by this point, and each works on its own copy, so the
                // decoded bitmap can be released.
                bitmap.recycle();
                if (!saved) {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
                    return;
                }
                // Insert index and stored position are both evaluated before add runs, so they
                // match: with only the placeholder the size is 1 and the first photo goes to index
                // 0 with position 0; the next goes to index 1 with position 1, and the placeholder
                // moves to the end.
                listImageDisplay.add(listImageDisplay.size() - 1, new Image("", "", imageName, imagePath, Utils.getCurrentDay(), "false", listImageDisplay.size() - 1));
                // The adapter is rebuilt after each photo, and from then on tapping a photo
                // previews it while tapping the placeholder opens the camera.
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        // Position -1 marks the placeholder tile, so only real photos are loaded
                        // into the review image.
                        if (image.getPosition() != -1) {
                            Glide.with(getContext()).load(image.getImagePath()).into(imgReviewImage);
                        } else {
                            takePicture();
                        }
                    }

                    @Override
                    public void onImageDelete(Image image) {
                        // A photo whose sync flag reads "true" is kept, and the user gets a
                        // message instead.
                        if (image.getIsSync().equalsIgnoreCase("true")) {
                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                        } else {
                            // An unsynced photo loses both saved copies, its list entry and the
                            // current preview; the placeholder stays at the end of the list.
                            File fileImageSync = new File("/sdcard/AMS/ImagesSync/" + image.getImageName());
                            fileImageSync.delete();
                            File fileImage = new File("/sdcard/AMS/Images/" + image.getImageName());
                            fileImage.delete();
                            listImageDisplay.remove(image);
                            imgChooseImage.setImageResource(R.drawable.take_picture);
                            imgReviewImage.setImageResource(R.drawable.no_image_slide);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                recyclerViewImage.setAdapter(adapter);
            }
            // takePicture runs after every OK result, including one whose image path was null or
            // empty.
            takePicture();
        }
    }

    private void initView(View view) {
        btnSave = view.findViewById(R.id.btn_checkOutCust_save);
        imgChooseImage = view.findViewById(R.id.img_checkOutCust_view);
        imgReviewImage = view.findViewById(R.id.img_checkOutCust_review);
        recyclerViewImage = view.findViewById(R.id.recycleview_checkOutCust_image);

        // The database handle opened here is shared by getTypeOfShoot and both insert methods.
        database = Database.initDatabase(getActivity(), "amsapollo.db");
        user = SettingsMy.getActiveUser();

        listImageDisplay = new ArrayList<>();
        // The placeholder tile is built from empty strings with position -1; checkEmpty and
        // removeDataAndBackToHome depend on it staying last.
        listImageDisplay.add(new Image("", "", "", "", "", "", -1));
        // While only the placeholder exists, any tap takes a picture and delete does nothing.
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

        recyclerViewImage.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(linearLayoutManager);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());
        // Overrides the earlier setHasFixedSize(false); the last call is the one in effect.
        recyclerViewImage.setHasFixedSize(true);

    }

    private void setData() {
        // Copies the visit fields held in SettingsMy into this fragment, where both insert methods
        // and removeDataAndBackToHome read them.
        custCode = SettingsMy.getSaveData().getCuscode();
        sessionNbr = SettingsMy.getSaveData().getSessionNbr();
        cpnyCode = SettingsMy.getSaveData().getCpnyCode();
        name = SettingsMy.getSaveData().getName();
        custClassCode = SettingsMy.getSaveData().getCustClassCode();
        proExperienceTarget = SettingsMy.getSaveData().getProExperienceTarget();
        proExperienceActual = SettingsMy.getSaveData().getProExperienceActual();
        buyerActual = SettingsMy.getSaveData().getBuyerActual();
        buyerTarget = SettingsMy.getSaveData().getBuyerTarget();
        sessionTime = SettingsMy.getSaveData().getSessionTime();

        // The same visit fields are stored again with the last activity set to this screen;
        // removeDataAndBackToHome later stores them with an empty last activity.
        SaveData saveData = new SaveData();
        saveData.setLastActivity("CheckoutCustomerFragment");
        saveData.setCuscode(custCode);
        saveData.setName(name);
        saveData.setSessionNbr(sessionNbr);
        saveData.setCpnyCode(cpnyCode);
        saveData.setCustClassCode(custClassCode);
        saveData.setProExperienceTarget(proExperienceTarget);
        saveData.setProExperienceActual(proExperienceActual);
        saveData.setBuyerActual(buyerActual);
        saveData.setBuyerTarget(buyerTarget);
        saveData.setSessionTime(sessionTime);
        SettingsMy.setSaveData(saveData);
    }

    private void eventSave() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: GPS on, then a network connection, then at least one photo;
                // the first one that fails shows its own message and stops the save.
                if (!Utils.onOffGps(getActivity())) {
                    Utils.showDialogError(getActivity(), getResources().getString(R.string.Enable_gps));
                } else {
                    if (!Utils.checkNetwork(getActivity())) {
                        Utils.showDialogError(getActivity(), getResources().getString(R.string.error_network));
                    } else {
                        if (checkEmpty()) {
                            checkOut();
                        }
                    }
                }

            }
        });
    }

    private boolean checkEmpty() {
        // A size of 1 means only the placeholder is present, so no photo has been taken.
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
                requestPermission();
            }
        });
    }

    private void requestPermission() {
        // The request is made when any of the five permissions is missing; only when all are
        // granted the camera opens directly.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // On versions below M nothing is requested, and a tap with a missing permission does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 122);
            }
        } else {
            takePicture();
        }
    }

    private void takePicture() {
        // If building throws, the stack trace is printed and camera keeps its previous value,
        // possibly null, which is still passed to MainActivity.setCamera.
        try {
            camera = new Camera.Builder()
                    .resetToCorrectOrientation(true)// it will rotate the camera bitmap to the correct orientation from meta data
                    .setTakePhotoRequestCode(Utils.REQUEST_CAMERA)
                    .setDirectory("pics")
                    .setName("_" + Utils.convertDateString(new Date()))
                    .setImageFormat("jpg")
                    .build(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MainActivity) getActivity()).setCamera(camera);
    }

    @SuppressLint("SimpleDateFormat")
    private String createImageName(String imagePath) {
        // The name takes the form custCode_typeOfShootID_yyyyMMddHHmmss plus the extension, so two
        // photos saved within the same second share a name and the later write replaces the
        // earlier file.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String formattedDate = df.format(c.getTime());
        // The extension includes the dot; a path without a dot makes lastIndexOf return -1, and
        // substring then throws.
        String exten = imagePath.substring(imagePath.lastIndexOf("."));
        return custCode + "_" + typeOfShootID + "_" + formattedDate.concat(exten);
    }

    private boolean createDirectoryAndSaveFile(Bitmap imageToSave, String fileName, int type) {
        // The shorter side is capped at 644 while the aspect ratio is kept: a 3000x4000 portrait
        // has ratio 0.75 and becomes 644 by 644/0.75 = 858.67, rounded to 644x859, and a 4000x3000
        // landscape becomes 859x644. Images already within the cap keep their size and are never
        // enlarged.
        float bWidth = imageToSave.getWidth();
        float bHeight = imageToSave.getHeight();
        float ratio = bWidth / bHeight;
        if (bWidth < bHeight) {
            if (bWidth > 644) {
                bHeight = 644 / ratio;
                bWidth = 644;
            }
        } else {
            if (bHeight > 644) {
                bWidth = ratio * 644;
                bHeight = 644;
            }
        }
        // The copy gives a mutable ARGB_8888 bitmap, which the Canvas below needs in order to draw
        // on it.
        Bitmap bitmap = imageToSave.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bWidth), Math.round(bHeight), true);

        Canvas canvas = new Canvas(resizedBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        // The text from Utils.getDay() is drawn in white at size 30, with its baseline at x 10, y
        // 100, on the resized image, so the stamp has the same size whatever the camera
        // resolution.
        canvas.drawText(Utils.getDay(), 10, 100, paint);

        File direct;
        // Type 0 writes to AMS/Images and type 1 to AMS/ImagesSync; any other value falls back to
        // AMS/Images.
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

        if (!direct.exists()) {
            direct.mkdirs();
        }

        File file = new File(direct, fileName);
        // An existing file with this name is removed first, so the new image replaces it.
        if (file.exists())
            file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);
            // The image is written as JPEG at quality 40; the method returns whether compress
            // succeeded, and it returns false if any step throws.
            boolean written = resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * All picture rows are written in one transaction, so either every photo row is inserted or
     * none is.
     */
    private void insertOutletPicsTracking() {
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < listImageDisplay.size(); i++) {
                // Skips entries with an empty image name, which leaves out the placeholder tile
                // built from empty strings.
                if (!listImageDisplay.get(i).getImageName().equalsIgnoreCase("")) {
                    ContentValues outletPicsTracking = new ContentValues();
                    outletPicsTracking.put("CpnyCode", cpnyCode);
                    outletPicsTracking.put("UserCode", user.getUserCode());
                    outletPicsTracking.put("CustCode", custCode);
                    outletPicsTracking.put("ProjectCode", projectCode);
                    outletPicsTracking.put("TypeOfShootID", typeOfShootID);
                    outletPicsTracking.put("ImageName", listImageDisplay.get(i).getImageName());
                    outletPicsTracking.put("SessionTime", listImageDisplay.get(i).getSessionTime());
                    outletPicsTracking.put("Unsuccess", "");
                    outletPicsTracking.put("Note", "");
                    outletPicsTracking.put("Status", "N");
                    outletPicsTracking.put("IsSync", listImageDisplay.get(i).getIsSync());
                    // The image-sync flag always starts as "false", while IsSync is copied from
                    // each Image.
                    outletPicsTracking.put("IsSyncImage", "false");
                    database.insert("OutletPicsTracking", null, outletPicsTracking);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the message is shown in a toast and the method returns before
            // removeDataAndBackToHome, so the photos stay in the list for another try.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } finally {
            database.endTransaction();
        }
        removeDataAndBackToHome();
    }

    private void checkOut() {
        // Location is requested only when both fine and coarse are denied; either one being
        // granted lets the check-out go ahead.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // onRequestPermissionsResult acts only on code 122, so after a grant here save has
                // to be pressed again.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET}, 10);
            }
        } else {
            // Both branches pass the same values, so a location row is written whether or not a
            // location is available.
            GoogleService googleService = new GoogleService(getActivity());
            googleService.getLocation();
            if (googleService.isLocationAvailable) {
                insertLocationTracking(googleService.getLatitude(), googleService.getLongitude(), googleService.getAccuracy());
            } else {
                insertLocationTracking(googleService.getLatitude(), googleService.getLongitude(), googleService.getAccuracy());
            }

        }
    }

    /**
     * Writes one check-out row of type "CO" with status "I" and IsSync "false", then goes on to
     * insertOutletPicsTracking only if the insert did not throw.
     */
    private void insertLocationTracking(double latitude, double longtitude, double accuracy) {
        try {
            database.beginTransactionNonExclusive();
            ContentValues contentValues = new ContentValues();
            contentValues.put("CpnyCode", cpnyCode);
            // The user code is read again from SettingsMy here instead of from the user field set
            // in initView.
            contentValues.put("UserCode", SettingsMy.getActiveUser().getUserCode());
            contentValues.put("CustCode", custCode);
            contentValues.put("Type", "CO");
            contentValues.put("SessionNbr", sessionNbr);
            contentValues.put("SessionTime", sessionTime);
            contentValues.put("BatteryPercent", Utils.getBatteryPercentage(getActivity()));
            contentValues.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));
            contentValues.put("Lat", latitude);
            contentValues.put("Lng", longtitude);
            contentValues.put("Accuracy", accuracy);
            contentValues.put("Note", "");
            contentValues.put("IsSync", "false");
            contentValues.put("Status", "I");
            contentValues.put("ProExperienceTarget", proExperienceTarget);
            // Actual experience and actual buyer counts are written as "0", while both target
            // values come from the saved visit data.
            contentValues.put("ProExperienceActual", "0");
            contentValues.put("BuyerActual", "0");
            contentValues.put("BuyerTarget", buyerTarget);

            database.insert("LocationTracking", null, contentValues);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            // Returning here ends the chain, so no picture rows are written for this attempt.
            return;
        } finally {
            database.endTransaction();
        }
        insertOutletPicsTracking();
    }

    private void removeDataAndBackToHome() {
        // The recorded photos leave the list but the placeholder tile stays, so a second save
        // needs new photos.
        listImageDisplay.subList(0, listImageDisplay.size() - 1).clear();
        adapter.notifyDataSetChanged();
        // Clearing the last activity means this check-out screen is no longer the saved resume
        // point, while the customer and session fields are kept.
        SaveData saveData = new SaveData();
        saveData.setLastActivity("");
        saveData.setCuscode(custCode);
        saveData.setName(name);
        saveData.setSessionNbr(sessionNbr);
        saveData.setCpnyCode(cpnyCode);
        saveData.setCustClassCode(custClassCode);
        saveData.setProExperienceTarget(proExperienceTarget);
        saveData.setProExperienceActual(proExperienceActual);
        saveData.setBuyerActual(buyerActual);
        saveData.setBuyerTarget(buyerTarget);
        saveData.setSessionTime(sessionTime);
        SettingsMy.setSaveData(saveData);
        // Called after every successful picture insert, so a sync is offered straight after the
        // data is stored locally.
        SyncAfterCheckOut();
    }

    private void getTypeOfShoot() {
        try {
            database.beginTransaction();
            // The GetTypeofShoot string resource is a format string whose placeholder receives the
            // quoted literal 'CO'.
            String query = String.format(getString(R.string.GetTypeofShoot), "'CO'");
            Cursor cursor = database.rawQuery(query, null);
            // Each row overwrites the two fields, so with several rows the last row's ID and
            // project code are the ones kept.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                typeOfShootID = cursor.getString(cursor.getColumnIndex("ID"));
                projectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void SyncAfterCheckOut() {
        // With no network the dialog is skipped, and the screen stays on the now-empty photo list
        // without navigating.
        if (Utils.checkNetwork(getActivity())) {
            // The progress dialog reports back through this interface: success returns to the home
            // screen, and failure shows a toast and leaves the user here.
            ProgressSyncDialog.newInstance(new SyncInterface() {
                @Override
                public void onSyncSuccess() {
                    ((MainActivity) getActivity()).onHomeSelected();
                }

                @Override
                public void onSyncFail() {
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.Sync_failly), MsgUtils.ToastLength.SHORT);
                }
            }).show(getFragmentManager(), ProgressSyncDialog.class.getSimpleName());
        }
    }

}

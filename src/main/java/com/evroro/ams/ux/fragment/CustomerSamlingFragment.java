/*
 * Drives the photo-sampling step for one customer visit, from capture through upload, using
 * customer and session values held in the app's saved data. Each shot is scaled, stamped with the
 * day, saved under AMS/ImagesSync with a name built from the customer code and the sampling
 * shoot-type ID, and inserted ahead of a placeholder tile in the horizontal list. Save checks GPS,
 * network and the form, then posts one tracking record per photo. On success it uploads the
 * matching files, deletes them, fetches updated actual counts, stores them and hands control to
 * the activity's consumer-info screen. The list, the shoot-type ID and the one progress dialog are
 * shared across these steps, and views and the database must be set up before data loading and the
 * query run.
 */
package com.evroro.ams.ux.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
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

import com.evroro.ams.MainActivity;
import com.evroro.ams.MyApplication;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.api.QueryAPI;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Image;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.ImageInterface;
import com.evroro.ams.utils.Camera;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.adapter.ImageRecycleviewAdapter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSamlingFragment extends Fragment {
    private Button btnSave;
    private ImageView imgChooseImage, imgReviewImage;
    private RecyclerView recyclerViewImage;
    /**
     * Photos in capture order, followed by one placeholder whose position is -1; inserts go at
     * size() - 1, so the placeholder stays at the end and size() - 1 is the number of photos.
     */
    private List<Image> listImageDisplay;
    private ImageRecycleviewAdapter adapter;
    /**
     * Customer and session values are copied from the saved data in setData; typeOfShootID and
     * projectCode keep their empty defaults when the shoot-type query returns no row.
     */
    private String sessionNbr, cpnyCode, custCode, typeOfShootID = "", projectCode = "", name, custClassCode, proExperienceTarget, proExperienceActual,
            buyerActual, buyerTarget, sessionTime;

    /**
     * Replaced on every takePicture and read in onActivityResult to find the captured file's path.
     */
    private Camera camera;
    private EditText etNumberSamling;

    private SQLiteDatabase database;
    private User user;
    /**
     * Created once in onCreate and reused by the post, upload and actual-count requests, which
     * show or cancel it as the chain moves on.
     */
    private ProgressDialog progressDialog;

    /**
     * The arguments bundle is empty; all customer context comes from the saved data rather than
     * from arguments.
     */
    public static CustomerSamlingFragment newInstance() {
        CustomerSamlingFragment fragment = new CustomerSamlingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu runs and can hide the activity's menu items.
        setHasOptionsMenu(true);
        progressDialog = Utils.generateProgressDialog(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity, because its toolbar, title, bottom bar and step views are
        // cast to and changed directly for this screen.
        View view = inflater.inflate(R.layout.fragment_customer_samling, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(R.string.SamlingTitle);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).bbBottomBar.setDefaultTabPosition(0);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).checkboxCancel.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.GONE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.GONE);

        // initView must run first: it binds the views and opens the database that setData's
        // progress text and getTypeOfShoot's query depend on.
        initView(view);
        setData();
        eventSave();
        // The shoot-type ID is loaded before the picture listener is registered, so photo names
        // taken afterwards include it.
        getTypeOfShoot();
        eventTakePicture();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 122 matches requestPermission; the camera opens here only when the camera
        // and storage permissions are granted.
        if (requestCode == 122 && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            takePicture();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each ID must exist in the activity's menu, since findItem returns null for a missing
        // item and setVisible would then throw.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }

    private void initView(View view) {
        btnSave = view.findViewById(R.id.btn_custSamling_save);
        imgChooseImage = view.findViewById(R.id.img_custSamling_view);
        imgReviewImage = view.findViewById(R.id.img_custSamling_review);
        recyclerViewImage = view.findViewById(R.id.recycleview_custSamling_image);
        etNumberSamling = view.findViewById(R.id.edt_numberOfSamling_number);

        database = Database.initDatabase(getActivity(), "amsapollo.db");
        user = SettingsMy.getActiveUser();

        listImageDisplay = new ArrayList<>();
        // This entry is the add-photo tile, not a photo; position -1 marks it, and checkEmpty and
        // postCustomerSamling skip it by stopping at size() - 1.
        listImageDisplay.add(new Image("", "", "", "", "","",-1));

        // Until the first photo arrives, tapping any tile opens the camera and delete does
        // nothing; onActivityResult replaces this adapter with one that previews and deletes.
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

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(linearLayoutManager);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());

        recyclerViewImage.setHasFixedSize(true);
    }

    private void setData() {
        // Every value is read from the same saved-data object, so the screen shows whatever
        // customer was stored when it opened.
        custCode = SettingsMy.getSaveData().getCuscode();
        sessionNbr = SettingsMy.getSaveData().getSessionNbr();
        cpnyCode = SettingsMy.getSaveData().getCpnyCode();
        name = SettingsMy.getSaveData().getName();
        custClassCode = SettingsMy.getSaveData().getCustClassCode();
        proExperienceTarget = SettingsMy.getSaveData().getProExperienceTarget();
        proExperienceActual = SettingsMy.getSaveData().getProExperienceActual();
        buyerActual= SettingsMy.getSaveData().getBuyerActual();
        buyerTarget = SettingsMy.getSaveData().getBuyerTarget();
        sessionTime = SettingsMy.getSaveData().getSessionTime();

        // Must come after proExperienceTarget and proExperienceActual are assigned, since it
        // parses both.
        getTotalSamling();

        // The saved data is rebuilt with the same customer fields plus this screen's name as the
        // last activity.
        SaveData saveData = new SaveData();
        saveData.setLastActivity("CustomerSamlingFragment");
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
                // Checks run in order GPS, network, then form; the first failure shows its error
                // and nothing is posted.
                if (!Utils.onOffGps(getActivity())) {
                    Utils.showDialogError(getActivity(), getResources().getString(R.string.Enable_gps));
                } else if (!Utils.checkNetwork(getActivity())) {
                    Utils.showDialogError(getActivity(), getResources().getString(R.string.error_network));
                } else if (checkEmpty()) {
                    postCustomerSamling();
                }
            }
        });
    }

    private boolean checkEmpty() {
        // The trailing placeholder is not a photo, so one entry means no pictures were taken.
        int imageSize = listImageDisplay.size() - 1;
        if (imageSize == 0) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.PleaseTakePhotos), MsgUtils.ToastLength.LONG);
            return false;
        }
        if (etNumberSamling.getText().toString().equalsIgnoreCase("")) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.AddConsumer), MsgUtils.ToastLength.LONG);
            return false;
        }

        // A count such as "0" is rejected; only 1 or more passes.
        if (Integer.parseInt(etNumberSamling.getText().toString()) < 1){
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.AddConsumerErr), MsgUtils.ToastLength.LONG);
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
        // If any one of the five permissions is missing, all five are requested together with code
        // 122, matched in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Below API 23 nothing is requested and the method still returns, so the camera is not
            // opened from this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 122);
            }
            return;
        }
        takePicture();
    }

    private void takePicture() {
        try {
            // The name suffix comes from the current date, and the request code
            // Utils.REQUEST_CAMERA identifies the shot.
            camera = new Camera.Builder()
                    .resetToCorrectOrientation(true) // it will rotate the camera bitmap to the correct orientation from meta data
                    .setTakePhotoRequestCode(Utils.REQUEST_CAMERA)
                    .setDirectory("pics")
                    .setName("_" + Utils.convertDateString(new Date()))
                    .setImageFormat("jpg")
                    .build(this);
        } catch (Exception e) {
            // If building fails, camera keeps its previous value, which may be null, and that
            // value is still handed to MainActivity.
            e.printStackTrace();
        }

        // save camera in MainActivity
        ((MainActivity) getActivity()).setCamera(camera);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On a cancelled or failed shot nothing is added and the camera is not reopened, which
        // ends the capture loop. A result that reaches a recreated fragment, whose camera is gone,
        // is dropped.
        if (resultCode == Activity.RESULT_OK && camera != null) {
            // This is the temporary capture file; the stored copy is written separately under the
            // generated image name.
            String path = camera.getCameraBitmapPath();

            if (path != null && !path.isEmpty()) {
                String imageName = createImageName(path);
                Bitmap bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                // Folder selector 1 writes into AMS/ImagesSync, the folder uploadImage later
                // scans.
                createDirectoryAndSaveFile(bitmap, imageName,1);

                // The decoded source is released because the scaled, stamped copy has already been
                // written to disk.
                bitmap.recycle();
                // Both size() - 1 expressions are evaluated before the insert, so index and
                // position match: with only the placeholder (size 1) the photo goes in at 0 with
                // position 0, and with one photo (size 2) the next goes in at 1 with position 1.
                listImageDisplay.add(listImageDisplay.size() - 1, new Image("", "", imageName, path, Utils.getCurrentDay(),"false",listImageDisplay.size()-1));
                // A fresh adapter is built after each shot; tapping a real photo previews its
                // file, while the placeholder's position -1 opens the camera again.
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        if (image.getPosition() != -1) {
                            Glide.with(getContext()).load(image.getImagePath()).into(imgReviewImage);
                        } else
                            takePicture();
                    }

                    @Override
                    public void onImageDelete(Image image) {
                        // Photos marked as synced stay; only unsynced ones have their stored file
                        // deleted and are removed from the list.
                        if (image.getIsSync().equalsIgnoreCase("true")) {
                            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getString(R.string.image_sync), MsgUtils.ToastLength.SHORT);
                        } else {
                            new File("/sdcard/AMS/ImagesSync/" + image.getImageName()).delete();
                            listImageDisplay.remove(image);
                            imgChooseImage.setImageResource(R.drawable.take_picture);
                            imgReviewImage.setImageResource(R.drawable.no_image_slide);
                            // Refers to the adapter field, which at this point is the adapter
                            // currently attached to the list.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                recyclerViewImage.setAdapter(adapter);
            }

            // take more picture
            takePicture();
        }
    }

    private String createImageName(String path) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDateandTime = df.format(c.getTime());
        // Names take the form custCode_typeOfShootID_yyyyMMddHHmmss plus extension; for customer
        // "C01" and shoot type "7", a jpg becomes C01_7_ followed by the 14-digit timestamp and
        // ".jpg". With no shoot type the ID part is empty, giving "C01__".
        String containID = custCode + "_" + typeOfShootID + "_";
        // The extension keeps its dot; a path with no dot makes substring(-1) throw.
        String extension = path.substring(path.lastIndexOf("."));

        return containID + currentDateandTime.concat(extension);
    }

    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName,int checkFolder) {
        float maxWidth = 644;
        float maxHeigh = 644;

        //scaling bitmap
        float width = imageToSave.getWidth();
        float height = imageToSave.getHeight();
        float ratio = width / height;

        // The shorter side is capped at 644 with the aspect ratio kept: 3000x4000 gives width 644
        // and height 644 / 0.75 = 858.67, rounded to 859; 4000x3000 gives height 644 and width
        // 859; a 1000x1000 square takes the else branch and becomes 644x644. Images whose shorter
        // side is already 644 or less keep their size.
        if (width < height)
        {
            if (width > maxWidth)
            {
                width = maxWidth;
                height = width / ratio;
            }
        }
        else
        {
            if (height > maxHeigh)
            {
                height = maxHeigh;
                width = height * ratio;
            }
        }


        // The copy is requested as mutable ARGB_8888 because the day text is drawn onto the result
        // through a Canvas.
        Bitmap newBitmap =  Bitmap.createScaledBitmap(imageToSave.copy(Bitmap.Config.ARGB_8888, true), Math.round(width), Math.round(height), true);

        /** add text on the image */
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);

        // The day string is drawn in white at size 30, with its baseline 100 pixels from the top
        // and 10 from the left.
        canvas.drawText(Utils.getDay(), 10, 100, paint);
        /** add text on the image */

        File direct;

        // Selector 1 means the sync folder; 0 and any other value fall back to AMS/Images.
        switch (checkFolder){
            case 0:
                direct = new File(Environment.getExternalStorageDirectory()+"/AMS/Images");
                break;
            case 1:
                direct = new File(Environment.getExternalStorageDirectory()+"/AMS/ImagesSync");
                break;
            default:
                direct = new File(Environment.getExternalStorageDirectory()+"/AMS/Images");
        }

        if (!direct.exists()) {
            direct.mkdirs();
        }

        File file = new File(direct, fileName);

        // An older file with the same name is replaced, so two shots named within the same second
        // leave only the later one.
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 40 keeps upload sizes small; write errors are printed and not passed to
            // the caller.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getTypeOfShoot() {
        // load "ID, ProjectCode" of the sampling type of shoot ('SL')
        Cursor cursor;

        try {
            database.beginTransaction();
            // The query text comes from a string resource with 'SL' filled in as the shoot-type
            // code.
            String query = String.format(getString(R.string.GetTypeofShoot), "'SL'");
            cursor = database.rawQuery(query, null);
            // Every row overwrites the two fields, so with several rows the last one wins; with
            // none the empty defaults stay.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                typeOfShootID = cursor.getString(cursor.getColumnIndex("ID"));
                projectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception ex) {
            // A failure shows its message as a toast, and endTransaction in finally closes the
            // transaction in every case.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    private void postCustomerSamling(){
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            // Combines the typed count and session number, e.g. count "3" in session "S1" gives
            // "Android_3_S1".
            jsonObject.put("CreatedScreen","Android"+"_"+etNumberSamling.getText().toString()+"_"+sessionNbr);

            JSONArray jsonArray = new JSONArray();
            // One record per photo, stopping before the trailing placeholder; SessionTime is the
            // day stored on each image at capture time.
            for (int i =0;i<listImageDisplay.size()-1;i++){
                Image image = listImageDisplay.get(i);

                JSONObject objectData = new JSONObject();
                objectData.put("CpnyCode",cpnyCode);
                objectData.put("UserCode",user.getUserCode());
                objectData.put("CustCode",custCode);
                objectData.put("ProjectCode",projectCode);
                objectData.put("TypeOfShootID",typeOfShootID);
                objectData.put("ImageName",image.getImageName());
                objectData.put("SessionTime",image.getSessionTime());
                objectData.put("Note","");
                objectData.put("Unsuccess","");

                jsonArray.put(objectData);
                // The same array is stored again each pass, so after the loop the key holds all
                // records.
                jsonObject.put("lstPOPTracking",jsonArray);
            }

            Log.d("kquaaa",jsonObject.toString());
        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        String url = String.format(EndPoints.INSERT_TABLE_OUTLETTRACKING);
        JsonRequest jsonReq = new JsonRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only "Success" equal to "false", in any case, counts as a rejection;
                            // any other value goes on to upload the files.
                            String check = response.getString("Success");
                            if (check.equalsIgnoreCase("false")){
                                progressDialog.cancel();

                                String messageCode = response.getString("MessageCode");
                                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, messageCode, MsgUtils.ToastLength.LONG);
                            }else {
                                // The progress dialog stays open here and is closed by the upload
                                // or the later actual-count request.
                                uploadImage();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.cancel();

                        MsgUtils.logAndShowErrorMessage(getActivity(), error);
                    }
                }, getFragmentManager(), user.getAccessToken());

        jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
    }

    private void uploadImage(){
        String path = Environment.getExternalStorageDirectory().toString() + "/AMS/ImagesSync";
        Log.d("Files", "Path: " + path);
        File directory = new File(path);

        if (directory.exists()) {
            // Only files whose names match a listed image, ignoring case, are picked, so other
            // pictures left in the folder are not uploaded.
            final File[] imageFiles = directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    boolean isImage = false;
                    for (Image image : listImageDisplay) {
                        if (name.equalsIgnoreCase(image.getImageName())) {
                            isImage = true;
                            break;
                        }
                    }
                    return isImage;
                }
            });

            // No matching file ends the chain with an image-not-found message, even though the
            // tracking records were already posted.
            if (imageFiles == null || imageFiles.length == 0 || listImageDisplay.size() == 0) {
                progressDialog.cancel();
                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.ImageNotFound), MsgUtils.ToastLength.LONG);
            } else {
                // sử dụng để cho bien nay thanh false luc up load
                Map<String, String> params = new HashMap<>();
                params.put("IsExport", "false");

                QueryAPI.getInstance().uploadFiles(imageFiles, new QueryAPI.ApiResponse<QueryAPI.ApiResult>() {
                    @Override
                    public void onCompletion(QueryAPI.ApiResult result) {
                        // The uploaded local copies are deleted once the server confirms, and only
                        // then are the new actual counts requested.
                        for (File imageFile : imageFiles) {
                            imageFile.delete();
                        }
                        getCustomerActual();
                    }

                    @Override
                    public void onError(QueryAPI.ApiResult error) {
                        progressDialog.cancel();
                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, error.message, MsgUtils.ToastLength.LONG);
                    }
                }, params);
            }

        } else {
            progressDialog.cancel();
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.ImagesFolderNotFound), MsgUtils.ToastLength.LONG);
        }
    }

    private void getTotalSamling() {
        // show sampling progress: actual / target (percent)
        float target = Float.parseFloat(proExperienceTarget);
        float actual = Float.parseFloat(proExperienceActual);

        // With target "20" and actual "5", 5 / 20 * 100 = 25, rounded to 25 and shown as "5.0/20.0
        // (25.0%)" because float values print with a decimal.
        float percent = actual/target * 100;
        // A target of "0" makes the percent infinite or NaN before rounding; a missing or
        // non-numeric value makes parseFloat throw.
        float result = Math.round(percent);
        String percentText = String.valueOf(result) + "%";

        String totalSamling = getResources().getString(R.string.TotalSamling) + String.valueOf(actual) + "/" + String.valueOf(target) + " (" + percentText + ")";
        ((MainActivity) getActivity()).tvTotalCustomer.setText(totalSamling);
    }

    private void getCustomerActual() {
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CreatedScreen", "Android");
            jsonObject.put("UserCode", user.getUserCode());
            jsonObject.put("CpnyCode", cpnyCode);
            // SessionTime here is the current day from Utils.getDayT, not the stored session time.
            jsonObject.put("SessionTime", Utils.getDayT());
            jsonObject.put("CustCode", custCode);
        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        String url = String.format(EndPoints.GETTOTALACTUAL);
        JsonRequest jsonReq = new JsonRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.cancel();

                        try {
                            // A response without "results", such as a server error, shows its
                            // message code.
                            JSONArray dataJsonArr = response.optJSONArray("results");
                            if (dataJsonArr == null) {
                                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, response.getString("MessageCode"), MsgUtils.ToastLength.LONG);
                            } else {
                                for (int i = 0; i < dataJsonArr.length(); i++) {
                                    JSONObject result = dataJsonArr.getJSONObject(i);
                                    // Each result rebuilds the saved data with the new buyer and
                                    // experience actuals and the other fields kept, so with
                                    // several results the last one wins.
                                    SaveData saveData = new SaveData();
                                    saveData.setLastActivity("CustomerSamlingFragment");
                                    saveData.setCuscode(custCode);
                                    saveData.setName(name);
                                    saveData.setSessionNbr(sessionNbr);
                                    saveData.setCpnyCode(cpnyCode);
                                    saveData.setCustClassCode(custClassCode);
                                    saveData.setProExperienceTarget(proExperienceTarget);
                                    saveData.setBuyerTarget(buyerTarget);
                                    saveData.setSessionTime(sessionTime);
                                    saveData.setBuyerActual(result.getString("BuyerActual"));
                                    saveData.setProExperienceActual(result.getString("ProExperienceActual"));
                                    SettingsMy.setSaveData(saveData);
                                }
                                // An empty results array saves nothing but still moves on; the
                                // activity is only used while the fragment is still attached.
                                if (!isAdded()) return;
                                ((MainActivity) getActivity()).onGetConsumerInfoSelected();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.cancel();
                        if (!isAdded()) return;
                        // Every request failure shows the same no-network message, whatever the
                        // actual cause.
                        MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.No_network_connection), MsgUtils.ToastLength.LONG);
                    }
                }, getFragmentManager(), user.getAccessToken());

        jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonReq, "login_dialog_requests");
    }
}

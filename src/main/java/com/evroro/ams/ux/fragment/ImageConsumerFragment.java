/*
 * Runs the consumer photo step: the user takes up to three photos, each resized, stamped with the
 * day and stored under AMS/ImagesSync on external storage, and Save then sends the consumer record
 * and uploads those files. Session values are read from SettingsMy in setData and written back at
 * later stages with a different last-activity marker. listImageDisplay holds the photos followed
 * by one placeholder entry with position -1, and the camera result, the three-photo limit and the
 * upload all depend on that layout. Saving is a chain of callbacks (UploadConsumerInfo,
 * uploadImage, then getCustomerActual or saveConsumerInfo), and each step starts the next only on
 * success.
 */
package com.evroro.ams.ux.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;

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

/**
 * Must be hosted by MainActivity: onCreateView, the camera handoff and both navigation calls cast
 * getActivity() to it.
 */
public class ImageConsumerFragment extends Fragment {

    /**
     * img_reviewImage shows the selected photo through Glide, and imgChooseImage is the tap target
     * that starts a shot; both are reset to their default drawables when a photo is deleted.
     */
    private ImageView img_reviewImage, imgChooseImage;
    private RecyclerView recyclerViewImage;
    /**
     * Photos in the order taken, then the placeholder. Each photo's position equals its index when
     * it was inserted, and its image name is the file name under AMS/ImagesSync that uploadImage
     * looks for.
     */
    private List<Image> listImageDisplay;
    private ImageRecycleviewAdapter adapter;
    /**
     * Rebuilt on every takepicture call, and onActivityResult reads the latest shot's path from
     * it. It stays null until the first build succeeds.
     */
    private Camera camera;
    /**
     * Request code handed to the camera builder, kept apart from the 122 used for the permission
     * request.
     */
    private final int REQUEST_CAMERA = 123;
    private Button btnSave;
    /**
     * Copied from SettingsMy's saved data in setData and used for the request bodies and for the
     * records that saveConsumerInfo and getCustomerActual store. consCode is the one value
     * UploadConsumerInfo may replace, with a timestamp, when it is empty.
     */
    private String sessionNbr, custCode, cpnyCode, name, custClassCode, consPhone, consName, consCode, proExperienceTarget, proExperienceActual, buyerActual, buyerTarget, sessionTime;
    /**
     * Active user taken in initView; it supplies the access token for both requests and the
     * company code that picks the branch after the upload.
     */
    private User user;
    /**
     * Shown by UploadConsumerInfo and getCustomerActual; it stays open from the consumer request
     * through the file upload.
     */
    private ProgressDialog progressDialog;

    /**
     * The arguments bundle stays empty; everything the screen needs is read from SettingsMy when
     * the view is built.
     */
    public static ImageConsumerFragment newInstance() {
        ImageConsumerFragment fragment = new ImageConsumerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor.
     */
    public ImageConsumerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        progressDialog = Utils.generateProgressDialog(getActivity(), false);
    }

    /**
     * Casts the host to MainActivity to show the toolbar with the photo title and to hide the home
     * icon, bottom bar, step view, back arrow and cancel checkbox.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image_consumer, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).checkboxCancel.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.GONE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.GONE);
        ((MainActivity) getActivity()).txtTitle.setText(R.string.TakeConsumersPhoto);

        // initView has to run first, because it finds btnSave and imgChooseImage, which eventSave
        // and eventTakePicture attach listeners to. setData also records this screen as the last
        // activity.
        initView(view);
        setData();
        eventSave();
        eventTakePicture();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only the camera and write-storage grants are checked again here, so the camera can open even
     * if the read-storage or location requests from requestPermission were denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 122 matches the one passed in requestPermission. The camera opens only
            // when the camera and storage permissions are granted.
            case 122: {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    takepicture();

            }
        }
    }

    /**
     * Leaves only the settings item visible, relabelled Back.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(true);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
        menu.findItem(R.id.action_setting).setTitle(getResources().getString(R.string.Back));
    }

    /**
     * requestCode is not compared, so any OK result while a camera exists is taken as a new shot.
     * The shot is decoded from the camera's path, saved as a resized, day-stamped copy under the
     * generated name, and inserted just before the placeholder.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //  para obtener el picture
        // A result that reaches a recreated fragment, whose camera is gone, is dropped.
        if (resultCode == Activity.RESULT_OK && camera != null) {
            String cameraPath = camera.getCameraBitmapPath();
            if (cameraPath != null && !cameraPath.isEmpty()) {
                // The name is built before decoding, so the file saved under AMS/ImagesSync and
                // the list entry share it.
                String imageName = createImageName(cameraPath);
                // Decodes the camera file at full size; createDirectoryAndSaveFile does the
                // downscaling.
                Bitmap bitmap = BitmapFactory.decodeFile(cameraPath, new BitmapFactory.Options());
                createDirectoryAndSaveFile(bitmap, imageName, 1);
                // createDirectoryAndSaveFile draws on a copy, so the decoded bitmap can be freed
                // once it returns. The list keeps the camera path, not a bitmap.
                bitmap.recycle();
                // Both size() - 1 values are evaluated before the insert. With only the
                // placeholder present, the photo goes to index 0 with position 0, giving [photo0,
                // placeholder]; the next photo goes to index 1 with position 1. The stored path is
                // the camera's original file, not the resized copy.
                listImageDisplay.add(listImageDisplay.size() - 1, new Image("", "", imageName, cameraPath, Utils.getCurrentDay(), "false", listImageDisplay.size() - 1));
                // Replaces the first adapter with one that handles real photos. Selecting a photo
                // shows it large, and selecting the placeholder (position -1) takes another shot.
                // Deleting removes the file, the entry and both preview images.
                adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        if (image.getPosition() != -1) {
                            Glide.with(getContext()).load(image.getImagePath()).into(img_reviewImage);
                        } else {
                            takepicture();
                        }
                    }

                    @Override
                    public void onImageDelete(Image image) {
                        // The entry is removed by object and the other photos are not renumbered,
                        // so positions may no longer match indexes; only the placeholder's -1 is
                        // relied on.
                        new File("/sdcard/AMS/ImagesSync/" + image.getImageName()).delete();
                        listImageDisplay.remove(image);
                        imgChooseImage.setImageResource(R.drawable.take_picture);
                        img_reviewImage.setImageResource(R.drawable.no_image_slide);
                        adapter.notifyDataSetChanged();

                    }
                });
                recyclerViewImage.setAdapter(adapter);
            }
            // Three photos at most: a shot beyond the third, the last photo before the placeholder,
            // is dropped with its file. Below three, the camera opens again right away for the
            // next shot.
            if (listImageDisplay.size() - 1 > 3) {
                // Example: after a fourth shot the list is [p0, p1, p2, p3, placeholder], size 5,
                // so index 3, the newest photo, goes together with its saved file.
                new File("/sdcard/AMS/ImagesSync/" + listImageDisplay.get(listImageDisplay.size() - 2).getImageName()).delete();
                listImageDisplay.remove(listImageDisplay.size() - 2);
            } else if (listImageDisplay.size() - 1 < 3) {
                takepicture();
            }
        }
    }

    /**
     * Save runs three checks in order: GPS is on, a network is available, then checkEmpty. Any
     * failed check shows a message and stops before a request is sent.
     */
    private void eventSave() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.onOffGps(getActivity())) {
                    Utils.showDialogError(getActivity(), getResources().getString(R.string.Enable_gps));
                    return;
                }
                if (!Utils.checkNetwork(getActivity())) {
                    Utils.showDialogError(getActivity(), getResources().getString(R.string.error_network));
                    return;
                }
                if (checkEmpty())
                    UploadConsumerInfo();
            }
        });
    }

    /**
     * Counts the placeholder too, so the test that looks at photos alone is the size() - 1 check
     * at the start of UploadConsumerInfo.
     */
    private boolean checkEmpty() {
        if (listImageDisplay.size() == 0) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.PleaseTakePhotos), MsgUtils.ToastLength.LONG);
            return false;
        }
        return true;
    }

    /**
     * Tapping the take-picture image always goes through the permission check before a camera is
     * built.
     */
    private void eventTakePicture() {
        imgChooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermission();
            }
        });
    }

    /**
     * All five permissions must be granted. The single & evaluates every check but gives the same
     * result as &&. Below Android M the else branch does nothing, since permissions there are
     * granted at install. Request code 122 is answered in onRequestPermissionsResult.
     */
    private void requestPermission() {
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                & (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                & (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                & (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                & (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            takepicture();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 122);
            }
        }
    }

    /**
     * Builds a fresh Camera against this fragment for each shot: request code 123, directory pics,
     * name "_" plus the current date string, jpg format, orientation reset. If building throws,
     * the error is only printed, and the previous camera, or null, is still handed to
     * MainActivity.
     */
    private void takepicture() {
        try {
            camera = new Camera.Builder()
                    .resetToCorrectOrientation(true)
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
     * Copies the thirteen session values into fields, then stores them back unchanged except for
     * the last activity, which now names this screen. Every later request body and stored record
     * uses these fields.
     */
    private void setData() {
        custCode = SettingsMy.getSaveData().getCuscode();
        sessionNbr = SettingsMy.getSaveData().getSessionNbr();
        cpnyCode = SettingsMy.getSaveData().getCpnyCode();
        name = SettingsMy.getSaveData().getName();
        custClassCode = SettingsMy.getSaveData().getCustClassCode();
        consName = SettingsMy.getSaveData().getConsName();
        consPhone = SettingsMy.getSaveData().getConsPhone();
        consCode = SettingsMy.getSaveData().getConsCode();
        proExperienceTarget = SettingsMy.getSaveData().getProExperienceTarget();
        proExperienceActual = SettingsMy.getSaveData().getProExperienceActual();
        buyerActual = SettingsMy.getSaveData().getBuyerActual();
        buyerTarget = SettingsMy.getSaveData().getBuyerTarget();
        sessionTime = SettingsMy.getSaveData().getSessionTime();
        SaveData saveData = new SaveData();
        saveData.setLastActivity("ImageConsumerFragment");
        saveData.setCuscode(custCode);
        saveData.setName(name);
        saveData.setSessionNbr(sessionNbr);
        saveData.setCpnyCode(cpnyCode);
        saveData.setCustClassCode(custClassCode);
        saveData.setConsPhone(consPhone);
        saveData.setConsName(consName);
        saveData.setProExperienceTarget(proExperienceTarget);
        saveData.setProExperienceActual(proExperienceActual);
        saveData.setBuyerTarget(buyerTarget);
        saveData.setBuyerActual(buyerActual);
        saveData.setConsCode(consCode);
        saveData.setSessionTime(sessionTime);
        SettingsMy.setSaveData(saveData);
    }

    /**
     * Binds the views and takes the active user. It starts the list with only the placeholder,
     * shown in a horizontal RecyclerView.
     */
    private void initView(View view) {

        img_reviewImage = view.findViewById(R.id.img_imageCons_review);
        imgChooseImage = view.findViewById(R.id.img_imageCons_view);
        recyclerViewImage = view.findViewById(R.id.recycleview_imageCons_image);
        btnSave = view.findViewById(R.id.btn_imageCons_save);
        user = SettingsMy.getActiveUser();

        listImageDisplay = new ArrayList<>();
        // The placeholder entry. It must stay last, because the photo inserts rely on size() - 1.
        listImageDisplay.add(new Image("", "", "", "", "", "", -1));
        // This first adapter only ever holds the placeholder, so any selection takes a picture and
        // delete does nothing. onActivityResult swaps in the full adapter after the first shot.
        adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
            @Override
            public void onImageSelected(Image image) {
                takepicture();
            }

            @Override
            public void onImageDelete(Image image) {

            }
        });
        recyclerViewImage.setAdapter(adapter);
        final LinearLayoutManager horizontalLayout = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false);
        horizontalLayout.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(horizontalLayout);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());
        recyclerViewImage.setHasFixedSize(true);
    }

    /**
     * Produces custCode_consPhone_timestamp plus the camera file's extension, with the timestamp
     * in yyyyMMddHHmmss local time. Example: custCode C1, consPhone 555 and a path ending in .jpg
     * give C1_555_ followed by 14 digits and .jpg. The path must contain a dot; otherwise
     * lastIndexOf returns -1 and substring throws. Two shots within the same second get the same
     * name, and the later save replaces the earlier file.
     */
    private String createImageName(String imagePath) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String strDate = simpleDateFormat.format(calendar.getTime());
        String ext = imagePath.substring(imagePath.lastIndexOf("."));
        return custCode + "_" + consPhone + "_" + strDate.concat(ext);
    }

    /**
     * Scales the bitmap down, writes the current day on it, and saves it as a JPEG at quality 40.
     * Type 1 saves to AMS/ImagesSync; type 0 and any other value save to AMS/Images. This class
     * only passes 1.
     */
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName, int type) {
        float width = imageToSave.getWidth();
        float height = imageToSave.getHeight();
        // Example: 3000 x 4000 portrait gives a ratio of 0.75, a height of 644 / 0.75 = 858.67 and
        // a width of 644, rounded to 644 x 859; 4000 x 3000 gives 859 x 644. A square image takes
        // the else branch and becomes 644 x 644. Images whose shorter side is 644 or less keep
        // their size.
        final float ratioBitmap = width / height;
        // Limit the shorter side to 644 px, keeping the aspect ratio
        if (width < height) {
            if (width > 644) {
                height = 644 / ratioBitmap;
                width = 644;
            }
        } else {
            if (height > 644) {
                width = ratioBitmap * 644;
                height = 644;
            }
        }
        // The scaling works on an ARGB_8888 copy, so the caller's bitmap is left as it was and can
        // be recycled afterwards.
        imageToSave = Bitmap.createScaledBitmap(imageToSave.copy(Bitmap.Config.ARGB_8888, true), Math.round(width), Math.round(height), true);
        Canvas canvas = new Canvas(imageToSave);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        // The date text is white, 30 px, drawn with its baseline 100 px from the top and 10 px
        // from the left.
        canvas.drawText(Utils.getDay(), 10, 100, paint);
        File directory = null;
        switch (type) {
            case 0:
                directory = new File(Environment.getExternalStorageDirectory() + "/AMS/Images");
                break;
            case 1:
                directory = new File(Environment.getExternalStorageDirectory() + "/AMS/ImagesSync");
                break;
            default:
                directory = new File(Environment.getExternalStorageDirectory() + "/AMS/Images");
                break;
        }
        // mkdirs also creates the AMS parent folder if it is missing.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File fileToSave = new File(directory, fileName);
        // A file with the same name is replaced, so a repeated name keeps only the latest shot.
        if (fileToSave.exists()) {
            fileToSave.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(fileToSave);
            // Write errors are only printed, which leaves a list entry without a file. uploadImage
            // then leaves that photo out, because it sends only files it finds on disk.
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of Save. It posts the consumer record, and only a reply whose Success is not
     * "false" goes on to uploadImage, with the progress dialog still showing.
     */
    private void UploadConsumerInfo() {
        // The placeholder is always counted, so size() - 1 is the number of photos; with no
        // photos, nothing is sent.
        if (listImageDisplay.size() - 1 == 0) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.PleaseTakePhotosConsumer), MsgUtils.ToastLength.LONG);
            return;
        }
        progressDialog.show();
        JSONObject obj_main = new JSONObject();

        try {

            // An empty consumer code is replaced with a yyyyMMddHHmmss timestamp and kept in the
            // field, so saveConsumerInfo later stores the same code that was sent.
            if (consCode.equalsIgnoreCase("")) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                consCode = simpleDateFormat.format(calendar.getTime());
            }
            obj_main.put("CreatedScreen", "Android");
            // UserCode is read from SettingsMy's active user at this moment rather than from the
            // user field.
            obj_main.put("UserCode", SettingsMy.getActiveUser().getUserCode());
            obj_main.put("ConsCode", consCode);
            obj_main.put("ConsPhone", consPhone);
            obj_main.put("ConsName", consName);
            obj_main.put("CustCode", custCode);

            // The "take picture" placeholder (position -1) is skipped by its position.
            JSONArray jarray = new JSONArray();
            for (int i = 0; i < listImageDisplay.size(); i++) {
                if (listImageDisplay.get(i).getPosition() != -1)
                    jarray.put(listImageDisplay.get(i).getImageName());
            }
            obj_main.putOpt("ListImage", jarray);
        } catch (JSONException ex) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);

            return;
        }

        String url = String.format(EndPoints.INSERT_CONSUMERINFO);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, obj_main,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {

                        try {
                            String success = obj.getString("Success");
                            if (success.equalsIgnoreCase("false")) {
                                if (!isAdded()) return;
                                String messageCode = obj.getString("MessageCode");
                                // ExistInfo is shown as a localized message; any other code is
                                // shown as received.
                                if (messageCode.equalsIgnoreCase("ExistInfo")) {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.ExistInfoTrue), MsgUtils.ToastLength.LONG);
                                } else {
                                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, messageCode, MsgUtils.ToastLength.LONG);
                                }
                                progressDialog.cancel();
                            } else {
                                // The dialog is left open here; uploadImage cancels it when the
                                // upload ends or cannot start.
                                uploadImage();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed before the isAdded check, so it is dismissed even if the
                // fragment has been detached.
                progressDialog.cancel();
                if (!isAdded()) return;
                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.No_network_connection), MsgUtils.ToastLength.LONG);
            }
        }, getFragmentManager(), user.getAccessToken());


        // Caching is turned off so that Volley never answers this request from a stored response.
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(request, "login_dialog_requests");

    }

    /**
     * Step two of saving, run only after the consumer record is accepted. Image files go up, then
     * the totals are refreshed, or for a company other than "ROMANO" the confirm screen opens.
     */
    private void uploadImage() {
        // This is the same folder that onActivityResult saves each shot into through
        // createDirectoryAndSaveFile.
        final String strpath = Environment.getExternalStorageDirectory().toString() + "/AMS/ImagesSync";
        Log.d("Files", "Path: " + strpath);

        File dir = new File(strpath);
        if (dir.exists()) {
            // Keeps only files whose names match a name in listImageDisplay, ignoring case, so
            // other files in the folder are not sent. The placeholder's empty name matches no
            // file.
            final File[] lstFile = dir.listFiles(
                    new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            boolean returnFile = false;
                            for (Image image : listImageDisplay) {
                                if (filename.equalsIgnoreCase(image.getImageName())) {
                                    returnFile = true;
                                    break;
                                }
                            }
                            return returnFile;
                        }
                    }
            );

            // If nothing is left to send, for example because every photo's file failed to save or
            // was removed, the chain ends with ImageNotFound.
            if (lstFile == null || lstFile.length == 0 || listImageDisplay.size() == 0) {
                progressDialog.cancel();
                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.ImageNotFound), MsgUtils.ToastLength.LONG);
                return;
            }
            Map<String, String> body = new HashMap<>();
            // Sent as an extra form value alongside the files.
            body.put("IsExport", "false");
            QueryAPI.getInstance().uploadFiles(lstFile, new QueryAPI.ApiResponse<QueryAPI.ApiResult>() {
                @Override
                public void onCompletion(QueryAPI.ApiResult result) {
                    progressDialog.cancel();
                    // Local files are deleted only after a successful upload; on error they stay
                    // on disk.
                    for (File file : lstFile) {
                        file.delete();
                    }
                    // A "ROMANO" consumer was confirmed by SMS before the photos; any other
                    // company's consumer confirms the code sent to its phone now.
                    if (user.getCpnyCode().equalsIgnoreCase("ROMANO")) {
                        getCustomerActual();
                    } else {
                        saveConsumerInfo();
                    }
                }

                @Override
                public void onError(QueryAPI.ApiResult error) {
                    progressDialog.cancel();
                    MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, error.message, MsgUtils.ToastLength.LONG);

                }
            }, body);

        } else {
            progressDialog.cancel();
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.ImagesFolderNotFound), MsgUtils.ToastLength.LONG);
        }

    }

    /**
     * Stores the session with the last activity set to GetConsumerInfoFragment, now carrying the
     * consCode that was sent, then asks MainActivity to open the confirm screen.
     */
    private void saveConsumerInfo() {
        SaveData saveData = new SaveData();
        saveData.setLastActivity("GetConsumerInfoFragment");
        saveData.setCuscode(custCode);
        saveData.setName(name);
        saveData.setSessionNbr(sessionNbr);
        saveData.setCpnyCode(cpnyCode);
        saveData.setCustClassCode(custClassCode);
        saveData.setProExperienceTarget(proExperienceTarget);
        saveData.setProExperienceActual(proExperienceActual);
        saveData.setBuyerTarget(buyerTarget);
        saveData.setBuyerActual(buyerActual);
        saveData.setConsName(consName);
        saveData.setConsPhone(consPhone);
        saveData.setConsCode(consCode);
        saveData.setBuyerTarget(buyerTarget);
        saveData.setBuyerActual(buyerActual);
        saveData.setSessionTime(sessionTime);
        SettingsMy.setSaveData(saveData);
        // SettingsMy is updated before this check, so a detached fragment still saves the session
        // but does not navigate.
        if (!isAdded()) return;
        ((MainActivity) getActivity()).onConfirm_Get_Customer_Info();
    }

    /**
     * Runs after the upload for the ROMANO company. It posts the user, company and customer to
     * GETTOTALACTUAL, stores the returned totals, and opens the consumer-info screen through
     * MainActivity.
     */
    private void getCustomerActual() {

        progressDialog.show();
        JSONObject obj_main = new JSONObject();

        try {

            obj_main.put("CreatedScreen", "Android");
            obj_main.put("UserCode", user.getUserCode());
            obj_main.put("CpnyCode", cpnyCode);
            // SessionTime here is the current value from Utils.getDayT(), not the stored
            // sessionTime field, which goes into the saved record instead.
            obj_main.put("SessionTime", Utils.getDayT());
            obj_main.put("CustCode", custCode);
        } catch (JSONException ex) {
            MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_INTERNAL_ERROR, null, MsgUtils.ToastLength.SHORT);

            return;
        }

        String url = String.format(EndPoints.GETTOTALACTUAL);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, obj_main,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        progressDialog.cancel();
                        try {
                            // A reply without "results", such as a server error, shows its message
                            // code.
                            JSONArray jsonArray = obj.optJSONArray("results");
                            if (jsonArray == null) {
                                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, obj.getString("MessageCode"), MsgUtils.ToastLength.LONG);
                            } else {
                                // Each result overwrites the stored session, so the last entry's
                                // BuyerActual and ProExperienceActual are the ones kept. An empty
                                // array stores nothing but still navigates. These records set no
                                // consumer fields and no last activity.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    SaveData saveData = new SaveData();
                                    saveData.setCuscode(custCode);
                                    saveData.setName(name);
                                    saveData.setSessionNbr(sessionNbr);
                                    saveData.setCpnyCode(cpnyCode);
                                    saveData.setCustClassCode(custClassCode);
                                    saveData.setProExperienceTarget(proExperienceTarget);
                                    saveData.setBuyerTarget(buyerTarget);
                                    saveData.setSessionTime(sessionTime);
                                    saveData.setBuyerActual(object.getString("BuyerActual"));
                                    saveData.setProExperienceActual(object.getString("ProExperienceActual"));
                                    SettingsMy.setSaveData(saveData);
                                }
                                //  load frag get_customer_info
                                if (!isAdded()) return;
                                ((MainActivity) getActivity()).onGetConsumerInfoSelected();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As in UploadConsumerInfo, the dialog is closed first and the message is skipped
                // once the fragment is detached.
                progressDialog.cancel();
                if (!isAdded()) return;
                MsgUtils.showToast(getActivity(), MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.No_network_connection), MsgUtils.ToastLength.LONG);
            }
        }, getFragmentManager(), user.getAccessToken());


        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(request, "login_dialog_requests");

    }


}

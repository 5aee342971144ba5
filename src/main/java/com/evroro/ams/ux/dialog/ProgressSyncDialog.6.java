package com.evroro.ams.ux.dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.ams.MyApplication;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.GsonRequest;
import com.evroro.ams.entities.CountDisProduct;
import com.evroro.ams.entities.CountDisProductImage;
import com.evroro.ams.entities.CountDisProductImagesResponse;
import com.evroro.ams.entities.CountDisProductResponse;
import com.evroro.ams.entities.DisPlanogramImage;
import com.evroro.ams.entities.DisPlanogramImagesResponse;
import com.evroro.ams.entities.DisPlanogramResult;
import com.evroro.ams.entities.DisPlanogramResultResponse;
import com.evroro.ams.entities.DisRewardResult;
import com.evroro.ams.entities.DisRewardResultResponse;
import com.evroro.ams.entities.LocationTracking;
import com.evroro.ams.entities.OutletDisImage;
import com.evroro.ams.utils.MsgUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.List;

// Sync dialog: downloads data sets in turn, writes each into the local database,
// and advances the progress display.
public class ProgressSyncDialog extends DialogFragment {
    public static int progress ;
    private RoundCornerProgressBar progressBar;
    public List<LocationTracking> list;
    private SQLiteDatabase database;

    private TextView txtProcess;
    /**
     * Writes every downloaded OutletDisImages row inside one non-exclusive transaction, then moves
     * the sync on to CountDisProduct at 80 %. The chain continues only when every row went in. If
     * an insert returns -1 or an exception is thrown, the counter stays below the list size, the
     * method returns, and no later data set is requested.
     */
    private void insertOutletDisImages(List<OutletDisImage> list){
        int i = 0;
        try{
            // A non-exclusive transaction lets readers keep using the database while this batch is
            // written. A single commit also avoids paying one per row.
            database.beginTransactionNonExclusive();
            for (int c = 0 ; c < list.size(); c++){
                ContentValues values  = new ContentValues();
                values.put("CpnyCode", list.get(c).getCpnyCode());
                values.put("UserCode", list.get(c).getUserCode());
                values.put("CustCode", list.get(c).getCustCode());
                values.put("ProjectCode", list.get(c).getProjectCode());
                // Only the text before the first space is stored, so a value made of a date part
                // and a time part keeps just the date part. A value with no space is stored whole.
                // A null SessionTime throws here, which ends the loop and stops the chain.
                values.put("SessionTime", list.get(c).getSessionTime().split(" ")[0]);
                values.put("DisplayObjectID", list.get(c).getDisplayObjectID());
                values.put("ImageName", list.get(c).getImageName());
                values.put("Status", list.get(c).getStatus());
                values.put("IsSync", "true");

                long check  = database.insert("OutletDisImages", null, values);
                // insert reports failure as -1 rather than throwing. Only successful rows are
                // counted, so the check after the transaction can tell whether the whole list went
                // in.
                if(check != -1){
                    i++;
                    Log.i("kqua", "Newly inserted OutletDisImages row id: " + check);
                }else{
                    // A failed row is logged and reported, but the loop keeps going and the
                    // transaction is still marked successful. The rows that did insert are
                    // committed even though the chain stops.
                    insertLoc("FIP", "Them OutletDisImages that bai", "false");
                    showDialogErrorSync("Insert OutletDisImages");
                }
            }
            // This is reached only when no exception escaped the loop. Otherwise endTransaction in
            // the finally block rolls the whole batch back.
            database.setTransactionSuccessful();
        }catch (Exception e){
            // getMessage can return null, in which case this line itself throws. The finally block
            // still ends the transaction first.
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }finally {
            // This must run on every path; an open transaction would block later writers on this
            // connection.
            database.endTransaction();
        }

        // The chain continues only when every row was inserted. An empty list gives 0 == 0 and
        // continues as well.
        if(i == list.size()){
            insertLoc("SIP", "Them OutletDisImages thanh cong", "true");
            // progress is static, so it is shared by every instance of this dialog and keeps its
            // last value between syncs.
            progress = 80;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            loadCountDisProduct();
        }
    }
    /**
     * Requests this user's CountDisProduct rows. A null or empty list skips straight to the image
     * step at 81 %. A network error logs FLP and OFF entries and ends the chain.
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

                        // An empty or null list leaves the existing local table untouched, because
                        // deleteTable only runs in the non-empty branch.
                        if(response.getList() == null || response.getList().size() <= 0 ){
                            progress = 81;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress)+" %");
                            showDialog(progress);
                            loadCountDisImage();
                        }else {
                            insertLoc("SLP", "Load CountDisProduct thanh cong", "true");
                            // The old rows are cleared before the transaction for the new rows
                            // begins. If that insert then fails, the table keeps only the rows
                            // that were committed.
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
        // Caching is turned off so every sync reads current server data rather than an earlier
        // response.
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }
    /**
     * Same pattern as insertOutletDisImages for the CountDisProduct table. On full success it sets
     * 81 %, the same value as the empty-response path, and then loads the count images.
     */
    private void insertCountDisProduct(List<CountDisProduct> list){
        int i = 0;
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

                long check  = database.insert("CountDisProduct", null, values);
                if(check != -1){
                    i++;
                    Log.i("kqua", "Newly inserted CountDisProduct row id: " + check);
                }else{
                    insertLoc("FIP", "Them CountDisProduct that bai", "false");
                    showDialogErrorSync("Insert CountDisProduct");
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }finally {
            database.endTransaction();
        }
        if(i == list.size()){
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
     * insert sets 83 %, so the percentage shown for this step depends on which branch ran.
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

                        if(response.getList() == null || response.getList().size() <= 0 ){
                            progress = 82;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress)+" %");
                            showDialog(progress);
                            loadDisPlanogramResult();
                        }else{
                            // This success entry carries the OutletPicsTracking text even though
                            // the data set is CountDisProductImages. Log readers searching by
                            // table name should expect this.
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
     * Replaces the CountDisProductImages rows in one transaction and moves on to the planogram
     * results at 83 % only when every row inserted.
     */
    private void insertCountDisProductImages(List<CountDisProductImage> list){
        int i = 0;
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

                long check  = database.insert("CountDisProductImages", null, values);
                if(check != -1){
                    i++;
                    Log.i("kqua", "Newly inserted CountDisProductImages row id: " + check);
                }else{
                    insertLoc("FIP", "Them CountDisProductImages that bai", "false");
                    showDialogErrorSync("Insert CountDisProductImages");
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }finally {
            database.endTransaction();
        }
        if(i == list.size()){
            insertLoc("SIP", "Them CountDisProductImages thanh cong", "true");
            progress = 83;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            loadDisPlanogramResult();
        }
    }
    /**
     * Requests this user's DisPlanogramResult rows. Both the empty branch and a full insert set 84
     * % before loading the planogram images.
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
     * Same transactional insert pattern for DisPlanogramResult. A failed row or an exception stops
     * the chain before the planogram images are requested.
     */
    private void insertDisPlanogramResult(List<DisPlanogramResult> list){
        int i = 0;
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

                long check  = database.insert("DisPlanogramResult", null, values);
                if(check != -1){
                    i++;
                    Log.i("kqua", "Newly inserted DisPlanogramResult row id: " + check);
                }else{
                    insertLoc("FIP", "Them DisPlanogramResult that bai", "false");
                    showDialogErrorSync("Insert DisPlanogramResult");
                }

            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }finally {
            database.endTransaction();
        }

        if(i == list.size()){
            insertLoc("SIP", "Them DisPlanogramResult thanh cong", "true");
            progress = 84;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            loadDisPlanogramImage();
        }
    }
    /**
     * Requests this user's DisPlanogramImages rows. Both outcomes set 85 % and then load the
     * reward results.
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
     * Inserts the planogram images and continues to the reward results only after every row
     * succeeded.
     */
    private void insertDisPlanogramImages(List<DisPlanogramImage> list){
        int i = 0;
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

                long check  = database.insert("DisPlanogramImages", null, values);
                if(check != -1){
                    i++;
                    Log.i("kqua", "Newly inserted DisPlanogramImages row id: " + check);
                }else{
                    insertLoc("FIP", "Them DisPlanogramImages that bai", "false");
                    showDialogErrorSync("Insert DisPlanogramImages");
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }finally {
            database.endTransaction();
        }
        if(i == list.size()){
            insertLoc("SIP", "Them DisPlanogramImages thanh cong", "true");
            progress = 85;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            loadProductReward();
        }
    }

    /**
     * Requests the DisRewardResult rows through GET_DIS_REWARD_RESULT. Both outcomes set 86 % and
     * continue to the reward images.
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
     * Last insert step in this file. On full success it sets 86 % and hands off to
     * loadDisRewardImages.
     */
    private void insertDisRewardResult(List<DisRewardResult> list){
        int i = 0;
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
                // Qty is stored from whatever type getQty returns; ContentValues keeps that type
                // for the column.
                values.put("Qty", list.get(c).getQty());
                values.put("Note", list.get(c).getNote());
                values.put("Status", list.get(c).getStatus());
                values.put("IsSync", "true");

                long check  = database.insert("DisRewardResult", null, values);
                if(check != -1){
                    i++;
                    Log.i("kqua", "Newly inserted DisRewardResult row id: " + check);
                }else{
                    insertLoc("FIP", "Them DisRewardResult that bai", "false");
                    showDialogErrorSync("Insert DisRewardResult");
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }finally {
            database.endTransaction();
        }
        if(i == list.size()){
            insertLoc("SIP", "Them DisRewardResult thanh cong", "true");
            progress = 86;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress)+" %");
            showDialog(progress);
            loadDisRewardImages();
        }
    }

}

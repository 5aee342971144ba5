package com.evroro.ams.ux.dialog;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.ams.MyApplication;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.GsonRequest;
import com.evroro.ams.entities.DisRewardImage;
import com.evroro.ams.entities.DisRewardImagesResponse;
import com.evroro.ams.entities.LocationTracking;
import com.evroro.ams.entities.Product;
import com.evroro.ams.entities.Reason;
import com.evroro.ams.entities.ReasonsResponse;
import com.evroro.ams.entities.TypeOfShoots;
import com.evroro.ams.entities.TypeShootResponse;
import com.evroro.ams.entities.UnitConversions;
import com.evroro.ams.entities.UnitConversionsResponse;
import com.evroro.ams.utils.MsgUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.List;

/**
 * One step of a chained data sync shown as a progress dialog. Each load/insert pair advances to
 * the next load only on full success, so a single failed row or request stops the chain at that
 * step.
 */
public class ProgressSyncDialog extends DialogFragment {
    /**
     * Static, so the last reached percentage is shared by every instance and survives the dialog
     * being recreated; steps that do not set it reuse whatever value the previous step left.
     */
    public static int progress = 0;
    private RoundCornerProgressBar progressBar;
    private TextView txtProcess;
    private DownloadManager downloadManager;
    private SQLiteDatabase database;
    public List<LocationTracking> list;

    /**
     * Fetches the current user's DisRewardImages. A non-empty list replaces the local table; an
     * empty or null list skips straight to 87 % and the planogram step, keeping the existing rows.
     */
    private void loadDisRewardImages() {
        String url = String.format(EndPoints.GET_DIS_REWARD_IMAGES, SettingsMy.getActiveUser().getUserCode());
        GsonRequest<DisRewardImagesResponse> getRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                DisRewardImagesResponse.class,
                new Response.Listener<DisRewardImagesResponse>() {
                    @Override
                    public void onResponse(DisRewardImagesResponse response) {
                        if (response.getList() != null && response.getList().size() > 0) {
                            insertLoc("SLP", "Load DisRewardImages thanh cong", "true");
                            // The old rows are deleted before the new ones are inserted, in
                            // separate transactions, so a failure during the insert leaves the
                            // table empty rather than with the previous data.
                            deleteTable("DisRewardImages");
                            insertDisRewardImages(response.getList());
                        } else {
                            // Both exits of this step land on 87 %, whether or not any rows came
                            // back, so the bar never stalls on an empty server reply.
                            progress = 87;
                            progressBar.setProgress(progress);
                            txtProcess.setText(String.valueOf(progress) + " %");
                            showDialog(progress);
                            loadPlanogramTemplate();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLP", "Load DisRewardImages that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load DisRewardImages");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        getRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        getRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(getRequest, "main_activity_requests");
    }

    /**
     * Inserts inside one non-exclusive transaction, so other readers are not blocked while the
     * rows go in. A failed insert (-1) is logged and reported but does not abort the loop, and the
     * transaction is still committed with the rows that did succeed.
     */
    private void insertDisRewardImages(List<DisRewardImage> list) {

        int totalSuccess = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", list.get(i).getCpnyCode());
                values.put("UserCode", list.get(i).getUserCode());
                values.put("CustCode", list.get(i).getCustCode());
                values.put("ProjectCode", list.get(i).getProjectCode());
                // Only the part before the first space is kept, e.g. "2020-05-01 08:30:00" becomes
                // "2020-05-01". A null SessionTime throws here, which lands in the catch and stops
                // the chain.
                values.put("SessionTime", list.get(i).getSessionTime().split(" ")[0]);
                values.put("ImageName", list.get(i).getImageName());
                values.put("IsSync", "true");


                long id = database.insert("DisRewardImages", null, values);
                if (id != -1) {
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted DisRewardImages row id: " + id);
                } else {
                    insertLoc("FIP", "Them DisRewardImages that bai", "false");
                    showDialogErrorSync("Insert DisRewardImages");
                }
            }

            // Reached even if some inserts returned -1, so a partial set is committed; the
            // totalSuccess check below is what keeps the chain from advancing in that case.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // getMessage() may be null for some exceptions, and the toString() call would then
            // throw out of the catch block.
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            // Always ends the transaction; without setTransactionSuccessful having run, this rolls
            // back every insert made in the loop.
            database.endTransaction();
        }

        // Advances only when every row went in. With an empty list 0 == 0 holds, but callers only
        // pass non-empty lists.
        if (totalSuccess == list.size()) {
            insertLoc("SIP", "Them DisRewardImages thanh cong", "true");
            progress = 87;
            progressBar.setProgress(progress);
            txtProcess.setText(String.valueOf(progress) + " %");
            showDialog(progress);
            loadPlanogramTemplate();
        }
    }


    /**
     * Same all-or-stop pattern as insertDisRewardImages; on full success the progress value is
     * left unchanged and the chain moves on to outlet picture tracking.
     */
    private void insertProduct(List<Product> list) {
        int totalSuccess = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", list.get(i).getCpnyCode());
                values.put("Code", list.get(i).getCode());
                values.put("Name", list.get(i).getName());
                values.put("Name1", list.get(i).getName1());
                values.put("BriefDescr", list.get(i).getBriefDescr());
                values.put("TotalDescr", list.get(i).getTotalDescr());
                values.put("Barcode", list.get(i).getBarCode());
                values.put("Serial", list.get(i).getSerial());
                values.put("ShipPrice", list.get(i).getShipPrice());
                values.put("SOPrice", list.get(i).getSoPrice());
                values.put("PromotionPrice", list.get(i).getPromotionPrice());
                values.put("UnitPrice", list.get(i).getUnitPrice());
                values.put("Discount", list.get(i).getDiscount());
                values.put("StkQtyMin", list.get(i).getStkQtyMin());
                values.put("ProductGroup", list.get(i).getProductGroup());
                values.put("DfltSOUnit", list.get(i).getDfltSOUnit());
                values.put("DfltPOUnit", list.get(i).getDfltPOUnit());
                values.put("DfltStkUnit", list.get(i).getDfltStkUnit());
                values.put("DfltSiteCode", list.get(i).getDfltSiteCode());
                values.put("DfltWhseLoc", list.get(i).getDfltWhseLoc());
                values.put("IsNew", list.get(i).getIsNew());
                values.put("Sets", list.get(i).getSets());
                values.put("Status", list.get(i).getStatus());
                values.put("RelatedType", list.get(i).getRelatedType());
                values.put("Image", list.get(i).getImage());
                values.put("TaxCateCode", list.get(i).getTaxCateCode());
                values.put("WarrantyInfo", list.get(i).getWarrantyInfo());
                values.put("Type", list.get(i).getType());
                values.put("BottleCode", list.get(i).getBottleCode());
                values.put("PalletCode", list.get(i).getPalletCode());
                values.put("SupplierCode", list.get(i).getSupplierCode());
                values.put("SmallImage", list.get(i).getSmallImage());
                values.put("Media", list.get(i).getMedia());


                long id = database.insert("Product", null, values);
                if (id != -1) {
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted Product row id: " + id);
                } else {
                    insertLoc("FIP", "Them Product that bai", "false");
                    showDialogErrorSync("Insert Product");
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (totalSuccess == list.size()) {
            insertLoc("SIP", "Them Product thanh cong", "true");
            showDialog(progress);
            loadOutletPicsTracking();
        }
    }

    /**
     * Queues a DownloadManager download for each product media file not yet on external storage.
     * Downloads run in the background, so the chain continues without waiting for them to finish.
     */
    private void getImageFromServer(List<Product> list) {
        int totalSuccess = 0;
        DownloadManager.Request request;
        for (int i = 0; i < list.size(); i++) {
            // Download anh moi
            if (!list.get(i).getMedia().equalsIgnoreCase("")) {

                File folder = new File(Environment.getExternalStorageDirectory() +
                        "/AMS/Media");

                // Creates the media folder once so the destination path exists before any request
                // is enqueued.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                File fileProd = new File(Environment.getExternalStorageDirectory() +
                        "/AMS/Media/" + list.get(i).getMedia());

                // A file already present by that name is never re-downloaded, even if the server
                // copy has changed.
                if (!fileProd.exists()) {
                    Uri downloadUri = Uri.parse(String.format(EndPoints.IMAGE, "Media", list.get(i).getMedia()));
                    request = new DownloadManager.Request(downloadUri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE)
                            .setAllowedOverRoaming(false).setTitle(list.get(i).getMedia())
                            .setDestinationInExternalPublicDir("/AMS/Media", list.get(i).getMedia());
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadManager.enqueue(request);
                }

                // Counted as soon as the download is queued or skipped as already present, not
                // when it completes.
                totalSuccess++;
            }
        }

        // Products with empty media are not counted, so a single such product keeps this from ever
        // equalling the list size and the chain does not continue from here.
        if (totalSuccess == list.size()) {
            loadOutletPicsTracking();
        }
    }

    /**
     * Loads the unit conversion table for all products; not user-specific, so the format call has
     * no arguments. Empty data skips ahead to configuration without touching the local table.
     */
    private void loadTableUnitConversion() {
        String url = String.format(EndPoints.GET_UNIT_CONVERSION);
        GsonRequest<UnitConversionsResponse> getRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                UnitConversionsResponse.class,
                new Response.Listener<UnitConversionsResponse>() {
                    @Override
                    public void onResponse(UnitConversionsResponse response) {
                        if (response.getList() != null && response.getList().size() > 0) {
                            insertLoc("SLUN", "Load Table Unit Conversion thành công", "true");
                            deleteTable("UnitConversion");
                            insertUnitConversions(response.getList());
                        } else {
                            showDialog(progress);
                            loadConfiguration();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("OFF", "Không thể kết nối internet", "false");
                insertLoc("FLUN", "Load Table Unit Conversion thất bại", "false");
                showDialogErrorSync("Load Table Unit Conversion");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        getRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        getRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(getRequest, "main_activity_requests");
    }

    /**
     * Replaces conversion rows using the same pattern: partial failures are committed but stop the
     * chain.
     */
    private void insertUnitConversions(List<UnitConversions> unitConversions) {
        int totalSuccess = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < unitConversions.size(); i++) {
                ContentValues values = new ContentValues();

                values.put("ProductCode", unitConversions.get(i).getProductCode());
                values.put("FromUnit", unitConversions.get(i).getFromUnit());
                values.put("ToUnit", unitConversions.get(i).getToUnit());
                values.put("MultDiv", unitConversions.get(i).getMultDiv());
                values.put("CnvtFact", unitConversions.get(i).getCnvtFact());

                long id = database.insert("UnitConversion", null, values);
                if (id != -1) {
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted UnitConversion row id: " + id);
                } else {
                    insertLoc("FIUN", "Insert Table Unit Conversion thất bại", "false");
                    showDialogErrorSync("Insert Unit Conversion");
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (totalSuccess == unitConversions.size()) {
            insertLoc("SIUN", "Insert Table Unit Conversion thành công", "true");
            showDialog(progress);
            loadConfiguration();
        }
    }

    /**
     * Clears TypeOfShoot in its own transaction before insertTypeOfShoot runs; the two are not
     * atomic together.
     */
    private void deleteTypeShoot() {

        try {
            database.beginTransactionNonExclusive();
            database.delete("TypeOfShoot", null, null);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Loads shoot types for the active user's company; an empty reply keeps the local table and
     * continues to reasons.
     */
    private void loadTypeOfShoot() {
        String url = String.format(EndPoints.GET_TYPE_SHOOT, SettingsMy.getActiveUser().getCpnyCode());
        GsonRequest<TypeShootResponse> getRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                TypeShootResponse.class,
                new Response.Listener<TypeShootResponse>() {
                    @Override
                    public void onResponse(TypeShootResponse response) {
                        if (response.getList() != null && response.getList().size() > 0) {
                            insertLoc("SLTS", "Load TypeShoot thanh cong", "true");
                            deleteTypeShoot();
                            insertTypeOfShoot(response.getList());
                        } else {
                            showDialog(progress);
                            loadReason();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLTS", "Load TypeShoot that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Type of Shoot");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        getRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        getRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(getRequest, "main_activity_requests");
    }

    /**
     * Inserts shoot types, including the server ID column, so a duplicate ID from the server could
     * fail the insert if the column is unique and stop the chain.
     */
    private void insertTypeOfShoot(List<TypeOfShoots> typeOfShoots) {
        int totalSuccess = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < typeOfShoots.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("CpnyCode", typeOfShoots.get(i).getCpnyCode());
                values.put("ProjectCode", typeOfShoots.get(i).getProjectCode());
                values.put("Descr", typeOfShoots.get(i).getDescr());
                values.put("Type", typeOfShoots.get(i).getType());
                values.put("OrderNbr", typeOfShoots.get(i).getOrderNbr());
                values.put("Status", typeOfShoots.get(i).getStatus());
                values.put("ID", typeOfShoots.get(i).getId());

                long id = database.insert("TypeOfShoot", null, values);
                if (id != -1) {
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted typeShoot row id: " + id);
                } else {
                    insertLoc("FITS", "Them TypeShoot that bai", "false");
                    showDialogErrorSync("Insert Type Of Shoot");
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (totalSuccess == typeOfShoots.size()) {
            insertLoc("SITS", "Them TypeShoot thanh cong", "true");
            showDialog(progress);
            loadReason();
        }
    }

    /**
     * Loads the reason table; both the empty path and the full-success path continue to display
     * objects.
     */
    private void loadReason() {
        String url = String.format(EndPoints.GET_TABLE_REASON);
        GsonRequest<ReasonsResponse> getRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                null,
                ReasonsResponse.class,
                new Response.Listener<ReasonsResponse>() {
                    @Override
                    public void onResponse(ReasonsResponse response) {
                        if (response.getList() != null && response.getList().size() > 0) {
                            insertLoc("SLRS", "Load ReasonsResponse thanh cong", "true");
                            deleteTable("Reason");
                            insertReasons(response.getList());
                        } else {
                            showDialog(progress);
                            loadDisplayObject();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                insertLoc("FLRS", "Load Reasons that bai", "false");
                insertLoc("OFF", "Khong the ket noi internet", "false");
                showDialogErrorSync("Load Reasons");
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }
        }, getFragmentManager(), null);
        getRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        getRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(getRequest, "main_activity_requests");
    }

    /**
     * Same commit-partial, advance-only-on-full-success rule as the other inserts.
     */
    private void insertReasons(List<Reason> reasons) {
        int totalSuccess = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < reasons.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("Code", reasons.get(i).getCode());
                values.put("Descr", reasons.get(i).getDescr());
                values.put("Type", reasons.get(i).getType());
                values.put("Status", reasons.get(i).getStatus());

                long id = database.insert("Reason", null, values);
                if (id != -1) {
                    totalSuccess++;
                    Log.i("kqua", "Newly inserted Reason row id: " + id);
                } else {
                    insertLoc("FIRS", "Them Reason that bai", "false");
                    showDialogErrorSync("Insert Reason");
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (totalSuccess == reasons.size()) {
            insertLoc("SIRS", "Them Reason thanh cong", "true");
            showDialog(progress);
            loadDisplayObject();
        }
    }

    /**
     * Reads every location tracking row into the shared list and then sends it, even when the read
     * stopped part way.
     */
    private void getDataLocationTracking() {
        try {
            // Cleared first so rows from a previous sync are not sent twice.
            list.clear();
            // An exclusive transaction is used just for the read, which blocks other writers until
            // endTransaction.
            database.beginTransaction();
            Cursor cursor = database.rawQuery(getString(R.string.GetLocationTracking), null);

            // getColumnIndex returns -1 for a column the query does not select, and the getter
            // then throws, ending the read early.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String _cpnyCode = cursor.getString(cursor.getColumnIndex("CpnyCode"));
                String _userCode = cursor.getString(cursor.getColumnIndex("UserCode"));
                String _custCode = cursor.getString(cursor.getColumnIndex("CustCode"));
                String _type = cursor.getString(cursor.getColumnIndex("Type"));
                String _sessionNbr = cursor.getString(cursor.getColumnIndex("SessionNbr"));
                String _sessionTime = cursor.getString(cursor.getColumnIndex("SessionTime"));
                String _batteryPercent = cursor.getString(cursor.getColumnIndex("BatteryPercent"));
                String _networkStatus = cursor.getString(cursor.getColumnIndex("NetworkStatus"));
                double _lat = cursor.getDouble(cursor.getColumnIndex("Lat"));
                double _lng = cursor.getDouble(cursor.getColumnIndex("Lng"));
                double _accuracy = cursor.getDouble(cursor.getColumnIndex("Accuracy"));
                String _note = cursor.getString(cursor.getColumnIndex("Note"));
                long _id = cursor.getLong(cursor.getColumnIndex("ID"));
                String _status = cursor.getString(cursor.getColumnIndex("Status"));

                String _proExpTarget = cursor.getString(cursor.getColumnIndex("ProExperienceTarget"));
                String _proExpActual = cursor.getString(cursor.getColumnIndex("ProExperienceActual"));
                String _buyerTarget = cursor.getString(cursor.getColumnIndex("BuyerTarget"));
                String _buyerActual = cursor.getString(cursor.getColumnIndex("BuyerActual"));

                LocationTracking locationTracking = new LocationTracking(
                        _cpnyCode,
                        _userCode,
                        _custCode,
                        _type,
                        _sessionNbr,
                        _sessionTime,
                        _batteryPercent,
                        _networkStatus,
                        _lat,
                        _lng,
                        _accuracy,
                        _note,
                        _id,
                        _status
                );

                // These four fields are not constructor arguments, so they are set afterwards;
                // leaving them out would send them as null.
                locationTracking.setProExperienceTarget(_proExpTarget);
                locationTracking.setProExperienceActual(_proExpActual);
                locationTracking.setBuyerActual(_buyerActual);
                locationTracking.setBuyerTarget(_buyerTarget);

                list.add(locationTracking);
            }

            database.setTransactionSuccessful();
            // Skipped if an exception is thrown above, leaving the cursor open.
            cursor.close();
        } catch (Exception ex) {
            // rows read before the failure are still synced below
        } finally {
            database.endTransaction();
        }

        // Runs outside the try, so it is called even after a failure, with whatever rows were
        // collected, possibly none.
        syncLocation(list);
    }
}

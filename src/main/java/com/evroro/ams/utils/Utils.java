/*
 * Static helpers used across the app: a lazily built shared Gson parser, progress and alert
 * dialogs, date strings built from the current clock, number formatting, device status checks
 * (battery, network, GPS, screen, automatic time) and file and bitmap handling. The class cannot
 * be instantiated, and its only shared state is the cached Gson and the public static database
 * handle, which isCheckRecord reassigns on every call. The image helpers form a chain: createDir
 * and createImageFile make a file in internal storage, decodeFile or saveBitmapToFile downsample
 * by powers of two, getImageRotation reads the EXIF angle, rotateBitmap applies it and saveBitmap
 * writes the result. safeURLSpanLinks swaps link spans for ones that catch a missing browser
 * instead of throwing.
 */
package com.evroro.ams.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Browser;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.evroro.ams.R;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.filter.DeserializerFilters;
import com.evroro.ams.entities.filter.Filters;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class Utils {

    /**
     * Request code for a camera request; any result handler that matches on it must use this same
     * value.
     */
    public static final int REQUEST_CAMERA = 123;
    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Short type codes, apparently stored or compared as plain strings elsewhere, so their exact
     * text matters; check-in and check-out share their codes with the shoot types.
     */
    public static final String CheckOutType = "CO";
    public static final String CheckInType = "CI";
    public static final String TypeOfShootCI = "CI";
    public static final String TypeOfShootCO = "CO";
    public static final String TypeOfShootSampling = "SL";
    public static final String OutletPicsTrackingStatusNew = "N";
    public static final String LocationTrackingInProcess= "I";
    public static final String LocationTrackingDone = "D";
    public static final String LocationTrackingRepairing= "P";

    /**
     * Cached parser, created on the first getGsonParser call and reused afterwards.
     */
    private static Gson gson;

    /**
     * Public and overwritten by each isCheckRecord call, so any other code holding this field sees
     * the handle that call opened.
     */
    public static SQLiteDatabase database;

    private Utils() { }

    /**
     * Builds the parser once and registers DeserializerFilters for Filters, so every caller
     * decodes Filters JSON the same way.
     */
    public static Gson getGsonParser() {
        if (null == gson) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Filters.class, new DeserializerFilters());
            gson = builder.create();
        }
        return gson;
    }

    /**
     * Returns the dialog without showing it; the caller must call show() and later dismiss it. The
     * message comes from the Loading string resource.
     */
    public static ProgressDialog generateProgressDialog(Context context, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressTheme);
        progressDialog.setMessage(context.getString(R.string.Loading));
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    /**
     * Same as the overload above, except the caller supplies the message text.
     */
    public static ProgressDialog generateProgressDialog(Context context, boolean cancelable, String strMessage) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressTheme);
        progressDialog.setMessage(strMessage);
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    /**
     * Reorders a dash-separated date into day.month.year and drops any time after the first space,
     * so "YYYY-MM-DD hh:mm:ss" becomes "DD.MM.YYYY".
     */
    public static String parseDate(String dateString) {
        String returnString = dateString;
        // On any failure (fewer than three parts, a null input or a day part longer than two
        // characters), the error is logged and the input is returned unchanged.
        try {
            String delimiter = "-";
            String[] parts = dateString.split(delimiter);
            String year = parts[0];
            String month = parts[1];
            String day = parts[2];

            // The time part follows a space inside the third dash part, so it is split off here; a
            // day longer than two characters means the input was not in year-month-day order.
            day = day.split(" ")[0].trim();
            if (day.length() > 2) {
                throw new RuntimeException("String with day number unexpected length.");
            }

            returnString = day + "." + month + "." + year;
        } catch (Exception e) {
            Timber.e(e, "Parsing order date created failed.");
        }

        return returnString;
    }

    /**
     * Returns true when the Configurations table has at least one row with Code 'CheckRecord' and
     * VarBoolean '1'.
     */
    public static boolean isCheckRecord(Context context) {
        int count = 0;
        // Opens the app database file and stores it in the shared static field.
        database = Database.initDatabase(context, "amsapollo.db");
        try {
            database.beginTransactionNonExclusive();
            String sql = "";
            sql = "SELECT * FROM Configurations WHERE Code = 'CheckRecord' AND VarBoolean = '1'";
            Cursor c = database.rawQuery(sql, null);
            int rows = c.getCount();
            // Each loop pass adds one per row, so count ends equal to rows, and only whether it is
            // above zero is used.
            for (int i = 0; i < rows; i++) {
                c.moveToPosition(i);
                count++;
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception ex) {
            // A query failure is shown as a long toast, and the method then returns false because
            // count is still zero.
            Toast.makeText(context, ex.getMessage().toString(), Toast.LENGTH_LONG).show();
        } finally {
            // Runs on both paths, so the transaction started above is always ended; it is
            // committed only if setTransactionSuccessful was reached.
            database.endTransaction();
        }
        if (count>0){
            return true;
        }
        return false;
    }

    public static boolean isScreenOn(Context cont){
        PowerManager pm = (PowerManager) cont.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     *
     * @param context context
     * @param dp value in dp
     * @return converted dp to px
     */
    public static int dpToPx(Context context, int dp) {
        float value = getPixelScaleFactor(context);

        return Math.round(dp * value);
    }

    public static int pxToDp(Context context, int px) {
        float value = getPixelScaleFactor(context);

        return Math.round(px / value);
    }

    /**
     * Divides the screen's physical horizontal dpi by the 160 dpi baseline; with an xdpi of 320
     * the factor is 2, so dpToPx(10) gives 20 and pxToDp(20) gives 10.
     */
    private static float getPixelScaleFactor(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        return (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Reads the sticky battery broadcast; passing a null receiver returns the last broadcast
     * without registering anything.
     */
    public static int getBatteryPercentage(Context cont) {

        Intent batteryIntent = cont.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        // Scales level by scale to a percentage and truncates it: level 57 with scale 100 gives
        // 57.
        return (int) ((float) level / (float) scale * 100.0f);

    }

    /**
     * Returns one of three codes: "WIFION", "3GON" or "OFF".
     */
    public static String checkNetworkStatus(Context cont){
        ConnectivityManager conManager = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // to check wifi connectivity
        NetworkInfo gprs = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // to check 2G/3G connectivity

        // Either NetworkInfo lookup is null on devices lacking that network type, which counts as
        // not connected. Wi-Fi is checked first, so it wins when both are up.
        if(wifi != null && wifi.isAvailable() && wifi.isConnectedOrConnecting()){ // if wifi connection is available and connected
            return "WIFION";
        }
        else if(gprs != null && gprs.isAvailable() && gprs.isConnectedOrConnecting()){ // if Network is working
            return "3GON";
        }
        else{ // no connection at all
            return "OFF";
        }
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly, without being redrawn; any other
     * drawable is rendered into a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int drawableWidth, drawableHeight;

        // Uses the current bounds when they are set and otherwise the intrinsic size.
        if (!drawable.getBounds().isEmpty()) {
            drawableWidth = drawable.getBounds().width();
        } else {
            drawableWidth = drawable.getIntrinsicWidth();
        }

        if (!drawable.getBounds().isEmpty()) {
            drawableHeight = drawable.getBounds().height();
        } else {
            drawableHeight = drawable.getIntrinsicHeight();
        }

        // Drawables with no intrinsic size report -1, so both dimensions are clamped to at least 1
        // to keep createBitmap from rejecting them.
        if (drawableWidth <= 0) {
            drawableWidth = 1;
        }

        if (drawableHeight <= 0) {
            drawableHeight = 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Resets the drawable's bounds to the bitmap size so it fills the canvas; this changes the
        // bounds on the passed drawable too.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * When the layout or its EditText is null, it only logs an error and sets nothing.
     */
    public static void setTextToInputLayout(TextInputLayout layout, String text) {
        if (null != layout && null != layout.getEditText()) {
            layout.getEditText().setText(text);
        } else {
            Timber.e("Setting text to null input wrapper, or without editText");
        }
    }

    /**
     * Get text from {@link TextInputLayout} safely
     * @param layout wrapper
     * @return text from wrapped editText or null
     */
    public static String getTextFromInputLayout(TextInputLayout layout) {
        if (null != layout && null != layout.getEditText()) {
            return layout.getEditText().getText().toString();
        } else {
            return null;
        }
    }

    /**
     * Check on/off GPS
     * @return true - ON, false - OFF
    */
    public static boolean onOffGps(Context cont){
        LocationManager service = (LocationManager) cont.getSystemService(Context.LOCATION_SERVICE);
        // Reports whether the GPS provider is switched on in settings, not whether a fix is
        // currently available.
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(enabled){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Builds and shows a cancelable dialog titled with the Notify string; OK simply cancels it.
     */
    public static void showDialogError(Context cont, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        builder.setTitle(R.string.Notify);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static String getYesterday(){
        // Subtracts 86,400,000 ms (one day) from the current time, then appends the last second of
        // that day, giving "yyyy-MM-dd 23:59:59".
        Date d = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return newDateFormat.format(d) + " 23:59:59";
    }

    public static String getYesterdayNBR(){
        // Same day as getYesterday, in compact digits with "235959" appended.
        Date d = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyyMMdd");
        return newDateFormat.format(d) + "235959";
    }

    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss", formatted with the default locale.
     */
    public static String getDay(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(c.getTime());
    }

    public static String GetNextDay(){
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd") ;
        // add (not roll) carries over into the next month or year at the end of a month or year.
        now.add(Calendar.DAY_OF_YEAR, 1);
        return sdf.format(now.getTime());
    }

    public static String getMonth(){
        Calendar c = Calendar.getInstance();
        // Month number without a leading zero, 1 to 12.
        SimpleDateFormat df = new SimpleDateFormat("M");
        return df.format(c.getTime());
    }

    public static String getMon(){
        // Abbreviated weekday name in the default locale's language.
        return new SimpleDateFormat("EEE").format(new Date());
    }

    public static String getDayT(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String currentDate = df.format(c.getTime());
        // Replaces the date dashes with 'Q' and the time colons with 'W', so "yyyy-MM-ddTHH:mm:ss"
        // takes the shape "yyyyQMMQddTHHWmmWss".
        currentDate = currentDate.replace('-','Q');
        currentDate = currentDate.replace(':','W');
        return currentDate;
    }

    public static String getCurrentDay(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    /**
     * Day-first form of the current date, "dd-MM-yyyy".
     */
    public static String getCurrentDayVN(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        return df.format(c.getTime());
    }

    /**
     * Fourteen digits with no separators, "yyyyMMddHHmmss".
     */
    public static String getDayNBR(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(c.getTime());
    }

    /**
     * Returns false and marks the field with errorMessage when its text is empty; a missing
     * wrapper or EditText is logged and also returns false. Whitespace-only text counts as filled
     * because isEmpty does not trim.
     */
    public static boolean checkTextInputLayoutValueRequirement(TextInputLayout wrapper, String errorMessage) {
        if (null == wrapper || null == wrapper.getEditText()) {
            Timber.e(new RuntimeException(), "Checking null input field during order send.");
            return false;
        }
        String input = getTextFromInputLayout(wrapper);
        if (null == input || input.isEmpty()) {
            wrapper.setErrorEnabled(true);
            wrapper.setError(errorMessage);
            Timber.d("Input field %s missing text.", wrapper.getHint());
            return false;
        }

        // Clears any error set by an earlier failed check, so the field looks valid again.
        wrapper.setErrorEnabled(false);
        Timber.d("Input field: %s OK.", wrapper.getHint());
        return true;
    }

    /**
     * Reads {@link Settings.Global#AUTO_TIME} from API 17, {@link Settings.System#AUTO_TIME} before that
     * @param _context Context
     * @return true if automatic time is enabled
     */
    public static boolean isTimeAutomatic(Context _context) {
        // If the setting is absent, the default 0 makes it read as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(_context.getContentResolver(),
                    Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return Settings.System.getInt(_context.getContentResolver(),
                    Settings.System.AUTO_TIME, 0) == 1;
        }
    }


    /**
     * Groups thousands and keeps up to two decimals, with no trailing zeros, using DecimalFormat's
     * default half-even rounding: 1234567.891 gives "1,234,567.89" in an English locale. The
     * separators follow the default locale.
     */
    public static String formatCurrency(double mCurrency) {
        DecimalFormat myformatter = new DecimalFormat("###,###,###.##");
        return myformatter.format(mCurrency);
    }

    /**
     * No decimals, half-even rounding: 1234.5 gives "1,234" and 1235.5 gives "1,236".
     * formatCurrency3 and formatCurrency4 use the same pattern.
     */
    public static String formatCurrency1(double mCurrency) {
        DecimalFormat myformatter = new DecimalFormat("###,###,###");
        return myformatter.format(mCurrency);
    }

    public static String formatCurrency2(double mCurrency) {
        // Same as formatCurrency1 with a literal " đ" suffix after the number.
        DecimalFormat myformatter = new DecimalFormat("###,###,### đ");
        return myformatter.format(mCurrency);
    }

    public static String formatCurrency4(double mCurrency) {
        DecimalFormat myformatter = new DecimalFormat("###,###,###");
        return myformatter.format(mCurrency);
    }

    public static String formatCurrency3(double mCurrency) {
        DecimalFormat myformatter = new DecimalFormat("###,###,###");
        return myformatter.format(mCurrency);
    }

    public static boolean isFilePresent(String mPath) {
        File file = new File(mPath);

        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static String currencyToString(double m){
        return new DecimalFormat("###,###,###.##").format(m);
    }

    /**
     * Throws NumberFormatException if m is not a number and NullPointerException if it is null.
     */
    public static String currencyToString(String m){
        return new DecimalFormat("###,###,###.##").format(Double.parseDouble(m));
    }

    /**
     * Example: places 2 gives a shift of 100, so value 2.679 becomes 267.9, rounds to 268 and is
     * divided back to 2.68.
     */
    public static double roundTo(double value, int places) {
        double shift = Math.pow(10,places);
        // Rounds half up to the given places; e.g. roundTo(2.679, 2) gives 2.68 and
        // roundTo(-2.679, 2) gives -2.68. Math.round returns a long, so large values are kept.
        double asInt = Math.round(value*shift);
        return asInt / shift;
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" and keeps only the date, day-first. DateFormat.parse ignores
     * trailing text such as fractional seconds, but throws ParseException when the start does not
     * match.
     */
    public static String convertDateString(String date_f) throws Exception {
        SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date = from.parse(date_f);
        SimpleDateFormat to = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return to.format(date);
    }

    /**
     * Like convertDateString, but the input is a plain "yyyy-MM-dd" date.
     */
    public static String convertDateString3(String date_f) throws Exception {
        SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = from.parse(date_f);
        SimpleDateFormat to = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return to.format(date);
    }

    /**
     * Keeps the time and puts the date day-first: "dd-MM-yyyy HH:mm:ss".
     */
    public static String convertDateString2(String date_f) throws Exception {
        SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date = from.parse(date_f);
        SimpleDateFormat to = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        return to.format(date);
    }

    /**
     * Drops the time part and keeps the ISO date order.
     */
    public static String convertDateString1(String date_f) throws Exception {
        SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date = from.parse(date_f);
        SimpleDateFormat to = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return to.format(date);
    }

    /**
     * Formats a Date into the 14-digit compact form; the variable named from is used here only for
     * formatting.
     */
    public static String convertDateString(Date date) throws Exception {
        SimpleDateFormat from = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return from.format(date);
    }

    /**
     * Unlike checkNetworkStatus, this looks only at the currently active network, of whatever
     * type.
     */
    public static boolean checkNetwork(Context _context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork
                .isAvailable());
    }

    /**
     * applyDimension multiplies by scaledDensity, which includes the user's font-size setting: 14
     * sp at a scaledDensity of 2 gives 28 px.
     */
    public static float convertSpToPixels(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * Downsamples the image in place: it finds a power-of-two sample size, decodes at that size
     * and overwrites the same file as quality-100 JPEG. It returns the file, or null if any step
     * throws.
     */
    public static File saveBitmapToFile(File file) {
        try {
            // Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // This pass reads only the dimensions into boundsOptions and allocates no pixels.
            boundsOptions.inJustDecodeBounds = true;
            int scale = 6;
            boundsOptions.inSampleSize = scale;

            FileInputStream boundsInput = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsInput, null, boundsOptions);
            boundsInput.close();

            int scaleAgain = 1;
            // Doubles the sample size while both halves stay at least 75 px: a 600x400 bound goes
            // 1 to 2 to 4, then stops because 400/4/2 = 50 is under 75.
            while (boundsOptions.outWidth / scaleAgain / 2 >= 75 && boundsOptions.outHeight / scaleAgain / 2 >= 75) {
                scaleAgain *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scaleAgain;

            FileInputStream sampleInput = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(sampleInput, null, sampleOptions);
            sampleInput.close();

            // Opening the output truncates the source, so both reads must finish first.
            FileOutputStream fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            return file;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * An empty path or a path that does not exist counts as success. A directory is emptied
     * recursively and then removed, and the result reflects only the removal of the top entry, not
     * of its children.
     */
    public static boolean deleteFile(String mPath) {
        if (mPath.isEmpty()) {
            return true;
        }
        File file = new File(mPath);
        if (!file.exists()) {
            return true;
        } else {
            if (file.isFile()) {
                return file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File childFile : files) {
                    if (childFile.isFile()) {
                        childFile.delete();
                    } else if (childFile.isDirectory()) {
                        deleteFile(childFile.getAbsolutePath());
                    }
                }
                return file.delete();
            }
        }

        // Reached only when the path exists but is neither a regular file nor a directory.
        return false;
    }

    /**
     * Returns null for a blank name, for a name without a dot, or for an extension the platform
     * does not know.
     */
    public static String getMimeTypeOfFile(String filename) {
        String type = null;
        if (filename == null || filename.trim().length() == 0){
            Log.i("FileInfo", "invalid name in getMimeTypeOfFile");
            return type;
        }

        // Lowercasing lets "photo.JPG" give "jpg", which maps to "image/jpeg".
        filename = filename.toLowerCase();
        int index = filename.lastIndexOf(".");
        String extension = null;
        if (index >= 0)
            extension = filename.substring(index + 1);

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Replaces every {@link URLSpan} with a {@link DefensiveURLSpan} that handles missing browsers.
     */
    public static SpannableString safeURLSpanLinks(Spanned input, final Activity activity) {
        SpannableString spannableString = new SpannableString(input);
        URLSpan[] spans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannableString.getSpanStart(span);
            int end = spannableString.getSpanEnd(span);
            // Each span is removed and a replacement is placed over the same start and end range
            // with flags 0.
            spannableString.removeSpan(span);
            span = new DefensiveURLSpan(span.getURL(), activity);
            spannableString.setSpan(span, start, end, 0);
        }
        return spannableString;
    }

    /**
     * Opens the link like URLSpan does, but catches the case where no app can handle it.
     */
    private static class DefensiveURLSpan extends URLSpan {

        Activity activity;

        public DefensiveURLSpan(String url, Activity activity) {
           super(url);
           this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(getURL());
            Context context = widget.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Tags the intent with this app's package so a browser can reuse the same window for
            // links from this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                // A message is shown and logged only while the activity is still alive; otherwise
                // the failure is ignored.
                if (null != activity && !activity.isFinishing()) {
                    MsgUtils.showToast(activity, MsgUtils.TOAST_TYPE_MESSAGE,
                            "Đường dẫn lỗi", MsgUtils.ToastLength.SHORT);
                    Timber.e(e, "Invoked invalid web link: %s", uri);
                }
            }
        }
    }

    /**
     * Hides the keyboard for both views' windows; only activity and view1 are checked for null.
     */
    public static void hideSoftKeyboard(Activity activity, View view1, View view2) {
        if (activity == null || view1 == null) return;

        InputMethodManager imm    = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        if (activity == null || view == null) return;

        InputMethodManager imm    = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds dir/fileName+extension under the app's internal files directory, so extension must
     * include its dot (for example ".jpg"). It returns null if creation throws.
     */
    public static File createImageFile(Context context, String workingDir, String fileName, String extension) {
        try {
            File dir = Utils.createDir(context,workingDir);
            File destFile = new File(dir.getAbsoluteFile() + File.separator + fileName + extension);
            if(!destFile.getParentFile().exists())
                destFile.getParentFile().mkdirs();
            // createNewFile returns false for an existing file, and the existing file is returned
            // without being cleared.
            destFile.createNewFile();
            return destFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * mkdir creates only the last level, so a name containing several missing folders is not
     * created.
     */
    public static File createDir(Context cont, String name) {
        File appDirectory = new File(cont.getFilesDir() + File.separator + name);
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }
        return appDirectory;
    }

    /**
     * Decodes the image at a power-of-two sample size that stays near requiredSize. With
     * requiredSize 100, an 800x600 image gives a scale of 4 and a 200x150 bitmap. It returns null
     * when the file is missing.
     */
    public static Bitmap decodeFile (File path, int requiredSize) {
        try {
            // Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(path), null, boundsOptions);

            // Find scale
            int scaleAgain = 1;
            // Doubles while both dimensions halved still reach requiredSize, so neither side ends
            // below requiredSize.
            while (boundsOptions.outWidth / scaleAgain / 2 >= requiredSize && boundsOptions.outHeight / scaleAgain / 2 >= requiredSize) {
                scaleAgain *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scaleAgain;
            return BitmapFactory.decodeStream(new FileInputStream(path), null, sampleOptions);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Chooses PNG or JPEG from fileType, with or without a dot and in the listed cases. Any other
     * value writes nothing, leaving an empty file because the stream is already open.
     */
    public static void saveBitmap(Bitmap image, String destToSave, String fileType, int compress_quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destToSave);
            switch (fileType) {
                case ".png":
                case "png":
                case "PNG": {
                    image.compress(Bitmap.CompressFormat.PNG, compress_quality, out);
                    break;
                }
                case ".jpg":
                case "jpg":
                case "jpeg":
                case ".jpeg":
                case "JPG":
                case "JPEG": {
                    image.compress(Bitmap.CompressFormat.JPEG, compress_quality, out);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when the file is missing, unreadable or has no orientation tag; this value feeds
     * rotateBitmap.
     */
    public static int getImageRotation(String fileStr) {
        try {
            File file = new File(fileStr);
            if (file.exists()) {
                ExifInterface exif = new ExifInterface(file.getPath());
                return exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A degree of 0 returns the same bitmap instance; otherwise a new filtered bitmap is returned,
     * with width and height swapped for 90 and 270.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        Matrix matrix = new Matrix();
        if (degree != 0) {
            matrix.preRotate(degree); //thực hiện xoay ảnh
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return src;
    }

    /**
     * Maps only the three pure rotation codes; flipped or transposed orientations fall through to
     * 0.
     */
    private static int exifToDegrees(int rotation) {
        if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}

/*
 * The app's single activity hosts every screen as a fragment in one content frame. A customer list
 * fragment is added at the bottom, and each later screen is pushed onto the back stack by
 * replaceFragment, while the toolbar's back arrow follows the stack depth. On first creation it
 * reopens the visit screen named in SaveData. On resume it runs a data sync unless a successful
 * one is already logged for today, recording each attempt in the CheckSync table, and on visit
 * screens it first logs a checkout location. Logout syncs and then wipes local tables and images,
 * and a toolbar action copies the database file out and offers it to a mail app.
 */
package com.evroro.ams;

import android.Manifest;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evroro.ams.api.GoogleService;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.entities.Notification;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.PopupInterface;
import com.evroro.ams.interfaces.SyncInterface;
import com.evroro.ams.utils.Camera;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.dialog.ProgressSyncDialog;
import com.evroro.ams.ux.dialog.WarnDialog;
import com.evroro.ams.ux.dialog.YesNoDialog;
import com.evroro.ams.ux.fragment.AccountFragment;
import com.evroro.ams.ux.fragment.CheckoutCustomerFragment;
import com.evroro.ams.ux.fragment.ConfirmGetCustomerInfoFragment;
import com.evroro.ams.ux.fragment.ConfirmSMSFragment;
import com.evroro.ams.ux.fragment.CountDisplayProductFragment;
import com.evroro.ams.ux.fragment.CustomerInfoFragment;
import com.evroro.ams.ux.fragment.CustomerSamlingFragment;
import com.evroro.ams.ux.fragment.DisplayPlanogramFragment;
import com.evroro.ams.ux.fragment.DisplayRemarkFragment;
import com.evroro.ams.ux.fragment.GetCustomerInfoFragment;
import com.evroro.ams.ux.fragment.HomeFragment;
import com.evroro.ams.ux.fragment.ImageConsumerFragment;
import com.evroro.ams.ux.fragment.ImageShopFragment;
import com.evroro.ams.ux.fragment.ListCustomerFragment;
import com.evroro.ams.ux.fragment.Map1Fragment;
import com.evroro.ams.ux.fragment.NotificationFragment;
import com.evroro.ams.ux.fragment.NotifyInfoFragment;
import com.evroro.ams.ux.fragment.ProductAndPriceFragment;
import com.evroro.ams.ux.fragment.ProductRewardFragment;
import com.evroro.ams.ux.fragment.ReportFragment;
import com.evroro.ams.ux.fragment.ResetPasswordFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;
import timber.log.Timber;

/**
 * The annotation makes PermissionsDispatcher generate MainActivityPermissionsDispatcher, which
 * setCamera and onRequestPermissionsResult call to gate showCamera behind the camera permission.
 */
@RuntimePermissions
public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, OnTabSelectListener{

    /**
     * Public toolbar and bar widgets are looked up in onCreate and stay null until it has run.
     */
    public Toolbar toolbar;
    public TextView txtTitle, tvTotalCustomer;
    public ActionBar actionBar;
    public BottomBar bbBottomBar;
    public DrawerLayout drawer;
    public ImageView navigationBack,icon_home;

    public static final String MSG_MAIN_ACTIVITY_INSTANCE_IS_NULL = "MainActivity instance is null.";
    /**
     * Static reference assigned in onCreate and read only through getInstance; nothing in this
     * class clears it.
     */
    private static MainActivity mInstance;
    /**
     * Non-null only between startRecord and stopRecord, and stopRecord sets it back to null, so a
     * second stop does nothing.
     */
    private MediaRecorder recorder;

    public View viewStep, layout_back;
    private View viewTop;

    private boolean isAppReadyToFinish = false;
    /**
     * Read once in onCreate for the counter and the restore switch; checkSync and
     * insertLocationTracking read SettingsMy afresh instead of using this copy.
     */
    private SaveData saveData;
    public CheckBox checkboxCancel;
    public LinearLayout bottomBar;
    public TextView txtCust;
    private User user;
    /**
     * Opened in onCreate and shared by deleteTabel, insertCheckSync, firstSync and
     * insertLocationTracking, each of which wraps its work in its own transaction on the calling
     * thread.
     */
    private SQLiteDatabase database;
    private TextView exportData;


    /**
     * Reached only through the generated dispatcher once CAMERA is held, either at once from
     * setCamera or after the user grants it; any exception from takePicture is printed and
     * swallowed.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void showCamera(Camera cm) {
        try {
            cm.takePicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dispatcher gets the result first so a pending camera request can resume showCamera; the
     * location and export codes are then checked independently, so one result can trigger at most
     * one of those branches.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        // Code 10 is checkOut's location request: the check-out carries on once it is granted.
        if (requestCode == 10 && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            checkOut();
        }
        // Codes 122 and 2 are the export's read and write requests: the chain carries on once granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only grantResults[0] is read because requestPermissionRD and requestPermissionWR
            // each request a single permission; a denial or an empty result ends the export chain
            // silently.
            if (requestCode == 122) requestPermissionWR();
            if (requestCode == 2) export();
        }
    }


    /**
     * Entry point for taking a picture: the generated method either calls showCamera now or asks
     * for CAMERA and calls it from onRequestPermissionsResult.
     */
    public void setCamera(Camera cm){
        MainActivityPermissionsDispatcher.showCameraWithPermissionCheck(this, cm);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any fragment exists, so setActionBarTitle finds a non-null instance for
        // every screen this method creates.
        mInstance = this;
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        // The bound action bar is hidden at once; showSubScreen later sets the toolbar visible
        // again for sub-screens.
        if (actionBar != null) actionBar.hide();

        // The same file name is what export copies from the app's databases directory, so the two
        // must stay in step.
        database = Database.initDatabase(this, "amsapollo.db");
        txtTitle = toolbar.findViewById(R.id.txt_title);
        tvTotalCustomer = findViewById(R.id.tv_main_totalConsumer);
        navigationBack = toolbar.findViewById(R.id.navigation_back);
        checkboxCancel = toolbar.findViewById(R.id.checkbox_cancel);
        viewTop =  toolbar.findViewById(R.id.view_top);
        viewStep =  toolbar.findViewById(R.id.view_step);
        txtCust =  toolbar.findViewById(R.id.txt_cust);
        icon_home = toolbar.findViewById(R.id.icon_home);
        icon_home = toolbar.findViewById(R.id.icon_home);
        layout_back = toolbar.findViewById(R.id.layout_back);
        exportData = toolbar.findViewById(R.id.exportData);
        // The export runs as a chain: read permission, then write permission, then export, each
        // step either moving on directly or requesting the permission and resuming in
        // onRequestPermissionsResult.
        exportData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionRD();
            }
        });
        // The home icon pushes a new HomeFragment onto the back stack, unlike onHomeSelected,
        // which clears the stack back to the list.
        icon_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHomeFragmentSelected();
            }
        });

        bottomBar = findViewById(R.id.lin_bottomBar);
        bbBottomBar = findViewById(R.id.bottomBar);
        bbBottomBar.setOnTabSelectListener(this);

        // SaveData holds the visit in progress: the last screen name plus target and actual counts
        // kept as strings.
        saveData = SettingsMy.getSaveData();
        user = SettingsMy.getActiveUser();

        // The list fragment is added first and committed right away, so it sits under every screen
        // pushed after it and the back stack starts empty. A recreated activity gets its screens
        // back from the fragment manager instead.
        if (savedInstanceState == null) addInitialFragment();
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        if (user != null){
            if (saveData != null) {
                // An empty last-screen name means no visit is in progress; syncAndRemoveData
                // writes an empty name after a successful checkout sync.
                if (!saveData.getLastActivity().equalsIgnoreCase("")) {
                    // A sampling visit uses the experience target and actual pair and any other
                    // screen uses the buyer pair. Example: actual 15 and target 60 give 15 / 60 *
                    // 100 = 25, shown as the label followed by 15.0/60.0 (25.0%).
                    float target = Float.parseFloat(saveData.getLastActivity().equalsIgnoreCase("CustomerSamlingFragment") ? saveData.getProExperienceTarget() : saveData.getBuyerTarget());
                    float actual = Float.parseFloat(saveData.getLastActivity().equalsIgnoreCase("CustomerSamlingFragment") ? saveData.getProExperienceActual() : saveData.getBuyerActual());
                    // Math.round returns a whole number that is widened back to float. With a zero
                    // target the division is infinite or NaN, which Math.round turns into
                    // Integer.MAX_VALUE or 0.
                    float ratio = Math.round(actual / target * 100);
                    String totalConsumer = getResources().getString((saveData.getLastActivity().equalsIgnoreCase("CustomerSamlingFragment") ? R.string.TotalSamling : R.string.TotalConsumer)) + " " + String.valueOf(actual) + "/" + String.valueOf(target)
                            + " (" + ratio + "%)";
                    tvTotalCustomer.setText(totalConsumer);

                    // Only these saved screen names reopen a screen, the check-in and the four audit screens too.
                    // Both the confirm screen and the image screen go back to the consumer info screen. Any other
                    // non-empty value, or a recreated activity, only updates the counter text.
                    if (savedInstanceState == null) switch (saveData.getLastActivity()){
                        case "ImageShopFragment" :
                            onImageShopSelected();
                            break;
                        case "DisplayRemarkFragment" :
                            onDisplayRemark();
                            break;
                        case "CountDisplayProductFragment" :
                            onDisplayImageSelected();
                            break;
                        case "DisplayPlanogramFragment" :
                            onDisplayPlanogram();
                            break;
                        case "ProductRewardFragment" :
                            onProductReward();
                            break;
                        case "CustomerSamlingFragment" :
                            onCustomerSamlingSelected();
                            break;
                        case "ConfirmGetCustomerInfoFragment" :
                            onGetConsumerInfoSelected();
                            break;
                        case "ImageConsumerFragment" :
                            onGetConsumerInfoSelected();
                            break;
                        case "CheckoutCustomerFragment" :
                            // A restored checkout screen gets isData true, while the bottom tab
                            // opens it with false.
                            onCheckOutCustomerSelected(true);
                            break;
                        case "GetConsumerInfoFragment" :
                            onGetConsumerInfoSelected();
                            break;
                    }
                }
            }
        }
    }

    /**
     * The result codes are the same numbers the export permission requests use, and with RESULT_OK
     * they resume the same chain as onRequestPermissionsResult.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                this.export();
            }
            if (requestCode == 122) {
                this.requestPermissionWR();
            }
        }
    }

    @Override public void onTabSelected(int tabId) {

        // Tabs do nothing until a screen is showing in the content frame, so the tab the bar reports
        // when its listener is set in onCreate, even over restored screens, pushes nothing.
        // Selecting the tab whose screen is already showing is also ignored, so the same screen is
        // not pushed twice.
        Fragment detailFragment = getSupportFragmentManager()
                .findFragmentById(R.id.main_content_frame);

        // isResumed also rejects a fragment that is still starting, so a tab event during creation
        // or restore pushes nothing.
        if (detailFragment == null || !detailFragment.isResumed()) {
            return;
        }

        switch (tabId) {
            // Each handled tab pushes a new screen onto the back stack; a tab id not listed here
            // does nothing.
            case R.id.action_samling :
                if (detailFragment instanceof CustomerSamlingFragment) return;
                onCustomerSamlingSelected();
                break;
            case R.id.action_addConsumer :
                if (detailFragment instanceof GetCustomerInfoFragment) return;
                onGetConsumerInfoSelected();
                break;
            case R.id.action_checkOut :
                if (detailFragment instanceof CheckoutCustomerFragment) return;
                onCheckOutCustomerSelected(false);
                break;
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The home item is consumed with no action, and the settings item behaves exactly like Back,
     * including its per-screen rules.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
            case R.id.action_setting:
                onBackPressed();
                return true;
            // Refresh needs a network; on success it clears the stack back to the list and reloads
            // its route, and on failure it only clears the stack.
            case R.id.action_refresh:
                // refresh
                if (Utils.checkNetwork(this)) {
                    ProgressSyncDialog.newInstance(new SyncInterface() {
                        @Override
                        public void onSyncSuccess() {
                            MsgUtils.showToast(MainActivity.this, MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.Sync_success), MsgUtils.ToastLength.SHORT);

                            /**
                             * update fragment customer/sales route
                             */
                            onHomeSelected();
                            // onHomeSelected pops the stack immediately, so the fragment left
                            // under the class-name tag is the initial list that addInitialFragment
                            // added.
                            ListCustomerFragment listCustomerFragment = (ListCustomerFragment) getSupportFragmentManager().findFragmentByTag(ListCustomerFragment.class.getSimpleName());
                            listCustomerFragment.loadRoute();
                        }

                        @Override
                        public void onSyncFail() {
                            MsgUtils.showToast(MainActivity.this, MsgUtils.TOAST_TYPE_MESSAGE, getResources().getString(R.string.Sync_failly), MsgUtils.ToastLength.SHORT);
                            onHomeSelected();
                        }
                    }).show(getSupportFragmentManager(), ProgressSyncDialog.class.getSimpleName());
                } else {
                    // Without a network only a warning is shown; all of its callbacks are empty,
                    // so no choice in the dialog does anything further.
                    WarnDialog.newInstance(getString(R.string.No_network_connection), getResources().getString(R.string.turn_on_3g), new PopupInterface() {
                        @Override
                        public void warnDialog() {
                        }

                        @Override
                        public void successDialog() {
                        }

                        @Override
                        public void yesOption() {
                        }

                        @Override
                        public void noOption() {
                        }
                    }).show(getSupportFragmentManager(), WarnDialog.class.getSimpleName());
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is handled only for the screens listed here; on any other screen this method does
     * nothing, and showSubScreen's back area is the way out there.
     */
    @Override public void onBackPressed() {
        Fragment detailFragment = getSupportFragmentManager()
                .findFragmentById(R.id.main_content_frame);

        if (detailFragment instanceof ImageShopFragment) {

            // From the shop-image screen Back drops the whole back stack, not just the top entry.
            onHomeSelected();

        } else if (detailFragment instanceof ImageConsumerFragment ||
                    detailFragment instanceof CheckoutCustomerFragment ||
                    detailFragment instanceof ConfirmSMSFragment){

            super.onBackPressed();

        } else if (detailFragment instanceof ListCustomerFragment) {

            // On the bottom list screen Back asks to log out instead of leaving the activity.
            showDialogLogout();

        } else if (detailFragment instanceof ConfirmGetCustomerInfoFragment) {

            // The confirm screen goes back by pushing a fresh consumer-info screen, so the stack
            // grows rather than shrinks.
            onGetConsumerInfoSelected();

        }
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory; a path that does
     * not exist is neither a directory nor deletable, so the call does nothing.
     */
    public void deleteFolderImage(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] listFiles = fileOrDirectory.listFiles();
            if(listFiles != null) {
                for (File child : fileOrDirectory.listFiles())
                    deleteFolderImage(child);
            }
        }
        // The boolean from delete is ignored, so a file that cannot be removed stays without any
        // report.
        fileOrDirectory.delete();
    }

    /**
     * Runs after every push or pop, keeping the toolbar's arrow and title in step with the stack
     * depth.
     */
    @Override public void onBackStackChanged() {
        shouldDisplayHomeUp();
    }

    @Override
    protected void onResume() {
        // A sync starts only while the screen is on, so resuming without the screen on skips it.
        super.onResume();

        if (Utils.isScreenOn(getApplicationContext())){
            checkSync();
        }
        Log.d("Check Background", "OK");
    }

    /**
     * With at least one pushed screen the toolbar shows the title and an arrow that runs
     * onBackPressed; with only the list left it swaps the arrow image for the menu icon and shows
     * the home icon.
     */
    public void shouldDisplayHomeUp() {

        boolean canBack = getSupportFragmentManager().getBackStackEntryCount() > 0;

        if (canBack) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setGravity(Gravity.LEFT);
            navigationBack.setVisibility(View.VISIBLE);
            navigationBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.onBackPressed();
                }
            });
        } else {
            // This branch neither hides icon_home in the other case nor restores the arrow image;
            // later screens rely on their own toolbar setup for those.
            navigationBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu));
            txtTitle.setVisibility(View.GONE);
            icon_home.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Synchronized static accessor for mInstance; setActionBarTitle is its only caller here.
     */
    private static synchronized MainActivity getInstance() {
        return mInstance;
    }

    /**
     * The title is set only when the static instance, assigned in onCreate, is non-null, and a
     * missing instance is logged.
     */
    public void setActionBarTitle(String title) {
        if(getInstance() != null) {
            txtTitle.setText(title);
        } else {
            Timber.e(MSG_MAIN_ACTIVITY_INSTANCE_IS_NULL);
        }
    }


    /**
     * The list fragment gets its class name as tag, which the refresh and checkout callbacks use
     * to find it again.
     */
    private void addInitialFragment() {
            ListCustomerFragment fragment = new ListCustomerFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(R.id.main_content_frame, fragment, fragment.getClass().getSimpleName())
                    .commit();

            // Runs the add before onCreate continues, so the restore switch and later lookups by
            // id or tag already see the list in the frame.
            fragmentManager.executePendingTransactions();
    }

    /**
     * Every screen is pushed with a back-stack entry named by its tag, so popBackStack and
     * clearBackStack can return to the list; a null fragment is logged with a stack trace and
     * nothing changes.
     */
    private void replaceFragment(Fragment newFragment, String tag) {
        if (newFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Reordering is turned off, so fragments leave and enter in the order the transaction
            // states.
            transaction.setAllowOptimization(false);

            // commit is asynchronous, so the new fragment is in the frame only once the queued
            // transaction has run, not when this method returns.
            transaction.addToBackStack(tag);
            transaction.replace(R.id.main_content_frame, newFragment, tag)
                    .commit();
        } else {
            Timber.e(new RuntimeException(), "Replace fragments with null newFragment parameter.");
        }
    }

    /**
     * Only the Yes button acts: it starts the sync that must succeed before logOut runs.
     */
    public void showDialogLogout() {
        YesNoDialog.newInstance(getString(R.string.Warn_logout), getString(R.string.all_data_delete), new PopupInterface() {
            @Override
            public void warnDialog() {
            }

            @Override
            public void successDialog() { }

            @Override
            public void yesOption() {
                syncDataAfterLogout();
            }

            @Override
            public void noOption() {
            }
        }, getString(R.string.Ok), getString(R.string.Cancel)
        ).show(getSupportFragmentManager(), YesNoDialog.class.getSimpleName());
    }


    /**
     * Local tables and images are deleted before the login user is cleared and the login page is
     * opened, and this screen is closed so Back does not return to it. It runs only after a
     * successful sync, so unsynced rows are uploaded first.
     */
    private void logOut() {
        deleteTable();
        LoginPageActivity.logoutUser();
        startActivity(new Intent(this, LoginPageActivity.class));
        finish();
    }

    /**
     * Clears the app's cache directory recursively; any exception is printed and swallowed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if everything under dir was removed. Example: for a directory holding a
     * and b, a is deleted, then b, then the directory; if a fails, b and the directory stay and
     * false is returned at once. A null or missing path gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * MediaRecorder needs this order: source, then output format, then encoder, then output file,
     * then prepare and start. Out of order it throws IllegalStateException, and a failed prepare
     * throws IOException to the caller.
     */
    public void startRecord(String imgName) throws IllegalStateException, IOException {
        recorder = new MediaRecorder();

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        /* If you change the output format you also have to change the file format. */
        recorder.setOutputFile("/sdcard/AMS/" + imgName + "_RC_" + Utils.getDayNBR() + ".amr");
        // The .amr file goes under /sdcard/AMS, the folder that deleteTable removes on logout.
        recorder.prepare();
        recorder.start();
    }


    /**
     * stop, reset and release free the recorder, and clearing the field lets startRecord create a
     * fresh one next time.
     */
    public void stopRecord() {
        if(null != recorder) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Each table is cleared in its own transaction, so a failure on one shows a toast and the rest
     * are still cleared; the image folder is removed right after the user table.
     */
    private void deleteTable() {
        deleteTabel("User");
        // Removes all of /sdcard/AMS, including recordings and any exported database copy.
        deleteFolderImage(new File("/sdcard/AMS"));
        deleteTabel("Channel");
        deleteTabel("Customer");
        deleteTabel("LocationTracking");
        deleteTabel("Log");
        deleteTabel("OutletPicsTracking");
        deleteTabel("Reason");
        deleteTabel("TypeOfShoot");
        deleteTabel("Configurations");
        deleteTabel("CheckSync");
        deleteTabel("OutletUnsuccess");
        deleteTabel("SalesRoute");
        deleteTabel("RouteDetail");
    }

    /**
     * endTransaction in finally always closes the transaction; if the delete throws,
     * setTransactionSuccessful is never reached and the deletion rolls back.
     */
    private void deleteTabel(String tabel) {
        try {
            database.beginTransactionNonExclusive();
            // A null where clause deletes every row but keeps the table.
            database.delete(tabel, null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The toolbar of a screen opened from home or a menu: its title and a back arrow that returns
     * to the previous screen, without the visit's controls.
     */
    public void showSubScreen(int title) {
        toolbar.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(title);
        icon_home.setVisibility(View.GONE);
        checkboxCancel.setVisibility(View.GONE);
        viewStep.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        navigationBack.setVisibility(View.VISIBLE);
        // This click goes on layout_back and pops one entry directly, without the per-screen rules
        // in onBackPressed that the arrow listener in shouldDisplayHomeUp uses.
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().popBackStack();
            }
        });
    }

    /** Hides every menu action, for the screens that offer none. */
    public static void hideMenuActions(Menu menu) {
        // Each id must exist in the passed menu, since the items are used without a null check.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }

    /**
     * Each selection method from here on builds a new fragment and pushes it with replaceFragment
     * under its class-name tag, so repeated calls stack duplicate screens unless the caller checks
     * first, as onTabSelected and onNotificationSelected do.
     */
    public void onHomeFragmentSelected() {
        replaceFragment(new HomeFragment(), HomeFragment.class.getSimpleName());
    }

    public void onNotifyInfoSelected(Notification notify) {
        replaceFragment(NotifyInfoFragment.newInstance(notify.getTotalDescr()), NotifyInfoFragment.class.getSimpleName());
    }

    public void onReportSelected() {
        replaceFragment(ReportFragment.newInstance(), ReportFragment.class.getSimpleName());
    }

    /**
     * The pushed list shares its tag with the initial list, and onHomeSelected treats it as home
     * and leaves the stack as it is.
     */
    public void onSaleSelected(String route) {
        replaceFragment(ListCustomerFragment.newInstance(route), ListCustomerFragment.class.getSimpleName());
    }

    public void onCustomerDetailSelected(Customer customer){
        replaceFragment(CustomerInfoFragment.newInstance(customer), CustomerInfoFragment.class.getSimpleName());
    }

    public void onDisplayImageSelected() {
        replaceFragment(CountDisplayProductFragment.newInstance(), CountDisplayProductFragment.class.getSimpleName());
    }

    public void onDisplayPlanogram() {
        replaceFragment(DisplayPlanogramFragment.newInstance(), DisplayPlanogramFragment.class.getSimpleName());
    }

    public void onProductReward() {
        replaceFragment(ProductRewardFragment.newInstance(), ProductRewardFragment.class.getSimpleName());
    }
    public void onDisplayRemark() {
        replaceFragment(DisplayRemarkFragment.newInstance(), DisplayRemarkFragment.class.getSimpleName());
    }

    /**
     * The same map screen as onMapSelected and onMap1Selected, but built with a customer argument.
     */
    public void onPosionShopSelected(Customer customer) {
        replaceFragment(Map1Fragment.newInstance(customer), Map1Fragment.class.getSimpleName());
    }

    public void onNotifySelected() {
        replaceFragment(NotificationFragment.newInstance(), NotificationFragment.class.getSimpleName());
    }


    public void onImageShopSelected() {
        replaceFragment(ImageShopFragment.newInstance(), ImageShopFragment.class.getSimpleName());
    }

    public void onProductAndPriceSelected() {
        replaceFragment(ProductAndPriceFragment.newInstance(), ProductAndPriceFragment.class.getSimpleName());
    }

    public void onMapSelected() {
        replaceFragment(Map1Fragment.newInstance(), Map1Fragment.class.getSimpleName());
    }

    public void onMap1Selected() {
        replaceFragment(Map1Fragment.newInstance(), Map1Fragment.class.getSimpleName());
    }
    public void onAccountSelected() {
        replaceFragment(AccountFragment.newInstance(), AccountFragment.class.getSimpleName());
    }

    public void onResetPasswordSelected() {
        replaceFragment(ResetPasswordFragment.newInstance(), ResetPasswordFragment.class.getSimpleName());
    }


    public void onConfirm_Get_Customer_Info(){
        replaceFragment(ConfirmGetCustomerInfoFragment.newInstance(), ConfirmGetCustomerInfoFragment.class.getSimpleName());
    }

    public void onNotificationSelected() {

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content_frame);

        // Skips the push when the notification screen is already showing, so it is not stacked
        // twice.
        if (currentFragment instanceof NotificationFragment) return;

        onNotifySelected();
    }

    public void onHomeSelected() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content_frame);

        // Nothing is cleared when a list, either the initial one or one pushed by onSaleSelected,
        // is already showing.
        if (currentFragment == null || !(currentFragment instanceof ListCustomerFragment)) {
            clearBackStack();
        }

    }

    public void onGetConsumerInfoSelected() {
        replaceFragment(GetCustomerInfoFragment.newInstance(), GetCustomerInfoFragment.class.getSimpleName());
    }

    public void onConfirmSMSSelected() {
        replaceFragment(ConfirmSMSFragment.newInstance(), ConfirmSMSFragment.class.getSimpleName());
    }

    public void onImageConsumerSelected() {
        replaceFragment(ImageConsumerFragment.newInstance(), ImageConsumerFragment.class.getSimpleName());
    }

    /**
     * isData is passed on unchanged; the restore in onCreate passes true and the checkout tab
     * passes false.
     */
    public void onCheckOutCustomerSelected(boolean isData) {
        replaceFragment(CheckoutCustomerFragment.newInstance(isData), CheckoutCustomerFragment.class.getSimpleName());
    }

    public void onCustomerSamlingSelected() {
        replaceFragment(CustomerSamlingFragment.newInstance(), CustomerSamlingFragment.class.getSimpleName());
    }

    /**
     * Empty stack: nothing is popped, only the two log lines are written.
     */
    public void clearBackStack() {
        Timber.d("Clearing backStack");

        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            // Popping inclusively to the first entry removes every pushed screen and leaves only
            // the list from addInitialFragment; the immediate pop finishes before this method
            // returns, so callers can look up that list right away.
            fragmentManager.popBackStackImmediate(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Timber.d("backStack cleared.");
    }

    /**
     * Request code 2 resumes export in onRequestPermissionsResult once granted; if write access is
     * already held the export runs directly.
     */
    private void requestPermissionWR() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            this.export();
        }
    }

    /**
     * Request code 122 resumes at requestPermissionWR once granted, so write access is checked
     * only after read access.
     */
    private void requestPermissionRD() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 122);
        } else {
            this.requestPermissionWR();
        }
    }

    /**
     * Copies the app's database file to /sdcard/AMS/Database and then offers it by mail; any
     * exception in the copy shows its text in a long toast and skips the mail step.
     */
    private void export() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // If external storage is not writable, the method returns without a copy or any
            // message.
            if (sd.canWrite()) {
                // File collapses the doubled separators, so with the data directory as parent this
                // resolves to data/com.evroro.ams/databases/amsapollo.db under it.
                String currentDBPath = "//data//com.evroro.ams//databases//amsapollo.db";
                String backupDBPath = "amsapollo.db";


                File currentDB = new File(data, currentDBPath);
                // The target folder is created when missing; mkdirs also builds any missing parent
                // folders.
                if (!new File(Environment.getExternalStorageDirectory() + "/AMS/Database").exists())
                    new File("/sdcard/AMS/Database/").mkdirs();

                File backupDB = new File("/sdcard/AMS/Database/", backupDBPath);

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // The whole file, src.size() bytes, is copied from offset 0 in one call, and an
                // existing copy is overwritten.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
               // The mail chooser opens only after the copy has finished without an exception.
               ShareViaEmail();
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Attaches the exported copy through the FileProvider and opens a chooser; any failure is
     * printed to standard output and nothing is shown to the user.
     */
    private void ShareViaEmail() {
        try {
            Intent Email = new Intent(Intent.ACTION_SENDTO);
            Email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Email.setType("text/plain");
            Email.putExtra(Intent.EXTRA_SUBJECT, "Send db to support");
            // A file:// URI may not leave the app from API 24 on; same provider as utils.Camera, and
            // the clip carries the read grant to the mail app.
            Uri stream = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File("/sdcard/AMS/Database/amsapollo.db"));
            Email.putExtra(Intent.EXTRA_STREAM, stream);
            Email.setClipData(ClipData.newRawUri("", stream));
            Email.putExtra(Intent.EXTRA_TEXT, "Export Database " + "amsapollo.db");
            // The mailto data limits the choice to apps that handle mail, while the file and
            // message travel as extras.
            Email.setData(Uri.parse("mailto:support@company.example"));
            Email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(Email, "Send email..."));
        } catch (Exception e) {
            // Errors here never reach the user; only standard output records them.
            System.out.println("is exception raises during sending mail" + e);
        }
    }

    /**
     * Logout happens only when the sync succeeds, so local data is wiped only after it has been
     * sent; on failure the user stays logged in, and without a network only a warning is shown.
     */
    private void syncDataAfterLogout() {
        if (Utils.checkNetwork(this)) ProgressSyncDialog.newInstance(new SyncInterface() {
            // logOut wipes the tables and opens the login page only from this success callback.
            @Override
            public void onSyncSuccess() {

                logOut();
            }
            @Override
            public void onSyncFail() {
            }
        }).show(getSupportFragmentManager(), ProgressSyncDialog.class.getSimpleName());
        else
            WarnDialog.newInstance(getString(R.string.No_network_connection), getString(R.string.turn_on_3g), new PopupInterface() {
                @Override
                public void warnDialog() {
                }
                @Override
                public void successDialog() {
                }
                @Override
                public void yesOption() {
                }
                @Override
                public void noOption() {
                }
            }).show(getSupportFragmentManager(), WarnDialog.class.getSimpleName());
    }

    /**
     * Runs on resume only after Utils.isScreenOn reports true. It skips when there is no
     * network or when a successful sync is already logged for today. On the list or shop-image
     * screens, or with no visit saved, it syncs directly, and on any other screen it logs a
     * checkout location first.
     */
    private void checkSync() {
        // One successful sync per day: once today has a true row, every later resume skips both
        // the checkout and the sync.
        if (!Utils.checkNetwork(this) || firstSync()) return;
        // Captured as final so the sync callback acts on the screen that was showing when the sync
        // began.
        final Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        // A saved visit on any screen other than the list or shop image takes the checkout path,
        // which records a location before syncing.
        if (SettingsMy.getSaveData() != null && !(current instanceof ListCustomerFragment) && !(current instanceof ImageShopFragment)) {
            checkOut();
        } else {
            ProgressSyncDialog.newInstance(new SyncInterface() {
                @Override
                public void onSyncSuccess() {
                    // After success the list reloads its route in place; on the shop-image screen
                    // onBackPressed clears the stack to the list.
                    if (current instanceof ListCustomerFragment)
                        ((ListCustomerFragment) current).loadRoute();
                    else
                        onBackPressed();

                    // A true row makes firstSync skip the rest of today, and the images folder is
                    // removed after the successful sync.
                    insertCheckSync("true");
                    deleteFolderImage(new File("/sdcard/AMS/Images"));
                }
                @Override
                public void onSyncFail() {
                    // A false row is not counted by firstSync, so the next resume tries again.
                    insertCheckSync("false");
                }
            }).show(getSupportFragmentManager(), ProgressSyncDialog.class.getSimpleName());
        }
    }

    /**
     * Adds one row per sync attempt, dated by Utils.getCurrentDay, with the status stored as the
     * text true or false; a failure shows a toast and the insert rolls back.
     */
    private void insertCheckSync(String status) {
        try {
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            // The date must use the same format firstSync compares against, or today's rows will
            // not match.
            values.put("Date", Utils.getCurrentDay());
            values.put("Status", status);
            database.insert("CheckSync", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns true when at least one successful sync row exists for today; if the query fails, a
     * toast is shown and count stays 0, so the sync goes ahead.
     */
    private boolean firstSync() {
        int count = 0;
        try {
            database.beginTransaction();
            String strsql;
            Cursor cursor;
            // Matches the date text exactly and only rows whose status is true.
            strsql = "SELECT * FROM CheckSync WHERE Date = '" + Utils.getCurrentDay() + "' and Status = 'true'";
            cursor = database.rawQuery(strsql, null);
            count = cursor.getCount();
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Any number of matching rows, one or many, gives true.
        return count > 0;
    }

    private void checkOut() {
        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET};

        // Continues only when at least one of the coarse or fine location permissions is held.
        // Otherwise permissions are requested on API 23 and above, and onRequestPermissionsResult
        // runs the check-out again once one is granted.
        if (ActivityCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 10);
            }
            return;
        }

        // The location is read synchronously, and whatever coordinates GoogleService holds are
        // recorded whether or not isLocationAvailable is set.
        GoogleService googleService = new GoogleService(this);
        googleService.getLocation();

        if (googleService.isLocationAvailable)
            insertLocationTracking(googleService.getLatitude(), googleService.getLongitude(), googleService.getAccuracy());
        else
            insertLocationTracking(googleService.getLatitude(), googleService.getLongitude(), googleService.getAccuracy());
    }

    /**
     * Writes one checkout row for the saved visit and, only if the insert succeeds, starts the
     * sync that clears the visit.
     */
    private void insertLocationTracking(double mLatitude, double mLongitude, double mAccuracy) {

        // Requires both a saved visit and an active user, since their getters are used without
        // null checks.
        String custcode =  SettingsMy.getSaveData().getCuscode();
        String compCode = SettingsMy.getSaveData().getCpnyCode();
        String targetOutlet = SettingsMy.getSaveData().getProExperienceTarget();
        String actualOutlet = SettingsMy.getSaveData().getProExperienceActual();
        String realConsumer = SettingsMy.getSaveData().getBuyerActual();
        String targetConsumeru = SettingsMy.getSaveData().getBuyerTarget();

        try {
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("CpnyCode", compCode);
            values.put("UserCode", SettingsMy.getActiveUser().getUserCode());
            values.put("CustCode", custcode);
            // Type CO and IsSync false mark this as a checkout row that the sync has not yet
            // uploaded.
            values.put("Type", "CO");
            // The session number and time come from Utils' yesterday helpers, not the current day
            // ones.
            values.put("SessionNbr", Utils.getYesterdayNBR());
            values.put("SessionTime", Utils.getYesterday());
            values.put("BatteryPercent", Utils.getBatteryPercentage(this));
            values.put("NetworkStatus", Utils.checkNetworkStatus(this));
            values.put("Lat", mLatitude);
            values.put("Lng", mLongitude);
            values.put("Accuracy", mAccuracy);
            values.put("Note", "");
            values.put("IsSync", "false");
            values.put("Status", "I");
            values.put("ProExperienceTarget", targetOutlet);
            values.put("ProExperienceActual", actualOutlet);
            values.put("BuyerActual", realConsumer);
            values.put("BuyerTarget", targetConsumeru);
            database.insert("LocationTracking", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            // Returning here skips syncAndRemoveData, so the visit stays saved; endTransaction
            // still runs from finally.
            return;
        } finally {
            database.endTransaction();
        }

        // Reached only after a committed insert, so the sync always has the checkout row to send.
        syncAndRemoveData();
    }

    /**
     * On success it ends the visit and returns to a reloaded list; on failure it only records a
     * false sync, and the visit stays saved for the next resume.
     */
    private void syncAndRemoveData() {
       ProgressSyncDialog.newInstance(new SyncInterface() {
            @Override
            public void onSyncSuccess() {
                // A fresh SaveData with empty fields; its empty last-screen name stops onCreate
                // from reopening a visit screen.
                SaveData saveData = new SaveData();
                saveData.setLastActivity("");
                saveData.setCuscode("");
                saveData.setName("");
                saveData.setProjectCode("");
                saveData.setSessionNbr("");
                saveData.setCpnyCode("");
                saveData.setProjectType("");
                saveData.setCustClassCode("");
                saveData.setBuyerTarget("");
                saveData.setBuyerActual("");

                // The empty visit is stored before the sync is logged and the images are removed.
                SettingsMy.setSaveData(saveData);
                insertCheckSync("true");
                deleteFolderImage(new File("/sdcard/AMS/Images"));



                /**
                 * update fragment customer/sales route
                 */
                        onHomeSelected();
                        // After onHomeSelected pops the stack immediately, this tag finds the
                        // initial list, whose route is then reloaded.
                        ListCustomerFragment listCustomerFragment = (ListCustomerFragment) getSupportFragmentManager().findFragmentByTag(ListCustomerFragment.class.getSimpleName());
                        listCustomerFragment.loadRoute();
                    }

            @Override
            public void onSyncFail() {
                // Only the failed attempt is logged; the saved visit and images are left as they
                // were.
                insertCheckSync("false");
            }
        }
        ).show(getSupportFragmentManager(), ProgressSyncDialog.class.getSimpleName());
    }
}

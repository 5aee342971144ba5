/*
 * Shows a home dashboard for the active user and runs a once-per-day sync check against the local
 * SQLite database. On view creation it hides the host activity's toolbar and bottom bar, binds
 * views, and opens the database and active user that every later step reads. It then shows the
 * sync dialog if needed, fills in the user's code, name and today's date, and wires the menu
 * tiles. Last, it counts customers checked in today. Four of the tiles open their screen only when
 * the device uses automatic time; otherwise a warning dialog offers the system date settings.
 */
package com.evroro.ams.ux.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.evroro.ams.MainActivity;
import com.evroro.ams.R;
import com.evroro.ams.SettingsMy;
import com.evroro.ams.database.Database;
import com.evroro.ams.entities.User;
import com.evroro.ams.interfaces.PopupInterface;
import com.evroro.ams.interfaces.SyncInterface;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.dialog.ProgressSyncDialog;
import com.evroro.ams.ux.dialog.WarnDialog;

import java.io.File;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private View viewSaleOff1;
    private View viewListCust1;
    private View viewVanSale1;
    private View viewSale1;
    private View viewProduct1;
    private View viewMap1;
    private View viewReport1;
    private View viewNotVansale;

    /**
     * txtProfit is filled by loadShopCheckin with the number of distinct customers checked in
     * today.
     */
    private TextView txtCode, txtNameUser, txtProfit, txtDate;

    /**
     * Opened once in initView and shared by firstSync, insertCheckSync and loadShopCheckin, so
     * initView must run before any of them.
     */
    private SQLiteDatabase database;
    /**
     * Taken from SettingsMy.getActiveUser() in initView and may be null, in which case
     * onCreateView skips setData.
     */
    private User user;

    /**
     * Assigned in initView and given click listeners in eventClick; eventClick dereferences them,
     * so each id must exist in fragment_home.
     */
    private View viewCustLst;
    private View viewDigitalMap;
    private View viewReport;
    private View viewExcute;
    private View viewProductlst;
    private View viewVansale;


    //NotificationCompat.Builder khởi tạo quy trình Thông báo
    private NotificationCompat.Builder notificationBuilder;

    //Gửi quy trình Thông báo ở hiện trạng
    private NotificationManager notificationManager;

    /**
     * Shared counter for showNoty; each call moves it forward so successive notifications get
     * distinct ids and stack instead of replacing each other.
     */
    private int currentNotificationID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu would not be called and the add-customer item could
        // not be hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);

        // Must come first: checkSync, setData, eventClick and loadShopCheckin all read the
        // database, user and view fields set here.
        initView(view);
        checkSync();
        if (user != null) {
            setData(user);
        }
        setTab();
        eventClick();
        loadShopCheckin();

        return view;
    }

    //Đếm số khách hàng của nhân viên đã check-in trong ngày hôm nay
    private void loadShopCheckin() {
        int num_cust = 0;
        try {

            database.beginTransaction();

            // Returns one row per customer of this salesman who has at least one LocationTracking
            // row dated today. GROUP BY collapses repeat visits, so customer A tracked three times
            // and B once give two rows. The date comparison matches only if Utils.getCurrentDay
            // returns the same year-month-day form that strftime produces.
            String sql = "SELECT Code\n" +
                    "        FROM Customer c\n" +
                    "        Inner JOIN LocationTracking lt on lt.CustCode = c.Code and strftime('%Y-%m-%d',lt.SessionTime)=?" +
                    "        WHERE c.Salesman = ?" +
                    "        GROUP BY CustCode";

            Cursor cursor = database.rawQuery(sql, new String[]{
                    String.valueOf(Utils.getCurrentDay()), String.valueOf(user.getUserCode())});
            num_cust = 0;
            // The loop counts every row, so num_cust ends equal to cursor.getCount(); the customer
            // code read on each row is not kept.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                num_cust = num_cust + 1;
                String customer_code = cursor.getString(cursor.getColumnIndex("Code"));
            }

            database.setTransactionSuccessful();
            cursor.close();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on both paths; when the query throws, setTransactionSuccessful was skipped, so
            // the transaction is rolled back.
            database.endTransaction();
        }

        // Both branches display the count, so an empty result shows "0".
        if (num_cust == 0){
            txtProfit.setText("0");
        } else {
            txtProfit.setText(num_cust+"");
        }

    }

    /**
     * The dialog is shown only with a network connection and when firstSync finds no CheckSync row
     * for today. Both callbacks insert a row, so after one attempt, successful or not, the dialog
     * is not shown again that day.
     */
    private void checkSync() {
        if (Utils.checkNetwork(getActivity())) {
            if (!firstSync()) {
                ProgressSyncDialog.newInstance(new SyncInterface() {
                    @Override
                    public void onSyncSuccess() {

                        // A successful sync is recorded with Status "true", and only then is the
                        // local image folder removed.
                        insertCheckSync("true");

                        deleteFolderImage(new File("/sdcard/AMS/Images"));
                    }

                    @Override
                    public void onSyncFail() {
                        insertCheckSync("false");
                    }
                }).show(getFragmentManager(), ProgressSyncDialog.class.getSimpleName());
            }
        }
    }

    /**
     * Deletes depth-first, removing children before their parent, since File.delete does not
     * remove a non-empty directory. listFiles can return null, hence the check. Return values of
     * delete are ignored, so a failure leaves files behind without any message, and a missing path
     * does nothing.
     */
    public void deleteFolderImage(File dir){
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for(File child : children) {
                    deleteFolderImage(child);
                }
            }
        }
        dir.delete();
    }

    /**
     * Writes one row with today's date and the given status text ("true" or "false"). A
     * non-exclusive transaction lets other connections keep reading while it writes; on an
     * exception, the error message is toasted and the insert is rolled back.
     */
    private void insertCheckSync(String status) {

        try {
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("Date", Utils.getCurrentDay());
            values.put("Status", status);
            database.insert("CheckSync", null, values);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Returns true when any CheckSync row carries today's date, whatever its Status. numItem is
     * only ever 0 or 1.
     */
    private boolean firstSync() {
        int numItem = 0;

        try {

            database.beginTransaction();

            String sql = "SELECT * FROM CheckSync WHERE Date = '" + Utils.getCurrentDay() + "'";

            Cursor cursor = database.rawQuery(sql, null);
            // If the query throws, numItem stays 0, so the method returns false and checkSync
            // shows the sync dialog.
            numItem = cursor.getCount() > 0 ? 1 : 0;

            database.setTransactionSuccessful();
            cursor.close();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        return numItem > 0;
    }

    private void setData(User user) {
        // The code is read again from SettingsMy rather than from the parameter; in onCreateView
        // both refer to the active user loaded in initView.
        txtCode.setText(SettingsMy.getActiveUser().getUserCode());
        txtNameUser.setText(user.getName());
        // Uses the Vietnamese-formatted date, unlike the database queries, which use
        // Utils.getCurrentDay.
        txtDate.setText(Utils.getCurrentDayVN());

    }

    private void setTab() {

    }

    /**
     * The customer list ("0"), shop execution ("1"), report and map tiles open their screens only
     * when Utils.isTimeAutomatic is true. The product list opens without that check.
     */
    private void eventClick() {
        viewCustLst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onSaleSelected("0");
                } else {
                    // Of the four callbacks, only warnDialog acts: it opens the system date
                    // settings with request code 0, while yes, no and success do nothing.
                    WarnDialog.newInstance(getResources().getString(R.string.Warning), getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void yesOption() {
                        }

                        @Override
                        public void noOption() {
                        }

                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {
                        }
                    }).show(getFragmentManager(), WarnDialog.class.getSimpleName());
                }
            }
        });
        viewExcute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onSaleSelected("1");
                } else {
                    WarnDialog.newInstance(getResources().getString(R.string.Warning), getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void yesOption() {
                        }

                        @Override
                        public void noOption() {
                        }

                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {
                        }
                    }).show(getFragmentManager(), WarnDialog.class.getSimpleName());
                }
            }
        });
        viewProductlst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onProductAndPriceSelected();
            }
        });
        viewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onReportSelected();
                } else {
                    WarnDialog.newInstance(getResources().getString(R.string.Warning), getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void yesOption() {
                        }

                        @Override
                        public void noOption() {
                        }

                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {
                        }
                    }).show(getFragmentManager(), WarnDialog.class.getSimpleName());
                }
            }
        });
        viewDigitalMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isTimeAutomatic(getActivity())) {
                    ((MainActivity) getActivity()).onMap1Selected();
                } else {
                    WarnDialog.newInstance(getResources().getString(R.string.Warning), getString(R.string.CheckTimeAuto), new PopupInterface() {
                        @Override
                        public void yesOption() {
                        }

                        @Override
                        public void noOption() {
                        }

                        @Override
                        public void warnDialog() {
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }

                        @Override
                        public void successDialog() {
                        }
                    }).show(getFragmentManager(), WarnDialog.class.getSimpleName());
                }
            }
        });
    }

    /**
     * Requires notificationManager, which initView sets. Tapping the notification opens
     * MainActivity and, through FLAG_AUTO_CANCEL, dismisses it; the default sound is added to
     * whatever the builder set.
     */
    private void showNoty() {
        //Tạo đối tượng notificationBuilder.
        notificationBuilder = new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("haha")
                .setContentText("huhu");

        //Mở MainActivity khi người dùng nhấn vào thông báo.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // updates its extras instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        //Xây dựng quy trình Thông báo
        //Để gửi một quy trình Thông báo, cần gọi `NotificationManager notify `, truyền cho nó một số id quy trình Thông báo duy nhất

        Notification notification = notificationBuilder.build();


        // Cancel the notification when it’s clicked:
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Play the default sound:
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Pre-increment gives ids 1, 2, 3 on successive calls. When the new id equals
        // Integer.MAX_VALUE - 1, the notification is posted with id 0 instead.
        int newNotificationID = ++currentNotificationID;
        if (newNotificationID == Integer.MAX_VALUE - 1) {
            newNotificationID = 0;
        }
        notificationManager.notify(newNotificationID, notification);
    }

    private void initView(View view) {

        viewNotVansale = view.findViewById(R.id.not_van_sale);

        // The handle returned here is kept for the fragment's lifetime; none of the methods shown
        // closes it.
        database = Database.initDatabase(getActivity(), "amsapollo.db");
        user = SettingsMy.getActiveUser();

        viewCustLst = view.findViewById(R.id.view_cust_lst);
        viewDigitalMap = view.findViewById(R.id.view_digital_map);
        viewExcute = view.findViewById(R.id.view_excute_shop);
        viewReport = view.findViewById(R.id.view_report);
        viewProductlst = view.findViewById(R.id.view_product_lst);

        txtCode = view.findViewById(R.id.txt_code);
        txtNameUser = view.findViewById(R.id.txt_name_user);
        txtProfit = view.findViewById(R.id.txt_profit);
        txtDate = view.findViewById(R.id.txt_date);


        //Dịch vụ dùng để gửi thông báo
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Hides the add-customer action on this screen. findItem must find R.id.action_add_customer in
     * the menu, or setVisible is called on null.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

}

package com.evroro.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroro.ams.database.Database;
import com.evroro.ams.utils.Utils;
import com.evroro.ams.ux.dialog.ProgressSyncDialog;
import com.evroro.ams.ux.dialog.WarnDialog;
import com.evroro.ams.ux.fragment.GetCustomerInfoFragment;
import com.evroro.ams.ux.fragment.HomeFragment;
import com.evroro.ams.ux.fragment.ListCustomerFragment;
import com.evroro.ams.ux.fragment.Map1Fragment;
import com.evroro.ams.ux.fragment.ProductAndPriceFragment;
import com.evroro.ams.ux.fragment.ReportFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen: the day's counters, where its tiles lead, the once-a-day sync, and a recreated
 * main screen.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsTheDayAndItsTilesLeadWhereTheySay() {
        signIn();
        MainActivity main = openMainAfterSync();
        openHome(main);
        assertEquals("SM001", ((TextView) main.findViewById(R.id.txt_code)).getText().toString());
        assertEquals(Utils.getCurrentDayVN(), ((TextView) main.findViewById(R.id.txt_date)).getText().toString());
        // The seed may already hold check-ins, so later counts are compared to this starting
        // value.
        int checkedIn = Integer.parseInt(((TextView) main.findViewById(R.id.txt_profit)).getText().toString());

        // One more shop checked in today, twice, as the check-in writes it: it counts once.
        checkIn(main, "C014");
        // The same shop is checked in twice on the same day, and the counter must rise by one, not
        // two.
        checkIn(main, "C014");
        openHome(main);
        assertEquals(String.valueOf(checkedIn + 1), ((TextView) main.findViewById(R.id.txt_profit)).getText().toString());

        click(main, R.id.view_cust_lst);
        assertTrue(current(main) instanceof ListCustomerFragment);
        // Opening the list from this tile leaves the static code at "0"; as a static field, it
        // outlives the fragment.
        assertEquals("0", ListCustomerFragment.code);
        openHome(main);
        click(main, R.id.view_product_lst);
        assertTrue(current(main) instanceof ProductAndPriceFragment);
        openHome(main);
        click(main, R.id.view_report);
        assertTrue(current(main) instanceof ReportFragment);
        openHome(main);
        click(main, R.id.view_digital_map);
        assertTrue(current(main) instanceof Map1Fragment);
    }

    @Test
    public void withoutTheAutomaticClockTheTilesWarnExceptTheProductList() {
        signIn();
        MainActivity main = openMainAfterSync();
        // The tiles read this setting when clicked, so turning it off after the main screen opened
        // is enough.
        Settings.Global.putInt(main.getContentResolver(), Settings.Global.AUTO_TIME, 0);

        openHome(main);
        click(main, R.id.view_excute_shop);
        assertNotNull(dialog(main, WarnDialog.class));
        // The warning keeps the user on home instead of navigating away.
        assertTrue(current(main) instanceof HomeFragment);
        dialog(main, WarnDialog.class).dismiss();
        // Idling lets the dismissal finish before the next click.
        shadowOf(Looper.getMainLooper()).idle();

        click(main, R.id.view_product_lst);
        assertTrue(current(main) instanceof ProductAndPriceFragment);
    }

    @Test
    public void homeRunsTheDaysSyncWhenNoneRanToday() {
        signIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // The first launch runs its own sync, which is closed first so that the next sync is the
        // one started from home.
        closeSyncSuccess(main);
        SQLiteDatabase database = Database.initDatabase(main, "amsapollo.db");
        // With no CheckSync rows, it looks as if no sync ran today.
        database.delete("CheckSync", null, null);

        openHome(main);
        closeSyncSuccess(main);
        try (Cursor c = database.rawQuery("SELECT Status FROM CheckSync WHERE Date = ?", new String[]{Utils.getCurrentDay()})) {
            assertTrue(c.moveToFirst());
            assertEquals("true", c.getString(0));
        }

        // Once a day: opening home again doesn't sync.
        main.onHomeSelected();
        openHome(main);
        // No progress dialog means no second sync ran on the same day.
        assertNull(dialog(main, ProgressSyncDialog.class));

        // Home left open into a new day with no visit saved: the main screen's resume syncs.
        database.delete("CheckSync", null, null);
        // A pause followed by a resume triggers the sync without reopening home, and home must
        // still be showing afterwards.
        screen.pause().resume();
        closeSyncSuccess(main);
        assertTrue(current(main) instanceof HomeFragment);
        // There must be exactly one row for today: the resumed sync writes it once.
        assertEquals(1, DatabaseUtils.queryNumEntries(database, "CheckSync", "Date = ? AND Status = 'true'", new String[]{Utils.getCurrentDay()}));
    }

    @Test
    public void aRecreatedMainScreenKeepsItsScreensOnceAndSetsTitles() {
        signIn();
        // With a visit left open, the main screen opens on the customer info screen.
        ConsumerTest.openVisit("C001");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The fragments are restored on recreation, and the back stack must still hold a single
        // entry, not one more added by onCreate.
        screen.recreate();
        MainActivity main = screen.get();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(current(main) instanceof GetCustomerInfoFragment);

        main.setActionBarTitle("C001");
        assertEquals("C001", main.txtTitle.getText().toString());
    }

    /** The toolbar's home icon. */
    private static void openHome(MainActivity main) {
        // Idling lets the pending work run before the home icon is clicked.
        main.onHomeSelected();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.icon_home);
        assertTrue(current(main) instanceof HomeFragment);
    }

    private static void checkIn(MainActivity main, String cust) {
        ContentValues row = new ContentValues();
        row.put("CpnyCode", "ROMANO");
        row.put("UserCode", "SM001");
        row.put("CustCode", cust);
        row.put("Type", "CI");
        // The home counter selects on the type "CI" together with today's SessionTime.
        row.put("SessionTime", Utils.getDay());
        row.put("IsSync", "false");
        Database.initDatabase(main, "amsapollo.db").insert("LocationTracking", null, row);
    }
}

package com.evroro.ams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroro.ams.database.Database;
import com.evroro.ams.entities.Customer;
import com.evroro.ams.entities.Product;
import com.evroro.ams.interfaces.CheckQtyInterface;
import com.evroro.ams.interfaces.CustomerInterface;
import com.evroro.ams.server.BackendServer;
import com.evroro.ams.ux.dialog.CheckQtyDialog;
import com.evroro.ams.ux.dialog.CustomerInfoCheckinDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Products, reports, notices, the in-app password reset, and two dialogs, each on data from the
 * sync.
 */
public class ScreensTest extends AppTestBase {

    private static MainActivity signedInMain() {
        signIn();
        return openMainAfterSync();
    }

    /** Lays the list out so that its rows exist, as on a screen. */
    private static RecyclerView list(MainActivity main, int id) {
        RecyclerView view = main.findViewById(id);
        // Measuring and laying out give the list a size; without that no rows are bound, and
        // getChildAt returns null.
        view.measure(1000, 2000);
        view.layout(0, 0, 1000, 2000);
        return view;
    }

    private static String text(RecyclerView list, int row, int id) {
        // The row is a child index, meaning a laid-out row, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Plays the device's download manager: writes each file the sync queued, from the stand-in. */
    private static void playDownloads(Context context) throws IOException {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // The ids are taken to run from 0 to getRequestCount() - 1.
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            File target = new File(shadowOf(downloads.getRequest(id)).getDestination().getPath());
            try (FileOutputStream out = new FileOutputStream(target)) {
                // Each file is named as the sync queued it, which is the server's media name.
                out.write(BackendServer.file("Media", target.getName()));
            }
        }
    }

    @Test
    public void productsOfTheSyncAreListedSearchedAndTheirMediaOpens() throws IOException {
        MainActivity main = signedInMain();
        // The files are written before the list opens, so the media exists when it is tapped.
        playDownloads(main);
        // A media name without an extension is listed too.
        ContentValues leaflet = new ContentValues();
        leaflet.put("Code", "P900");
        leaflet.put("Name", "Bảng giá");
        leaflet.put("Media", "bang-gia");
        Database.initDatabase(main, "amsapollo.db").insert("Product", null, leaflet);
        main.onProductAndPriceSelected();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is the server's products plus the one inserted above.
        assertEquals(BackendServer.rows("Product").size() + 1, list(main, R.id.recycleview_product).getAdapter().getItemCount());

        // The search ignores case and accents, on code or name.
        type(main, R.id.edt_search_product, "sua tam");
        // The filter applies asynchronously after typing, so the test waits for the count.
        waitFor(() -> main.<RecyclerView>findViewById(R.id.recycleview_product).getAdapter().getItemCount() == 2);
        // Lower case "p002" must match the code P002.
        type(main, R.id.edt_search_product, "p002");
        waitFor(() -> main.<RecyclerView>findViewById(R.id.recycleview_product).getAdapter().getItemCount() == 1);
        RecyclerView products = list(main, R.id.recycleview_product);
        assertEquals("Sữa tắm Romano Force 650g", text(products, 0, R.id.txt_name));
        assertEquals("Sữa tắm", text(products, 0, R.id.txt_brand));

        products.getChildAt(0).findViewById(R.id.img_media).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The MIME type follows the file's .png extension.
        assertEquals("image/png", open.getType());
        assertEquals("P002.png", open.getData().getLastPathSegment());
    }

    @Test
    public void reportShowsTheRowsOfTheSync() {
        MainActivity main = signedInMain();
        main.onReportSelected();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView report = list(main, R.id.recycleview_report);
        // The synced data gives four report rows, and the first is the check-in.
        assertEquals(4, report.getAdapter().getItemCount());
        assertEquals("Check-in", text(report, 0, R.id.txt_content));
    }

    @Test
    public void noticesAreListedAndATapOpensTheNotice() {
        MainActivity main = signedInMain();
        main.onNotificationSelected();
        shadowOf(Looper.getMainLooper()).idle();
        // Notices load from the server after the screen opens, so the test waits for all three.
        waitFor(() -> main.<RecyclerView>findViewById(R.id.recycleview_notification).getAdapter().getItemCount() == 3);

        RecyclerView notices = list(main, R.id.recycleview_notification);
        assertEquals("Họp nhóm lúc 8 giờ sáng thứ bảy tại văn phòng.", text(notices, 0, R.id.txt_notification_content));
        notices.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Surrounding whitespace is trimmed before comparing, so only the notice text itself is
        // checked.
        assertEquals("Họp nhóm lúc 8 giờ sáng thứ bảy tại văn phòng.",
                main.<TextView>findViewById(R.id.txt_notify_content).getText().toString().trim());
    }

    @Test
    public void passwordResetFromTheMainScreenRunsAgainstTheServer() {
        MainActivity main = signedInMain();
        main.onResetPasswordSelected();
        shadowOf(Looper.getMainLooper()).idle();

        click(main, R.id.reset_send_code);
        waitFor(() -> main.findViewById(R.id.reset_code_form).getVisibility() == View.VISIBLE);
        type(main, R.id.reset_code_wrapper, BackendServer.lastCode("SM001"));
        // The seeded password again, so that the other tests still log in.
        type(main, R.id.reset_password_wrapper, "Romano@123");
        type(main, R.id.reset_re_password_wrapper, "Romano@123");
        click(main, R.id.reset_confirm);
        // A return to the request form means the reset finished.
        waitFor(() -> main.findViewById(R.id.reset_request_form).getVisibility() == View.VISIBLE);

        // The server drops the code once the new password is set.
        for (JsonObject user : BackendServer.rows("Users")) {
            if (user.get("Code").getAsString().equals("SM001")) assertFalse(user.has("ResetCode"));
        }
    }

    @Test
    public void dialogsShowTheirDataAndAnswerThroughTheirInterfaces() {
        MainActivity main = signedInMain();
        // This records what the callback received: the product, the stock and the suggestion.
        Object[] answer = new Object[3];
        Product product = new Product("P001", "Sữa tắm Romano Classic 380g");
        CheckQtyDialog.newInstance(product, "5", "12", new CheckQtyInterface() {
            @Override
            public void onQtyChecked(Product p, String qtyStock, String qtySuggest, int a, int b) {
                answer[0] = p;
                answer[1] = qtyStock;
                answer[2] = qtySuggest;
            }
        }).show(main.getSupportFragmentManager(), "qty");
        shadowOf(Looper.getMainLooper()).idle();
        View qty = dialog(main, CheckQtyDialog.class).getDialog().findViewById(android.R.id.content);
        assertEquals("12", ((TextView) qty.findViewById(R.id.edt_qty_suggest)).getText().toString());
        ((TextView) qty.findViewById(R.id.edt_qty_stock)).setText(" 7 ");
        qty.findViewById(R.id.btn_save1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The suggestion passes through unchanged as "12".
        assertArrayEquals(new Object[]{product, "7", "12"}, answer);

        // Only the code, name and address are set, and the dialog must cope with the other fields
        // being null.
        Customer customer = new Customer("C001", "Tạp hóa Lợi 1", "12 Lê Lợi", "", null, null,
                null, null, null, null, null, null, null, null, null);
        Customer[] checkedIn = new Customer[1];
        CustomerInfoCheckinDialog.newInstance(customer, new CustomerInterface() {
            @Override public void onCustomerSelected(Customer c) { }
            @Override public void onCheckinCustomerSelected(Customer c) { checkedIn[0] = c; }
            @Override public void onDeleted(Customer c) { }
        }).show(main.getSupportFragmentManager(), "checkin");
        shadowOf(Looper.getMainLooper()).idle();
        View checkin = dialog(main, CustomerInfoCheckinDialog.class).getDialog().findViewById(android.R.id.content);
        // The code and name appear joined by a newline.
        assertEquals("C001\nTạp hóa Lợi 1", ((TextView) checkin.findViewById(R.id.txt_cust)).getText().toString());
        assertEquals("12 Lê Lợi", ((TextView) checkin.findViewById(R.id.txt_address)).getText().toString());
        checkin.findViewById(R.id.btn_checkin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same object is handed back, and the dialog closes after the check-in.
        assertSame(customer, checkedIn[0]);
        assertNull(dialog(main, CustomerInfoCheckinDialog.class));
    }
}

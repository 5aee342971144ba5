package com.evroro.ams;

import static com.evroro.ams.ConsumerTest.openVisit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evroro.ams.server.BackendServer;
import com.evroro.ams.ux.fragment.CheckoutCustomerFragment;
import com.evroro.ams.ux.fragment.ListCustomerFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Check-out: photos, Save writes the check-out rows, syncs and goes back to the list. */
public class CheckoutTest extends AppTestBase {

    @Test
    public void checkOutIsSyncedAndTheVisitCleared() {
        signIn();
        MainActivity main = openVisit("C001");

        click(main, R.id.action_checkOut);
        assertTrue(current(main) instanceof CheckoutCustomerFragment);
        click(main, R.id.img_checkOutCust_view);
        playCamera(main);
        click(main, R.id.btn_checkOutCust_save);
        closeSyncSuccess(main);

        assertTrue(current(main) instanceof ListCustomerFragment);
        assertEquals("", SettingsMy.getSaveData().getLastActivity());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : BackendServer.rows("LocationTracking")) {
            if (row.get("Type").getAsString().equals("CO") && row.get("CustCode").getAsString().equals("C001")) out.add(row);
        }
        assertEquals(1, out.size());
        assertEquals(10.7731, out.get(0).get("Lat").getAsDouble(), 1e-6);
        String photo = null;
        for (JsonObject row : BackendServer.rows("OutletPicsTracking")) {
            if (row.get("CustCode").getAsString().equals("C001")) photo = row.get("ImageName").getAsString();
        }
        assertNotNull(photo);
        assertNotNull(photo, BackendServer.file(null, photo));
    }
}

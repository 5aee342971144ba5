package com.evroro.ams;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.Request;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.GoogleService;
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.utils.MsgUtils;
import com.evroro.ams.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The request layer and the helpers every job rests on. */
public class FoundationTest extends AppTestBase {

    /**
     * The body's phone number is what the server checks, so the asserted answer depends on it
     * staying short.
     */
    @Test
    public void jsonRequestPostsItsBodyWithTheTokenAndHandsBackTheParsedAnswer() throws Exception {
        JSONObject body = new JSONObject().put("UserCode", "SM001").put("PhoneNumber", "12");
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // The error listener throws, so a failed request ends in an assertion error instead of
        // letting the wait below run out.
        JsonRequest request = new JsonRequest(Request.Method.POST, EndPoints.CHECK_CONSUMERINFO_v1, body,
                answer::set, error -> { throw new AssertionError(error); }, null, "token-1");

        // The token passed last goes out as a Bearer Authorization header.
        assertEquals("Bearer token-1", request.getHeaders().get("Authorization"));
        // The posted body is the JSON text exactly as built, in UTF-8.
        assertEquals(body.toString(), new String(request.getBody(), StandardCharsets.UTF_8));
        MyApplication.getInstance().addToRequestQueue(request, "test");
        // The answer arrives asynchronously, and the response listener stores it in the reference.
        waitFor(() -> answer.get() != null);
        // The stand-in read the posted phone and refused it as too short.
        assertEquals("ErrorCheckData", answer.get().getString("MessageCode"));
    }

    @Test
    public void helpersReportTheNetworkTheFixAndRoundedValues() {
        Context context = RuntimeEnvironment.getApplication();
        // A Wi-Fi-only device with Wi-Fi off has no mobile network at all.
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set so that checkNetworkStatus finds neither connected.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("OFF", Utils.checkNetworkStatus(context));

        // The last known fix first, then each update the GPS sends.
        GoogleService gps = new GoogleService(context);
        // This call must come first, since it reads the last known fix; the latitudes are compared
        // with zero tolerance.
        gps.getLocation();
        assertEquals(10.7731, gps.getLatitude(), 0);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(10.7800);
        moved.setLongitude(106.7000);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        // The simulated update is delivered through the main looper, so without idling the old fix
        // would remain.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10.7800, gps.getLatitude(), 0);

        // 2.679 rounds up to 2.68. At 30000000.123, float precision would already lose the cents,
        // so the result shows whether the rounding keeps double precision.
        assertEquals(2.68, Utils.roundTo(2.679, 2), 0);
        assertEquals(30000000.12, Utils.roundTo(30000000.123, 2), 0);
    }

    @Test
    public void aRefusedRequestShowsTheServersMessage() {
        LoginPageActivity activity = Robolectric.setupActivity(LoginPageActivity.class);
        // A GET to an upload endpoint is refused, and the server's own message text must reach the
        // toast unchanged.
        JsonRequest request = new JsonRequest(Request.Method.GET, EndPoints.UPLOAD_IMAGE, null,
                response -> { throw new AssertionError(response); },
                error -> MsgUtils.logAndShowErrorMessage(activity, error));
        MyApplication.getInstance().addToRequestQueue(request, "test");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("POST only", ShadowToast.getTextOfLatestToast());
    }
}

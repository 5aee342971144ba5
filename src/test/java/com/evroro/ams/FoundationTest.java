package com.evroro.ams;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.evroro.ams.api.EndPoints;
import com.evroro.ams.api.JsonRequest;
import com.evroro.ams.utils.MsgUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The request layer every job rests on. */
public class FoundationTest extends AppTestBase {

    @Test
    public void jsonRequestPostsItsBodyWithTheTokenAndHandsBackTheParsedAnswer() throws Exception {
        JSONObject body = new JSONObject().put("UserCode", "SM001").put("PhoneNumber", "12");
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        JsonRequest request = new JsonRequest(Request.Method.POST, EndPoints.CHECK_CONSUMERINFO_v1, body,
                answer::set, error -> { throw new AssertionError(error); }, null, "token-1");

        assertEquals("Bearer token-1", request.getHeaders().get("Authorization"));
        assertEquals(body.toString(), new String(request.getBody(), StandardCharsets.UTF_8));
        MyApplication.getInstance().addToRequestQueue(request, "test");
        waitFor(() -> answer.get() != null);
        // The stand-in read the posted phone and refused it as too short.
        assertEquals("ErrorCheckData", answer.get().getString("MessageCode"));
    }

    @Test
    public void aRefusedRequestShowsTheServersMessage() {
        LoginPageActivity activity = Robolectric.setupActivity(LoginPageActivity.class);
        JsonRequest request = new JsonRequest(Request.Method.GET, EndPoints.UPLOAD_IMAGE, null,
                response -> { throw new AssertionError(response); },
                error -> MsgUtils.logAndShowErrorMessage(activity, error));
        MyApplication.getInstance().addToRequestQueue(request, "test");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("POST only", ShadowToast.getTextOfLatestToast());
    }
}

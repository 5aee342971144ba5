package com.evroro.ams.api;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * A request whose body (if any) is sent as application/json and whose answer is parsed to a
 * JSONObject. With an access token it goes out with "Authorization: Bearer &lt;token&gt;".
 */
public class JsonRequest extends JsonObjectRequest {
    private final String accessToken;
    /** Kept for the callers' sake; nothing is shown through it. */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private final FragmentManager fragmentManager;

    public JsonRequest(int method, String url, @Nullable JSONObject body, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        this(method, url, body, listener, errorListener, null, null);
    }

    public JsonRequest(int method, String url, @Nullable JSONObject body, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener, @Nullable FragmentManager fragmentManager,
                       @Nullable String accessToken) {
        super(method, url, body, listener, errorListener);
        this.fragmentManager = fragmentManager;
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return GsonRequest.withToken(super.getHeaders(), accessToken);
    }
}

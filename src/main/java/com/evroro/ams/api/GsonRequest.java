package com.evroro.ams.api;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evroro.ams.utils.Utils;
import com.google.gson.JsonParseException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose JSON answer Utils.getGsonParser() turns into an object of the given class.
 * The body, when given, is sent as application/json; a token goes out as a Bearer header.
 */
public class GsonRequest<T> extends Request<T> {
    private final String requestBody;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final String accessToken;
    /** Kept for the callers' sake; nothing is shown through it. */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private final FragmentManager fragmentManager;

    public GsonRequest(int method, String url, @Nullable String requestBody, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener,
                       @Nullable FragmentManager fragmentManager) {
        this(method, url, requestBody, clazz, listener, errorListener, fragmentManager, null);
    }

    public GsonRequest(int method, String url, @Nullable String requestBody, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener,
                       @Nullable FragmentManager fragmentManager, @Nullable String accessToken) {
        super(method, url, errorListener);
        this.requestBody = requestBody;
        this.clazz = clazz;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        this.accessToken = accessToken;
    }

    /** The headers plus "Authorization: Bearer &lt;token&gt;" when there is a token. */
    static Map<String, String> withToken(Map<String, String> headers, @Nullable String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            return headers;
        }
        Map<String, String> all = new HashMap<>(headers);
        all.put("Authorization", "Bearer " + accessToken);
        return all;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return withToken(super.getHeaders(), accessToken);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8")));
            T parsed = Utils.getGsonParser().fromJson(json, clazz);
            if (parsed == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException | IllegalArgumentException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}

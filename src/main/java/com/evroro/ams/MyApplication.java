package com.evroro.ams;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue every screen sends through.
 */
public class MyApplication extends Application {
    /** Name of the SharedPreferences file SettingsMy uses. */
    public static final String PACKAGE_NAME = "com.evroro.ams";
    private static final String TAG = MyApplication.class.getSimpleName();
    /** 30 s per attempt and no retry, so an upload that was slow to answer is not sent twice. */
    private static final int TIMEOUT_MS = 30000;

    private static MyApplication instance;
    private RequestQueue requestQueue;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public static RetryPolicy getDefaultRetryPolice() {
        return new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /** Queues the request under the tag (the class name when the tag is empty). */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}

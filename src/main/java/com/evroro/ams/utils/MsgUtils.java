package com.evroro.ams.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evroro.ams.R;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Toasts, message boxes and the display of request errors.
 */
public class MsgUtils {
    /** showToast type: show the given message. */
    public static final int TOAST_TYPE_MESSAGE = 1;
    /** showToast type: show the generic error text (the message may be null). */
    public static final int TOAST_TYPE_INTERNAL_ERROR = 2;
    /** Keys a server error body may carry its text under, in order of preference. */
    private static final String[] ERROR_KEYS = {"Message", "error_description", "message", "MessageCode", "error"};

    public enum ToastLength {SHORT, LONG}

    private MsgUtils() {
    }

    /**
     * Shows a toast: the message for type 1 (and any type other than 2), the generic error text for
     * type 2 or when the message is null. Does nothing once the activity is gone.
     */
    public static void showToast(Activity activity, int type, String message, ToastLength length) {
        if (activity == null) {
            return;
        }
        // Type 2 always ignores message. Any other type falls back to the generic text only when
        // message is null.
        String text = type != TOAST_TYPE_INTERNAL_ERROR && message != null
                ? message : activity.getString(R.string.Internal_error);
        Toast.makeText(activity, text, length == ToastLength.LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Shows the message in a box with an OK button. */
    public static void showMessage(Activity activity, String message) {
        // Showing a dialog on a finishing activity can fail with BadTokenException, so that case
        // is skipped too.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.Ok, null)
                .show();
    }

    /**
     * Logs a failed request and tells the user: the server's own message when the answer carries
     * one, else a generic network or error text.
     */
    public static void logAndShowErrorMessage(Activity activity, VolleyError error) {
        Timber.e(error, "Request failed");
        // A null error is allowed; it falls through to the generic error text.
        String message = serverMessage(error == null ? null : error.networkResponse);
        // With a null activity no text can be loaded, and showToast then returns without showing
        // anything.
        if (message == null && activity != null) {
            // Timeouts count as offline, so both show the no-connection text.
            boolean offline = error instanceof NoConnectionError || error instanceof TimeoutError;
            message = activity.getString(offline ? R.string.No_network_connection : R.string.Internal_error);
        }
        showToast(activity, TOAST_TYPE_MESSAGE, message, ToastLength.LONG);
    }

    /** The text of a JSON error body, or of a short plain-text body; null when there is none. */
    private static String serverMessage(NetworkResponse response) {
        if (response == null || response.data == null || response.data.length == 0) {
            return null;
        }
        // Decoded as UTF-8 whatever charset the response declares.
        String body = new String(response.data, StandardCharsets.UTF_8).trim();
        try {
            JSONObject json = new JSONObject(body);
            // The first non-empty key in ERROR_KEYS wins: {"message":"a","Message":"b"} gives "b".
            for (String key : ERROR_KEYS) {
                // optString turns non-string values into text, so a numeric MessageCode of 42
                // shows as "42".
                String value = json.optString(key, "");
                if (!value.isEmpty()) {
                    return value;
                }
            }
            // A JSON object without any of these keys shows the generic text, not the raw body.
            return null;
        } catch (Exception notJson) {
            // Anything that is not a JSON object lands here, including a JSON array. It is shown
            // only when it is non-empty, not HTML (no leading "<") and at most 200 characters.
            return body.isEmpty() || body.startsWith("<") || body.length() > 200 ? null : body;
        }
    }
}

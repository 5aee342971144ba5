package com.evroro.ams.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Uploads files as multipart/form-data to EndPoints.UPLOAD_IMAGE on a background thread; the
 * callback runs on the main thread.
 */
public class QueryAPI {

    private static final String LINE_END = "\r\n";
    private static final String FILE_FIELD = "file";

    private static QueryAPI instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private QueryAPI() {
    }

    public static synchronized QueryAPI getInstance() {
        if (instance == null) {
            instance = new QueryAPI();
        }
        return instance;
    }

    /**
     * Posts every file (field "file", original file name) plus the params in one request. A 2xx
     * answer whose JSON has no Success "false" calls onCompletion; anything else calls onError
     * with the server's message or the error text.
     */
    public void uploadFiles(final File[] files, final ApiResponse<ApiResult> callback, final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResult result = new ApiResult();
                boolean success = false;
                HttpURLConnection connection = null;
                try {
                    String boundary = "----AMS" + System.currentTimeMillis();
                    connection = (HttpURLConnection) new URL(EndPoints.UPLOAD_IMAGE).openConnection();
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    if (params != null) {
                        for (Map.Entry<String, String> param : params.entrySet()) {
                            out.writeBytes("--" + boundary + LINE_END);
                            out.writeBytes("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
                            out.writeBytes(LINE_END);
                            out.write(param.getValue().getBytes("UTF-8"));
                            out.writeBytes(LINE_END);
                        }
                    }
                    for (File file : files) {
                        String type = URLConnection.guessContentTypeFromName(file.getName());
                        out.writeBytes("--" + boundary + LINE_END);
                        out.write(("Content-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\""
                                + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
                        out.writeBytes("Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END);
                        out.writeBytes(LINE_END);
                        FileInputStream in = new FileInputStream(file);
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                        }
                        out.writeBytes(LINE_END);
                    }
                    out.writeBytes("--" + boundary + "--" + LINE_END);
                    out.flush();
                    out.close();

                    int code = connection.getResponseCode();
                    InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String text = "";
                    if (body != null) {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        copy(body, buffer);
                        body.close();
                        text = buffer.toString("UTF-8");
                    }
                    result.message = text;
                    boolean failed = false;
                    try {
                        JSONObject json = new JSONObject(text);
                        result.message = json.optString("message", json.optString("MessageCode", text));
                        failed = "false".equalsIgnoreCase(json.optString("Success"));
                    } catch (JSONException e) {
                        // not a JSON object: keep the raw text as message
                    }
                    success = code >= 200 && code < 300 && !failed;
                    if (!success && result.message.isEmpty()) {
                        result.message = "HTTP " + code;
                    }
                } catch (Exception e) {
                    result.message = e.getMessage() != null ? e.getMessage() : e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                final boolean done = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            callback.onCompletion(result);
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public interface ApiResponse<T> {
        void onCompletion(T result);

        void onError(T result);
    }

    public static class ApiResult {
        public String message;
    }
}

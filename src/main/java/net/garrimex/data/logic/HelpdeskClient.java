/*
 * Runs each HTTP request on one background thread, so requests go out one at a time in the order
 * they were made. The parsed JSON reply, or null on any failure, is then posted to the main
 * looper. The form map becomes a URL-encoded string placed either in the URL or in the request
 * body, while a caller-supplied body is sent as is.
 */
package net.garrimex.data.logic;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.garrimex.common.CustomConfig;

/**
 * Talks to the helpdesk server at CustomConfig.InitSetting.serverUrl off the main thread and
 * answers on the main thread, with the reply's JSON or null when the request failed.
 */
public final class HelpdeskClient {
    /**
     * A single thread, so a slow request delays every later one.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onReply(JSONObject reply);
    }

    private HelpdeskClient() {
    }

    /** Sends a request: the form is the query of a GET, or the body of a POST when body is null. */
    public static void request(final String method, final String path, final Map<String, String> form, final byte[] body,
                               final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject reply = send(method, path, form, body);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback makes the request fire-and-forget; the reply is then
                        // dropped.
                        if (callback != null) {
                            callback.onReply(reply);
                        }
                    }
                });
            }
        });
    }

    private static JSONObject send(String method, String path, Map<String, String> form, byte[] body) {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                // Keys and values are URL-encoded as UTF-8, and a null value is sent as an empty
                // string; for {code=A1, format=text} the result is code=A1&format=text.
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            // With a body, the form moves to the URL so the body can carry the raw bytes; a
            // non-GET request without a body sends the form as its body instead.
            boolean queryInUrl = "GET".equals(method) || body != null;
            URL url = new URL(CustomConfig.InitSetting.serverUrl + path + (queryInUrl ? "?" + query : ""));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (!"GET".equals(method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body != null ? body : query.toString().getBytes("UTF-8"));
                }
            }
            // Any status of 300 or more counts as a failure and returns null without reading the
            // stream.
            if (connection.getResponseCode() >= 300) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            // A reply that is not a JSON object throws here and also ends as null.
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Sends a blocking form POST to the app's server and returns the body as text, or null on an I/O
 * failure. The server-URL setting is prefixed to the given path, all maps are flattened into one
 * URL-encoded form, and signed requests get a header. On Android, callers must run it off the main
 * thread.
 */
package com.prisalor.app;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking requests to the app's server: the server-URL setting plus the given path, the
 * parameters posted as form fields.
 */
public class DataSource {
    private static final DataSource sInstance = new DataSource();

    public static DataSource getInstance() {
        return sInstance;
    }

    /**
     * Returns the answer's body, or null when no answer comes. A signed request carries the
     * signature key in a header.
     */
    @SafeVarargs
    public final String getData(String url, boolean signed, String signatureKey, Map<String, String>... params) {
        StringBuilder form = new StringBuilder();
        for (Map<String, String> map : params) {
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Pairs from all maps are joined with "&" in iteration order, and a later map
                    // does not replace an equal key: {"a":"1"} then {"a":"2"} gives "a=1&a=2".
                    // Null maps are skipped, and no maps gives an empty body.
                    form.append(form.length() == 0 ? "" : "&").append(Uri.encode(entry.getKey()))
                            .append('=').append(Uri.encode(entry.getValue()));
                }
            }
        }

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    AppCore.getInstance().getAppSettings().getServerUrl() + url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Turning output on makes HttpURLConnection send the request as a POST.
            connection.setDoOutput(true);
            if (signed && signatureKey != null) {
                connection.setRequestProperty("X-Signature", signatureKey);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw, and the catch turns that into null.
            // A connect or read that takes longer than 10 seconds ends the same way.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, count);
                }
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

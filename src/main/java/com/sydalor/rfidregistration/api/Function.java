/*
 * Gives the screens three services: a blocking form POST, a check for an active connection, and
 * string storage in one private SharedPreferences file. postRequest builds an
 * application/x-www-form-urlencoded body from the Param list, sends it and reads the whole reply
 * as UTF-8. Any failure, including a status other than 200, comes back as the POST_ERROR text
 * instead of an exception, so callers must compare the answer with it. Being a blocking network
 * call, it must run off the main thread.
 */
package com.sydalor.rfidregistration.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Helpers shared by the screens: backend requests, the network state and the stored strings.
 */
public class Function {
    /** The screens compare the answer with this text to tell a failed request. */
    public static final String POST_ERROR = "Ошибка при выполнении пост запроса";

    private static final String PREFERENCES = "rfid_registration";
    /**
     * Used for both connecting and each read, so either step may wait up to 15 seconds before the
     * request ends as POST_ERROR.
     */
    private static final int TIMEOUT_MS = 15000;

    //--------------------- POST запрос ---------------------
    // Posts params as a form and returns the answer's body, or POST_ERROR when the request fails.
    public String postRequest(String url, ArrayList<Param> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Param param : params) {
                // Joins the fields as name=value pairs separated by '&'. For example,
                // Param("code","12 34") followed by Param("a","b") gives code=12+34&a=b, because
                // URLEncoder turns spaces into '+'.
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null name or value makes encode throw, and the catch below turns that into
                // POST_ERROR.
                form.append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Replies other than 200 are not read at all, so even a 201 counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return POST_ERROR;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return POST_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    //--------------------- Проверка наличия интернета ---------------------
    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the lack of an active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    //--------------------- Сохраненные строки ---------------------
    // Returns "" for a key that was never set, so callers may call equals on the result.
    public String getStringResource(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public void setStringResource(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    private SharedPreferences preferences(Context context) {
        // Every key shares this one file, so keys used by different screens must not collide.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

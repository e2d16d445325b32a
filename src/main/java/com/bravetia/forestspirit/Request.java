package com.bravetia.forestspirit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON object to a server on a thread of its own and hands the JSON reply to the callback
 * on that thread.
 */
public class Request {

    public interface ResponseCallback {
        void onSuccess(JSONObject object);
        // No reply: no connection or an HTTP error status
        void onConnectionFailed();
        // The reply is not a JSON object
        void onInternalError();
    }

    public static void request(final String url, final JSONObject json, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder result = new StringBuilder();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(json.toString().getBytes("UTF-8"));
                    out.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();
                } catch (Exception e) {
                    callback.onConnectionFailed();
                    return;
                }
                JSONObject reply;
                try {
                    reply = new JSONObject(result.toString());
                } catch (JSONException e) {
                    callback.onInternalError();
                    return;
                }
                callback.onSuccess(reply);
            }
        }).start();
    }
}

package com.drabetec.multivideoeditor.SplashPackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP request to the list server: the listener has run when request returns, so it
 * is called from a background thread.
 */
public class HashApiClient {
    /**
     * Base address of the list server, from the system property "hash.api.base".
     */
    public static String baseUrl = System.getProperty("hash.api.base", "http://127.0.0.1:8089/");

    /**
     * GETs baseUrl + path, with params as the query string unless it is empty. The caller's
     * boolean asks for nothing more here. Code 200 goes to onResponse, any other code to onError,
     * and an IOException to onError with code -1.
     */
    public static void request(String params, String path, boolean post, ResponseListener listener) {
        HttpURLConnection connection = null;
        try {
            String address = baseUrl + path;
            if (params.length() > 0) {
                address = address + "?" + params;
            }
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            if (code == 200) {
                listener.onResponse(code, readAll(connection.getInputStream()));
            } else {
                listener.onError(code, readAll(connection.getErrorStream()));
            }
        } catch (IOException e) {
            listener.onError(-1, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public interface ResponseListener {
        void onResponse(int code, String body);

        void onError(int code, String body);
    }
}

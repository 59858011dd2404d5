/*
 * Small network helpers. fetchUrl downloads a page as one string after passing its address through
 * serverUrl, which a system property can point at another server. The two instance methods report
 * whether the device has a usable connection and of what kind.
 */
package com.milenex.ref.grkodrus.free;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtils {

    /**
     * Response lines are joined without their line breaks. Any exception, including a 6-second
     * connect or read timeout, returns an empty string, which looks the same as an empty body.
     */
    public static String fetchUrl(String address){
        try {
            URL url = new URL(serverUrl(address));
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.connect();
            InputStream s = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(s));
            String line;
            StringBuilder builder = new StringBuilder();
            while((line=reader.readLine())!=null) {
                builder.append(line);
            }
            s.close();
            return builder.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The system property "dictserver" (e.g. http://127.0.0.1:8080/) replaces the scheme and host
     * of a dictionary server URL and keeps its path. Unset, the URL stays as written.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("dictserver");
        // Only a lowercase scheme followed by a host and a slash is replaced, so an address with
        // an uppercase scheme or no slash after the host is left unchanged.
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+/", server);
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists, is available and is connected.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm
                .getActiveNetworkInfo().isConnected());
    }

    /**
     * Returns 0 when no active network is connected, 2 when Wi-Fi is connected, and 1 for any
     * other connection.
     */
    public Integer getConnectionType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm
                .getActiveNetworkInfo().isConnected())) {
            // A device without Wi-Fi hardware has no Wi-Fi network info.
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi == null || wifi.getState() != NetworkInfo.State.CONNECTED) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }
}

/*
 * Two static checks on the device's connectivity, each asking a system service for its state at
 * the moment of the call.
 */
package com.zenvovio.afmass.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Connectivity checks.
 */
public class Internet {

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, so null reads as offline.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isWiFiEnabled(Context context) {
        // Fetched through the application context so that the WifiManager holds no activity. The
        // result says only that Wi-Fi is switched on, not that it is connected.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiEnabled();
    }
}

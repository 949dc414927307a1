/*
 * Sorts the active network into none, Wi-Fi or mobile using ConnectivityManager.
 */
package com.telralor.game.chongnengbase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public enum NetworkType {
        NET_TYPE_NO,
        NET_TYPE_WIFI,
        NET_TYPE_MOBILE,
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or one that is not yet connected all count as no
        // network.
        if (info == null || !info.isConnected()) {
            return NetworkType.NET_TYPE_NO;
        }
        // Any connected type other than Wi-Fi, Ethernet for example, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.NET_TYPE_WIFI : NetworkType.NET_TYPE_MOBILE;
    }
}

/*
 * Reports whether the Wi-Fi network is connected, using the ConnectivityManager network info for
 * the Wi-Fi type.
 */
package cn.sylatec.waike.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * Checks only the Wi-Fi type, so Ethernet or mobile data give false even when the device is
     * online.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device without Wi-Fi has no Wi-Fi network info.
        return networkInfo != null && networkInfo.isConnected();
    }
}

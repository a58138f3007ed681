package org.torvodor.speedtest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The current connection, from the Android services, and the cellular data limits per test.
 */
public class NetworkInformation {
    final Context context;

    public NetworkInformation(Context context) {
        this.context = context;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    private boolean connectionIs(int type) {
        NetworkInfo networkInfo = activeNetwork();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == type;
    }

    public boolean connectionIsWiFi() {
        return connectionIs(ConnectivityManager.TYPE_WIFI);
    }

    public boolean connectionIsCellular() {
        return connectionIs(ConnectivityManager.TYPE_MOBILE);
    }

    public boolean connectionIsEthernet() {
        return connectionIs(ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * The most a test may download over cellular, in MB; 100 and more means no limit.
     */
    public int getCellularDataLimitDownloadMB(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("CellularDataLimitDownloadMB", 100);
    }

    public int getCellularDataLimitUploadMB(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("CellularDataLimitUploadMB", 100);
    }

    public void setCellularDataLimitDownloadMB(Context context, int megabytes) {
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("CellularDataLimitDownloadMB", megabytes).apply();
    }

    public void setCellularDataLimitUploadMB(Context context, int megabytes) {
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("CellularDataLimitUploadMB", megabytes).apply();
    }
}

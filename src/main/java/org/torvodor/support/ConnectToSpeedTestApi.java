package org.torvodor.support;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import org.torvodor.speedspotapi.BSTReceiver;
import org.torvodor.speedtest.SpeedTestAPI;
import org.torvodor.speedtestfragment.SpeedTestAPISingleton;

/**
 * Creates the speed test engine for this app and hands it to SpeedTestAPISingleton.
 */
public class ConnectToSpeedTestApi {

    /**
     * backgroundTests is true for the app that runs automatic and scheduled tests. From Android N
     * on, connectivity changes reach only receivers registered at run time, so such an app
     * registers its BSTReceiver here, for as long as its process lives: without the sticky
     * change replayed at registration and without forcing a settings refresh.
     */
    public void connectToSpeedTestAPI(Application application, boolean backgroundTests) {
        SpeedTestAPISingleton.speedTestAPI = new SpeedTestAPI(application, backgroundTests);
        if (backgroundTests && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            application.registerReceiver(new BSTReceiver(false, false), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}

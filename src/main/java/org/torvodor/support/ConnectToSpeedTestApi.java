package org.torvodor.support;

import android.app.Application;

import org.torvodor.speedtest.SpeedTestAPI;
import org.torvodor.speedtestfragment.SpeedTestAPISingleton;

/**
 * Creates the speed test engine for this app and hands it to SpeedTestAPISingleton.
 */
public class ConnectToSpeedTestApi {

    /**
     * backgroundTests is true for the app that runs automatic and scheduled tests.
     */
    public void connectToSpeedTestAPI(Application application, boolean backgroundTests) {
        SpeedTestAPISingleton.speedTestAPI = new SpeedTestAPI(application, backgroundTests);
    }
}

package org.torvodor.speedtest;

import android.app.Application;

/**
 * The speed test engine.
 */
public class SpeedTestAPI {
    final Application application;
    final boolean backgroundTests;

    public SpeedTestAPI(Application application, boolean backgroundTests) {
        this.application = application;
        this.backgroundTests = backgroundTests;
    }

    public void startSpeedTest() {
    }
}

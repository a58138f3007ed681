package com.veltetia.internet.speedtestpro;

import android.app.Application;

import org.torvodor.support.SpeedCheckStartup;

/**
 * The application named in the manifest. It runs the app-wide startup once per process.
 */
public class SpeedTestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new SpeedCheckStartup().generalApplicationStartupItems(this);
    }
}

package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.view.View;

public class SpeedtestInfoViews {

    public View connection(Activity activity, boolean large, String connection, String connectionFullName, Integer signal) {
        return new View(activity);
    }

    public View ssid(Activity activity, boolean large, String ssid) {
        return new View(activity);
    }

    public View bssid(Activity activity, boolean large, String bssid) {
        return new View(activity);
    }

    public View internalIp(Activity activity, boolean large, String internalIp) {
        return new View(activity);
    }

    public View externalIp(Activity activity, boolean large, String externalIp) {
        return new View(activity);
    }

    public View provider(Activity activity, boolean large, String provider) {
        return new View(activity);
    }
}

package org.torvodor.speedtestfragment;

import android.content.Context;

public class AutomaticWiFiTests {

    public boolean automaticWiFiTestsActive(Context context) {
        return false;
    }

    public void setAutomaticWiFiTestsActive(Context context, boolean active) {
    }

    public int automaticWiFiTestsPerDay(Context context) {
        return 4;
    }

    public void setAutomaticWiFiTestsPerDay(Context context, int testsPerDay) {
    }
}

package org.torvodor.speedtestfragment;

import android.content.Context;

import java.util.HashMap;

import org.torvodor.backgroundSpeedTest.RepeatingSpeedTest;
import org.torvodor.speedtest.NetworkInformation;

/**
 * Automatic tests of the current WiFi, set in the result card: on/off and tests per day (4 by
 * default), kept per SSID in the private "AutomaticWiFiTestsActive" and "AutomaticWiFiTestsPerDay"
 * preferences. A WiFi whose name is hidden (no location permission) is kept under "". While on,
 * the WiFi has a stored test of type "BackgroundSpeedTest" in RepeatingSpeedTest, at its rate.
 */
public class AutomaticWiFiTests {

    public boolean automaticWiFiTestsActive(Context context) {
        return context.getSharedPreferences("AutomaticWiFiTestsActive", Context.MODE_PRIVATE).getBoolean(ssidKey(context), false);
    }

    public void setAutomaticWiFiTestsActive(Context context, boolean active) {
        context.getSharedPreferences("AutomaticWiFiTestsActive", Context.MODE_PRIVATE).edit().putBoolean(ssidKey(context), active).apply();
        schedule(context);
    }

    public int automaticWiFiTestsPerDay(Context context) {
        return context.getSharedPreferences("AutomaticWiFiTestsPerDay", Context.MODE_PRIVATE).getInt(ssidKey(context), 4);
    }

    public void setAutomaticWiFiTestsPerDay(Context context, int testsPerDay) {
        context.getSharedPreferences("AutomaticWiFiTestsPerDay", Context.MODE_PRIVATE).edit().putInt(ssidKey(context), testsPerDay).apply();
        schedule(context);
    }

    private String ssidKey(Context context) {
        String ssid = new NetworkInformation(context).getSSID();
        return ssid != null ? ssid : "";
    }

    /**
     * Stores, updates or removes the WiFi's test so that it follows the settings. A new test
     * starts its series now; a rate change keeps its start.
     */
    private void schedule(Context context) {
        String ssid = new NetworkInformation(context).getSSID();
        RepeatingSpeedTest repeatingSpeedTest = new RepeatingSpeedTest();
        HashMap<String, Object> test = null;
        for (HashMap<String, Object> stored : repeatingSpeedTest.getListOfRepeatingSpeedTestsInPrefs(context)) {
            if ("BackgroundSpeedTest".equals(stored.get("TestType")) && (ssid == null ? stored.get("SSID") == null : ssid.equals(stored.get("SSID")))) {
                test = stored;
            }
        }
        if (automaticWiFiTestsActive(context)) {
            if (test == null) {
                test = new HashMap<>();
                test.put("TestType", "BackgroundSpeedTest");
                if (ssid != null) {
                    test.put("SSID", ssid);
                }
                test.put("StartTime", System.currentTimeMillis());
            }
            test.put("TestsPerDay", automaticWiFiTestsPerDay(context));
            repeatingSpeedTest.saveRepeatingSpeedTest(context, test);
        } else if (test != null) {
            repeatingSpeedTest.removeRepeatingSpeedTest(context, test);
        }
    }
}

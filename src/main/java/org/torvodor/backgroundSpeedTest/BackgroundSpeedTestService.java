package org.torvodor.backgroundSpeedTest;

import android.app.IntentService;
import android.content.Intent;

import org.torvodor.database.SpeedTest;
import org.torvodor.notifications.SendAutomaticNotification;
import org.torvodor.speedtest.NetworkInformation;
import org.torvodor.speedtestfragment.SpeedTestAPISingleton;

/**
 * Runs one background test per intent (RepeatingSpeedTest.startIntentService), one after the
 * other, for the durations of scheduled tests; the test is stored with the intent's "TestType"
 * ("RepeatingSpeedTest" when it has none), then SendAutomaticNotification may announce it.
 */
public class BackgroundSpeedTestService extends IntentService {

    public BackgroundSpeedTestService() {
        super("BackgroundSpeedTestService");
    }

    /**
     * A "BackgroundSpeedTest" is for one WiFi: it runs only on WiFi, and only on the network of its
     * "SSID" extra when it has one. Without the engine (an app id that connects none) nothing runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || SpeedTestAPISingleton.speedTestAPI == null) {
            return;
        }
        String testType = intent.getStringExtra("TestType");
        if (testType == null) {
            testType = "RepeatingSpeedTest";
        }
        String ssid = intent.getStringExtra("SSID");
        NetworkInformation networkInformation = new NetworkInformation(this);
        if (testType.equalsIgnoreCase("BackgroundSpeedTest") && (!networkInformation.connectionIsWiFi() || (ssid != null && !ssid.equals(networkInformation.getSSID())))) {
            return;
        }

        SpeedTest speedTest = SpeedTestAPISingleton.speedTestAPI.runSpeedTest(
                BackgroundSpeedTestSettings.testDurationInSecondsScheduledDownload(this),
                BackgroundSpeedTestSettings.testDurationInSecondsScheduledUpload(this), testType);
        if (speedTest != null) {
            new SendAutomaticNotification().sendNotification(this, speedTest);
        }
    }
}

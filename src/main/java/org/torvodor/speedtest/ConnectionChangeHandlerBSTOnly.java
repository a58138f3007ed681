package org.torvodor.speedtest;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import org.torvodor.backgroundSpeedTest.BackgroundSpeedTestSettings;
import org.torvodor.backgroundSpeedTest.GetBackgroundTestServerSettings;
import org.torvodor.backgroundSpeedTest.RepeatingSpeedTest;
import org.torvodor.database.SpeedTest;
import org.torvodor.speedtestfragment.SpeedTestAPISingleton;

/**
 * Handles a connectivity change for BSTReceiver: background speed tests (BSTs) only, as HBTs are
 * disabled (BackgroundSpeedTestSettings.performHBTs).
 */
public class ConnectionChangeHandlerBSTOnly {

    /**
     * Refreshes the server settings (forced when forceRefresh), then starts a background test of
     * the WiFi joined when all hold: the server allows the tests (scheduledTestsActive), the user's
     * own switch is on (performBackgroundTests), the SSID is not a bad one (a hidden or missing SSID
     * counts as bad), and the network was never tested, or repeating is on and its last test is at
     * least the interval old (with the optimal type the longest interval,
     * maxIntervalTimeInMinutesBTs, else the user's days). A running manual test makes the device
     * busy: with wait-if-busy the background test waits for it, else this change is let go.
     * From Android N on, the system no longer hands connectivity changes to the manifest's
     * receiver (default config) but to the one the app registers at start (custom config), so a
     * call without customConfig there is a duplicate and does nothing.
     */
    public void handleBroadcast(Context context, boolean forceRefresh, boolean customConfig) {
        if (!customConfig && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        new GetBackgroundTestServerSettings().checkIfUpdateNecessaryAndDo(context, forceRefresh);

        BackgroundSpeedTestSettings backgroundSpeedTestSettings = new BackgroundSpeedTestSettings();
        String ssid = new NetworkInformation(context).getSSID();
        if (!BackgroundSpeedTestSettings.scheduledTestsActive(context) || !backgroundSpeedTestSettings.performBackgroundTests(context)
                || BackgroundSpeedTestSettings.isBadSSID(context, ssid)) {
            return;
        }

        List<SpeedTest> lastTest = new SpeedTestHistory().getSpeedTestHistory(context, ssid, null, null, null, null, 1);
        if (!lastTest.isEmpty()) {
            long interval = backgroundSpeedTestSettings.backgroundTestIntervalTypeOptimal(context)
                    ? BackgroundSpeedTestSettings.maxIntervalTimeInMinutesBTs(context) * 60L * 1000L
                    : backgroundSpeedTestSettings.getMinimumConstantRepetitionIntervalInMillis(context);
            if (!backgroundSpeedTestSettings.repeatBackgroundTests(context)
                    || System.currentTimeMillis() - lastTest.get(0).testDate.getTime() < interval) {
                return;
            }
        }

        if (!backgroundSpeedTestSettings.backgroundTestWaitIfBusy(context) && SpeedTestAPISingleton.speedTestAPI != null
                && SpeedTestAPISingleton.speedTestAPI.isManualTestRunning()) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("TestType", "BackgroundSpeedTest");
        intent.putExtra("SSID", ssid);
        new RepeatingSpeedTest().startIntentService(context, intent);
    }
}

package org.torvodor.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.torvodor.backgroundSpeedTest.BackgroundSpeedTestService;
import org.torvodor.backgroundSpeedTest.BackgroundSpeedTestSettings;
import org.torvodor.database.SpeedTest;
import org.torvodor.speedtestfragment.SpeedTestAPISingleton;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeHandlerBSTOnlyTest {
    /**
     * Robolectric gives each test a fresh application, so preferences and the stored history start
     * empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackgroundSpeedTestSettings settings = new BackgroundSpeedTestSettings();

    /**
     * Connects the device to the WiFi ssid, as the system reports it; null leaves it offline.
     */
    public static void joinWiFi(Context context, String ssid) {
        // A connected WiFi NetworkInfo for a name, or null, which leaves no active network.
        NetworkInfo wifi = ssid == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Offline returns before touching WifiManager, so its last WifiInfo and SSID stay in
        // place; only the active network is cleared.
        if (ssid == null) {
            return;
        }
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    /**
     * Resets the stub server's configuration; asserting 200 makes setUp fail at once if the stub
     * server is not listening.
     */
    public static void resetStub() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8787/stub/configuration").openConnection();
        connection.setRequestMethod("DELETE");
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    @Before
    public void setUp() throws Exception {
        resetStub();
        // Server rules: "st" on and "guest-blocked" in the "ht_bs" list; the four limits of 1
        // match the other tests.
        BackgroundSpeedTestSettings.saveBSTServerSettings(app, new JSONObject("{\"h\":\"t\",\"c\":{\"st\":true,\"ht_bs\":[\"guest-blocked\"],\"mt_td_down\":1,\"mt_td_up\":1,\"st_td_down\":1,\"st_td_up\":1}}"));
        // A fresh LastUpdate; the first test sets it to 0 before expecting the stored hash to move
        // away from "t".
        app.getSharedPreferences("AnalyticsSettings", Context.MODE_PRIVATE).edit().putLong("LastUpdate", System.currentTimeMillis()).apply();
        settings.setPerformBackgroundTests(app, true);
    }

    @Test
    public void aConnectivityChangeOnAnAllowedWiFiRunsOneTestAndRefreshesTheSettingsButNotOnABadSSID() throws Exception {
        app.getSharedPreferences("AnalyticsSettings", Context.MODE_PRIVATE).edit().putLong("LastUpdate", 0).apply();
        joinWiFi(app, "Home");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the registered receivers before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // One start: the receiver the app registered, the manifest's stays out.
        Intent started = shadowOf(app).getNextStartedService();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(BackgroundSpeedTestService.class.getName(), started.getComponent().getClassName());
        // Runs the service's onHandleIntent on the test thread, so the speed test is stored before
        // the history query.
        Robolectric.buildIntentService(BackgroundSpeedTestService.class, started).handleIntent();
        // Filters by SSID "Home" and type "BackgroundSpeedTest", so exactly one row means exactly
        // one background test ran.
        List<SpeedTest> history = new SpeedTestHistory().getSpeedTestHistory(app, "Home", null, null, null, "BackgroundSpeedTest", null);
        assertEquals(1, history.size());

        // The settings refresh finishes on its own schedule, so the test polls the stored hash for
        // up to 10 s instead of checking once.
        long deadline = System.currentTimeMillis() + 10000;
        while ("t".equals(BackgroundSpeedTestSettings.hash(app)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse("t".equals(BackgroundSpeedTestSettings.hash(app)));

        // An SSID containing the listed "guest-blocked" gets no service start.
        joinWiFi(app, "guest-blocked-lobby");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Asks the handler directly and reports whether it queued a service start;
     * getNextStartedService removes that start, so each call sees only its own.
     */
    private boolean starts() {
        new ConnectionChangeHandlerBSTOnly().handleBroadcast(app, false, true);
        return shadowOf(app).getNextStartedService() != null;
    }

    @Test
    public void serverUserRepeatIntervalAndBusyRulesDecide() throws Exception {
        joinWiFi(app, "Home");
        // Order of gates tried: user switch off, server "st" false, then offline; each alone
        // blocks the start.
        settings.setPerformBackgroundTests(app, false);
        assertFalse(starts());
        settings.setPerformBackgroundTests(app, true);
        BackgroundSpeedTestSettings.saveBSTServerSettings(app, new JSONObject("{\"h\":\"t\",\"c\":{\"st\":false}}"));
        assertFalse(starts());
        // New server settings without "ht_bs", so no SSID is blocked from here on.
        BackgroundSpeedTestSettings.saveBSTServerSettings(app, new JSONObject("{\"h\":\"t\",\"c\":{\"st\":true,\"mt_td_down\":1,\"mt_td_up\":1}}"));
        joinWiFi(app, null);
        assertFalse(starts());
        joinWiFi(app, "Home");
        assertTrue(starts());

        // Tested two days ago: again only when repeating and past the interval.
        SpeedTest earlier = new SpeedTest();
        earlier.ssid = "Home";
        // Two days before now; the interval settings below are compared with this age.
        earlier.testDate = new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        new SpeedTestHistory().saveSpeedTest(app, earlier);
        // A recent test for the same SSID now blocks the start under the default settings.
        assertFalse(starts());
        // A maximum interval of 24 h is shorter than the 48 h since the last test, so a test is
        // due again.
        settings.setMaxIntervalTimeInMinutesBTs(app, 24 * 60);
        assertTrue(starts());
        settings.setBackgroundTestIntervalTypeOptimal(app, false);
        assertTrue(starts());
        // A minimum repetition of 3 days exceeds the 2 days elapsed, so no start; 1 day below
        // falls short of 2 days and would allow it.
        settings.setMinimumConstantRepetitionIntervalInMillis(app, 3 * 24 * 3600 * 1000L);
        assertFalse(starts());
        settings.setMinimumConstantRepetitionIntervalInMillis(app, 24 * 3600 * 1000L);
        // With the interval met, switching repetition off still blocks the start.
        settings.setRepeatBackgroundTests(app, false);
        assertFalse(starts());
        settings.setRepeatBackgroundTests(app, true);

        // A manual test in progress: with waiting off the handler skips, with waiting on it queues
        // a start.
        SpeedTestAPISingleton.speedTestAPI.startSpeedTest();
        settings.setBackgroundTestWaitIfBusy(app, false);
        assertFalse(starts());
        settings.setBackgroundTestWaitIfBusy(app, true);
        assertTrue(starts());
        // Polls up to 20 s for the manual test to end, idling the main looper so its posted
        // callbacks can run.
        long deadline = System.currentTimeMillis() + 20000;
        while (SpeedTestAPISingleton.speedTestAPI.isManualTestRunning() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settings.setBackgroundTestWaitIfBusy(app, false);
        // With busy-waiting off and no minimum repetition, the finished manual test no longer
        // blocks a start.
        settings.setMinimumConstantRepetitionIntervalInMillis(app, 0L);
        assertTrue(starts());
    }
}

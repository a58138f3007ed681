package org.torvodor.speedtestfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetia.internet.speedtestpro.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.torvodor.backgroundSpeedTest.BackgroundSpeedTestSettings;
import org.torvodor.database.SpeedTest;
import org.torvodor.drawing.DrawSpeedTestLineGraph;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.SpeedTestHistory;

@RunWith(RobolectricTestRunner.class)
public class FragmentSpeedtestTest {
    Application application;
    /**
     * Incremented by the receiver registered in setUp; awaitStoredTests waits on it and the error
     * test expects it to stay 0.
     */
    int historyUpdates = 0;
    /**
     * Set by awaitStoredTests once the live line graph has been seen in the progress area.
     */
    boolean liveGraphShown = false;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // A DELETE puts the stub server back on its default configuration, undoing a PUT from
        // another test.
        stub("DELETE", null);
        // Phase settings of 1 keep each measured run short.
        BackgroundSpeedTestSettings.saveBSTServerSettings(application, new JSONObject("{\"h\":\"t\",\"c\":{\"mt_td_down\":1,\"mt_td_up\":1}}"));
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                historyUpdates++;
            }
        }, new IntentFilter("HistoryUpdate"));
    }

    @Test
    public void startRunsAMeasuredTestThatIsShownStoredAndAnnouncedAndRetestRunsAgain() throws Exception {
        // Joins a WiFi network named "Home", which the stored test is expected to record as its
        // SSID.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("Home");
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No permission yet: the explanation, then the ask with code 1, whose answer starts the test.
        activity.findViewById(R.id.speedtest_start).performClick();
        // Confirming the explanation dialog leads to the permission request read on the next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_dialog_button_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // A denied answer still starts the test; the result card then offers the grant-permission
        // button.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        SpeedTest first = awaitStoredTests(activity, 1);

        // The live graph was seen while the first test ran.
        assertTrue(liveGraphShown);
        // Mbps is the default unit, so the stored values are shown unchanged.
        assertShown(activity, first, "Mbps", 1f);
        assertTrue(first.downloadedData > 0 && first.uploadedData > 0);
        assertTrue(first.downloadHistogram.size() >= 3 && first.uploadHistogram.size() >= 3);
        assertEquals("WiFi", first.connectionType);
        assertEquals("Home", first.ssid);
        // The ISP name comes from the stub server's configuration.
        assertEquals("Stub Networks", first.isp);
        assertEquals("Manual", first.testType);
        assertEquals(1, application.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getInt("SuccessfulTests", 0));
        assertNotNull(activity.findViewById(R.id.speedtest_result_button_grantPermission));
        assertNotNull(activity.findViewById(R.id.speedtest_result_schedule_activate_switch));

        // Granted now, so the retest starts at once.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.speedtest_result_button_retest).performClick();
        // Waits for a second announcement, and so for a second stored row.
        SpeedTest second = awaitStoredTests(activity, 2);
        // A new download value shows that the retest measured again rather than redisplaying the
        // first result.
        assertNotEquals(first.download, second.download);
        assertShown(activity, second, "Mbps", 1f);
        // With the permission granted the card no longer offers the grant button.
        assertNull(activity.findViewById(R.id.speedtest_result_button_grantPermission));
        assertEquals(2, application.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getInt("SuccessfulTests", 0));
    }

    @Test
    public void kBsChosenInTheSettingsShowsTheStoredSpeedsConverted() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.speedtest_start).performClick();
        SpeedTest stored = awaitStoredTests(controller.get(), 1);

        // Goes to navigation item 2, where the unit option is clicked, and back to item 0 to read
        // the redrawn card; each idle lets the switch and the click take effect.
        controller.get().getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.settings_speedunit_kBs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().getSupportActionBar().setSelectedNavigationItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // 1 Mbps is 1,000,000 bit/s, which is 125,000 B/s or 125 kB/s; a stored 8.00 Mbps shows as
        // "1000.00".
        assertShown(controller.get(), stored, "kB/s", 125f);
    }

    @Test
    public void withTheTestServerDownTheTestEndsWithAVisibleErrorAndStoresNothing() throws Exception {
        int closedPort;
        // Takes a free port and closes the socket again, so connections to that port are refused.
        try (ServerSocket serverSocket = new ServerSocket(0)) {
            closedPort = serverSocket.getLocalPort();
        }
        // The default stub configuration is read from the working directory and only its server
        // list is replaced with that port.
        JSONObject configuration = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/configuration.json")), StandardCharsets.UTF_8));
        configuration.put("servers", new JSONArray().put(new JSONObject().put("id", 1).put("name", "down").put("url", "http://127.0.0.1:" + closedPort)));
        stub("PUT", configuration);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.speedtest_start).performClick();
        long deadline = System.currentTimeMillis() + 20000;
        // Polls up to 20 s for the error view, idling the main looper so the failure reaches the
        // UI.
        while (activity.findViewById(R.id.speedtest_error) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(((TextView) activity.findViewById(R.id.speedtest_error)).isShown());
        // The start button is back, and nothing is stored, announced or counted as successful.
        assertNotNull(activity.findViewById(R.id.speedtest_start));
        assertEquals(0, new SpeedTestHistory().getSpeedTestHistory(application, null, null, null, null, null, null).size());
        assertEquals(0, historyUpdates);
        assertEquals(0, application.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getInt("SuccessfulTests", 0));
    }

    /**
     * Waits until the count-th test is announced and its card is shown, noting whether the live
     * graph showed on the way; returns the newest test.
     */
    private SpeedTest awaitStoredTests(Activity activity, int count) throws InterruptedException {
        // Polls up to 30 s; the loop needs both the announcement count and the download value on
        // the card.
        long deadline = System.currentTimeMillis() + 30000;
        while ((historyUpdates < count || activity.findViewById(R.id.speedtest_download_value) == null) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // The graph is sampled on every pass because it can be replaced by the result card
            // before the loop ends.
            ViewGroup graph = (ViewGroup) activity.findViewById(R.id.speedtest_progress_graph);
            liveGraphShown |= graph != null && graph.getChildAt(0) instanceof DrawSpeedTestLineGraph;
        }
        // If the deadline passed first, these assertions fail instead of returning a wrong test.
        assertEquals(count, historyUpdates);
        List<SpeedTest> history = new SpeedTestHistory().getSpeedTestHistory(application, null, null, null, null, null, null);
        assertEquals(count, history.size());
        return history.get(0);
    }

    /**
     * Compares the card with a stored test: ping as a whole number, speeds times perMbps with two
     * decimals.
     */
    private void assertShown(Activity activity, SpeedTest speedTest, String unit, float perMbps) {
        assertEquals(String.valueOf(speedTest.ping.intValue()), text(activity, R.id.speedtest_ping_value));
        // Locale.ENGLISH keeps the decimal point a dot, as in "12.34".
        assertEquals(String.format(Locale.ENGLISH, "%.2f", speedTest.download * perMbps), text(activity, R.id.speedtest_download_value));
        assertEquals(String.format(Locale.ENGLISH, "%.2f", speedTest.upload * perMbps), text(activity, R.id.speedtest_upload_value));
        assertEquals(unit, text(activity, R.id.speedtest_download_unit));
        assertEquals(unit, text(activity, R.id.speedtest_upload_unit));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends one request to the stub server's configuration endpoint, with a JSON body only when
     * body is not null, and asserts a 200 reply.
     */
    static void stub(String method, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8787/stub/configuration").openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            // setDoOutput must come before getOutputStream for a request that carries a body.
            connection.setDoOutput(true);
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the reply, so the change is in effect
        // once this returns.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}

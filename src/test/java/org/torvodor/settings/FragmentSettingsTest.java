/*
 * Tests the settings tab of MainActivity through its controls. Each test starts with stored
 * general settings and empty background-test server settings. openSettings builds the activity
 * once per test, reselects tab 2 and idles, then returns the current activity, which a theme
 * change may have replaced. click idles after the tap and takes the next started intent. The tests
 * cover links, limits, dialogs, theme recreation, the server-driven scheduled-test section,
 * history deletion and CSV export.
 */
package org.torvodor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.torvodor.support.StubHooks.call;
import static org.torvodor.support.StubHooks.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltetia.internet.speedtestpro.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.torvodor.backgroundSpeedTest.BackgroundSpeedTestSettings;
import org.torvodor.backgroundSpeedTest.FragmentBackgroundSpeedTest;
import org.torvodor.backgroundSpeedTest.GetBackgroundTestServerSettings;
import org.torvodor.database.SpeedTest;
import org.torvodor.general.GetAttributes;
import org.torvodor.notifications.AutomaticNotificationSetupDialog;
import org.torvodor.notifications.SendAutomaticNotification;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.NetworkInformation;
import org.torvodor.speedtest.SpeedTestHistory;
import org.torvodor.support.JsonObjectToFile;
import org.torvodor.support.User;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per test, so later openSettings calls after a recreation return the new
     * activity it holds.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        GeneralSettings.saveGeneralSettings(app, new JSONObject("{\"h\":\"test\"}"));
        // Empty server settings, so the scheduled-test section has nothing left from an earlier
        // test.
        BackgroundSpeedTestSettings.saveBSTServerSettings(app, new JSONObject());
    }

    private MainActivity openSettings() {
        if (controller == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
        }
        controller.get().getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Intent click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started nothing; each call takes the intent off the queue,
        // so it is not seen twice.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsTabWiresEveryControl() {
        // Stored before the tab opens, so the seek bar starts at 25.
        new NetworkInformation(app).setCellularDataLimitDownloadMB(app, 25);
        String storeUrl = app.getString(R.string.PlaystoreUrl);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // Registers an activity that handles viewing the store URL, so the rate and remove-ads
        // clicks find a handler for that intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)), store);
        MainActivity activity = openSettings();

        SeekBar download = activity.findViewById(R.id.settings_cellularDownloadLimitSeekBar);
        assertEquals(25, download.getProgress());
        assertEquals("25 MB", ((TextView) activity.findViewById(R.id.settings_cellularDownloadLimitText)).getText().toString());
        // The upload limit was never set and shows U+221E, the infinity sign.
        assertEquals("\u221E", ((TextView) activity.findViewById(R.id.settings_cellularUploadLimitText)).getText().toString());
        ((SeekBar) activity.findViewById(R.id.settings_cellularUploadLimitSeekBar)).setProgress(40);
        assertEquals("40 MB", ((TextView) activity.findViewById(R.id.settings_cellularUploadLimitText)).getText().toString());
        assertEquals(40, new NetworkInformation(app).getCellularDataLimitUploadMB(app));

        // The click starts a chooser; the mail intent is inside it under EXTRA_INTENT.
        Intent feedback = click(activity, R.id.settings_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("support@app.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://app.example/privacy", click(activity, R.id.settings_privacy_policy).getDataString());
        assertEquals(storeUrl, click(activity, R.id.settings_rate).getDataString());
        assertEquals(storeUrl, click(activity, R.id.settings_remove_ads).getDataString());

        // The tab listens for this broadcast and hides the remove-ads button.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("AdsRemoved"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.settings_remove_ads).isShown());

        click(activity, R.id.settings_notifications);
        Dialog notifications = ShadowDialog.getLatestDialog();
        assertTrue(notifications instanceof AutomaticNotificationSetupDialog);
        // One click turns the current-speed switch from on to off, while the new-test
        // notifications stay on.
        notifications.findViewById(R.id.notification_setup_dialog_currentSpeed_Switch).performClick();
        assertFalse(new SendAutomaticNotification().notificationsForCurrentWiFiSpeed(app));
        assertTrue(new SendAutomaticNotification().notificationsForNewBackgroundTests(app));

        click(activity, R.id.settings_user_account);
        TextView account = ShadowDialog.getLatestDialog().findViewById(R.id.warning_dialog_text);
        // The account dialog ends its text with the user's id.
        assertTrue(account.getText().toString().endsWith(User.getUuid(app)));
    }

    @Test
    public void eachThemeButtonRecreatesTheActivityInItsColours() {
        // A view from the first activity instance, kept to show it no longer reacts after
        // recreation.
        View firstRemoveAds = openSettings().findViewById(R.id.settings_remove_ads);
        int[] buttons = {R.id.settings_theme_dark, R.id.settings_theme_black, R.id.settings_theme_light};
        // Opaque dark grey, black and white, in the same order as buttons.
        int[] backgrounds = {0xFF303030, 0xFF000000, 0xFFFFFFFF};
        for (int i = 0; i < buttons.length; i++) {
            // Reopened each round, because the previous click replaced the activity.
            MainActivity before = openSettings();
            click(before, buttons[i]);
            assertNotSame(before, controller.get());
            assertEquals(backgrounds[i], new GetAttributes().getColorByAttributeId(controller.get(), R.attr.torvoDorBackground));
        }
        // The last button pressed, light, is what stays saved.
        assertEquals("Light", app.getSharedPreferences("Settings", 0).getString("Theme", null));

        // Only the recreated screen still listens
        MainActivity recreated = openSettings();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("AdsRemoved"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recreated.findViewById(R.id.settings_remove_ads).isShown());
        // The view of the replaced activity stays visible, because only the new instance hides its
        // button.
        assertEquals(View.VISIBLE, firstRemoveAds.getVisibility());
    }

    /**
     * A fresh start on a WiFi stores the stub's background-test settings; each save reaches the
     * open Settings tab, which hosts the scheduled tests only while the server shows them.
     */
    @Test
    public void scheduledTestsAreHostedOnlyWhileTheServerShowsThem() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The active network is a connected WiFi, which the fresh start needs before it fetches
        // the stub's settings.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        MainActivity activity = openSettings();
        View scheduledTests = activity.findViewById(R.id.settings_background_speed_test);
        // The fetch and save run in the background, so the test polls until the section shows.
        waitFor(scheduledTests::isShown);
        assertTrue(new JsonObjectToFile().readJSONObjectFromFile(app, "bst").getJSONObject("c").getBoolean("st_show"));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentSettings) {
                assertTrue(fragment.getChildFragmentManager().findFragmentById(R.id.settings_background_speed_test) instanceof FragmentBackgroundSpeedTest);
            }
        }

        // The stub's default configuration file is read relative to the working directory and sent
        // back with st_show turned off.
        JSONObject configuration = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/configuration.json")), StandardCharsets.UTF_8));
        configuration.getJSONObject("bst").put("st_show", false);
        call("PUT", "/stub/configuration", configuration.toString());
        try {
            // The stub now reports st_show false, so the next check saves that and the open tab
            // hides the section.
            new GetBackgroundTestServerSettings().checkIfUpdateNecessaryAndDo(app, true);
            waitFor(() -> !scheduledTests.isShown());
        } finally {
            // Restores the stub in finally, so later tests see the default even when waiting
            // fails.
            call("DELETE", "/stub/configuration", null);
        }
    }

    /**
     * Ping, speeds and ISP may be null to model missing values; the connection type is always
     * "WiFi".
     */
    private SpeedTest store(String ssid, Float ping, Float download, Float upload, String isp, long time) {
        SpeedTest speedTest = new SpeedTest();
        speedTest.ssid = ssid;
        speedTest.ping = ping;
        speedTest.download = download;
        speedTest.upload = upload;
        speedTest.isp = isp;
        speedTest.connectionType = "WiFi";
        speedTest.testDate = new Date(time);
        new SpeedTestHistory().saveSpeedTest(app, speedTest);
        return speedTest;
    }

    @Test
    public void deleteHistoryClearsOnlyAfterYes() {
        store("Home", 10f, 50f, 10f, "ISP", 1000L);
        store("Work", 20f, 30f, 5f, "ISP", 2000L);
        final List<Intent> updates = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("HistoryUpdate"));
        MainActivity activity = openSettings();

        click(activity, R.id.settings_delete_history);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing No must leave both rows in place and send no "HistoryUpdate".
        dialog.findViewById(R.id.warning_dialog_button_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // With all filters null the query returns every stored test.
        assertEquals(2, new SpeedTestHistory().getSpeedTestHistory(app, null, null, null, null, null, null).size());
        assertTrue(updates.isEmpty());

        click(activity, R.id.settings_delete_history);
        dialog = ShadowDialog.getLatestDialog();
        // Yes removes all rows and sends a single "HistoryUpdate" marked as a full update.
        dialog.findViewById(R.id.warning_dialog_button_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(new SpeedTestHistory().getSpeedTestHistory(app, null, null, null, null, null, null).isEmpty());
        assertEquals(1, updates.size());
        assertTrue(updates.get(0).getBooleanExtra("FullUpdate", false));
    }

    @Test
    public void exportSendsACsvWithAHeaderAndOneRowPerTest() throws Exception {
        // Times of 1,000,000 and 2,000,000 ms give the two rows a fixed order: the newer row comes
        // first in the file.
        SpeedTest older = store(null, null, 8.5f, null, null, 1000000L);
        SpeedTest newer = store("Cafe \"Net\", 2", 12.5f, 95.256f, 20f, "Stub ISP", 2000000L);
        MainActivity activity = openSettings();

        Intent chooser = click(activity, R.id.settings_export_history);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.veltetia.internet.speedtestpro.fileprovider/export/SpeedTestHistory.csv", uri.toString());

        // Read from the file the provider maps the Uri to (Robolectric's ParcelFileDescriptor needs
        // java.io opened on Java 17).
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(app.getCacheDir(), "export/SpeedTestHistory.csv")))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        }
        // Same pattern and default time zone as the exported date column, so the expected strings
        // line up.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A header line and one line per stored test.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("Date,Connection,SSID,Ping (ms),Download (Mbps),Upload (Mbps),ISP,"));
        // The SSID is quoted because it holds a comma and quotes, each quote is doubled, and
        // speeds are rounded to two places: 95.256 becomes 95.26.
        assertTrue(lines.get(1).startsWith(dateFormat.format(newer.testDate) + ",WiFi,\"Cafe \"\"Net\"\", 2\",12.50,95.26,20.00,Stub ISP,"));
        // Null fields export as empty cells: SSID, ping, upload and ISP are blank, and 8.5 shows
        // as 8.50.
        assertTrue(lines.get(2).startsWith(dateFormat.format(older.testDate) + ",WiFi,,,8.50,,,"));
    }
}

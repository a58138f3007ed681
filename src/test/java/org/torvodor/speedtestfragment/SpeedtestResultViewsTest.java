/*
 * Robolectric tests that run a real speed test from MainActivity against the stub server on a
 * simulated WiFi connection, then check the extras on the result card. These extras are the
 * quality icons and their dialogs, the rating prompt, sharing, the hotspot wizard, the location
 * explanation row and the remove-ads button. setUp clears the stub's configuration, marks WiFi as
 * the active network and sets a last known GPS fix. resultCard grants the location permission,
 * starts a test and waits for the card; stored then reads the first saved history entry. Tests
 * that call stored depend on resultCard or an equivalent wait having finished first.
 */
package org.torvodor.speedtestfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.torvodor.support.StubHooks.call;
import static org.torvodor.support.StubHooks.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltetia.internet.speedtestpro.MainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.torvodor.backgroundSpeedTest.BackgroundSpeedTestSettings;
import org.torvodor.database.SpeedTest;
import org.torvodor.general.AskToRate;
import org.torvodor.history.HistoryDetailsActivity;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.SpeedTestHistory;

/**
 * The extras of the result card after a real test from MainActivity on WiFi, against the stub.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedtestResultViewsTest {
    /**
     * Reassigned in each setUp, so every test and helper uses the current Robolectric application.
     */
    Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Clears any configuration a previous test PUT to the stub, such as the rating test's
        // edited general section, so each test starts from the stub's default file.
        call("DELETE", "/stub/configuration", null);
        BackgroundSpeedTestSettings.saveBSTServerSettings(application, new JSONObject("{\"h\":\"t\",\"c\":{\"mt_td_down\":1,\"mt_td_up\":1}}"));
        // A connected TYPE_WIFI NetworkInfo is set as the active network, so the app measures as
        // if it were on WiFi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        // The GPS fix is 10 m accurate and timestamped now; the hotspot test expects these exact
        // coordinates on the stored test and in the posted spot.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void qualityIconsFollowTheTestsValuesAndEachExplainsItsType() throws Exception {
        MainActivity activity = resultCard();
        SpeedTest test = stored();
        // The activity is created with new and never goes through its lifecycle; it is used only
        // for its quality rating methods.
        HistoryDetailsActivity quality = new HistoryDetailsActivity();
        int ping = test.ping.intValue();
        // The order must match QUALITY_IMAGE_IDS, QUALITY_ICONS and QUALITY_TITLES: email, browse,
        // game, stream, videochat.
        int[] ratings = {quality.qualityEmail(ping, test.download, test.upload), quality.qualityBrowse(ping, test.download),
                quality.qualityGame(ping, test.download, test.upload), quality.qualityStream(test.download),
                quality.qualityVideochat(ping, test.download, test.upload)};
        for (int i = 0; i < 5; i++) {
            ImageView icon = (ImageView) activity.findViewById(SpeedtestResultViews.QUALITY_IMAGE_IDS[i]);
            // Maps a rating to an icon column: 5 gives column 2, 2 to 4 gives column 1, and
            // anything below 2 gives column 0. For example, a browse rating of 3 expects
            // QUALITY_ICONS[1][1].
            assertEquals(SpeedtestResultViews.QUALITY_ICONS[i][ratings[i] == 5 ? 2 : ratings[i] >= 2 ? 1 : 0], shadowOf(icon.getDrawable()).getCreatedFromResId());
            icon.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(SpeedtestResultViews.QUALITY_TITLES[i]), text(dialog.findViewById(R.id.warning_dialog_title)));
            // Pressing OK must close the dialog before the next icon is clicked, so each title
            // check reads the dialog that icon opened.
            dialog.findViewById(R.id.warning_dialog_button_ok).performClick();
            assertFalse(dialog.isShowing());
        }
        // The "more" control toggles the points layout, which is hidden until it is pressed.
        activity.findViewById(R.id.speedtest_result_quality_more).performClick();
        assertTrue(activity.findViewById(R.id.speedtest_result_quality_more_layout).isShown());
    }

    @Test
    public void qualityColoursAndPointsFollowTheRatingTiers() {
        // A fully set-up activity supplies the themed context the inflated quality views need.
        Activity activity = Robolectric.buildActivity(HistoryDetailsActivity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        // Ratings 1, 2, 4 and 5 cover all three colour tiers. With null and false as the remaining
        // arguments, the videochat icon is expected to be GONE.
        new SpeedtestResultViews().addInternetQuality(activity, layout, 1, 2, 4, 5, null, false);

        assertEquals(R.drawable.internet_quality_email_red, drawable(layout, R.id.internet_quality_email));
        assertEquals(R.drawable.internet_quality_browser_orange, drawable(layout, R.id.internet_quality_browser));
        assertEquals(R.drawable.internet_quality_game_orange, drawable(layout, R.id.internet_quality_game));
        assertEquals(R.drawable.internet_quality_stream_green, drawable(layout, R.id.internet_quality_stream));
        assertEquals(View.GONE, layout.findViewById(R.id.internet_quality_videochat).getVisibility());
        LinearLayout points = (LinearLayout) layout.findViewById(R.id.speedtest_result_quality_more_layout);
        // There are four rows, one for each rated type; the hidden videochat type adds no row.
        assertEquals(4, points.getChildCount());
        // Row 0 is email, rated 1, so it is labelled "Bad"; row 2 is game, rated 4, so it is
        // labelled "Good".
        assertEquals("Bad", text(points.getChildAt(0).findViewById(R.id.speedtest_result_quality_points_label)));
        assertEquals("Good", text(points.getChildAt(2).findViewById(R.id.speedtest_result_quality_points_label)));
        // The game rating of 4 fills points up to point4, so point4 is on and point5 stays off.
        assertEquals(R.drawable.quality_point_on, drawable(points.getChildAt(2), R.id.speedtest_result_quality_point4));
        assertEquals(R.drawable.quality_point_off, drawable(points.getChildAt(2), R.id.speedtest_result_quality_point5));
    }

    @Test
    public void ratingPromptAfterTheTestFiveStarsRateAndTwoStarsOfferSupport() throws Exception {
        // Reads the stub's default configuration from the working directory and sets the rating
        // prompt to follow one more test with no delay. It also sets remove_ads_rate to false
        // before the configuration is PUT back.
        JSONObject configuration = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/configuration.json")), StandardCharsets.UTF_8));
        configuration.getJSONObject("general").put("rate_ask_after_t_array", new JSONArray("[1]"))
                .put("rate_ask_after_ms_array", new JSONArray("[0]")).put("remove_ads_rate", false);
        call("PUT", "/stub/configuration", configuration.toString());
        // Registers an activity that resolves the Play Store URL view intent, so the five-star
        // path has a handler to start.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(application.getString(R.string.PlaystoreUrl)));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store.example";
        storeApp.activityInfo.name = "Store";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        MainActivity activity = resultCard();

        // Counted from the first test, the prompt waits for one more; it shows 3 s after that one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the first test and its 3 s, no prompt has been counted yet.
        assertEquals(0, AskToRate.numberOfAskToRateShown(activity));
        activity.findViewById(R.id.speedtest_result_button_retest).performClick();
        // Waits for the retest's card and for its result to be saved, that is, for the first
        // history entry to have id 2.
        waitFor(() -> activity.findViewById(R.id.speedtest_result_button_share) != null && stored().id == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(activity.getString(R.string.SettingsRate), text(ShadowDialog.getLatestDialog().findViewById(R.id.warning_dialog_title)));
        assertEquals(1, AskToRate.numberOfAskToRateShown(activity));

        // Five stars in the history details open the store; the server keeps the ads.
        Activity history = Robolectric.buildActivity(HistoryDetailsActivity.class,
                new Intent(application, HistoryDetailsActivity.class).putExtra("speedTestId", stored().id)).setup().get();
        rate(history, 5f);
        assertEquals(store.getData(), shadowOf(history).getNextStartedActivity().getData());
        // AdsSet stays false because the edited configuration turned remove_ads_rate off.
        assertFalse(application.getSharedPreferences("UserProperties", Context.MODE_PRIVATE).getBoolean("AdsSet", false));

        // Two stars on the live card: the support dialog, whose button starts the mail.
        rate(activity, 2f);
        // Rating on the live card hides the rating bar and opens the support dialog.
        assertFalse(activity.findViewById(R.id.speedtest_result_rating_bar).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_dialog_button_yes).performClick();
        // The started intent is a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.settingsSupportEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void shareSendsTheMeasuredValues() throws Exception {
        MainActivity activity = resultCard();
        SpeedTest test = stored();
        // The share view shows the download with two decimals in English format; for example, 48.5
        // is shown as "48.50".
        assertEquals(String.format(Locale.ENGLISH, "%.2f", test.download), text(activity.findViewById(R.id.speedtest_share_download)));

        activity.findViewById(R.id.speedtest_result_button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text sits in the ACTION_SEND intent wrapped by the chooser. Ping is truncated
        // by intValue, so 23.7 ms is shared as 23.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(String.format(Locale.ENGLISH, "My internet speed: download %.2f Mbps, upload %.2f Mbps, ping %d ms",
                test.download, test.upload, test.ping.intValue()), shared);
    }

    @Test
    public void theHotspotWizardNeedsItsFieldsAndPostsTheSpotWithTheTestAndItsLocation() throws Exception {
        MainActivity activity = resultCard();
        SpeedTest test = stored();
        // The stored test carries the GPS fix from setUp, because resultCard granted the
        // permission.
        assertEquals(52.52, test.latitude, 1e-9);
        assertEquals(13.405, test.longitude, 1e-9);

        activity.findViewById(R.id.speedtest_result_button_add_hotspot).performClick();
        // Builds the wizard from the intent that MainActivity started, so it gets whatever extras
        // the card passed.
        SpeedTestAddHotspotActivity wizard = Robolectric.buildActivity(SpeedTestAddHotspotActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The pager rejects touch events, so the Next buttons are the only way to change pages.
        assertFalse(wizard.viewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        // With the venue name empty, Next stays on page 0.
        wizard.findViewById(R.id.addWiFi_venue_next).performClick();
        assertEquals(0, wizard.viewPager.getCurrentItem());
        ((EditText) wizard.findViewById(R.id.addWiFi_venue_name)).setText("Corner Cafe");
        wizard.findViewById(R.id.addWiFi_venue_next).performClick();
        assertEquals(1, wizard.viewPager.getCurrentItem());
        ((RadioButton) wizard.findViewById(R.id.addWiFi_security_secure)).setChecked(true);
        // With only the security choice made, the page does not advance; it moves on once cost and
        // password are also filled in.
        wizard.findViewById(R.id.addWiFi_security_next).performClick();
        assertEquals(1, wizard.viewPager.getCurrentItem());
        ((RadioButton) wizard.findViewById(R.id.addWiFi_cost_free)).setChecked(true);
        ((EditText) wizard.findViewById(R.id.addWiFi_password)).setText("secret");
        wizard.findViewById(R.id.addWiFi_security_next).performClick();
        assertEquals(2, wizard.viewPager.getCurrentItem());
        // The final page repeats the venue name entered on page 0.
        assertEquals("Corner Cafe", text(wizard.findViewById(R.id.addWiFi_final_venueName)));

        wizard.findViewById(R.id.addHotspot_done).performClick();
        // Idling the main looper runs the done handling: the wizard finishes and the card hides
        // its add hotspot button.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wizard.isFinishing());
        assertFalse(activity.findViewById(R.id.speedtest_result_button_add_hotspot).isShown());
        // The post is asynchronous, so the test polls the stub's request log until a "/hotspot"
        // request appears, then reads the body of the first recorded request.
        waitFor(() -> call("GET", "/stub/requests", null).contains("/hotspot"));
        JSONObject spot = new JSONArray(call("GET", "/stub/requests", null)).getJSONObject(0).getJSONObject("body");
        // The body links the spot to the stored test's id and its coordinates, along with the
        // wizard's text and choices; it has no SpotId key.
        assertEquals(test.id, spot.getInt("SpeedTestId"));
        assertEquals(52.52, spot.getDouble("Latitude"), 1e-9);
        assertEquals(13.405, spot.getDouble("Longitude"), 1e-9);
        assertEquals("Corner Cafe", spot.getString("Name"));
        assertEquals("Secure", spot.getString("Security"));
        assertEquals("Free", spot.getString("FreeOrPaid"));
        assertEquals("secret", spot.getString("Password"));
        assertFalse(spot.has("SpotId"));
    }

    @Test
    public void withoutLocationTheTestHasNoneAndTheSsidRowExplainsWhyAndGrantAsks() throws Exception {
        // No permission is granted in this test, so pressing start first shows the location
        // explanation dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.speedtest_start).performClick();
        Dialog why = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.NoLocationText), text(why.findViewById(R.id.warning_dialog_text)));
        why.findViewById(R.id.warning_dialog_button_ok).performClick();
        // Reports the location request as denied; the test still runs, and it saves no
        // coordinates.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> activity.findViewById(R.id.speedtest_result_button_share) != null);
        assertNull(stored().latitude);
        // Without a location, the add hotspot button is not in the layout at all, not just hidden.
        assertNull(activity.findViewById(R.id.speedtest_result_button_add_hotspot));

        ArrayList<View> links = new ArrayList<>();
        // Finds the view that shows the WhyLocationPermission text and clicks its parent, the row
        // that holds the click handler.
        activity.getWindow().getDecorView().findViewsWithText(links, activity.getString(R.string.WhyLocationPermission), View.FIND_VIEWS_WITH_TEXT);
        ((View) links.get(0).getParent()).performClick();
        Dialog ssid = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.WhySSIDTitle), text(ssid.findViewById(R.id.warning_dialog_title)));
        // With the rationale flag set, the dialog's yes button is expected to request the
        // permission again under request code 123, separate from the 1 used above, and to close
        // the dialog.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        ssid.findViewById(R.id.warning_dialog_button_yes).performClick();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(ssid.isShowing());
    }

    @Test
    public void removeAdsOpensTheOfferWhileBillingStaysUnpaid() throws Exception {
        MainActivity activity = resultCard();
        View removeAds = activity.findViewById(R.id.speedtest_result_button_remove_ads);
        removeAds.performClick();
        // The button opens the store URL, but billing still reports the ads as unpaid (IAP "Ads"
        // false), so the button stays visible.
        assertEquals(application.getString(R.string.PlaystoreUrl), shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(application.getSharedPreferences("IAP", Context.MODE_PRIVATE).getBoolean("Ads", true));
        assertTrue(removeAds.isShown());

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("AdsRemoved"));
        // LocalBroadcastManager delivers on the main looper, so idling is needed before the
        // AdsRemoved receiver hides the button.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(removeAds.isShown());
    }

    /**
     * A test started with the location permission granted, until its result card shows.
     */
    private MainActivity resultCard() throws Exception {
        // Granting the permission before the activity is built skips the location dialog, and the
        // test stores the setUp GPS fix.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.speedtest_start).performClick();
        // The share button exists only once the result card is inflated, which marks the end of
        // the test.
        waitFor(() -> activity.findViewById(R.id.speedtest_result_button_share) != null);
        return activity;
    }

    private SpeedTest stored() {
        // All filters are null, so this returns the first entry of the whole history; the rating
        // test expects that entry to be the latest test.
        return new SpeedTestHistory().getSpeedTestHistory(application, null, null, null, null, null, null).get(0);
    }

    private void rate(Activity activity, float stars) {
        RatingBar ratingBar = (RatingBar) activity.findViewById(R.id.speedtest_result_rating_bar);
        // Calls the listener directly with fromUser true instead of simulating touches on the
        // stars.
        ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, stars, true);
    }

    private int drawable(View parent, int id) {
        // Returns the resource id the image's drawable was created from, so icons can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }
}

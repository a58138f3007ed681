/*
 * Tests the history screens against rows saved through SpeedTestHistory. save ages each test
 * relative to one fixed NOW, and the other helpers run the main looper and read views. The first
 * test covers the history tab: the empty state, a reload on a "HistoryUpdate" broadcast,
 * newest-first order, opening details, and the long-press options. The second swaps a recording
 * SpeedtestResultViews into HistoryDetailsActivity before setup, then checks the shown values, the
 * colours and the hand-offs. The last test opens HistoryOneTypeActivity for one SSID. It checks
 * the statistics, sorting on each header in both directions, that the sort survives a swipe
 * refresh, and deleting from the options dialog.
 */
package org.torvodor.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetia.internet.speedtestpro.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.torvodor.database.SpeedTest;
import org.torvodor.drawing.ColorForSpeed;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.SpeedTestHistory;
import org.torvodor.speedtestfragment.SpeedtestResultViews;
import org.torvodor.support.SpeedConversion;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Fixed once per class load, so ages given in minutes stay consistent with each other across
     * saves.
     */
    static final long NOW = System.currentTimeMillis();

    static int save(String ssid, String connectionType, int minutesAgo, float ping, float download, float upload) {
        SpeedTest test = new SpeedTest();
        test.ssid = ssid;
        test.connectionType = connectionType;
        // The long literal keeps the product from overflowing int; 60 minutes puts the test
        // 3,600,000 ms before NOW.
        test.testDate = new Date(NOW - minutesAgo * 60000L);
        test.ping = ping;
        test.download = download;
        test.upload = upload;
        // The returned row id is what the list reports as an item id and what the details intent
        // carries.
        return new SpeedTestHistory().saveSpeedTest(RuntimeEnvironment.getApplication(), test);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        // Idling lets the click's posted work, such as closing a dialog or reloading a list,
        // finish before the caller asserts.
        idle();
        return view;
    }

    @Test
    public void historyTabListsTestsNewestFirstOpensDetailsReloadsAndOffersTheNetwork() {
        // The unit is stored before the activity starts, so values show converted: 40 Mbps appears
        // as 40 / 8 = 5.00 MB/s.
        new SpeedConversion().setSpeedUnit(RuntimeEnvironment.getApplication(), "MB/s");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 selects the history tab.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        ListView list = activity.findViewById(R.id.history_list);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_empty).getVisibility());

        save("HomeNet", "WiFi", 60, 20, 16, 4);
        int newest = save("Office", "WiFi", 1, 30, 40, 8);
        // The tab reloads only on this broadcast; the two saves alone would leave the list at 0.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("HistoryUpdate"));
        idle();
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.history_empty).getVisibility());
        // Office, saved 1 minute ago, comes before HomeNet, saved 60 minutes ago.
        assertEquals(newest, list.getItemIdAtPosition(0));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("5.00", ((TextView) row.findViewById(R.id.history_list_item_download)).getText().toString());
        assertEquals("MB/s", ((TextView) row.findViewById(R.id.history_list_item_upload_unit)).getText().toString());

        // A plain tap opens the details activity with the row id as a serializable extra.
        list.performItemClick(row, 0, newest);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(newest, details.getSerializableExtra("speedTestId"));

        // Long press: delete the newest, the tab reloads through "HistoryUpdate"
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, newest);
        click(ShadowDialog.getLatestDialog(), R.id.history_options_delete);
        assertEquals(1, list.getCount());
        assertNull(new SpeedTestHistory().getSpeedTestWithId(activity, newest));

        // After the delete, position 0 holds HomeNet; row is reused only as the pressed view.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getItemIdAtPosition(0));
        // The same-network option opens the one-network screen for the pressed row's SSID.
        click(ShadowDialog.getLatestDialog(), R.id.history_options_same);
        Intent same = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryOneTypeActivity.class.getName(), same.getComponent().getClassName());
        assertEquals("HomeNet", same.getStringExtra("SSID"));
    }

    /**
     * Records what showResults hands over to the sections other helpers fill.
     */
    static class RecordingResultViews extends SpeedtestResultViews {
        /**
         * Both fields stay null until showResults calls the matching override.
         */
        List<Integer> qualities;
        Boolean ratingHistory;

        @Override
        public void addInternetQuality(Activity activity, LinearLayout linearLayout, Integer ping, Integer jitter,
                                       Integer signal, Integer maxSignal, Integer databaseId, boolean animate) {
            qualities = Arrays.asList(ping, jitter, signal, maxSignal, databaseId);
        }

        @Override
        public void addRatingView(Activity activity, LinearLayout linearLayout, boolean history, boolean spacer) {
            ratingHistory = history;
        }
    }

    @Test
    public void detailsShowTheStoredTestInTheChosenUnitRateItInMbpsAndBackCloses() {
        new SpeedConversion().setSpeedUnit(RuntimeEnvironment.getApplication(), "MB/s");
        int id = save("HomeNet", "WiFi", 5, 20, 40, 2);
        Intent intent = new Intent().putExtra("speedTestId", id);

        org.robolectric.android.controller.ActivityController<HistoryDetailsActivity> controller =
                Robolectric.buildActivity(HistoryDetailsActivity.class, intent);
        RecordingResultViews views = new RecordingResultViews();
        // controller.get() before setup returns the not yet created activity, so the recorder is
        // in place when onCreate fills the screen.
        controller.get().speedtestResultViews = views;
        HistoryDetailsActivity details = controller.setup().get();
        assertEquals("5.00", text(details, R.id.speedtest_download_value));
        // The stored 2 Mbps upload shows as 2 / 8 = 0.25 MB/s.
        assertEquals("0.25", text(details, R.id.speedtest_upload_value));
        assertEquals("MB/s", text(details, R.id.speedtest_upload_unit));
        // Colours and ratings from 40 and 2 Mbps, not from the shown 5 and 0.25 MB/s
        assertEquals(ColorForSpeed.GREEN, ((TextView) details.findViewById(R.id.speedtest_download_value)).getCurrentTextColor());
        assertEquals(ColorForSpeed.ORANGE, ((TextView) details.findViewById(R.id.speedtest_upload_value)).getCurrentTextColor());
        assertEquals(Arrays.asList(5, 5, 5, 5, 3), views.qualities);
        assertTrue(views.ratingHistory);
        details.findViewById(R.id.history_details_dialog_back).performClick();
        assertTrue(details.isFinishing());

        // The older details screen, given the same intent, shows value and unit together in one
        // text.
        HistoryDetailsActivityOld old = Robolectric.buildActivity(HistoryDetailsActivityOld.class, intent).setup().get();
        assertEquals("5.00 MB/s", text(old, R.id.history_details_dialog_download_value));
        assertEquals("HomeNet", text(old, R.id.history_details_dialog_ssid_value));
        old.findViewById(R.id.history_details_dialog_back).performClick();
        assertTrue(old.isFinishing());
    }

    /**
     * The order matches the index used by column(): connection type, date, ping, download, upload.
     */
    static final int[] HEADERS = {R.id.history_titleLayout_NetworkType, R.id.history_titleLayout_DateTime,
            R.id.history_titleLayout_Ping, R.id.history_titleLayout_Download, R.id.history_titleLayout_Upload};

    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<Comparable> column(HistoryOneTypeActivity activity, int column) {
        List<Comparable> values = new ArrayList<>();
        for (SpeedTest test : activity.speedTestHistory) {
            assertEquals("HomeNet", test.ssid);
            // The array is built in HEADERS order and indexed by column, so both must stay
            // aligned.
            values.add(new Comparable[]{test.connectionType, test.testDate, test.ping, test.download, test.upload}[column]);
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<Comparable> sorted(List<Comparable> values, boolean largestFirst) {
        List<Comparable> copy = new ArrayList<>(values);
        Collections.sort(copy);
        if (largestFirst) {
            Collections.reverse(copy);
        }
        return copy;
    }

    @Test
    public void oneNetworkShowsItsTestsStatisticsSortsBothWaysKeepsTheSortOnRefreshAndDeletes() throws Exception {
        save("HomeNet", "Cellular", 30, 30, 20, 1);
        save("HomeNet", "WiFi", 20, 10, 30, 3);
        save("HomeNet", "Ethernet", 10, 20, 10, 2);
        save("Office", "WiFi", 5, 99, 99, 99);
        Intent intent = new Intent().putExtra("SSID", "HomeNet");
        HistoryOneTypeActivity activity = Robolectric.buildActivity(HistoryOneTypeActivity.class, intent).setup().get();

        // The three HomeNet tests; the Office row is left out, and column() fails if any other
        // SSID shows up.
        assertEquals(3, column(activity, 1).size());
        assertEquals("#3", text(activity, R.id.analytics_graph_title_value));
        // The spread divides by n: pings 30, 10 and 20 have mean 20 and sqrt(200 / 3) ≈ 8.16,
        // shown as 8. Download gives the same 8.16, and uploads 1, 3 and 2 give sqrt(2 / 3) ≈
        // 0.82.
        assertEquals("20 ± 8", text(activity, R.id.analytics_graph_TextViewPingSpeed));
        assertEquals("20.00 ± 8.16", text(activity, R.id.analytics_graph_TextViewDSpeed));
        assertEquals("2.00 ± 0.82", text(activity, R.id.analytics_graph_TextViewUSpeed));

        // A first tap sorts largest first, a second smallest first; the date column starts active,
        // so its first tap already flips it
        for (int column : new int[]{1, 0, 2, 3, 4}) {
            activity.findViewById(HEADERS[column]).performClick();
            List<Comparable> first = column(activity, column);
            // The first tap sorts largest first for every column except the date, which starts
            // active.
            assertEquals("column " + column, sorted(first, column != 1), first);
            activity.findViewById(HEADERS[column]).performClick();
            List<Comparable> second = column(activity, column);
            assertEquals("column " + column, sorted(second, column == 1), second);
        }

        // Upload is now smallest first; a swipe refresh reloads the network and keeps that order
        save("HomeNet", "WiFi", 1, 15, 15, 0.5f);
        save("Office", "WiFi", 1, 15, 15, 0.1f);
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, in place of a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        assertEquals(Arrays.<Comparable>asList(0.5f, 1f, 2f, 3f), column(activity, 4));

        // The options dialog of a tapped test deletes it from the list and the database
        ListView list = activity.findViewById(R.id.history_list_view);
        SpeedTest tapped = activity.speedTestHistory.get(0);
        // On this screen a plain tap opens the options dialog; the view argument is not needed, so
        // null is passed.
        list.performItemClick(null, 0, tapped.id);
        Dialog options = ShadowDialog.getLatestDialog();
        // This screen hides the same-network option.
        assertEquals(View.GONE, options.findViewById(R.id.history_options_same).getVisibility());
        click(options, R.id.history_options_delete);
        assertFalse(options.isShowing());
        // The deleted row was the first in upload order, the 0.5 test.
        assertEquals(Arrays.<Comparable>asList(1f, 2f, 3f), column(activity, 4));
        assertNull(new SpeedTestHistory().getSpeedTestWithId(activity, tapped.id));

        // The internet quality dialog of a tapped image, closed by its OK button
        activity.findViewById(R.id.internet_quality_stream).performClick();
        Dialog quality = ShadowDialog.getLatestDialog();
        assertEquals("Streaming", ((TextView) quality.findViewById(R.id.warning_dialog_title)).getText().toString());
        assertEquals("Green from 25.0 Mbps download, orange from 3.0 Mbps download, red below.",
                ((TextView) quality.findViewById(R.id.warning_dialog_text)).getText().toString());
        click(quality, R.id.warning_dialog_button_ok);
        assertFalse(quality.isShowing());
    }
}

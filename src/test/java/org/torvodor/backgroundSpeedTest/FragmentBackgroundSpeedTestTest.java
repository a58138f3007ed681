/*
 * Drives the scheduled and automatic speed test parts of the settings tab under Robolectric and
 * checks the alarms they leave behind. Each test starts from the same stored background test
 * server settings and a fresh LocalBroadcastManager. The shadow alarm manager exposes each alarm's
 * interval and next trigger time. The tests cover adding, editing and deleting a scheduled test
 * with its one-time tip, the settings dialog with an empty day field, a destroyed screen, the
 * trigger times at several rates, and automatic tests that must not run.
 */
package org.torvodor.backgroundSpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.veltetia.internet.speedtestpro.MainActivity;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.ConnectionChangeHandlerBSTOnlyTest;
import org.torvodor.speedtest.SpeedTestHistory;

@RunWith(RobolectricTestRunner.class)
public class FragmentBackgroundSpeedTestTest {
    private static final long HOUR = 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // The fragment's list reloads with the context LocalBroadcastManager hands over: that of
        // the application it was first made for, which is an earlier test's in this JVM.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Written before any screen is built, so every test sees the same stored server settings.
        BackgroundSpeedTestSettings.saveBSTServerSettings(app, new JSONObject("{\"h\":\"t\",\"c\":{\"st\":true,\"st_show\":true}}"));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Builds a new MainActivity and switches to its third tab, then idles the main looper so the
     * fragment is shown before the caller looks up its views.
     */
    private MainActivity openSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Fails unless the schedule list holds exactly one test, then builds that row's view from the
     * adapter with no view to reuse.
     */
    private View row(MainActivity activity) {
        ListView list = activity.findViewById(R.id.regular_speedtest_listview);
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Fills the latest dialog, which must be a RegularSpeedTestDialog, with hour:30 and the given
     * tests-per-day spinner position. It then saves and idles the looper so the list refresh runs
     * before the caller checks it.
     */
    private void save(int hour, int testsPerDayPosition) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RegularSpeedTestDialog);
        ((TimePicker) dialog.findViewById(R.id.regular_speedtest_dialog_time)).setCurrentHour(hour);
        ((TimePicker) dialog.findViewById(R.id.regular_speedtest_dialog_time)).setCurrentMinute(30);
        ((Spinner) dialog.findViewById(R.id.regular_speedtest_dialog_tests_per_day)).setSelection(testsPerDayPosition);
        dialog.findViewById(R.id.regular_speedtest_dialog_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledTestsAreListedAddedEditedAndDeletedAndTheTipShowsOnce() {
        MainActivity activity = openSettings();
        assertTrue(activity.findViewById(R.id.regular_speedtest_noTests).isShown());
        activity.findViewById(R.id.regular_speedtest_add).performClick();
        // Spinner position 5 is 8 tests per day, which the row shows and which gives an alarm
        // every 3 hours.
        save(8, 5);
        assertFalse(activity.findViewById(R.id.regular_speedtest_noTests).isShown());
        assertEquals("8 tests per day", ((TextView) row(activity).findViewById(R.id.regular_speedtest_item_rate)).getText().toString());
        assertEquals(3 * HOUR, alarms.peekNextScheduledAlarm().interval);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        // Only the phase of the series is fixed: the next alarm may fall on any 3-hour step from
        // 08:30, so both times are compared in minutes modulo 180. For example, 08:30 is 510
        // minutes and 510 % 180 = 150, the same as 11:30 (690 % 180 = 150).
        assertEquals((8 * 60 + 30) % 180, (next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE)) % 180);

        row(activity).performClick();
        TimePicker time = ShadowDialog.getLatestDialog().findViewById(R.id.regular_speedtest_dialog_time);
        // Opening the row shows the dialog filled with the stored start hour.
        assertEquals(8, (int) time.getCurrentHour());
        save(9, 0);
        assertEquals("1 test per day", ((TextView) row(activity).findViewById(R.id.regular_speedtest_item_rate)).getText().toString());
        // Editing replaces the alarm rather than adding one: a single alarm with a 24-hour
        // interval, next at 9 o'clock.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(24 * HOUR, alarms.peekNextScheduledAlarm().interval);
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));

        // With a test stored, the next screen shows the tip, until it is confirmed.
        activity = openSettings();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.HelpTapOnScheduledTest), ((TextView) tip.findViewById(R.id.help_dialog_message)).getText().toString());
        tip.findViewById(R.id.help_dialog_ok).performClick();
        activity = openSettings();
        // Any new dialog would become the latest one, so equality shows that no second tip was
        // opened.
        assertEquals(tip, ShadowDialog.getLatestDialog());

        row(activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.regular_speedtest_dialog_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting empties the list, shows the empty-state text again and cancels the alarm.
        assertEquals(0, ((ListView) activity.findViewById(R.id.regular_speedtest_listview)).getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.regular_speedtest_noTests).isShown());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theSettingsDialogTakesAnEmptyDayFieldAsNoMinimumAndAClosedScreenStopsReloading() {
        // The controller is kept so the activity can be taken through pause, stop and destroy
        // later in this test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.fragment_backgroundspeedtest_perform_tests_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BackgroundSpeedTestSettingsDialog);
        ((EditText) dialog.findViewById(R.id.background_speedtest_dialog_repetition_rate_days)).setText("");
        dialog.findViewById(R.id.BackgroundSpeedTest_SettingsDialog_done).performClick();
        assertFalse(dialog.isShowing());
        // An empty day field is saved as no minimum, read back as 0 ms.
        assertEquals(0L, (long) new BackgroundSpeedTestSettings().getMinimumConstantRepetitionIntervalInMillis(app));

        // The list is looked up while the activity is alive; after destruction, a newly stored
        // test and the update broadcast must leave it unreloaded and empty.
        ListView list = controller.get().findViewById(R.id.regular_speedtest_listview);
        controller.pause().stop().destroy();
        HashMap<String, Object> test = new HashMap<>();
        test.put("TestType", "RepeatingSpeedTest");
        test.put("StartTime", System.currentTimeMillis());
        test.put("TestsPerDay", 1);
        new RepeatingSpeedTest().saveRepeatingSpeedTest(app, test);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("RegularSpeedTestUpdate"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void alarmsKeepTheTimeOfDayOfTheirSeriesAtEveryRate() {
        // Start lies 5.5 hours in the past, and the next alarm is the first step of the series
        // after now. At 1 per day that is start + 24 h. At 3 per day the steps are 8 h, giving
        // start + 8 h. At 4 per day the 6 h steps give start + 6 h. At 24 per day the 1 h steps
        // also give start + 6 h, the first step past 5.5 h.
        long start = System.currentTimeMillis() - 11 * HOUR / 2;
        HashMap<String, Object> test = new HashMap<>();
        test.put("TestType", "RepeatingSpeedTest");
        test.put("StartTime", start);
        int[] testsPerDay = {1, 3, 4, 24};
        int[] hoursAfterStart = {24, 8, 6, 6};
        for (int i = 0; i < testsPerDay.length; i++) {
            test.put("TestsPerDay", testsPerDay[i]);
            new RepeatingSpeedTest().saveRepeatingSpeedTest(app, test);
            // Saving the same series again at a new rate keeps one alarm, with that rate's
            // interval.
            assertEquals(1, alarms.getScheduledAlarms().size());
            assertEquals(24 * HOUR / testsPerDay[i], alarms.peekNextScheduledAlarm().interval);
            assertEquals(start + hoursAfterStart[i] * HOUR, alarms.peekNextScheduledAlarm().triggerAtTime);
        }
    }

    @Test
    public void anAutomaticTestRunsOnlyOnWiFiAndOnlyOnItsOwn() {
        // First the device is on WiFi "Work" while the test names "Home", then it has no WiFi at
        // all.
        ConnectionChangeHandlerBSTOnlyTest.joinWiFi(app, "Work");
        Robolectric.buildIntentService(BackgroundSpeedTestService.class, new Intent().putExtra("TestType", "BackgroundSpeedTest").putExtra("SSID", "Home")).handleIntent();
        ConnectionChangeHandlerBSTOnlyTest.joinWiFi(app, null);
        Robolectric.buildIntentService(BackgroundSpeedTestService.class, new Intent().putExtra("TestType", "BackgroundSpeedTest")).handleIntent();
        // The unfiltered history is empty, so neither intent stored a result.
        assertTrue(new SpeedTestHistory().getSpeedTestHistory(app, null, null, null, null, null, null).isEmpty());
    }
}

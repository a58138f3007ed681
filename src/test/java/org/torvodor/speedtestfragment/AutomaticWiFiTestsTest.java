/*
 * Follows the scheduled WiFi tests end to end through MainActivity. A manual test on "Home" shows
 * the result card; its schedule switch arms a repeating alarm, and the spinner changes that
 * alarm's interval. Firing the alarm starts BackgroundSpeedTestService, whose result is stored and
 * announced in a notification. The test then opens and dismisses that notification, and checks
 * that a boot broadcast re-arms the cancelled alarm. setUp uses the helpers of
 * ConnectionChangeHandlerBSTOnlyTest.
 */
package org.torvodor.speedtestfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.veltetia.internet.speedtestpro.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.torvodor.backgroundSpeedTest.BackgroundSpeedTestService;
import org.torvodor.backgroundSpeedTest.BackgroundSpeedTestSettings;
import org.torvodor.database.SpeedTest;
import org.torvodor.history.HistoryOneTypeActivity;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.ConnectionChangeHandlerBSTOnlyTest;
import org.torvodor.speedtest.SpeedTestHistory;

@RunWith(RobolectricTestRunner.class)
public class AutomaticWiFiTestsTest {
    /**
     * One hour in milliseconds, the unit of AlarmManager intervals.
     */
    private static final long HOUR = 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ConnectionChangeHandlerBSTOnlyTest.resetStub();
        BackgroundSpeedTestSettings.saveBSTServerSettings(app, new JSONObject("{\"h\":\"t\",\"c\":{\"st\":true,\"mt_td_down\":1,\"mt_td_up\":1,\"st_td_down\":1,\"st_td_up\":1}}"));
        ConnectionChangeHandlerBSTOnlyTest.joinWiFi(app, "Home");
        // With location already granted, the start button runs the test without the explanation
        // dialog shown in FragmentSpeedtestTest.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void automaticTestsSwitchedOnInTheResultCardRunFromTheirAlarmNotifyAndAreReArmedAfterBoot() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.speedtest_start).performClick();
        // Polls up to 30 s until the result card and its schedule switch exist, idling the main
        // looper so the UI updates.
        long deadline = System.currentTimeMillis() + 30000;
        while (activity.findViewById(R.id.speedtest_result_schedule_activate_switch) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        activity.findViewById(R.id.speedtest_result_schedule_activate_switch).performClick();
        // Switching on arms an alarm that repeats every 6 hours.
        assertEquals(6 * HOUR, alarms.peekNextScheduledAlarm().interval);
        ((Spinner) activity.findViewById(R.id.speedtest_result_schedule_amount_selection_spinner)).setSelection(7);
        // Idling lets the spinner's selection listener run before the alarm is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Still one alarm after the change: position 7 replaces the 6-hour alarm with an hourly
        // one instead of adding a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(HOUR, alarm.interval);
        // The alarm's intent carries the SSID the schedule belongs to.
        assertEquals("Home", shadowOf(alarm.operation).getSavedIntent().getStringExtra("SSID"));

        // Sending the PendingIntent stands in for the alarm going off.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundSpeedTestService.class.getName(), started.getComponent().getClassName());
        // Runs the service on the test thread, so its result and notification exist right after.
        Robolectric.buildIntentService(BackgroundSpeedTestService.class, started).handleIntent();
        List<SpeedTest> history = new SpeedTestHistory().getSpeedTestHistory(app, "Home", null, null, null, null, null);
        // The manual test plus the scheduled one; index 0 is the scheduled one.
        assertEquals(2, history.size());
        assertEquals("BackgroundSpeedTest", history.get(0).testType);

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the stored test's id.
        Notification notification = shadowOf(notificationManager).getNotification(history.get(0).id);
        assertEquals("Speed of Home", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HistoryOneTypeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("Notification", false));
        // Building the activity from the notification's own intent opens that SSID's history, and
        // the notification manager is then empty.
        HistoryOneTypeActivity historyActivity = Robolectric.buildActivity(HistoryOneTypeActivity.class, open).setup().get();
        assertEquals("Home", historyActivity.ssid);
        assertEquals(0, shadowOf(notificationManager).size());

        // The delete intent stands for the user swiping the notification away; the count is kept
        // per SSID.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.getSharedPreferences("AutomaticNotificationDismissedCount", Context.MODE_PRIVATE).getInt("Home", 0));

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver re-arms the alarm with the same trigger time and hourly interval.
        assertEquals(alarm.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(HOUR, alarms.peekNextScheduledAlarm().interval);
    }
}

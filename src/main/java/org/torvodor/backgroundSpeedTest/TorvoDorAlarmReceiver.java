/*
 * Receives alarm broadcasts and hands the received intent to RepeatingSpeedTest.startIntentService
 * to run the speed test. On API 23 and later, while the device is idle and the app is not exempt
 * from battery optimizations, it does not start the service. Instead it re-arms the same intent as
 * a wakeup alarm one minute ahead, so the test is retried each minute until the device leaves
 * idle.
 */
package org.torvodor.backgroundSpeedTest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

/**
 * AlarmReceiver to start background service for taking the (repeating) speed measurement
 */
public class TorvoDorAlarmReceiver extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {

		// The intent is handled when scheduled tests are active, or when it has no extras, no
		// "TestType", or a "TestType" of "RepeatingSpeedTest". So only another named test type is
		// dropped while scheduled tests are inactive.
		if (BackgroundSpeedTestSettings.scheduledTestsActive(context) || intent.getExtras() == null || intent.getExtras().getString("TestType") == null || intent.getExtras().getString("TestType").equalsIgnoreCase("RepeatingSpeedTest")) {

				// Check if device is in doze mode
				PowerManager powerManager;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					if (powerManager != null && powerManager.isDeviceIdleMode() && !powerManager.isIgnoringBatteryOptimizations(context.getApplicationContext().getPackageName())) {
						// set alarm again to re-perform speed test
						AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

						// The "ID" extra (0 if absent) is the request code. FLAG_CANCEL_CURRENT
						// replaces any pending retry with the same code, so each ID has at most
						// one queued retry.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intent.getIntExtra("ID", 0), intent, PendingIntent.FLAG_CANCEL_CURRENT);

						// Schedule the alarm
						alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (60 * 1000), pendingIntent);
					} else {
						(new RepeatingSpeedTest()).startIntentService(context, intent);
					}
				} else {
					(new RepeatingSpeedTest()).startIntentService(context, intent);
				}

		}
    }
}

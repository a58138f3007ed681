package org.torvodor.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.torvodor.database.SpeedTest;
import org.torvodor.history.HistoryOneTypeActivity;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.speedtest.SpeedTestHistory;
import org.torvodor.support.SpeedConversion;

/**
 * Notifications after background tests. Two switches, both on by default, kept in the
 * "Notifications" preferences: one for tests on a network not tested before, one for the speed of
 * the current WiFi.
 */
public class SendAutomaticNotification {

    private static final String CHANNEL_ID = "BackgroundTests";

    public boolean notificationsForNewBackgroundTests(Context context) {
        return context != null && context.getSharedPreferences("Notifications", Context.MODE_PRIVATE).getBoolean("NewBackgroundTests", true);
    }

    public void notificationsForNewBackgroundTests(Context context, boolean active) {
        if (context != null) {
            context.getSharedPreferences("Notifications", Context.MODE_PRIVATE).edit().putBoolean("NewBackgroundTests", active).apply();
        }
    }

    public boolean notificationsForCurrentWiFiSpeed(Context context) {
        return context != null && context.getSharedPreferences("Notifications", Context.MODE_PRIVATE).getBoolean("CurrentWiFiSpeed", true);
    }

    public void notificationsForCurrentWiFiSpeed(Context context, boolean active) {
        if (context != null) {
            context.getSharedPreferences("Notifications", Context.MODE_PRIVATE).edit().putBoolean("CurrentWiFiSpeed", active).apply();
        }
    }

    /**
     * Announces a stored background test of a WiFi (a test without SSID gets none): as a new
     * network when it is the only stored test of its SSID, else as the current WiFi speed, each
     * only while its switch is on. The notification's id is the test's id; tapping it opens the
     * history of that network, dismissing it is counted by NotificationReceiver.
     */
    public void sendNotification(Context context, SpeedTest speedTest) {
        if (speedTest.ssid == null) {
            return;
        }
        boolean newNetwork = new SpeedTestHistory().getSpeedTestHistory(context, speedTest.ssid, null, null, null, null, 2).size() < 2;
        if (newNetwork ? !notificationsForNewBackgroundTests(context) : !notificationsForCurrentWiFiSpeed(context)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.BackgroundTestsNotificationChannel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent history = new Intent(context, HistoryOneTypeActivity.class);
        history.putExtra("SSID", speedTest.ssid);
        history.putExtra("ID", speedTest.id);
        history.putExtra("Notification", true);
        history.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent dismissed = new Intent(context, NotificationReceiver.class);
        dismissed.putExtra("SSID", speedTest.ssid);

        SpeedConversion speedConversion = new SpeedConversion();
        String unit = speedConversion.getSpeedUnit(context);
        String text = context.getString(R.string.BackgroundTestNotificationText,
                speedConversion.convertSpeed(context, speedTest.download, "Mbps"),
                speedConversion.convertSpeed(context, speedTest.upload, "Mbps"), unit, speedTest.ping.intValue());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.connection_wifi)
                .setContentTitle(context.getString(newNetwork ? R.string.BackgroundTestNotificationNewNetwork : R.string.BackgroundTestNotificationCurrentSpeed, speedTest.ssid))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, speedTest.id, history, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(PendingIntent.getBroadcast(context, speedTest.id, dismissed, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(speedTest.id, builder.build());
    }
}

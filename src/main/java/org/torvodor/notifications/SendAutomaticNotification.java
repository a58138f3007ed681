package org.torvodor.notifications;

import android.content.Context;

/**
 * Notifications after background tests. Two switches, both on by default, kept in the
 * "Notifications" preferences: one for tests on a network not tested before, one for the speed of
 * the current WiFi.
 */
public class SendAutomaticNotification {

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
}

package org.torvodor.notifications;

import android.content.Context;

public class SendAutomaticNotification {

    public boolean notificationsForNewBackgroundTests(Context context) {
        return false;
    }

    public void notificationsForNewBackgroundTests(Context context, boolean active) {
    }

    public boolean notificationsForCurrentWiFiSpeed(Context context) {
        return false;
    }

    public void notificationsForCurrentWiFiSpeed(Context context, boolean active) {
    }
}

/*
 * Records, for the SSID extra of each broadcast received, how many broadcasts have arrived and the
 * time of the latest one. Both are kept in two private preference files keyed by that SSID.
 */
package org.torvodor.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String SSID = intent.getStringExtra("SSID");

        // Reads the stored count and writes it back plus one, so 2 becomes 3; apply commits the
        // edit asynchronously.
        context.getSharedPreferences("AutomaticNotificationDismissedCount", Context.MODE_PRIVATE).edit().putInt(SSID, dismissesForSSID(context, SSID) + 1).apply();
        context.getSharedPreferences("AutomaticNotificationDismissedLast", Context.MODE_PRIVATE).edit().putLong(SSID, System.currentTimeMillis()).apply();
    }

    private int dismissesForSSID(Context context, String SSID) {
        if (context != null) {
            // Returns 0 when no count has been saved for this SSID yet, so the first broadcast
            // stores 1.
            return context.getSharedPreferences("AutomaticNotificationDismissedCount", Context.MODE_PRIVATE).getInt(SSID, 0);
        } else {
            return 0;
        }
    }
}

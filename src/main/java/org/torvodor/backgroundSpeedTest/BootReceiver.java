/*
 * Broadcast receiver that reactivates all scheduled tests through RepeatingSpeedTest, but only
 * when the app identifier equals "a-scp-1", ignoring case.
 */
package org.torvodor.backgroundSpeedTest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.torvodor.speedtest.Identifier;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String appId = new Identifier().appIdentifier(context);
        // The null check runs first, so equalsIgnoreCase is never called on a missing identifier.
        if (appId != null && appId.equalsIgnoreCase("a-scp-1")) {
            new RepeatingSpeedTest().reactivateAllScheduledTests(context);
        }
    }
}

/*
 * Broadcast receiver that, for any intent it receives, only writes an "ActivateJobScheduler" entry
 * to the custom log and does nothing else.
 */
package org.torvodor.backgroundSpeedTest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.torvodor.customlogs.CustomLogs;

public class ActivateJobScheduler extends BroadcastReceiver {
    public ActivateJobScheduler() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        new CustomLogs().addLogEntry(context, "ActivateJobScheduler");

    }

}

/*
 * Broadcast receiver whose onReceive takes no action for any intent it receives.
 */
package org.torvodor.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InitializeUpdateJobScheduler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}

/*
 * Broadcast receiver whose onReceive only forwards to scheduleJobs, which has an empty body, so
 * receiving the broadcast has no effect.
 */
package org.torvodor.backgroundSpeedTest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InitializeJobSchedulers extends BroadcastReceiver {

	public InitializeJobSchedulers() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		scheduleJobs(context);
	}

	// Schedules nothing at present
	private void scheduleJobs(Context context) {

	}
}

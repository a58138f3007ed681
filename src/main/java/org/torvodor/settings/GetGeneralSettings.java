package org.torvodor.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class GetGeneralSettings {
	
	public GetGeneralSettings() {}
	
	/**
	 * Returns 0 when the context is null or no check has been recorded.
	 */
	private long lastChecked(Context c) {
		if (c != null) {
			SharedPreferences prefs = c.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
			return prefs.getLong("LastChecked", 0);
		}
		return 0;
	}
	
	/**
	 * Stores wall-clock milliseconds. apply() writes in the background.
	 */
	private void setLastChecked(Context c) {
		if (c != null) {
			SharedPreferences prefs = c.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
			prefs.edit().putLong("LastChecked", System.currentTimeMillis()).apply();
		}
	}

	public interface GetGeneralSettingsListener {
		public void onDone();
	}
}

package org.torvodor.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.speedtest.Identifier;

public class GetGeneralSettings {
	
	/**
	 * The server is asked at most once an hour; the stored settings serve in between.
	 */
	private static final long CHECK_INTERVAL_MILLIS = 60 * 60 * 1000L;
	
	public GetGeneralSettings() {}
	
	/**
	 * Posts the stored hash "h" and the app identifier "p" to the server on a new thread, where
	 * GeneralSettingsRequest saves new settings and then calls the listener. Without an
	 * identifier, or within an hour of the last check, nothing is sent and the listener is called
	 * at once. The check time is stored before the request is sent.
	 */
	public void checkIfUpdateNecessaryAndDo(Activity activity, GetGeneralSettingsListener listener) {
		String id = new Identifier().appIdentifier(activity);
		if (id != null && System.currentTimeMillis() - lastChecked(activity) > CHECK_INTERVAL_MILLIS) {
			setLastChecked(activity);
			JSONObject json = new JSONObject();
			try {
				String hash = GeneralSettings.hash(activity);
				if (hash != null) {
					json.put("h", hash);
				}
				json.put("p", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			GeneralSettingsRequest request = new GeneralSettingsRequest();
			request.context = activity;
			request.activity = activity;
			request.listener = listener;
			request.owner = this;
			request.requestJson = json;
			new Thread(request).start();
		} else if (listener != null) {
			listener.onDone();
		}
	}
	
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

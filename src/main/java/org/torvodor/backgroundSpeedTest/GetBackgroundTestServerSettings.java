/*
 * Refreshes the background speed test settings from a server, at most once per interval of days
 * set by BackgroundSpeedTestSettings.updateFrequencyInDays. checkIfUpdateNecessaryAndDo compares
 * the "LastUpdate" time in the "AnalyticsSettings" preferences with now. When the update is forced
 * or the interval has passed, and a WiFi, cellular or Ethernet connection exists, it stamps a new
 * "LastUpdate" and builds a JSON body from the stored hash, the app identifier and "bst". It then
 * posts that body to the configuration endpoint on a new thread. A reply holding both "h" and "c"
 * is passed to BackgroundSpeedTestSettings.saveBSTServerSettings.
 */
package org.torvodor.backgroundSpeedTest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.speedspotapi.R;
import org.torvodor.speedtest.Identifier;
import org.torvodor.speedtest.NetworkInformation;
import org.torvodor.support.ServerRequests;

public class GetBackgroundTestServerSettings {

	public GetBackgroundTestServerSettings() {

	}

	public void checkIfUpdateNecessaryAndDo(final Context context) {
		// Non-forced form: the request goes out only when the day interval has passed.
		checkIfUpdateNecessaryAndDo(context, false);
	}

	public void checkIfUpdateNecessaryAndDo(final Context context, boolean forceUpdate) {
		// Integer division drops partial days, so 36 hours (129600000 ms) gives 1. With no stored
		// time, lastUpdate is 0 and the result is days since the epoch, which forces a first
		// update.
		long now = System.currentTimeMillis();
		long lastUpdate = getLastUpdateTime(context);
		// Days since the last update
		long timePassed = (now - lastUpdate) / 1000 / 60 / 60 / 24;

		// The test is strict. With an interval of 1, a gap of 1.9 days gives timePassed 1, which
		// is not greater than 1, so nothing is sent until 2 whole days have passed.
		if (forceUpdate || timePassed > BackgroundSpeedTestSettings.updateFrequencyInDays(context)) {
			NetworkInformation networkInformation = new NetworkInformation(context);

			if (networkInformation.connectionIsWiFi() || networkInformation.connectionIsCellular() || networkInformation.connectionIsEthernet()) {
				// The time is stored before the request is sent. A request that fails, or that
				// never goes out because the identifier is null, still counts as done until the
				// interval passes again or the update is forced.
				context.getSharedPreferences("AnalyticsSettings", Context.MODE_PRIVATE).edit().putLong("LastUpdate", System.currentTimeMillis()).apply();
				final JSONObject json = new JSONObject();
				String hash = BackgroundSpeedTestSettings.hash(context);
				Identifier identifier = new Identifier();
				String id = identifier.appIdentifier(context);
				if (id != null) {
					try {
						// A null hash is left out of the body rather than sent as an empty value.
						if (hash != null) {
							json.put("h", hash);
						}
						json.put("p", id);
						json.put("f", "bst");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The request runs on its own thread so the caller is not held up; the final
					// json and context are captured for it.
					new Thread(new Runnable() {
						@Override
						public void run() {

							ServerRequests serverRequests = new ServerRequests();
							String response = serverRequests.postJsonRequestWithResponse(String.format(Locale.ENGLISH, "%s/configuration", context.getResources().getString(R.string.API_URL)), 10000, json);
							// Only a non-null reply other than "OK" or "404" (case ignored) is
							// parsed as JSON settings.
							if (response != null && !response.equalsIgnoreCase("OK") && !response.equalsIgnoreCase("404")) {
								try {
									JSONObject data = new JSONObject(response);
									// A reply missing either key is ignored and the stored
									// settings stay as they are.
									if (data.has("h") && data.has("c")) {
										BackgroundSpeedTestSettings.saveBSTServerSettings(context, data);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							else if (response != null && response.equalsIgnoreCase("404")) {
								// Bad torvodor id
								Log.e("TorvoDor", "SERVER REQUEST FAILED - bad manifest meta-data value for torvodor_id");
							}

						}
					}).start();
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE: Get last update time
	///////////////////////////////////////////////////////////////////////////////////////////////

	private long getLastUpdateTime(Context context) {
		SharedPreferences settings;
		// Without a context the last update time reads as 0, which is treated as never updated.
		if(context != null) {
			settings = context.getSharedPreferences("AnalyticsSettings", Context.MODE_PRIVATE);
			return settings.getLong("LastUpdate", 0);
		}
		else {
			return 0;
		}
	}

}

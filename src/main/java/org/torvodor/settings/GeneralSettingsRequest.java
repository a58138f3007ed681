/*
 * Performs one settings request off the main thread: it posts requestJson to the configuration
 * path of the API_URL resource and hands a usable reply to GeneralSettings. It calls the listener
 * at the end. GetGeneralSettings fills the fields before starting the thread; context must be set,
 * because run reads the URL from its resources.
 */
package org.torvodor.settings;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.speedspotapi.R;
import org.torvodor.support.ServerRequests;

class GeneralSettingsRequest implements Runnable {

	Context context;
	Activity activity;
	GetGeneralSettings.GetGeneralSettingsListener listener;
	GetGeneralSettings owner;
	JSONObject requestJson;

	public GeneralSettingsRequest() {

	}

	@Override
	public void run() {
		try {
			String response = new ServerRequests()
					.postJsonRequestWithResponse(String.format(Locale.ENGLISH,
							"%s/configuration", context.getResources()
									.getString(R.string.API_URL)), 1000 * 60,
							requestJson);
			// Only a non-null reply other than "OK" or "404" (any case) that parses as JSON and
			// has both "h" and "c" is saved. Any other reply leaves the stored settings unchanged.
			if (response != null && !response.equalsIgnoreCase("OK") && !response.equalsIgnoreCase("404")) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("h") && jsonObject.has("c")) {
						if (activity != null) {
							GeneralSettings.saveAndActivateFeatures(context,
									activity, jsonObject);
						} else {
							GeneralSettings.saveGeneralSettings(context,
									jsonObject);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (response != null) {
				if (response.equalsIgnoreCase("404")) {
					// nothing to do for a 404 response
				}
			}
		} finally {
			// Placed in finally, so the listener is notified after a saved reply, a rejected or
			// unparsable one, or an unchecked exception from the request.
			if (listener != null) {
				listener.onDone();
			}
		}

	}
}

/*
 * Sends a tested spot to the app's server. addTorvoDor turns the map into one JSON object, adds
 * the test's id, and posts it on a new thread, so the caller never waits for the network.
 */
package org.torvodor.speedtest;

import android.content.Context;
import android.location.Location;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.support.CrashlyticsHelper;
import org.torvodor.support.ServerRequests;

public class SaveTestsToServer {
    final Context context;

    public SaveTestsToServer(Context context) {
        this.context = context;
    }

    /**
     * Posts the spot to API_URL + "/hotspot" off the main thread, as JSON: the map's entries, a
     * Location as "Latitude" and "Longitude", and the test as "SpeedTestId". The answer is not
     * awaited.
     */
    public void addTorvoDor(HashMap<String, Object> torvoDor, Integer speedTestId) {
        final JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : torvoDor.entrySet()) {
                // A Location is split into two numeric fields, and its own key is not sent.
                if (entry.getValue() instanceof Location) {
                    json.put("Latitude", ((Location) entry.getValue()).getLatitude());
                    json.put("Longitude", ((Location) entry.getValue()).getLongitude());
                } else {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            json.put("SpeedTestId", speedTestId);
        } catch (JSONException e) {
            CrashlyticsHelper.CrashlyticsLog("SaveTestsToServer - " + e);
            // A value that cannot go into JSON, such as a NaN latitude, stops the whole post, so
            // nothing is sent.
            return;
        }
        // The URL is built before the thread starts, so the thread needs only url and json.
        final String url = context.getResources().getString(R.string.API_URL) + "/hotspot";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The timeout is 10000 milliseconds, and the response is dropped.
                new ServerRequests().postJsonRequestWithResponse(url, 10000, json);
            }
        }).start();
    }
}

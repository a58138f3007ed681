package org.torvodor.speedtest;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.support.CrashlyticsHelper;
import org.torvodor.support.ServerRequests;

/**
 * Asks the app's server for its test servers ([{id, name, url}] at API_URL + "/servers").
 */
public class GetTestServer {

    /**
     * Returns the first test server of the list, or null when the list can't be had or is empty.
     * The timeout is in milliseconds.
     */
    public JSONObject getServerJSON(Context context, int timeout) {
        if (context == null) {
            return null;
        }
        String response = new ServerRequests().getRequest(context.getResources().getString(R.string.API_URL) + "/servers", timeout);
        if (response != null) {
            try {
                JSONArray servers = new JSONArray(response);
                if (servers.length() > 0) {
                    return servers.getJSONObject(0);
                }
            } catch (JSONException e) {
                CrashlyticsHelper.CrashlyticsLog("GetTestServer - " + e);
            }
        }
        return null;
    }
}

package org.torvodor.speedtest;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.support.CrashlyticsHelper;
import org.torvodor.support.ServerRequests;

/**
 * The device's address as the app's server sees it, and the provider (ISP) behind it, from
 * API_URL + "/ip".
 */
public class ExternalIP {
    final Context context;
    private String ip;
    private String provider;

    public ExternalIP(Context context) {
        this.context = context;
    }

    /**
     * Blocking; the timeout is in milliseconds. Without an answer both values stay null.
     */
    public void startExternalIP(int timeout) {
        if (context == null) {
            return;
        }
        String response = new ServerRequests().getRequest(context.getResources().getString(R.string.API_URL) + "/ip", timeout);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                ip = jsonObject.optString("ip", null);
                provider = jsonObject.optString("isp", null);
            } catch (JSONException e) {
                CrashlyticsHelper.CrashlyticsLog("ExternalIP - " + e);
            }
        }
    }

    public String getIp() {
        return ip;
    }

    public String getProvider() {
        return provider;
    }
}

package org.torvodor.speedtest;

import android.content.Context;

import org.json.JSONObject;

public class GetTestServer {

    public JSONObject getServerJSON(Context context, int timeout) {
        return null;
    }
}

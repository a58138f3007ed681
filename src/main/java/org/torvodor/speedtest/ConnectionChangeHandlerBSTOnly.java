package org.torvodor.speedtest;

import android.content.Context;

public class ConnectionChangeHandlerBSTOnly {

    public void handleBroadcast(Context context, boolean forceRefresh, boolean customConfig) {
    }
}

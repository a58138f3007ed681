package org.torvodor.wifianalyzer;

import android.content.Context;

public class RouterSpeed {
    final Context context;
    final OnRouterSpeedListener listener;

    public interface OnRouterSpeedListener {
        void onSpeedValue(float routerMbps);

        void onDisconnectedFromEndpoint();
    }

    public RouterSpeed(Context context, OnRouterSpeedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void measure(long durationMs) {
    }
}

package org.torvodor.speedtest;

import android.content.Context;

public class ExternalIP {
    final Context context;

    public ExternalIP(Context context) {
        this.context = context;
    }

    public void startExternalIP(int timeout) {
    }
}

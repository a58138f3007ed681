package org.torvodor.analytics;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;

public class Analytics {
    final Context context;

    public Analytics(Context context) {
        this.context = context;
    }

    public HashMap<String, Float> averageHistoricalSpeed(String network, String type, Date from, Date to) {
        return null;
    }

    public int numberOfSpeedTestsInPeriod(String network, String type, Date from, Date to) {
        return 0;
    }
}

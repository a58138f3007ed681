package org.torvodor.support;

import android.util.Log;

/**
 * Breadcrumbs for crash reports. The crash reporting service is not part of this build, so the
 * entries go to the log.
 */
public class CrashlyticsHelper {

    public static void CrashlyticsLog(String message) {
        Log.d("Crashlytics", message);
    }
}

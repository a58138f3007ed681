package org.torvodor.support;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Tells the app's main process apart from its other processes, whose name carries a suffix.
 */
public class CheckProcess {

    public boolean isMainProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.pid == Process.myPid()) {
                    return context.getPackageName().equals(processInfo.processName);
                }
            }
        }
        // Without process information this is taken to be the main process.
        return true;
    }
}

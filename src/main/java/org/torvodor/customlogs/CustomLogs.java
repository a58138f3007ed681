package org.torvodor.customlogs;

import android.app.Activity;
import android.content.Context;

public class CustomLogs {

    public void addLogEntry(Context context, String entry) {
    }

    public void sendLogEmail(Activity activity) {
    }
}

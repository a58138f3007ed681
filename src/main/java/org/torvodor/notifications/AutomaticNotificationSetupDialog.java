package org.torvodor.notifications;

import android.app.Activity;
import android.app.Dialog;

public class AutomaticNotificationSetupDialog extends Dialog {
    final String ssid;

    public AutomaticNotificationSetupDialog(Activity activity, String ssid) {
        super(activity);
        this.ssid = ssid;
    }
}

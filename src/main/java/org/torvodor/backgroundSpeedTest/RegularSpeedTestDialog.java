package org.torvodor.backgroundSpeedTest;

import android.app.Activity;
import android.app.Dialog;

import java.util.HashMap;

public class RegularSpeedTestDialog extends Dialog {
    final HashMap<String, Object> regularSpeedTest;

    public RegularSpeedTestDialog(Activity activity, HashMap<String, Object> regularSpeedTest) {
        super(activity);
        this.regularSpeedTest = regularSpeedTest;
    }
}

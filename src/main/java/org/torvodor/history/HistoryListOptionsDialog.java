package org.torvodor.history;

import android.app.Activity;
import android.app.Dialog;

import org.torvodor.database.SpeedTest;

public class HistoryListOptionsDialog extends Dialog {
    final SpeedTest speedTest;

    public HistoryListOptionsDialog(Activity activity, SpeedTest speedTest) {
        super(activity);
        this.speedTest = speedTest;
    }
}

package org.torvodor.customlogs;

import android.app.Activity;
import android.app.Dialog;

public class CustomLogsDialog extends Dialog {

    public CustomLogsDialog(Activity activity) {
        super(activity);
    }
}

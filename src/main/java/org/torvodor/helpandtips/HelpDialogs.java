package org.torvodor.helpandtips;

import android.app.Activity;

public class HelpDialogs {

    public void showTabOnScheduledElementHelp(Activity activity) {
    }
}

package org.torvodor.helpandtips;

import android.app.Activity;

import org.torvodor.speedspotlibrary.R;

/**
 * The tips of the app's screens, each shown through HelpSettings under its own object key.
 */
public class HelpDialogs {

    /**
     * How to edit a scheduled test: tap it in the list.
     */
    public void showTabOnScheduledElementHelp(Activity activity) {
        new HelpSettings().displayHelpWindow(activity, activity.getString(R.string.HelpScheduledTestsTitle),
                activity.getString(R.string.HelpTapOnScheduledTest), null, null, "TabOnScheduledElement");
    }
}

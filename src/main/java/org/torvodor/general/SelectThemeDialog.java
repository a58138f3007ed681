/*
 * Offers the three themes in a list dialog. A pick logs the matching analytics event and hands the
 * matching theme name to GetAttributes.changeTheme, which stores it and recreates the activity.
 */
package org.torvodor.general;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.speedspotlibrary.R;

/**
 * The theme popup the server asks for at startup: Light, Dark or Black is passed to changeTheme.
 * Cancelling keeps the current theme and is logged as the default.
 */
public class SelectThemeDialog {

    public void selectTheme(final FragmentActivity activity) {
        // Neither a null nor a finishing activity gets a dialog, because there is no live window
        // left to show one in.
        if (activity != null && !activity.isFinishing()) {
            // These three arrays and the label array are indexed by the same position, so their
            // orders must match: a tap at position 1 logs themeStartupDark and stores "Dark".
            final String[] themes = {"Light", "Dark", "Black"};
            final String[] events = {AnalyticsEventNames.themeStartupLight, AnalyticsEventNames.themeStartupDark, AnalyticsEventNames.themeStartupBlack};
            String[] names = {activity.getString(R.string.ThemeLight), activity.getString(R.string.ThemeDark), activity.getString(R.string.ThemeBlack)};

            new AlertDialog.Builder(activity)
                    .setTitle(R.string.SettingsTheme)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The event is logged before changeTheme, because changeTheme
                            // recreates the activity.
                            AnalyticsEvent.log(activity, events[which], null, true, true);
                            new GetAttributes().changeTheme(activity, themes[which]);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AnalyticsEvent.log(activity, AnalyticsEventNames.themeStartupDefault, null, true, true);
                        }
                    })
                    .show();
        }
    }
}

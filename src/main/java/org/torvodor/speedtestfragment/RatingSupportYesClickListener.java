/*
 * Handles the yes answer of the rating support dialog. It logs an analytics event, opens an email
 * chooser addressed to support, and then closes the dialog.
 */
package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.speedspotlibrary.R;

class RatingSupportYesClickListener implements View.OnClickListener {
    final SpeedtestResultViews resultViews;
    final Activity activity;
    final boolean history;
    final Dialog dialog;

    RatingSupportYesClickListener(SpeedtestResultViews resultViews, Activity activity, boolean history, Dialog dialog)
    {
        this.resultViews = resultViews;
        this.activity = activity;
        this.history = history;
        this.dialog = dialog;
    }

    /**
     * With no activity there is nothing to log or to start from, so only the dialog is closed.
     */
    public void onClick(View v) { if (activity != null) {
            // history picks the event name for a rating asked on the history screen rather than on
            // the result screen.
            if (history) {
                AnalyticsEvent.log(activity, AnalyticsEventNames.historyRatingWidgetSupport, null, true, true);
            } else {
                AnalyticsEvent.log(activity, AnalyticsEventNames.ratingWidgetSupport, null, true, true);
            }
            SharedPreferences config = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            // A support address stored under emailAndroid in the Settings preferences wins;
            // without one, the app's string resource is used.
            String supportEmail = config.getString("emailAndroid", activity.getResources().getString(R.string.settingsSupportEmail));
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.settingsSupportEmailSubject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            // Any exception from starting the chooser is ignored, so the dialog below is still
            // dismissed.
            try {
                activity.startActivity(Intent.createChooser(emailIntent, ""));
            }
            catch (Exception e) {

            }
        }
        dialog.dismiss();
    }
}

package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.speedspotlibrary.R;

class SpeedtestResultViews$5 implements View.OnClickListener {
    final SpeedtestResultViews this$0;
    final Activity val$activity;
    final boolean val$history;
    final Dialog val$dialog;

    SpeedtestResultViews$5(SpeedtestResultViews this$0, Activity val$activity, boolean val$history, Dialog val$dialog)
    {
        this.this$0 = this$0;
        this.val$activity =  val$activity;
        this.val$history =  val$history;
        this.val$dialog =  val$dialog;
    }

    /**
     * Logs the support event (history or live variant), then opens an email chooser addressed to
     * "emailAndroid" from the "Settings" preferences, falling back to the bundled address. A null
     * activity skips everything except the dismiss.
     */
    public void onClick(View v) { if (val$activity != null) {
            if (val$history) {
                AnalyticsEvent.log(val$activity, AnalyticsEventNames.historyRatingWidgetSupport, null, true, true);
            } else {
                AnalyticsEvent.log(val$activity, AnalyticsEventNames.ratingWidgetSupport, null, true, true);
            }
            SharedPreferences config = val$activity.getSharedPreferences("Settings", 0);
            String supportEmail = config.getString("emailAndroid", val$activity.getResources().getString(R.string.settingsSupportEmail));
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, val$activity.getResources().getString(R.string.settingsSupportEmailSubject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            try {
                // A failure to start the chooser is swallowed, so the dismiss below always runs.
                val$activity.startActivity(Intent.createChooser(emailIntent, ""));
            }
            catch (Exception e) {

            }
        }
        val$dialog.dismiss();
    }
}

/*
 * Opens the privacy policy page through an ACTION_VIEW intent when the policy text in the consent
 * dialog is tapped. Before that, it logs an analytics event with the response time, using the
 * dialog's own delay and bucketing methods. The dialog stays open and no decision is recorded.
 */
package org.torvodor.gdpr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.support.CrashlyticsHelper;

class PrivacyPolicyClickListener implements View.OnClickListener {
    final Activity activity;
    final GDPRDialog gdprDialog;

    PrivacyPolicyClickListener(GDPRDialog gdprDialog, Activity activity){
        this.gdprDialog = gdprDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsEvent.log(activity, AnalyticsEventNames.gdprPrivacyPolicy, gdprDialog.eventParameters(gdprDialog.caluclateDealay()));
        CrashlyticsHelper.CrashlyticsLog("GDPRDialog Privacy Policy");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://app.example/privacy"));
        // If starting the activity fails, for example because no app can handle the link, the
        // exception is printed instead of crashing the click.
        try {
            if(activity != null && !activity.isFinishing()) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a full-screen consent dialog when no consent decision is stored and the activity is still
 * running and in the foreground. Each button logs an analytics event with the time taken to
 * answer, stores the decision through GDPRSettings, notifies the listener and then dismisses the
 * dialog. The static dialogStarted flag blocks a second dialog while it is set. startTime is
 * recorded just before the dialog is shown and feeds the response-time parameters of every click
 * event.
 */
package org.torvodor.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.support.CrashlyticsHelper;
import org.torvodor.support.MainActivityForeground;

public class GDPRDialog {
    /**
     * Shared by all instances. It is set when a dialog is shown and cleared if showing fails or
     * when a consent server request in GDPRSettings finishes.
     */
    static boolean dialogStarted = false;

    public interface OnGDPRDialogDoneListener {
        void onDone();
    }

    /**
     * Stays null until the dialog is shown, so any delay computed before then is null.
     */
    Long startTime;




    public void showGDPRDialog(final Activity activity, final OnGDPRDialogDoneListener listener){
        if(activity != null && !activity.isFinishing() && MainActivityForeground.isMainActivityForeground()) {

            final GDPRSettings gdprSettings = new GDPRSettings();

            // Nothing is shown if a decision or a legacy accept is already stored, and the
            // listener is not called in that case.
            if(!gdprSettings.isConsentSet(activity)) {


                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.gdpr_dialog);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                // Back presses and touches outside the dialog cannot close it, so the two buttons
                // are the only way out.
                dialog.setCancelable(false);

                Button deny = (Button) dialog.findViewById(R.id.gdpr_deny);
                deny.setVisibility(Button.VISIBLE);
                deny.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsEvent.log(activity, AnalyticsEventNames.gdprDecline, eventParameters(caluclateDealay()));
                        CrashlyticsHelper.CrashlyticsLog("GDPRDialog Deny");
                        // Storing the decision also starts the server request, updates SDK consent
                        // and sends the GDPRUpdate broadcast.
                        gdprSettings.setGDPRConsentStatus(activity, false);
                        try {
                            // The listener runs before the dismiss, and an exception from either
                            // is swallowed so the click cannot crash the app.
                            if (listener != null) listener.onDone();
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });


                Button agree = (Button) dialog.findViewById(R.id.gdpr_agree);
                agree.setVisibility(Button.VISIBLE);
                agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsEvent.log(activity, AnalyticsEventNames.gdprAccept, eventParameters(caluclateDealay()));
                        CrashlyticsHelper.CrashlyticsLog("GDPRDialog Agree");
                        gdprSettings.setGDPRConsentStatus(activity, true);
                        try {
                            if (listener != null) listener.onDone();
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });


                TextView privacy = (TextView) dialog.findViewById(R.id.gdpr_privacy);
                privacy.setOnClickListener(new PrivacyPolicyClickListener(this, activity));

                // The activity state is checked again, together with dialogStarted. If another
                // dialog is already up, the dialog built above is never shown.
                if (activity != null && !activity.isFinishing() && !dialogStarted && MainActivityForeground.isMainActivityForeground()) {
                    try {
                        dialogStarted = true;
                        CrashlyticsHelper.CrashlyticsLog("GDPRDialog start");
                        startTime = System.nanoTime();
                        AnalyticsEvent.log(activity, AnalyticsEventNames.gdprDialog, null);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the flag lets a later call try to show the dialog again.
                        dialogStarted = false;
                    }
                }


            }
        }


    }

    /**
     * Returns whole seconds, truncated. For example, 2.7e9 ns gives 2. Returns null if the dialog
     * was never shown.
     */
    final Integer caluclateDealay(){
        if (startTime != null) {
            long endTime = System.nanoTime();
            long timeOpen = (endTime - startTime);
            return (int)(timeOpen/1000000000);
        }

        return null;
    }

    /**
     * A null delay yields an empty Bundle.
     */
    public Bundle eventParameters(Integer timeDelay){
        Bundle params = new Bundle();
        if(timeDelay != null){
            // direct calculation
            params.putInt("response_time_s", timeDelay);

            // predefined ranges
            if(timeDelay < 1){
                // Each bucket includes its lower bound and excludes its upper bound. For example,
                // 7 fails every test up to "< 10" and is labelled "5-10".
                params.putString("response_time", "<1");
            } else if(timeDelay < 2){
                params.putString("response_time", "1-2");
            } else if(timeDelay < 3){
                params.putString("response_time", "2-3");
            } else if(timeDelay < 4){
                params.putString("response_time", "3-4");
            } else if(timeDelay < 5){
                params.putString("response_time", "4-5");
            } else if(timeDelay < 10){
                params.putString("response_time", "5-10");
            } else if(timeDelay < 20){
                params.putString("response_time", "10-20");
            } else if(timeDelay < 30){
                params.putString("response_time", "20-30");
            } else {
                // Covers 30 seconds and above.
                params.putString("response_time", ">30");
            }




        }
        return params;
    }

}

package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.firebaseanalytics.UserProperty;
import org.torvodor.firebaseanalytics.UserPropertyNames;
import org.torvodor.general.AskToRate;
import org.torvodor.settings.GeneralSettings;

/**
 * Reacts to a rating widget. It logs the star bucket, then sends high ratings to the store rating
 * flow and lower ones to ratingSupport.
 */
class SpeedtestResultViews$3 implements RatingBar.OnRatingBarChangeListener {
    final SpeedtestResultViews this$0;
    final View val$layout;
    final View val$finalSpacerView;
    final Activity val$activity;
    final Bundle val$parameters;
    final boolean val$history;

    SpeedtestResultViews$3(SpeedtestResultViews this$0, View val$layout, View val$finalSpacerView, Activity val$activity, Bundle val$parameters, boolean val$history)
    {
        this.this$0 = this$0;
        this.val$layout =  val$layout;
        this.val$finalSpacerView =  val$finalSpacerView;
        this.val$activity =  val$activity;
        this.val$parameters =  val$parameters;
        this.val$history =  val$history;
    }

    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Changes made in code arrive with fromUser false and are ignored.
        if (fromUser) {
            val$layout.setVisibility(View.GONE);
            if (val$finalSpacerView != null) {
                val$finalSpacerView.setVisibility(View.GONE);
            }
            int rateWidgetMinimumStarsForRate = GeneralSettings.rateWidgetMinimumStarsForRate(val$activity);
            // This writes into the captured Bundle itself, so the caller's Bundle carries the key
            // afterwards too.
            val$parameters.putInt("min_rating_for_redirect", rateWidgetMinimumStarsForRate);
            // The version is marked as rated before branching, so any star count counts.
            AskToRate.setThisVersionRated(val$activity);
            // Buckets round down: 4.5 gives the 4-star event. The final else covers everything
            // below 2, including 0.
            if (rating >= 5.0f) {
                if (val$history) {
                    AnalyticsEvent.log(val$activity, AnalyticsEventNames.historyRatingWidget5Star, val$parameters, true, true);
                } else {
                    AnalyticsEvent.log(val$activity, AnalyticsEventNames.ratingWidget5Star, val$parameters, true, true);
                }
                UserProperty.set(val$activity, UserPropertyNames.ratedStars, "5_stars");
            } else if (rating >= 4.0f) {
                if (val$history) {
                    AnalyticsEvent.log(val$activity, AnalyticsEventNames.historyRatingWidget4Star, val$parameters, true, true);
                } else {
                    AnalyticsEvent.log(val$activity, AnalyticsEventNames.ratingWidget4Star, val$parameters, true, true);
                }
                UserProperty.set(val$activity, UserPropertyNames.ratedStars, "4_stars");
            } else if (rating >= 3.0f) {
                if (val$history) {
                    AnalyticsEvent.log(val$activity, AnalyticsEventNames.historyRatingWidget3Star, val$parameters, true, true);
                } else {
                    AnalyticsEvent.log(val$activity, AnalyticsEventNames.ratingWidget3Star, val$parameters, true, true);
                }
                UserProperty.set(val$activity, UserPropertyNames.ratedStars, "3_stars");
            } else if (rating >= 2.0f) {
                if (val$history) {
                    AnalyticsEvent.log(val$activity, AnalyticsEventNames.historyRatingWidget2Star, val$parameters, true, true);
                } else {
                    AnalyticsEvent.log(val$activity, AnalyticsEventNames.ratingWidget2Star, val$parameters, true, true);
                }
                UserProperty.set(val$activity, UserPropertyNames.ratedStars, "2_stars");
            } else {
                if (val$history) {
                    AnalyticsEvent.log(val$activity, AnalyticsEventNames.historyRatingWidget1Star, val$parameters, true, true);
                } else {
                    AnalyticsEvent.log(val$activity, AnalyticsEventNames.ratingWidget1Star, val$parameters, true, true);
                }
                UserProperty.set(val$activity, UserPropertyNames.ratedStars, "1_stars");
            }
            // Compares the raw rating with the threshold. With a threshold of 4, a rating of 4.0
            // goes to the store flow and 3.5 goes to support.
            if (rating >= rateWidgetMinimumStarsForRate) {
                (new AskToRate()).rate(val$activity);
            } else {
                this.this$0.ratingSupport(val$activity, val$history);
            }
        }
    }
}

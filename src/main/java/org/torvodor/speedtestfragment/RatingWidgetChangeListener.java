/*
 * Reacts to a star rating given in the rating card. It hides the card and records the rating as an
 * analytics event and a user property. It then either sends the user on to rate the app or opens
 * the support dialog. The split comes from the minimum star count in GeneralSettings, and history
 * chooses between the history and the result-screen event names.
 */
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

class RatingWidgetChangeListener implements RatingBar.OnRatingBarChangeListener {
    final SpeedtestResultViews resultViews;
    final View layout;
    final View spacerView;
    final Activity activity;
    final Bundle parameters;
    final boolean history;

    RatingWidgetChangeListener(SpeedtestResultViews resultViews, View layout, View spacerView, Activity activity, Bundle parameters, boolean history)
    {
        this.resultViews = resultViews;
        this.layout = layout;
        this.spacerView = spacerView;
        this.activity = activity;
        this.parameters = parameters;
        this.history = history;
    }

    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only ratings set by the user's touch count; a rating set from code would otherwise log
        // an event and open a dialog.
        if (fromUser) {
            layout.setVisibility(View.GONE);
            if (spacerView != null) {
                spacerView.setVisibility(View.GONE);
            }
            // The threshold goes into the parameters bundle before any event is logged, so each
            // rating event carries it. The bundle passed in is itself changed.
            int rateWidgetMinimumStarsForRate = GeneralSettings.rateWidgetMinimumStarsForRate(activity);
            parameters.putInt("min_rating_for_redirect", rateWidgetMinimumStarsForRate);
            // Called for every rating, low or high, before the branches.
            AskToRate.setThisVersionRated(activity);
            // Bands by whole stars from the top: 4.5 is logged as 4 stars, and anything under 2,
            // including 0 or 1.5, as 1 star.
            if (rating >= 5.0f) {
                if (history) {
                    AnalyticsEvent.log(activity, AnalyticsEventNames.historyRatingWidget5Star, parameters, true, true);
                } else {
                    AnalyticsEvent.log(activity, AnalyticsEventNames.ratingWidget5Star, parameters, true, true);
                }
                UserProperty.set(activity, UserPropertyNames.ratedStars, "5_stars");
            } else if (rating >= 4.0f) {
                if (history) {
                    AnalyticsEvent.log(activity, AnalyticsEventNames.historyRatingWidget4Star, parameters, true, true);
                } else {
                    AnalyticsEvent.log(activity, AnalyticsEventNames.ratingWidget4Star, parameters, true, true);
                }
                UserProperty.set(activity, UserPropertyNames.ratedStars, "4_stars");
            } else if (rating >= 3.0f) {
                if (history) {
                    AnalyticsEvent.log(activity, AnalyticsEventNames.historyRatingWidget3Star, parameters, true, true);
                } else {
                    AnalyticsEvent.log(activity, AnalyticsEventNames.ratingWidget3Star, parameters, true, true);
                }
                UserProperty.set(activity, UserPropertyNames.ratedStars, "3_stars");
            } else if (rating >= 2.0f) {
                if (history) {
                    AnalyticsEvent.log(activity, AnalyticsEventNames.historyRatingWidget2Star, parameters, true, true);
                } else {
                    AnalyticsEvent.log(activity, AnalyticsEventNames.ratingWidget2Star, parameters, true, true);
                }
                UserProperty.set(activity, UserPropertyNames.ratedStars, "2_stars");
            } else {
                if (history) {
                    AnalyticsEvent.log(activity, AnalyticsEventNames.historyRatingWidget1Star, parameters, true, true);
                } else {
                    AnalyticsEvent.log(activity, AnalyticsEventNames.ratingWidget1Star, parameters, true, true);
                }
                UserProperty.set(activity, UserPropertyNames.ratedStars, "1_stars");
            }
            // Compares the raw rating with the integer threshold. With a minimum of 4, a rating of
            // 4 or 4.5 goes to rate, and 3.5 goes to the support dialog.
            if (rating >= rateWidgetMinimumStarsForRate) {
                new AskToRate().rate(activity);
            } else {
                this.resultViews.ratingSupport(activity, history);
            }
        }
    }
}

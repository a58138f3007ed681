/*
 * Handles a tap on the remove-ads button that addRemoveAdsView creates: onClick first constructs a
 * PromotionTest, then asks GeneralSettings.removeAdsPopup for an Intent built from the stored
 * activity and starts it from that same activity.
 */
package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.torvodor.settings.GeneralSettings;
import org.torvodor.support.PromotionTest;

class RemoveAdsButtonClickListener implements View.OnClickListener {
    final SpeedtestResultViews resultViews;
    final Activity activity;

    RemoveAdsButtonClickListener(SpeedtestResultViews resultViews, Activity activity)
    {
        this.resultViews = resultViews;
        this.activity = activity;
    }

    public void onClick(View v) {
        new PromotionTest();
        Intent removeAdsIntent = GeneralSettings.removeAdsPopup(activity);
        activity.startActivity(removeAdsIntent);
    }
}

package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.torvodor.settings.GeneralSettings;
import org.torvodor.support.PromotionTest;

class SpeedtestResultViews$1 implements View.OnClickListener {
    final SpeedtestResultViews this$0;
    final Activity val$activity;

    SpeedtestResultViews$1(SpeedtestResultViews this$0, Activity val$activity)
    {
        this.this$0 = this$0;
        this.val$activity =  val$activity;
    }

    /**
     * Opens the remove-ads screen. The Intent comes from GeneralSettings.removeAdsPopup and is
     * started on the captured activity.
     */
    public void onClick(View v) {
        new PromotionTest();
        Intent removeAdsIntent = GeneralSettings.removeAdsPopup(val$activity);
        val$activity.startActivity(removeAdsIntent);
    }
}

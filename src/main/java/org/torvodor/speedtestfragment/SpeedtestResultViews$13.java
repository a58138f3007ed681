package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.view.View;

import org.torvodor.locationservices.AskForLocationPermissions;

class SpeedtestResultViews$13 implements View.OnClickListener {
    final SpeedtestResultViews this$0;
    final Activity val$activity;

    SpeedtestResultViews$13(SpeedtestResultViews this$0, Activity val$activity)
    {
        this.this$0 = this$0;
        this.val$activity =  val$activity;
    }

    /**
     * Delegates to AskForLocationPermissions.whyLocationSSID with the captured activity. A new
     * helper is created on every click.
     */
    public void onClick(View v) { (new AskForLocationPermissions()).whyLocationSSID(val$activity); }
}

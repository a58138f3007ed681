/*
 * Handles taps by passing the activity given at construction to
 * AskForLocationPermissions.whyLocationSSID.
 */
package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.view.View;

import org.torvodor.locationservices.AskForLocationPermissions;

class WhyLocationSsidClickListener implements View.OnClickListener {
    final SpeedtestResultViews resultViews;
    final Activity activity;

    WhyLocationSsidClickListener(SpeedtestResultViews resultViews, Activity activity)
    {
        this.resultViews = resultViews;
        this.activity = activity;
    }

    /**
     * Each tap builds a new AskForLocationPermissions, so nothing carries over between clicks; the
     * tapped view is not used.
     */
    public void onClick(View v) { new AskForLocationPermissions().whyLocationSSID(activity); }
}

package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.view.View;

class InternetQualityEmailClickListener implements View.OnClickListener {
    final SpeedtestResultViews resultViews;
    final Activity activity;

    InternetQualityEmailClickListener(SpeedtestResultViews resultViews, Activity activity)
    {
        this.resultViews = resultViews;
        this.activity = activity;
    }

    /**
     * Opens the internet-quality dialog for "email". The sibling quality buttons differ only in
     * this string.
     */
    public void onClick(View v) { this.resultViews.internetQualityDialog(activity, "email"); }
}

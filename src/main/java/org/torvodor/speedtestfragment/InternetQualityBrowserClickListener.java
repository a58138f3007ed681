package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.view.View;

class InternetQualityBrowserClickListener implements View.OnClickListener {
    final SpeedtestResultViews resultViews;
    final Activity activity;

    InternetQualityBrowserClickListener(SpeedtestResultViews resultViews, Activity activity)
    {
        this.resultViews = resultViews;
        this.activity = activity;
    }

    /**
     * Opens the internet-quality dialog for "browser". The sibling quality buttons differ only in
     * this string.
     */
    public void onClick(View v) { this.resultViews.internetQualityDialog(activity, "browser"); }
}

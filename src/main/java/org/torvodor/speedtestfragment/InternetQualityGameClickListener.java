package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.view.View;

class InternetQualityGameClickListener implements View.OnClickListener {
    final SpeedtestResultViews resultViews;
    final Activity activity;

    InternetQualityGameClickListener(SpeedtestResultViews resultViews, Activity activity)
    {
        this.resultViews = resultViews;
        this.activity = activity;
    }

    /**
     * Opens the internet-quality dialog for "game". The sibling quality buttons differ only in
     * this string.
     */
    public void onClick(View v) {this.resultViews.internetQualityDialog(activity, "game");}
}

/*
 * Opens the internet-quality dialog for "videochat" through the captured result views on the
 * activity given at construction; the clicked view itself is not used.
 */
package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.view.View;

class InternetQualityVideochatClickListener implements View.OnClickListener {
    final SpeedtestResultViews resultViews;
    final Activity activity;

    InternetQualityVideochatClickListener(SpeedtestResultViews resultViews, Activity activity) {
        this.resultViews = resultViews;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.resultViews.internetQualityDialog(this.activity, "videochat");
    }
}

/*
 * Reveals the extra internet-quality section on a click: the button that was pressed hides itself
 * and the given layout appears. Nothing here hides the layout again or brings the button back.
 */
package org.torvodor.speedtestfragment;

import android.view.View;
import android.widget.Button;

class InternetQualityMoreClickListener implements View.OnClickListener {
    final SpeedtestResultViews resultViews;
    final Button moreButton;
    final View moreLayout;

    InternetQualityMoreClickListener(SpeedtestResultViews resultViews, Button button, View view) {
        this.resultViews = resultViews;
        this.moreButton = button;
        this.moreLayout = view;
    }

    @Override
    public void onClick(View v) {
        this.moreButton.setVisibility(View.GONE);
        this.moreLayout.setVisibility(View.VISIBLE);
    }
}

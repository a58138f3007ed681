package org.torvodor.speedtestfragment;

import android.view.View;
import android.widget.Button;

class SpeedtestResultViews$14 implements View.OnClickListener {
    final SpeedtestResultViews this$0;
    final Button val$moreButton;
    final View val$moreLayout;

    SpeedtestResultViews$14(SpeedtestResultViews this$0, Button button, View view) {
        this.this$0 = this$0;
        this.val$moreButton = button;
        this.val$moreLayout = view;
    }

    /**
     * One-way reveal: hides the more button and shows the extra layout. Nothing here collapses it
     * again.
     */
    @Override
    public void onClick(View v) {
        this.val$moreButton.setVisibility(View.GONE);
        this.val$moreLayout.setVisibility(View.VISIBLE);
    }
}

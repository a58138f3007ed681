package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.view.View;

class SpeedtestResultViews$8 implements View.OnClickListener {
    final SpeedtestResultViews this$0;
    final Activity val$activity;

    SpeedtestResultViews$8(SpeedtestResultViews this$0, Activity val$activity)
    {
        this.this$0 = this$0;
        this.val$activity =  val$activity;
    }

    /**
     * Forwards to access$000 with share type "game". The sibling share buttons differ only in this
     * string.
     */
    public void onClick(View v) {SpeedtestResultViews.access$000(this.this$0, val$activity, "game");}
}

package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.view.View;

class SpeedtestResultViews$10 implements View.OnClickListener {
    final SpeedtestResultViews this$0;
    final Activity val$activity;

    SpeedtestResultViews$10(SpeedtestResultViews this$0, Activity activity) {
        this.this$0 = this$0;
        this.val$activity = activity;
    }

    @Override
    public void onClick(View v) {
        SpeedtestResultViews.access$000(this.this$0, this.val$activity, "videochat");
    }
}

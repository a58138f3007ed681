package org.torvodor.speedtestfragment;

import android.app.Dialog;
import android.view.View;

class SpeedtestResultViews$11 implements View.OnClickListener {
    final SpeedtestResultViews this$0;
    final Dialog val$dialog;

    SpeedtestResultViews$11(SpeedtestResultViews this$0, Dialog val$dialog)
    {
        this.this$0 = this$0;
        this.val$dialog =  val$dialog;
    }

    /**
     * Only dismisses the captured dialog. This button does nothing else.
     */
    public void onClick(View v) {val$dialog.dismiss();}
}

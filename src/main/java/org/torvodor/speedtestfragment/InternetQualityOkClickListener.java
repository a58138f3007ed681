/*
 * Closes the internet-quality dialog when its OK button is clicked. The dialog is the one passed
 * in, and nothing else changes.
 */
package org.torvodor.speedtestfragment;

import android.app.Dialog;
import android.view.View;

class InternetQualityOkClickListener implements View.OnClickListener {
    final SpeedtestResultViews resultViews;
    final Dialog dialog;

    InternetQualityOkClickListener(SpeedtestResultViews resultViews, Dialog dialog)
    {
        this.resultViews = resultViews;
        this.dialog = dialog;
    }

    public void onClick(View v) {dialog.dismiss();}
}

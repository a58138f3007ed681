/*
 * Handles OK on a help tip. It always hides this tip's key. When the show-tips box is unchecked at
 * click time it also turns off the global help flag, and then it closes the dialog.
 */
package org.torvodor.helpandtips;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

class ShowTipsClickListener implements View.OnClickListener {
    final HelpSettings helpSettings;
    final CheckBox showTips;
    final Context context;
    final String object;
    final Dialog dialog;

    ShowTipsClickListener(HelpSettings adapter, CheckBox showTips, Context context, String object, Dialog dialog) {
        this.helpSettings = adapter;
        this.showTips = showTips;
        this.context = context;
        this.object = object;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        // A checked box leaves the global flag untouched; this listener never turns it back on.
        if (!this.showTips.isChecked()) {
            this.helpSettings.setShowHelp(this.context, false);
        }

        this.helpSettings.setShowHelpForObject(this.context, this.object, false);
        this.dialog.dismiss();
    }
}

/*
 * A click listener that only dismisses the dialog it was built with; HelpSettings attaches it to a
 * tip's Later button.
 */
package org.torvodor.helpandtips;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final HelpSettings helpSettings;
    final Dialog dialog;

    DismissClickListener(HelpSettings adapter, Dialog dialog) {
        this.helpSettings = adapter;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}

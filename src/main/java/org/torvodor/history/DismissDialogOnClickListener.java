/*
 * Closes the dialog it was built with when the clicked view is tapped. The activity passed in is
 * stored, but onClick uses only the dialog.
 */
package org.torvodor.history;

import android.app.Dialog;
import android.view.View;

// Dismisses the given dialog when clicked

class DismissDialogOnClickListener implements View.OnClickListener {
	final HistoryOneTypeActivity activity;
    final Dialog dialog;
    
    DismissDialogOnClickListener(HistoryOneTypeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }           

}

/*
 * Opens the custom logs dialog on tap. FragmentSettings attaches this listener only when the
 * settingsLogsActive resource is true.
 */
package org.torvodor.settings;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.torvodor.customlogs.CustomLogsDialog;

class CustomLogsDialogClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    CustomLogsDialogClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        final CustomLogsDialog customLogsDialog =
                new CustomLogsDialog(fragment.getActivity());
        // The transparent window background is set before show, so only the dialog's own layout is
        // drawn.
        customLogsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customLogsDialog.show();
    }
}

/*
 * Calls sendLogEmail on a new CustomLogs with the activity on tap; this listener logs no analytics
 * event, and FragmentSettings attaches it only when settingsLogsActive is true.
 */
package org.torvodor.settings;

import android.view.View;

import org.torvodor.customlogs.CustomLogs;

class SendLogEmailClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    SendLogEmailClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        new CustomLogs().sendLogEmail(fragment.getActivity());
    }
}

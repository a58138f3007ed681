/*
 * Handles the No button of the delete-history confirmation: logs the refusal event and dismisses
 * the dialog, leaving the history untouched.
 */
package org.torvodor.settings;

import android.app.Dialog;
import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;

class DeleteHistoryNoClickListener implements View.OnClickListener {

    /**
     * Held only to reach the fragment's activity for analytics; the dialog is passed in separately
     * so this listener can close it.
     */
    final DeleteHistoryClickListener deleteHistoryListener;
    final Dialog dialog;

    DeleteHistoryNoClickListener(final DeleteHistoryClickListener deleteHistoryClickListener, final Dialog dialog) {
        this.deleteHistoryListener = deleteHistoryClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        AnalyticsEvent.log(deleteHistoryListener.fragment.getActivity(), AnalyticsEventNames.settingsButtonDeleteHistoryNo, null);
        dialog.dismiss();
    }
}

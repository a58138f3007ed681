/*
 * Handles the Yes button of the delete-history confirmation: logs the event, clears the stored
 * history, closes the dialog and then broadcasts a full history update.
 */
package org.torvodor.settings;

import android.app.Dialog;
import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;

class DeleteHistoryYesClickListener implements View.OnClickListener {

    final DeleteHistoryClickListener deleteHistoryListener;
    final Dialog dialog;

    DeleteHistoryYesClickListener(final DeleteHistoryClickListener deleteHistoryClickListener, final Dialog dialog) {
        this.deleteHistoryListener = deleteHistoryClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        AnalyticsEvent.log(deleteHistoryListener.fragment.getActivity(), AnalyticsEventNames.settingsButtonDeleteHistoryYes, null);
        // The order is clear, dismiss, then notify, so the "HistoryUpdate" broadcast goes out only
        // after clearHistory has returned.
        deleteHistoryListener.fragment.speedTestHistoryMethod.clearHistory(deleteHistoryListener.fragment.getActivity());
        dialog.dismiss();
        deleteHistoryListener.fragment.updateHistroyBroadcast(deleteHistoryListener.fragment.getActivity());
    }
}

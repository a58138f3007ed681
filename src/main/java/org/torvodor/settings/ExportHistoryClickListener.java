/*
 * Logs an analytics event on tap and hands the activity to a new CsvCreator, which exports the
 * speed test history; the listener keeps no state beyond the fragment.
 */
package org.torvodor.settings;

import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.general.CsvCreator;

class ExportHistoryClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    ExportHistoryClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        AnalyticsEvent.log(fragment.getActivity(), AnalyticsEventNames.settingsButtonExportHistory, null);
        new CsvCreator().exportFromHistory(fragment.getActivity());
    }

}

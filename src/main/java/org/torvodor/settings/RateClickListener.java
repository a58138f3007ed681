/*
 * Logs an analytics event on tap, then passes the activity to the rate method of a new AskToRate;
 * nothing is stored here.
 */
package org.torvodor.settings;

import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.general.AskToRate;

class RateClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    RateClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        AnalyticsEvent.log(fragment.getActivity(), AnalyticsEventNames.settingsButtonRate, null);
        new AskToRate().rate(fragment.getActivity());
    }
}

package org.torvodor.settings;

import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;

/**
 * Only logs an analytics event, with both extra flags set; nothing else happens on this click.
 */
class RemoveAdsClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    RemoveAdsClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        AnalyticsEvent.log(fragment.getActivity(), AnalyticsEventNames.removeAdsSettings, null, true, true);
    }
}

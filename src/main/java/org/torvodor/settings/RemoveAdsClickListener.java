package org.torvodor.settings;

import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;

/**
 * Logs an analytics event, with both extra flags set, then opens the remove-ads offer.
 */
class RemoveAdsClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    RemoveAdsClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        AnalyticsEvent.log(fragment.getActivity(), AnalyticsEventNames.removeAdsSettings, null, true, true);
        // If no app handles the offer, the exception is caught and the click does nothing more.
        try {
            fragment.startActivity(GeneralSettings.removeAdsPopup(fragment.getActivity()));
        } catch (Exception ex) {
        }
    }
}

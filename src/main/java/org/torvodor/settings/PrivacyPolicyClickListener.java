/*
 * Logs an analytics event, then opens the privacy policy web address in whichever app handles
 * ACTION_VIEW for it.
 */
package org.torvodor.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;

class PrivacyPolicyClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    PrivacyPolicyClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        AnalyticsEvent.log(fragment.getActivity(), AnalyticsEventNames.settingsButtonPrivacyPolicy, null);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://app.example/privacy"));
        // If no app can open the address, startActivity throws; the exception is caught and
        // dropped, so the tap then does nothing more.
        try {
            fragment.startActivity(intent);
        } catch (Exception ex) {
        }
    }
}

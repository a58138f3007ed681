/*
 * Opens a chooser to send feedback by e-mail after logging an analytics event. The recipient comes
 * from the "emailAndroid" entry of the "Settings" preferences, and falls back to the support
 * address string resource when that entry is absent.
 */
package org.torvodor.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.speedspotlibrary.R;

class FeedbackClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    FeedbackClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {

        AnalyticsEvent.log(fragment.getActivity(), AnalyticsEventNames.settingsButtonFeedback, null);

        String email = fragment.getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("emailAndroid",
                fragment.getResources().getString(R.string.settingsSupportEmail));
        Intent i = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL expects a String array, so the single recipient is wrapped in a one-element
        // array; the subject comes from a resource and the body is empty.
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, fragment.getResources().getString(R.string.settingsSupportEmailSubject));
        i.putExtra(Intent.EXTRA_TEXT, "");
        // Any exception from starting the chooser is caught and dropped, so the tap then has no
        // further effect.
        try {
            fragment.startActivity(Intent.createChooser(i, ""));
        } catch (Exception ex) {
        }
    }
}

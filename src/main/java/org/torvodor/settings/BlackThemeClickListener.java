/*
 * Handles a tap on the black theme option: logs an analytics event with both extra flags set, then
 * asks the fragment's shared GetAttributes to switch the activity to the "Black" theme.
 */
package org.torvodor.settings;

import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;

class BlackThemeClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    BlackThemeClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        AnalyticsEvent.log(fragment.getActivity(), AnalyticsEventNames.themeSettingsBlack, null, true, true);
        fragment.getAttributes.changeTheme(fragment.getActivity(), "Black");
    }
}

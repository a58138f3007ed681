/*
 * Handles a tap on the light theme option: logs an analytics event with both extra flags set, then
 * asks the fragment's shared GetAttributes to switch to the "Light" theme.
 */
package org.torvodor.settings;

import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;

class LightThemeClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    LightThemeClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        AnalyticsEvent.log(fragment.getActivity(), AnalyticsEventNames.themeSettingsLight, null, true, true);
        fragment.getAttributes.changeTheme(fragment.getActivity(), "Light");
    }
}

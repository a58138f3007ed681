/*
 * Logs an analytics event, then opens the automatic notification setup dialog with a transparent
 * window background, passing the activity and null to its constructor.
 */
package org.torvodor.settings;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.notifications.AutomaticNotificationSetupDialog;

class NotificationsClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    NotificationsClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        AnalyticsEvent.log(fragment.getActivity(), AnalyticsEventNames.settingsButtonNotifications, null);
        AutomaticNotificationSetupDialog notificationSetupDialog = new AutomaticNotificationSetupDialog(fragment.getActivity(), null);
        // A Dialog creates its window in its constructor, so getWindow can be used here before
        // show.
        notificationSetupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        notificationSetupDialog.show();
    }
}

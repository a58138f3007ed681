/*
 * Asks the user to confirm deleting the speed test history. On tap it logs an analytics event,
 * builds a title-less dialog from the shared warning layout, fills in its title and text, and
 * makes the No button, the separator and the Yes button visible. Each button's listener receives
 * this listener, through which it reaches the fragment, and the dialog instance, so that it can
 * dismiss that dialog.
 */
package org.torvodor.settings;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.firebaseanalytics.AnalyticsEventNames;
import org.torvodor.speedspotlibrary.R;

class DeleteHistoryClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    DeleteHistoryClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        AnalyticsEvent.log(fragment.getActivity(), AnalyticsEventNames.settingsButtonDeleteHistory, null);

        final Dialog dialog = new Dialog(fragment.getActivity());
        // requestWindowFeature must be called before setContentView, because Android throws if a
        // window feature is requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.warning_dialog);

        // Set the background to transparent.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // findViewById on a dialog finds these views only after setContentView has inflated the
        // layout, so every lookup must follow it.
        final TextView dialogTitleTextView = dialog.findViewById(R.id.warning_dialog_title);
        dialogTitleTextView.setText(R.string.SettingsDeleteHistoryDialogTitle);

        final TextView dialogMessageTextView = dialog.findViewById(R.id.warning_dialog_text);
        dialogMessageTextView.setText(R.string.SettingsDeleteHistoryDialogText);

        final Button buttonNo = dialog.findViewById(R.id.warning_dialog_button_no);
        buttonNo.setVisibility(View.VISIBLE);
        // The No listener only logs and dismisses; the Yes listener, attached below, also clears
        // the history and broadcasts the change.
        buttonNo.setOnClickListener(new DeleteHistoryNoClickListener(this, dialog));

        // Set the separator space between the button to visible.
        dialog.findViewById(R.id.warning_dialog_button_separator).setVisibility(View.VISIBLE);

        final Button buttonYes = dialog.findViewById(R.id.warning_dialog_button_yes);
        buttonYes.setVisibility(View.VISIBLE);
        buttonYes.setOnClickListener(new DeleteHistoryYesClickListener(this, dialog));

        dialog.show();
    }
}

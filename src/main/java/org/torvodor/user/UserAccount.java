package org.torvodor.user;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.torvodor.speedspotlibrary.R;
import org.torvodor.support.User;

/**
 * There is no sign-in service: the account is the install itself, known by the id of
 * User.getUuid.
 */
public class UserAccount {

    /**
     * Shows the install's id in the shared warning layout, with only its OK button.
     */
    public void userAccountDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.warning_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView dialogTitleTextView = dialog.findViewById(R.id.warning_dialog_title);
        dialogTitleTextView.setText(R.string.SettingsUserAccount);

        final TextView dialogMessageTextView = dialog.findViewById(R.id.warning_dialog_text);
        dialogMessageTextView.setText(activity.getString(R.string.UserAccountText, User.getUuid(activity)));

        final Button buttonOk = dialog.findViewById(R.id.warning_dialog_button_ok);
        buttonOk.setVisibility(View.VISIBLE);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

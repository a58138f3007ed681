/*
 * Records which help tips may still appear, in the "HelpAndTips" preferences, and shows the tip
 * dialog. A single global "ShowHelp" flag gates every tip, and each tip has its own boolean under
 * its object key. Both default to true, so a tip keeps appearing until it is confirmed with OK.
 * displayHelpWindow checks showHelpForObject first, then hands each listener the context, the key
 * and the dialog it needs to write those flags back and close the window.
 */
package org.torvodor.helpandtips;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.torvodor.speedspotlibrary.R;

public class HelpSettings {

    public boolean showHelp(Context context) {
        if (context != null) {
            SharedPreferences helpAndTipsSettings = context.getSharedPreferences("HelpAndTips", Context.MODE_PRIVATE);
            return helpAndTipsSettings.getBoolean("ShowHelp",true);
        } else {
            return false;
        }
    }

    public void setShowHelp(Context context, boolean showHelp) {
        if (context != null) {
            SharedPreferences helpAndTipsSettings = context.getSharedPreferences("HelpAndTips", Context.MODE_PRIVATE);
            helpAndTipsSettings.edit().putBoolean("ShowHelp", showHelp).apply();
        }
    }

    public boolean showHelpForObject(Context context, String object) {
        // A null object key counts as hidden and is never used as a preference key.
        if (context == null || object == null) { return false; }
        // The global flag wins: when "ShowHelp" is false, a tip whose own key is still true stays
        // hidden.
        if (showHelp(context)) {
            SharedPreferences helpAndTipsSettings = context.getSharedPreferences("HelpAndTips", Context.MODE_PRIVATE);
            // object is used directly as the preference key, so a tip keyed "ShowHelp" would read
            // and write the global flag.
            return helpAndTipsSettings.getBoolean(object, true);
        } else {
            return false;
        }
    }

    public void setShowHelpForObject(Context context, String object, boolean showHelp) {
        if (context != null && object != null) {
            SharedPreferences helpAndTipsSettings = context.getSharedPreferences("HelpAndTips", Context.MODE_PRIVATE);
            helpAndTipsSettings.edit().putBoolean(object, showHelp).apply();
        }
    }

    /**
     * Shows the tip for object while showHelpForObject allows it: title, message, the icon and the
     * tooltip when given, and a checked "show tips" box. OK (ShowTipsClickListener) hides this tip
     * for good, and every tip when the box was unchecked; Later (DismissClickListener) only closes
     * it. context must be an activity.
     */
    public void displayHelpWindow(Context context, String title, String message, Drawable icon, String tooltip, String object) {
        if (!showHelpForObject(context, object)) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.help_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) dialog.findViewById(R.id.help_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.help_dialog_message)).setText(message);
        ImageView iconView = (ImageView) dialog.findViewById(R.id.help_dialog_icon);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            // GONE rather than INVISIBLE, so a missing icon takes no space in the layout; the
            // tooltip below is handled the same way.
            iconView.setVisibility(View.GONE);
        }
        TextView tooltipView = (TextView) dialog.findViewById(R.id.help_dialog_tooltip);
        if (tooltip != null) {
            tooltipView.setText(tooltip);
        } else {
            tooltipView.setVisibility(View.GONE);
        }

        CheckBox showTips = (CheckBox) dialog.findViewById(R.id.help_dialog_show_tips);
        // The checkbox itself is passed, not its state, so the listener reads whether it is
        // checked only at click time.
        dialog.findViewById(R.id.help_dialog_ok).setOnClickListener(new ShowTipsClickListener(this, showTips, context, object, dialog));
        dialog.findViewById(R.id.help_dialog_later).setOnClickListener(new DismissClickListener(this, dialog));
        dialog.show();
    }
}

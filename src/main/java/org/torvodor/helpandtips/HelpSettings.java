package org.torvodor.helpandtips;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

/**
 * Help flags live in "HelpAndTips": a global ShowHelp switch plus one boolean per object key, all
 * defaulting to true.
 */
public class HelpSettings {

    public boolean showHelp(Context context) {
        if (context != null) {
            SharedPreferences helpAndTipsSettings = context.getSharedPreferences("HelpAndTips", Context.MODE_PRIVATE);
            return helpAndTipsSettings.getBoolean("ShowHelp",true);
        } else {
            // A null context hides help.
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
        if (context == null || object == null) { return false; }
        // The global switch overrides the per-object flags: when ShowHelp is false, every object
        // returns false regardless of its own key.
        if (showHelp(context)) {
            SharedPreferences helpAndTipsSettings = context.getSharedPreferences("HelpAndTips", Context.MODE_PRIVATE);
            // The object string is used directly as the preference key, so it must not equal
            // "ShowHelp".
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

    public void displayHelpWindow(Context context, String title, String message, Drawable icon, String tooltip, String object) {
    }
}

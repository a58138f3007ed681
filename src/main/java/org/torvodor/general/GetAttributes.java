package org.torvodor.general;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import java.util.Locale;

import org.torvodor.speedspotlibrary.R;

/**
 * Theme and attribute helper. The chosen theme name ("Light", "Dark" or "Black") is stored under
 * "Theme" in the "Settings" preferences; screens that were never themed use the default they pass.
 */
public class GetAttributes {

    /**
     * Must run before setContentView, so the inflated views resolve the theme's attributes.
     */
    public void setTheme(Activity activity, String defaultTheme) {
        String theme = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("Theme", defaultTheme);
        activity.setTheme(themeStyle(theme));
    }

    /**
     * Stores the theme and recreates the activity, so it is drawn again with the new colours.
     */
    public void changeTheme(Activity activity, String theme) {
        if (activity != null) {
            activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("Theme", theme).apply();
            activity.recreate();
        }
    }

    private int themeStyle(String theme) {
        if ("Dark".equalsIgnoreCase(theme)) {
            return R.style.TorvoDorDark;
        } else if ("Black".equalsIgnoreCase(theme)) {
            return R.style.TorvoDorBlack;
        }
        return R.style.TorvoDorLight;
    }

    /**
     * Resolves a colour attribute of the context's theme, e.g. R.attr.torvoDorMain.
     */
    public int getColorByAttributeId(Context context, int attributeId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, typedValue, true);
        return typedValue.data;
    }

    /**
     * Resolves a drawable attribute of the context's theme to its resource id.
     */
    public int getDrawableByAttributeId(Context context, int attributeId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Applies the device locale to the base context, so strings, numbers and layouts follow it.
     */
    public Context setBaseContextLocale(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        return context.createConfigurationContext(configuration);
    }
}

package org.torvodor.support;

import android.content.Context;

/**
 * The speed unit chosen in the settings ("MB/s", "Mbps" or "kB/s"), stored under "SpeedUnit" in
 * the "Settings" preferences. Speeds are measured and stored in Mbps.
 */
public class SpeedConversion {

    public String getSpeedUnit(Context context) {
        if (context == null) {
            return "Mbps";
        }
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("SpeedUnit", "Mbps");
    }

    public void setSpeedUnit(Context context, String unit) {
        if (context != null) {
            context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("SpeedUnit", unit).apply();
        }
    }

    /**
     * Converts a speed given in fromUnit to the chosen unit, e.g. 8 Mbps is 1 MB/s or 1000 kB/s.
     */
    public Float convertSpeed(Context context, float value, String fromUnit) {
        return (float) (value * bitsPerSecond(fromUnit) / bitsPerSecond(getSpeedUnit(context)));
    }

    private double bitsPerSecond(String unit) {
        if ("MB/s".equals(unit)) {
            return 8000000.0;
        } else if ("kB/s".equals(unit)) {
            return 8000.0;
        }
        return 1000000.0;
    }
}

package org.torvodor.drawing;

import android.graphics.Color;

/**
 * Colours a speed in Mbps: green when it is good, orange when it is usable and red below that.
 */
public class ColorForSpeed {
    public static final int GREEN = Color.rgb(67, 160, 71);
    public static final int ORANGE = Color.rgb(251, 140, 0);
    public static final int RED = Color.rgb(229, 57, 53);

    public int downloadColor(float mbps) {
        return mbps >= 10 ? GREEN : mbps >= 3 ? ORANGE : RED;
    }

    public int uploadColor(float mbps) {
        return mbps >= 5 ? GREEN : mbps >= 1 ? ORANGE : RED;
    }
}

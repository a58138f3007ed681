package org.torvodor.speedtest;

import org.torvodor.drawing.ColorForSpeed;

/**
 * Colours for shown results: speeds in Mbps as ColorForSpeed colours them, and the ping in ms.
 */
public class SpeedColors {
    final ColorForSpeed colorForSpeed = new ColorForSpeed();

    public int pingColor(float ping) {
        return ping <= 50 ? ColorForSpeed.GREEN : ping <= 150 ? ColorForSpeed.ORANGE : ColorForSpeed.RED;
    }

    public int downloadSpeedColor(float mbps) {
        return colorForSpeed.downloadColor(mbps);
    }

    public int uploadSpeedColor(float mbps) {
        return colorForSpeed.uploadColor(mbps);
    }
}

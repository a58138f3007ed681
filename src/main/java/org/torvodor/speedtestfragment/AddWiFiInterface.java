package org.torvodor.speedtestfragment;

/**
 * Paging of the add-WiFi wizard, implemented by the activity that hosts it.
 */
public interface AddWiFiInterface {
    void next();

    void back();
}

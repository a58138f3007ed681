package org.torvodor.speedtestfragment;

import org.torvodor.speedtest.SpeedTestAPI;

/**
 * Holds the speed test engine that ConnectToSpeedTestApi creates at app start, and the answers of
 * the add-WiFi wizard while it runs.
 */
public class SpeedTestAPISingleton {
    private static final SpeedTestAPISingleton INSTANCE = new SpeedTestAPISingleton();

    /**
     * Null until the app's startup connected the engine.
     */
    public static SpeedTestAPI speedTestAPI;

    public String addWiFiVenueName;
    public String addWiFiVenueType;
    public Boolean addWiFiSecurity;
    public Boolean addWiFiCost;
    public String addWiFiTorvoDorID;
    public String addWiFiTorvoDorHotelID;
    public String addWiFiPassword;

    public static SpeedTestAPISingleton getInstance() {
        return INSTANCE;
    }

    public void resetAddWiFi() {
        addWiFiVenueName = null;
        addWiFiVenueType = null;
        addWiFiSecurity = null;
        addWiFiCost = null;
        addWiFiTorvoDorID = null;
        addWiFiTorvoDorHotelID = null;
        addWiFiPassword = null;
    }
}

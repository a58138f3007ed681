/*
 * A Room row for one stored speed test: its public fields map to columns, and the id is generated
 * on insert. Wrapper types such as Float and Integer let a field be null when a test lacks that
 * value. The getters expose only part of the fields. The place is kept as separate latitude,
 * longitude, accuracy, altitude, speed and provider columns; setLocation splits a Location into
 * them, and getLocation builds one back.
 */
package org.torvodor.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.location.Location;

import java.util.ArrayList;
import java.util.Date;

import org.torvodor.speedtest.SCNetworkStats;

/**
 * One stored speed test: the 43 columns of the SpeedTest table. Speeds are in Mbps, ping in ms,
 * data in bytes, stability as a fraction (the relative standard deviation of the samples).
 */
@Entity
public class SpeedTest {
    /**
     * Stays 0 on a new object; Room assigns the row id on insert because autoGenerate is set.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String ssid;
    public String bssid;
    /**
     * Null when the test has no ping; Analytics leaves such tests out of that one value only.
     */
    public Float ping;
    public Float download;
    public Float upload;
    /**
     * Sample lists are kept as JSON text by SpeedTestConverters, with null entries preserved in
     * place.
     */
    public ArrayList<Float> downloadHistogram;
    public ArrayList<Float> uploadHistogram;
    public Long downloadedData;
    public Long uploadedData;
    public Float downloadStability;
    public Float uploadStability;
    public String ip;
    public String ipType;
    public String internalIp;
    public String connectionType;
    public String connectionSub;
    public Integer signalStrength;
    public String encryptionType;
    public String carrier;
    public Double latitude;
    public Double longitude;
    public Float accuracy;
    public Double altitude;
    public Float verticalAccuracy;
    public Float speed;
    public String locationProvider;
    public String device;
    public String os;
    public String osVersion;
    public String version;
    public String comment;
    /**
     * Stored as epoch milliseconds by SpeedTestConverters.
     */
    public Date testDate;
    public Integer userId;
    public String testType;
    public String deviceName;
    public Integer serverId;
    public String provider;
    public Integer databaseId;
    public String symbol;
    public Boolean localTest;
    /**
     * Stored as a JSON object holding received and sent byte counts.
     */
    public SCNetworkStats scNetworkStats;
    public String isp;

    public int getId() {
        return id;
    }

    public String getSSID() {
        return ssid;
    }

    public String getBSSID() {
        return bssid;
    }

    public Float getPing() {
        return ping;
    }

    public Float getDownload() {
        return download;
    }

    public Float getUpload() {
        return upload;
    }

    public ArrayList<Float> getDownloadHistogram() {
        return downloadHistogram;
    }

    public ArrayList<Float> getUploadHistogram() {
        return uploadHistogram;
    }

    public Long getDownloadedData() {
        return downloadedData;
    }

    public Long getUploadedData() {
        return uploadedData;
    }

    public Float getDownloadStability() {
        return downloadStability;
    }

    public Float getUploadStability() {
        return uploadStability;
    }

    public String getIp() {
        return ip;
    }

    public String getInternalIp() {
        return internalIp;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getConnectionSub() {
        return connectionSub;
    }

    public Integer getSignalStrength() {
        return signalStrength;
    }

    public String getEncryptionType() {
        return encryptionType;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getDevice() {
        return device;
    }

    public Date getTestDate() {
        return testDate;
    }

    public Integer getDatabaseId() {
        return databaseId;
    }

    public SCNetworkStats getSCNetworkStats() {
        return scNetworkStats;
    }

    public String getISP() {
        return isp;
    }

    /**
     * The place of the test, or null when it was stored without one.
     */
    public Location getLocation() {
        // Both coordinates are needed; a row with only one of them yields null.
        if (latitude == null || longitude == null) {
            return null;
        }
        // The provider name falls back to "stored" when none was saved.
        Location location = new Location(locationProvider != null ? locationProvider : "stored");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        if (accuracy != null) {
            location.setAccuracy(accuracy);
        }
        if (altitude != null) {
            location.setAltitude(altitude);
        }
        if (speed != null) {
            location.setSpeed(speed);
        }
        // The location's time is set to the test date, not to the time of the fix.
        if (testDate != null) {
            location.setTime(testDate.getTime());
        }
        return location;
    }

    public void setLocation(Location location) {
        // A null location leaves every location field unchanged, so any earlier place is kept.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Values the fix lacks are stored as null, so getLocation leaves them unset instead of
            // writing 0.
            accuracy = location.hasAccuracy() ? location.getAccuracy() : null;
            altitude = location.hasAltitude() ? location.getAltitude() : null;
            speed = location.hasSpeed() ? location.getSpeed() : null;
            locationProvider = location.getProvider();
        }
    }
}

package org.torvodor.speedtest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

/**
 * The current connection, from the Android services, and the cellular data limits per test.
 */
public class NetworkInformation {
    final Context context;

    public NetworkInformation(Context context) {
        this.context = context;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    private boolean connectionIs(int type) {
        NetworkInfo networkInfo = activeNetwork();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == type;
    }

    public boolean connectionIsWiFi() {
        return connectionIs(ConnectivityManager.TYPE_WIFI);
    }

    public boolean connectionIsCellular() {
        return connectionIs(ConnectivityManager.TYPE_MOBILE);
    }

    public boolean connectionIsEthernet() {
        return connectionIs(ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * "WiFi", "Cellular" or "Ethernet", or null for no or another connection.
     */
    public String getConnectionType() {
        if (connectionIsWiFi()) {
            return "WiFi";
        } else if (connectionIsCellular()) {
            return "Cellular";
        } else if (connectionIsEthernet()) {
            return "Ethernet";
        }
        return null;
    }

    /**
     * The network's subtype, e.g. "LTE" on cellular; null when the system names none.
     */
    public String getConnectionSubtype() {
        NetworkInfo networkInfo = activeNetwork();
        if (networkInfo == null || networkInfo.getSubtypeName() == null || networkInfo.getSubtypeName().isEmpty()) {
            return null;
        }
        return networkInfo.getSubtypeName();
    }

    /**
     * The connected WiFi, or null when not on WiFi.
     */
    private WifiInfo wifiInfo() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return connectionIsWiFi() && wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }

    /**
     * Without the location permission the system hides the SSID ("<unknown ssid>") and the BSSID
     * ("02:00:00:00:00:00"); both then give null.
     */
    public String getSSID() {
        WifiInfo wifiInfo = wifiInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null || wifiInfo.getSSID().equals("<unknown ssid>")) {
            return null;
        }
        return wifiInfo.getSSID().replace("\"", "");
    }

    public String getBSSID() {
        WifiInfo wifiInfo = wifiInfo();
        if (wifiInfo == null || wifiInfo.getBSSID() == null || wifiInfo.getBSSID().equals("02:00:00:00:00:00")) {
            return null;
        }
        return wifiInfo.getBSSID();
    }

    /**
     * The signal in dBm: the WiFi RSSI, or on cellular (Android 9 and later) the first cell's
     * strength. Null when unknown.
     */
    public Integer getSignalStrength() {
        WifiInfo wifiInfo = wifiInfo();
        if (wifiInfo != null) {
            return wifiInfo.getRssi();
        }
        if (connectionIsCellular() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SignalStrength signalStrength = telephonyManager == null ? null : telephonyManager.getSignalStrength();
            if (signalStrength != null && !signalStrength.getCellSignalStrengths().isEmpty()) {
                return signalStrength.getCellSignalStrengths().get(0).getDbm();
            }
        }
        return null;
    }

    /**
     * The device's own IPv4 address: the WiFi's, else the first one of a network interface that
     * is up. Null when there is none.
     */
    public String getInternalIp() {
        WifiInfo wifiInfo = wifiInfo();
        if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
            // The int holds the address in little-endian order.
            int ip = wifiInfo.getIpAddress();
            return String.format(Locale.ENGLISH, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
        }
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface networkInterface : networkInterfaces == null ? new ArrayList<NetworkInterface>() : Collections.list(networkInterfaces)) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
        return null;
    }

    /**
     * The mobile operator's name on cellular, else null.
     */
    public String getCarrier() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!connectionIsCellular() || telephonyManager == null || telephonyManager.getNetworkOperatorName() == null
                || telephonyManager.getNetworkOperatorName().isEmpty()) {
            return null;
        }
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * The most a test may download over cellular, in MB; 100 and more means no limit.
     */
    public int getCellularDataLimitDownloadMB(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("CellularDataLimitDownloadMB", 100);
    }

    public int getCellularDataLimitUploadMB(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("CellularDataLimitUploadMB", 100);
    }

    public void setCellularDataLimitDownloadMB(Context context, int megabytes) {
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("CellularDataLimitDownloadMB", megabytes).apply();
    }

    public void setCellularDataLimitUploadMB(Context context, int megabytes) {
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("CellularDataLimitUploadMB", megabytes).apply();
    }
}

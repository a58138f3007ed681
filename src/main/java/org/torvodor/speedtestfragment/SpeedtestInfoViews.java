/*
 * Builds the rows of the result screen's extra infos. The private row helper inflates each one
 * from a single layout and fills it with a title string resource and a value. The connection row
 * also picks a themed icon from the connection type, and for WiFi it uses the signal converted to
 * a percentage.
 */
package org.torvodor.speedtestfragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.torvodor.general.GetAttributes;
import org.torvodor.speedspotlibrary.R;

/**
 * The rows of the extra infos on the result screen: a title and a value each, inflated from
 * speedtest_info_row. Every caller passes large = false; it changes nothing.
 */
public class SpeedtestInfoViews {

    /**
     * The connection icon of the theme (WiFi bars by signal in dBm, cellular or ethernet) with
     * the connection's full name.
     */
    public View connection(Activity activity, boolean large, String connection, String connectionFullName, Integer signal) {
        // The full name wins when present; a null full name falls back to the plain type.
        View row = row(activity, R.string.Network, connectionFullName != null ? connectionFullName : connection);
        Integer iconAttribute = null;
        // Types are matched ignoring case, so "wifi" and "WIFI" also count as WiFi.
        if (connection.equalsIgnoreCase("WiFi")) {
            // Without a signal value, the generic WiFi icon is used.
            if (signal == null) {
                iconAttribute = R.attr.connectionWiFi;
            } else {
                // The same steps as the older history details screen.
                int percentage = new SpeedtestResultViews().dBmInPercent(signal);
                // The limits are strict: 80% gives 4 bars, exactly 75% gives 3, exactly 25% gives
                // 1, and 0% or less gives 0 bars.
                if (percentage > 75) {
                    iconAttribute = R.attr.connectionWiFi4Bars;
                } else if (percentage > 50) {
                    iconAttribute = R.attr.connectionWiFi3Bars;
                } else if (percentage > 25) {
                    iconAttribute = R.attr.connectionWiFi2Bars;
                } else if (percentage > 0) {
                    iconAttribute = R.attr.connectionWiFi1Bars;
                } else {
                    iconAttribute = R.attr.connectionWiFi0Bars;
                }
            }
        } else if (connection.equalsIgnoreCase("Cellular")) {
            iconAttribute = R.attr.connectionCellular;
        } else if (connection.equalsIgnoreCase("Ethernet")) {
            iconAttribute = R.attr.connectionEthernet;
        }
        // Any other type leaves iconAttribute null, so the icon's visibility is not touched here
        // and only the text is filled.
        if (iconAttribute != null) {
            ImageView icon = (ImageView) row.findViewById(R.id.speedtest_info_icon);
            icon.setImageResource(new GetAttributes().getDrawableByAttributeId(activity, iconAttribute));
            icon.setVisibility(View.VISIBLE);
        }
        return row;
    }

    public View ssid(Activity activity, boolean large, String ssid) {
        return row(activity, R.string.SSID, ssid);
    }

    public View bssid(Activity activity, boolean large, String bssid) {
        return row(activity, R.string.BSSID, bssid);
    }

    public View internalIp(Activity activity, boolean large, String internalIp) {
        return row(activity, R.string.InternalIP, internalIp);
    }

    public View externalIp(Activity activity, boolean large, String externalIp) {
        return row(activity, R.string.ExternalIP, externalIp);
    }

    public View provider(Activity activity, boolean large, String provider) {
        return row(activity, R.string.Provider, provider);
    }

    private View row(Activity activity, int title, String value) {
        // Inflating with no parent means the root's own layout parameters from XML are not applied
        // at this point.
        View row = activity.getLayoutInflater().inflate(R.layout.speedtest_info_row, null);
        ((TextView) row.findViewById(R.id.speedtest_info_title)).setText(title);
        ((TextView) row.findViewById(R.id.speedtest_info_value)).setText(value);
        return row;
    }
}

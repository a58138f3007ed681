package org.torvodor.support;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The country of the SIM card, else of the mobile network, as an upper case ISO code. It is "" when
 * neither is known.
 */
public class UserCountry {

    public static String getCountryCode(Context context) {
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String country = telephonyManager.getSimCountryIso();
                if (country == null || country.isEmpty()) {
                    country = telephonyManager.getNetworkCountryIso();
                }
                if (country != null) {
                    return country.toUpperCase(Locale.ENGLISH);
                }
            }
        }
        return "";
    }
}

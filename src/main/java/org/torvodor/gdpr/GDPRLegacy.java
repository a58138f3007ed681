package org.torvodor.gdpr;

import android.content.Context;

/**
 * The GDPR state older versions stored in the "Settings" preferences: "GDPRConsentStatus" (1
 * consent, -1 deny, other values unset) and "needsGDPRconsent" (1 when the user is in the EU).
 */
public class GDPRLegacy {

    public boolean hasGDPRConsentStatus(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).contains("GDPRConsentStatus");
    }

    public int getGDPRConsentStatus(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("GDPRConsentStatus", 0);
    }

    public boolean hasNeedsGDPRconsent(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).contains("needsGDPRconsent");
    }

    public int needsGDPRconsent(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("needsGDPRconsent", 0);
    }
}

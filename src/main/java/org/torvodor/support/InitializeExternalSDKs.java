package org.torvodor.support;

import android.content.Context;

import org.torvodor.gdpr.GDPRSettings;
import org.torvodor.settings.GeneralSettings;

/**
 * The third-party data SDKs are not part of this build, so none is started: the server flags
 * (GeneralSettings.externalSDK*) and the GDPR consent decide how many would start, and only that
 * is written as a breadcrumb.
 */
public class InitializeExternalSDKs {

    /**
     * Without consent no SDK starts.
     */
    public void initializeAllSDKs(Context context, boolean afterPermissionRequest) {
        if (context != null && GDPRSettings.hasGDPRConsent(context)) {
            boolean[] flags = {GeneralSettings.externalSDKXMode(context), GeneralSettings.externalSDKSense360(context),
                    GeneralSettings.externalSDKTutela(context), GeneralSettings.externalSDKWeplan(context),
                    GeneralSettings.externalSDKOpenSignal(context)};
            int switchedOn = 0;
            for (boolean flag : flags) {
                if (flag) {
                    switchedOn++;
                }
            }
            CrashlyticsHelper.CrashlyticsLog("InitializeExternalSDKs - " + switchedOn + " switched on, none in this build");
        }
    }

    /**
     * Passes a new consent decision on; with initialize the SDKs are started again under it.
     */
    public void setGDPRConsent(Context context, boolean consent, boolean initialize) {
        CrashlyticsHelper.CrashlyticsLog("InitializeExternalSDKs - consent " + consent);
        if (initialize) {
            initializeAllSDKs(context, false);
        }
    }
}

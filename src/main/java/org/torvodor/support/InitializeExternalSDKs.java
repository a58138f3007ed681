package org.torvodor.support;

import android.content.Context;

public class InitializeExternalSDKs {

    public void initializeAllSDKs(Context context, boolean afterPermissionRequest) {
    }

    public void setGDPRConsent(Context context, boolean consent, boolean initialize) {
    }
}

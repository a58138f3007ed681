package org.torvodor.backgroundSpeedTest;

import android.app.IntentService;
import android.content.Intent;

public class BackgroundSpeedTestService extends IntentService {

    public BackgroundSpeedTestService() {
        super("BackgroundSpeedTestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}

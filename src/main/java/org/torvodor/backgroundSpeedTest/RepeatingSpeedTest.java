package org.torvodor.backgroundSpeedTest;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

public class RepeatingSpeedTest {

    public ArrayList<HashMap<String, Object>> getListOfRepeatingSpeedTestsInPrefs(Context context) {
        return new ArrayList<>();
    }

    public void reactivateAllScheduledTests(Context context) {
    }

    public void startIntentService(Context context, Intent intent) {
    }
}

/*
 * Checks the figures that SpeedTestAPI.runSpeedTest returns and stores, for one run on WiFi and
 * one on cellular. Cellular data limits of 1 and 2 MB are set first; the WiFi run moves more than
 * that, and its speeds in Mbps turn back into a phase time of at least one second. The cellular
 * run stops each phase exactly at its limit, reports "Cellular", and its stored row equals the
 * returned object. Two successful runs leave the "SuccessfulTests" counter at 2.
 */
package org.torvodor.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.torvodor.backgroundSpeedTest.BackgroundSpeedTestSettings;
import org.torvodor.database.SpeedTest;
import org.torvodor.speedtestfragment.SpeedTestAPISingleton;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestAPITest {

    @Test
    public void speedIsTheBytesMovedOverThePhaseTimeAndCellularPhasesStopAtTheLimit() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Phase settings of 1, which the comment below reads as one second per phase.
        BackgroundSpeedTestSettings.saveBSTServerSettings(application, new JSONObject("{\"h\":\"t\",\"c\":{\"mt_td_down\":1,\"mt_td_up\":1}}"));
        NetworkInformation networkInformation = new NetworkInformation(application);
        // Limits are given in MB and asserted below as 1,000,000 and 2,000,000 bytes, so one MB is
        // 10^6 bytes here.
        networkInformation.setCellularDataLimitDownloadMB(application, 1);
        networkInformation.setCellularDataLimitUploadMB(application, 2);
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);

        // On WiFi the limits do not apply: each phase runs its second, so bytes over speed give it.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SpeedTest wifi = SpeedTestAPISingleton.speedTestAPI.runSpeedTest(1, 1, "Scheduled");
        assertTrue(wifi.downloadedData > 1000000 && wifi.uploadedData > 2000000);
        // Bytes times 8 over 10^6 is megabits, and megabits over Mbps is seconds; for example
        // 1,250,000 bytes at 10 Mbps gives 10 / 10 = 1.0 s.
        double downloadSeconds = wifi.downloadedData * 8 / 1000000.0 / wifi.download;
        double uploadSeconds = wifi.uploadedData * 8 / 1000000.0 / wifi.upload;
        // The upper bound of 1.5 s leaves room for timing slack.
        assertTrue(downloadSeconds + " s", downloadSeconds >= 1.0 && downloadSeconds < 1.5);
        assertTrue(uploadSeconds + " s", uploadSeconds >= 1.0 && uploadSeconds < 1.5);

        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        SpeedTest cellular = SpeedTestAPISingleton.speedTestAPI.runSpeedTest(1, 1, "Scheduled");
        assertEquals("Cellular", cellular.connectionType);
        // Exactly the limits: 1 MB down and 2 MB up.
        assertEquals(1000000L, (long) cellular.downloadedData);
        assertEquals(2000000L, (long) cellular.uploadedData);
        // The capped download finishes before its second is up, so the same formula gives under
        // 1.0 s.
        assertTrue(cellular.downloadedData * 8 / 1000000.0 / cellular.download < 1.0);

        // Reloaded by id, so the assertions compare the database row with the object the API
        // returned.
        SpeedTest stored = new SpeedTestHistory().getSpeedTestWithId(application, cellular.id);
        assertEquals("Scheduled", stored.testType);
        assertEquals(cellular.download, stored.download);
        assertEquals(cellular.downloadHistogram, stored.downloadHistogram);
        // Two runs, two successful tests.
        assertEquals(2, application.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getInt("SuccessfulTests", 0));
    }
}

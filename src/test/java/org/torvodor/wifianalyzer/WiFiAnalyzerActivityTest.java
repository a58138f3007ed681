/*
 * Robolectric tests that put a gateway address into the shadow WifiManager's DHCP info, build
 * WiFiAnalyzerActivity, then pump the main looper until the speed TextView shows text and check
 * that text. The DHCP info is set before the activity is built, and the two tests differ only in
 * the gateway passed.
 */
package org.torvodor.wifianalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.torvodor.speedspotlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class WiFiAnalyzerActivityTest {

    /**
     * Starts the analyzer with the given gateway (network byte order) in the WiFi DHCP info and
     * returns what it shows once the first answer arrived.
     */
    private String shownWithGateway(int gateway) {
        DhcpInfo dhcpInfo = new DhcpInfo();
        // The address is packed low byte first, so 0x0100007f reads as 127.0.0.1.
        dhcpInfo.gateway = gateway;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        ActivityController<WiFiAnalyzerActivity> controller = Robolectric.buildActivity(WiFiAnalyzerActivity.class).setup();
        TextView speed = controller.get().findViewById(R.id.current_wifi_speed);
        long deadline = System.currentTimeMillis() + 10000;
        // Waits for the first non-empty text or ten seconds; on timeout the empty string is
        // returned, which fails either test's assertion.
        while (speed.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            SystemClock.sleep(50);
            // Idling runs main-looper callbacks that were posted while sleeping.
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.destroy();
        return speed.getText().toString();
    }

    @Test
    public void showsTheSpeedMeasuredFromTheRouter() {
        String shown = shownWithGateway(0x0100007f); // 127.0.0.1, the stub server as the router
        // The shown text doubles as the failure message; exactly one decimal digit is required.
        assertTrue(shown, shown.matches("\\d+\\.\\d Mbps"));
        assertTrue(shown, Float.parseFloat(shown.split(" ")[0]) > 0);
    }

    @Test
    public void reportsDisconnectedWhenTheRouterCannotBeReached() {
        assertEquals("Not connected to the router", shownWithGateway(0x0200007f)); // 127.0.0.2: nothing listens
    }
}

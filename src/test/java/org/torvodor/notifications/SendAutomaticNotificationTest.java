/*
 * Checks that SendAutomaticNotification posts a notification for a saved SpeedTest only while the
 * matching switch is on. The first test on an SSID is governed by the new-network switch, and
 * later tests on it by the current-speed switch. A test with no SSID gets nothing. sent posts
 * through the one shared instance and looks the notification up under the test's id.
 */
package org.torvodor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvodor.database.SpeedTest;
import org.torvodor.speedtest.SpeedTestHistory;
import org.torvodor.support.SpeedConversion;

@RunWith(RobolectricTestRunner.class)
public class SendAutomaticNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SendAutomaticNotification send = new SendAutomaticNotification();

    private SpeedTest stored(String ssid) {
        SpeedTest speedTest = new SpeedTest();
        speedTest.ssid = ssid;
        speedTest.ping = 12.4f;
        speedTest.download = 80f;
        speedTest.upload = 8f;
        // sent looks the notification up by speedTest.id, so saving must leave the row id on this
        // object.
        new SpeedTestHistory().saveSpeedTest(app, speedTest);
        return speedTest;
    }

    private Notification sent(SpeedTest speedTest) {
        send.sendNotification(app, speedTest);
        // The notification id is the speed test id; the shadow returns null when none was posted
        // under it.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(speedTest.id);
    }

    @Test
    public void aNewNetworkAndAKnownOneEachFollowTheirSwitch() {
        SpeedTest first = stored("Cafe");
        send.notificationsForNewBackgroundTests(app, false);
        assertNull(sent(first));
        send.notificationsForNewBackgroundTests(app, true);
        // The first test stored for "Cafe" counts as a new network.
        assertEquals("New network tested: Cafe", sent(first).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // A second test on the same SSID is a known network, so only the current-speed switch
        // applies to it.
        SpeedTest second = stored("Cafe");
        send.notificationsForCurrentWiFiSpeed(app, false);
        assertNull(sent(second));
        send.notificationsForCurrentWiFiSpeed(app, true);
        // The unit is read when the notification is built: 80 Mbps shows as 10.00 MB/s, 8 Mbps as
        // 1.00, and the 12.4 ms ping as 12.
        new SpeedConversion().setSpeedUnit(app, "MB/s");
        Notification current = sent(second);
        assertEquals("Speed of Cafe", current.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Download 10.00 MB/s, upload 1.00 MB/s, ping 12 ms", current.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Both switches are on here, so the missing SSID alone keeps the notification from being
        // posted.
        assertNull(sent(stored(null)));
    }
}

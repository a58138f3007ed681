/*
 * Checks the custom log from the receiver to the mail. The settings dialog first shows the empty
 * text. Then a broadcast to ActivateJobScheduler and a direct addLogEntry leave two entries, the
 * first stamped with date, time and the receiver's name. The dialog then lists both joined by a
 * newline, and the send action starts an intent whose EXTRA_INTENT is a mail carrying the same
 * text.
 */
package org.torvodor.customlogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.veltetia.internet.speedtestpro.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.torvodor.backgroundSpeedTest.ActivateJobScheduler;
import org.torvodor.speedspotlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class CustomLogsTest {

    @Test
    public void aReceiverEntryIsTimestampedListedAndMailed() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.settings_custom_logs).performClick();
        assertEquals(app.getString(R.string.CustomLogsEmpty), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_logs_dialog_text)).getText().toString());

        // The explicit broadcast is delivered only once the main looper is idled, so the
        // receiver's entry comes before the one added directly.
        app.sendBroadcast(new Intent(app, ActivateJobScheduler.class));
        shadowOf(Looper.getMainLooper()).idle();
        new CustomLogs().addLogEntry(app, "second");
        List<String> entries = new CustomLogs().getLogEntries(app);
        assertEquals(2, entries.size());
        // The first entry must be a four-digit year, month and day, then the time to the second,
        // then the receiver's name.
        assertTrue(entries.get(0), entries.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ActivateJobScheduler"));

        activity.findViewById(R.id.settings_custom_logs).performClick();
        assertEquals(entries.get(0) + "\n" + entries.get(1), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_logs_dialog_text)).getText().toString());

        activity.findViewById(R.id.settings_send_logs).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mailed text ends every entry with a newline, while the dialog only puts one between
        // entries.
        assertEquals(entries.get(0) + "\n" + entries.get(1) + "\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}

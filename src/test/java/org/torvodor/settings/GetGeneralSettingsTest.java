/*
 * Tests how general settings from the configuration endpoint are stored in the "gen" file and read
 * back through GeneralSettings. Each test starts with the stub server's configuration reset and a
 * stored hash of "none", so any other stored hash proves a reply was saved. One test starts
 * MainActivity and waits for a "SettingsUpdate" local broadcast before reading the file. The other
 * serves chosen replies from an in-process HttpServer and runs GeneralSettingsRequest directly,
 * showing that only a reply with both "h" and "c" replaces what is stored.
 */
package org.torvodor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.torvodor.support.StubHooks.call;
import static org.torvodor.support.StubHooks.waitFor;
import static org.torvodor.support.StubHooks.withApiUrl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;
import com.veltetia.internet.speedtestpro.MainActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvodor.support.JsonObjectToFile;

@RunWith(RobolectricTestRunner.class)
public class GetGeneralSettingsTest {

    @Before
    public void reset() throws Exception {
        // Clears changes an earlier test made to the stub server's configuration, so every test
        // sees its default replies.
        call("DELETE", "/stub/configuration", null);
        // Seeds a known hash so the tests can tell a saved reply from an ignored one.
        GeneralSettings.saveGeneralSettings(RuntimeEnvironment.getApplication(), new JSONObject().put("h", "none"));
    }

    @After
    public void resetStub() throws Exception {
        call("DELETE", "/stub/configuration", null);
    }

    @Test
    public void aFreshStartSavesTheServerSettingsInGen() throws Exception {
        // A final holder, so the anonymous receiver can count broadcasts and the waitFor condition
        // can read the count.
        final AtomicInteger updates = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter("SettingsUpdate"));

        // setup() takes the activity through create, start and resume; the test expects that
        // start-up to fetch and save the settings.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads the file only after the first SettingsUpdate broadcast.
        waitFor(() -> updates.get() > 0);
        JSONObject gen = new JsonObjectToFile().readJSONObjectFromFile(activity, "gen");
        assertEquals(GeneralSettings.hash(activity), gen.getString("h"));
        assertFalse(gen.getJSONObject("c").getBoolean("maintenance"));
        // Unset, maintenance() would be null.
        assertEquals(Boolean.FALSE, GeneralSettings.maintenance(activity));
    }

    /**
     * A reply without "h" or without "c" leaves the stored settings as they are.
     */
    @Test
    public void onlyAReplyWithHashAndSettingsIsSaved() throws Exception {
        // A one-element array, so the handler lambda always serves the current reply while the
        // test swaps it between runs.
        final String[] reply = {"{\"h\":\"h1\"}"};
        // Port 0 lets the system pick a free port; it is read back from server.getAddress() when
        // the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/configuration", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact body length, so the client reads the whole reply.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GeneralSettingsRequest request = new GeneralSettingsRequest();
        // The request's context is the activity from withApiUrl, given the local server's base
        // URL.
        request.context = withApiUrl(activity, "http://127.0.0.1:" + server.getAddress().getPort());
        request.requestJson = new JSONObject().put("p", "a-scp-1");
        try {
            // The first reply has only "h" and the second only "c"; after both runs the hash is
            // still "none" and theme_popup is still false.
            request.run();
            reply[0] = "{\"c\":{\"theme_popup\":true}}";
            request.run();
            assertEquals("none", GeneralSettings.hash(activity));
            assertFalse(GeneralSettings.themePopup(activity));

            // With both keys present the reply is saved: the hash becomes "h2" and theme_popup
            // reads true.
            reply[0] = "{\"h\":\"h2\",\"c\":{\"theme_popup\":true}}";
            request.run();
            assertEquals("h2", GeneralSettings.hash(activity));
            assertTrue(GeneralSettings.themePopup(activity));

            // Saving nothing stores the cached settings again
            GeneralSettings.saveGeneralSettings(activity, null);
            assertEquals("h2", new JsonObjectToFile().readJSONObjectFromFile(activity, "gen").getString("h"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no wait for
            // open exchanges.
            server.stop(0);
        }
    }
}

package org.torvodor.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.torvodor.speedspotlibrary.R;

/**
 * Test hooks of the stub server (at the app's API_URL) and waiting for the app's background work.
 */
public class StubHooks {

    /**
     * Replaces the stub's settings with stubs/configuration.json whose "general" section has the
     * given keys and values.
     */
    public static void putGeneral(Object... keysAndValues) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/configuration.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.getJSONObject("general").put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        call("PUT", "/stub/configuration", config.toString());
    }

    public static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.API_URL) + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * The context with another API_URL, e.g. a closed port or a test's own server.
     */
    public static Context withApiUrl(final Context base, final String url) {
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                Resources resources = base.getResources();
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.API_URL ? url : super.getString(id);
                    }
                };
            }
        };
    }

    /**
     * Idles the main looper until the condition holds, for at most 15 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}

/*
 * Tests whether PromotionTest reports the promotion as active. Until a state is stored, the saved
 * general settings and the NewInstall flag decide it; after that, the stored state does. It also
 * tests that each manual test counts down the promotion shown in the dialog after the test. The
 * After method clears the stub configuration that putGeneral changes.
 */
package org.torvodor.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.torvodor.support.StubHooks.call;
import static org.torvodor.support.StubHooks.putGeneral;
import static org.torvodor.support.StubHooks.waitFor;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.veltetia.internet.speedtestpro.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.torvodor.settings.GeneralSettings;
import org.torvodor.speedspotlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class PromotionTestTest {

    @After
    public void resetStub() throws Exception {
        // putGeneral changes the stub's general configuration, so it is cleared here to keep it
        // out of later tests.
        call("DELETE", "/stub/configuration", null);
    }

    @Test
    public void theServerDecidesUntilAStateIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The saved general settings turn prom_test on, with no other promotion keys set.
        GeneralSettings.saveGeneralSettings(context, new JSONObject("{\"h\":\"p\",\"c\":{\"prom_test\":true}}"));
        PromotionTest promotionTest = new PromotionTest();
        // "prom_test_nio" defaults to new installs only.
        assertFalse(promotionTest.promotionActive(context));
        context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putBoolean("NewInstall", true).apply();
        assertTrue(promotionTest.promotionActive(context));

        // Once a state is stored, it overrides the settings: false wins even with NewInstall true.
        promotionTest.setPromotionActive(context, false);
        assertFalse(promotionTest.promotionActive(context));
    }

    /**
     * With the stub's promotion of 3 tests (skipping the last ad), each manual test counts down
     * the tests left, and the third ends the promotion.
     */
    @Test
    public void eachManualTestCountsDownUntilThePromotionEnds() throws Exception {
        // prom_test_sla is set along with prom_test; the Javadoc above ties this to skipping the
        // last ad.
        putGeneral("prom_test", true, "prom_test_sla", true);
        // The granted permission lets each test start without the location dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The promotion turns on only after the app loads the stub's configuration, so the test
        // polls for it.
        waitFor(() -> new PromotionTest().promotionActive(activity));

        // After the first test, 3 − 1 = 2 tests remain; after the second, 1 remains. The third
        // dialog's text is not checked, only that the promotion ends.
        assertEquals("Run 2 more tests and the ads are removed.", promotionAfterTest(activity, R.id.speedtest_start, 1));
        assertEquals("Run 1 more tests and the ads are removed.", promotionAfterTest(activity, R.id.speedtest_result_button_retest, 2));
        promotionAfterTest(activity, R.id.speedtest_result_button_retest, 3);
        assertFalse(new PromotionTest().promotionActive(activity));
    }

    /**
     * Starts a test with the button and returns the text of the promotion dialog shown after it.
     */
    private String promotionAfterTest(MainActivity activity, int button, int tests) throws Exception {
        activity.findViewById(button).performClick();
        // Waits until the counter has reached this test's number and the card's retest button
        // exists, so the dialog read next belongs to this test.
        waitFor(() -> activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getInt("SuccessfulTests", 0) == tests
                && activity.findViewById(R.id.speedtest_result_button_retest) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.promotion_test_text)).getText().toString();
        // Closes the dialog before the next button click.
        dialog.dismiss();
        return text;
    }
}

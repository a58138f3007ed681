package org.torvodor.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvodor.settings.GeneralSettings;

@RunWith(RobolectricTestRunner.class)
public class PromotionTestTest {

    @Test
    public void theServerDecidesUntilAStateIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GeneralSettings.saveGeneralSettings(context, new JSONObject("{\"h\":\"p\",\"c\":{\"prom_test\":true}}"));
        PromotionTest promotionTest = new PromotionTest();
        // "prom_test_nio" defaults to new installs only.
        assertFalse(promotionTest.promotionActive(context));
        context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).edit().putBoolean("NewInstall", true).apply();
        assertTrue(promotionTest.promotionActive(context));

        promotionTest.setPromotionActive(context, false);
        assertFalse(promotionTest.promotionActive(context));
    }
}

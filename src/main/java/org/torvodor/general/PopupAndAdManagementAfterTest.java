/*
 * Decides which popup follows a finished speed test. showPopup gives an active PromotionTest
 * priority. When no tests are left and promotionTestSkipLastAd holds, only the promotion message
 * is shown. Otherwise the ads popup setting is applied, the promotion message shown and a
 * full-screen ad requested. Only without a promotion does ratingNecessary compare the AskToRate
 * counters with the threshold lists from GeneralSettings. ratingDialog then shows the prompt after
 * a delay and updates those counters, which sets the baseline for the next prompt.
 */
package org.torvodor.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.khan.lise.SetAds;

import java.util.List;

import org.torvodor.firebaseanalytics.AnalyticsEvent;
import org.torvodor.settings.GeneralSettings;
import org.torvodor.speedspotlibrary.R;
import org.torvodor.support.PromotionTest;

public class PopupAndAdManagementAfterTest {
    public void showPopup(Activity activity) {
        PromotionTest promotionTest = new PromotionTest();

        if (promotionTest.promotionActive(activity)) {
            // No tests left to promotion and last ad is skipped
            if (promotionTest.testsLeftToPromotion(activity) == 0 && GeneralSettings.promotionTestSkipLastAd(activity)) {
                promotionTest.displayMessage(activity, false, false);
            } else {
                // Display promotion
                int uratInTotal = activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getInt("SuccessfulTests", 0) + activity.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getInt("SuccessuflTests", 0);
                GeneralSettings.removeAdsPopup(activity);
                promotionTest.displayMessage(activity, true, false);

                showAds(activity);
            }
        } else if (ratingNecessary(activity)) {
           ratingDialog(activity);
        }
    }

    /**
     * After 3 seconds, if the activity is still alive, shows the ask-to-rate prompt and records
     * when it was shown and how often.
     */
    private void ratingDialog(final Activity activity) {
        // The interval and the total are both 3000 ms, so onTick has nothing to do and only
        // onFinish acts.
        new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                // The activity may have closed during the delay, and showing a Dialog on a
                // finishing or destroyed activity can throw WindowManager.BadTokenException, so
                // the prompt is skipped then.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // The counters are updated when the prompt is shown, not when the user
                    // answers, so "Not now" still restarts both thresholds and moves on to the
                    // next list index.
                    askToRate(activity);
                    AskToRate.setAskToRateLastShownTests(activity);
                    AskToRate.setAskToRateLastShownTime(activity);
                    AskToRate.increaseNumberOfAskToRateShown(activity);
                }
            }
        }.start();
    }

    /**
     * Rate opens the store through AskToRate.rate; the other button only closes.
     */
    private void askToRate(final Activity activity) {
        // This reuses the generic warning_dialog layout and relabels its title, its text and both
        // buttons.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.warning_dialog);
        // A transparent window background replaces the default dialog background, leaving only the
        // layout's own look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.warning_dialog_title)).setText(R.string.SettingsRate);
        ((TextView) dialog.findViewById(R.id.warning_dialog_text)).setText(R.string.AskToRateText);
        Button noButton = (Button) dialog.findViewById(R.id.warning_dialog_button_no);
        noButton.setText(R.string.NotNow);
        noButton.setVisibility(View.VISIBLE);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.warning_dialog_button_separator).setVisibility(View.VISIBLE);
        Button rateButton = (Button) dialog.findViewById(R.id.warning_dialog_button_yes);
        rateButton.setText(R.string.RateNow);
        rateButton.setVisibility(View.VISIBLE);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rate starts the email or store activity from this activity before the dialog
                // closes.
                new AskToRate().rate(activity);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean ratingNecessary(Context context) {
        // This runs first, and does nothing for a null context. On the very first call it stores
        // the current test count and time as the baseline, so that call cannot return true unless
        // both thresholds are zero.
        AskToRate.checkAndSetLastShown(context);
        if (context == null || !GeneralSettings.askToRatePopup(context)) {
            return false;
        }
        // The branch is taken when the app was never rated, or when re-asking for new versions is
        // on and the stored VersionNumber is not the last rated one.
        if (!AskToRate.isRated(context) || (GeneralSettings.askToRatePopupRedoForNewVersion(context) && !AskToRate.thisVersionRated(context))) {
            int numberOfAskToRateShown = AskToRate.numberOfAskToRateShown(context);
            List<Long> listOfAskToRateAfterMillis = GeneralSettings.askToRateAfterMillisArray(context); // Indexed by the number of times shown, the last element is used once that number exceeds the list
            List<Integer> listOfAskToRateAfterTests = GeneralSettings.askToRateAfterTestsArray(context);
            // If either list is empty, no prompt is ever due.
            if (listOfAskToRateAfterMillis.size() > 0 && listOfAskToRateAfterTests.size() > 0) {
                // Example: with the millis list [86400000, 604800000], a prompt shown 0 times uses
                // 86400000; shown 3 times, index 3 is past the end, so the last entry 604800000
                // applies.
                long askToRateAfterMillis = numberOfAskToRateShown >= 0 && numberOfAskToRateShown <= listOfAskToRateAfterMillis.size() - 1 ? listOfAskToRateAfterMillis.get(numberOfAskToRateShown) : listOfAskToRateAfterMillis.get(listOfAskToRateAfterMillis.size() - 1);
                long askToRateAfterNumberOfTests = numberOfAskToRateShown >= 0 && numberOfAskToRateShown <= listOfAskToRateAfterTests.size() - 1 ? listOfAskToRateAfterTests.get(numberOfAskToRateShown) : listOfAskToRateAfterTests.get(listOfAskToRateAfterTests.size() - 1);
                int successfulTests = AnalyticsEvent.numberOfSuccessfulTests(context);
                // Despite its name, lastShownTime holds the current time here; the stored
                // last-shown time is read into lastShownMillis below.
                long lastShownTime = System.currentTimeMillis();
                int LastShownTests = AskToRate.askToRateLastShownTests(context);
                long lastShownMillis = AskToRate.askToRateLastShownTime(context);
                // Both parts must hold. Example: LastShownTests 10, a test threshold of 5 and
                // successfulTests 15 give 15 <= 15, so the test part passes; the time part also
                // needs lastShownMillis plus the millis threshold to be no later than now.
                if (LastShownTests + askToRateAfterNumberOfTests <= successfulTests && lastShownMillis + askToRateAfterMillis <= lastShownTime) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A full-screen ad of the ads SDK while the server keeps ads active.
     */
    private void showAds(Activity activity) {
        if (GeneralSettings.adsActive(activity)) {
            SetAds.showFullAdsGG(activity);
        }
    }
}

/*
 * Counts finished speed tests toward a server-set target and decides which promotion message to
 * show around a test. All state lives in the "Promotions" preferences: "PromTest" (on or off),
 * "PromTestTests" (the count) and "PromTestReset" (the end of the counting window), while
 * thresholds and the window length come from GeneralSettings. addTest is meant to run after each
 * test; it moves the window end forward and stores the new count, and a count whose window has
 * passed reads as 0 and restarts from 1. displayMessage, run from an Activity before and after a
 * test, reads that count to pick a dialog or a toast, or to switch the promotion off once no tests
 * are left.
 */
package org.torvodor.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.torvodor.settings.GeneralSettings;
import org.torvodor.speedspotlibrary.R;

/**
 * While promotionActive is false every method gated on it takes its inactive branch: no tests are
 * counted, the window length is 0 and testsLeftToPromotion returns -1.
 */
public class PromotionTest {
    /**
     * The stored "PromTest" wins. Until one is stored, the server decides: "prom_test", and with
     * "prom_test_nio" only for a new install.
     */
    public boolean promotionActive(Context context) {
        if (context != null) {
            // Used only as the default: with the server flag on and the new-installs restriction
            // also on, the promotion is active only if startup bookkeeping marked this install as
            // new.
            boolean fromServer = GeneralSettings.promotionTest(context) && (!GeneralSettings.promotionTestNewInstallsOnly(context) || isNewInstall(context));
            return context.getSharedPreferences("Promotions", Context.MODE_PRIVATE).getBoolean("PromTest", fromServer);
        }
        return false;
    }

    private long resetTimeInMillis(Context context) { // returns when the data will reset
        if (context != null) {
            // With no stored end yet, the default is now plus the window, so testsDone treats the
            // stored count as still valid.
            return context.getSharedPreferences("Promotions", Context.MODE_PRIVATE).getLong("PromTestReset", (System.currentTimeMillis() + timeToFinishMillis(context)));
        } else {
            return System.currentTimeMillis() + timeToFinishMillis(context);
        }
    }

    public long timeToFinishMillis(Context context) {
        if (promotionActive(context)) {
            // The 60L and 1000L make the product a long, so large minute values don't overflow
            // int; e.g. 1440 minutes gives 86,400,000 ms.
            return GeneralSettings.promotionTestResetTimeInMinutes(context) * 60L * 1000L;
        } else {
            return 0;
        }
    }

    public boolean isNewInstall(Context context) { // true when this is a fresh install
        // Reads the flag SpeedCheckStartup writes on the first start of a version; it is true only
        // after a fresh install until the next version change, and false when never written.
        boolean isNewInstall = context.getSharedPreferences("Statistics", Context.MODE_PRIVATE).getBoolean("NewInstall", false);

        if (isNewInstall) {
            return true;
        }

        return false;
    }

    public void setPromotionActive(Context context, boolean active) {
        if (context != null) {
            // Once stored, this value beats the server default in promotionActive, so
            // displayMessage writing false ends the promotion until true is stored again.
            context.getSharedPreferences("Promotions", Context.MODE_PRIVATE).edit().putBoolean("PromTest", active).apply();
        }
    }

    private void updateResetTime(Context context) {
        if (context != null) {
            // Each counted test moves the end to now plus the window, so the count survives as
            // long as no gap between tests is longer than the window.
            context.getSharedPreferences("Promotions", Context.MODE_PRIVATE).edit().putLong("PromTestReset", (System.currentTimeMillis() + timeToFinishMillis(context))).apply();
        }
    }

    private boolean promotionVisible(Context context) { // the promotion is only shown after a set number of tests
        // Reads the raw stored count, not testsDone, so an expired window does not hide the
        // promotion.
        int afterNrTests = context.getSharedPreferences("Promotions", Context.MODE_PRIVATE).getInt("PromTestTests", 0);

        if (afterNrTests >= GeneralSettings.promotionTestAfter(context)) {
            return true;
        }

        return false;
    }

    private int totalTestsToFinish(Context context) {
        return GeneralSettings.promotionTestNumber(context);
    }

    private int testsDone(Context context) {
        // Past the end time the count reads as 0, though the stored value stays until the next
        // addTest overwrites it.
        if (System.currentTimeMillis() <= resetTimeInMillis(context)) {
            if (context != null) {
                int tests = context.getSharedPreferences("Promotions", Context.MODE_PRIVATE).getInt("PromTestTests", 0);
                return tests;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public void addTest(Context context) {
        if (promotionActive(context)) { // only collect the tests if the promotion is active
            // The count is read before updateResetTime: read afterwards, an expired window would
            // look fresh again and the old count would be continued instead of restarting; e.g.
            // stored 5 with the window passed gives done = 0 + 1 = 1.
            int done = testsDone(context) + 1;
            updateResetTime(context);

            if (context != null) {
                context.getSharedPreferences("Promotions", Context.MODE_PRIVATE).edit().putInt("PromTestTests", done).apply();
            }
        }
    }

    public int testsLeftToPromotion(Context context) {
        if (promotionActive(context)) {
            // Clamped at 0: a target of 10 with 12 counted gives 0, not -2.
            int left = totalTestsToFinish(context) - testsDone(context);

            if (left < 0) {
                return 0;
            } else {
                return left;
            }
        } else {
            // -1 lets callers tell an inactive promotion from one with no tests left.
            return -1;
        }
    }

    // run in Activity
    // returns true if a message was shown or the promotion was ended
    public boolean displayMessage(Activity activity, boolean beforeTest, boolean forceMessage) { // beforeTest: true = before starting the test, false = after test is done
        // promotionVisible requires the stored count to have reached promotionTestAfter; all
        // checks read preferences through the activity.
        if (activity != null && !activity.isFinishing() && promotionVisible(activity) && promotionActive(activity)) {
            if (beforeTest == true) { // before starting the test, before showing ads
                // Before a test the dialog shows only in the early phase and only if the server
                // wants the popup before ads: with promotionTestAfter 5, testsDone must be at most
                // 7.
                if (GeneralSettings.promotionTestPopupBeforeAds(activity) && testsDone(activity) <= GeneralSettings.promotionTestAfter(activity) + 2) {
                    displayMessageDialog(activity, beforeTest, forceMessage);
                    return true;
                }
            } else { // after test is done, after showing ads
                // Later phase, e.g. promotionTestAfter 5 and 8 or more tests counted: one test
                // left shows the final toast, none left switches the promotion off without showing
                // anything, any other count shows the mid toast with the number left.
                if (testsDone(activity) > GeneralSettings.promotionTestAfter(activity) + 2) {
                    if (testsLeftToPromotion(activity) == 1) {
                        displayToastFinal(activity, forceMessage);
                        return true;
                    } else if (testsLeftToPromotion(activity) == 0) {
                        setPromotionActive(activity, false);
                        return true;
                    } else {
                        displayToastMidPromotion(activity, forceMessage);
                        return true;
                    }
                } else if (!GeneralSettings.promotionTestPopupBeforeAds(activity) || forceMessage) {
                    displayMessageDialog(activity, beforeTest, forceMessage);
                    return true;
                }
            }
        }

        return false;
    }

    private void displayMessageDialog(Context context, boolean beforeAds, boolean forceMessage) { // beforeAds: true = before starting the test, false = after test is done
        // Not cancelable by back or an outside touch, so only the OK button dismisses it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.promotion_test_layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView promotionTxtTitle = (TextView)dialog.findViewById(R.id.promotion_test_title);
        promotionTxtTitle.setText(context.getString(R.string.RemoveAdsPromotionTitle));
        promotionTxtTitle.setVisibility(View.VISIBLE);

        TextView promotionTxt = (TextView)dialog.findViewById(R.id.promotion_test_text);
        // The string resource is a format string that gets the number of tests left;
        // Locale.ENGLISH keeps the digits Western whatever the device locale.
        promotionTxt.setText(String.format(Locale.ENGLISH, context.getString(R.string.RemoveAdsPromotionTextStart), testsLeftToPromotion(context)));
        promotionTxt.setVisibility(View.VISIBLE);

        Button okBtn = (Button)dialog.findViewById(R.id.promotion_test_ok);
        okBtn.setVisibility(View.VISIBLE);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void displayToastMidPromotion(Activity activity, boolean forceMessage) {
        // Reuses the dialog's layout with a different title and the tests-left count, shown as a
        // long toast centered vertically.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.promotion_test_layout, (ViewGroup) activity.findViewById(R.id.promotion_test_layout_root));

        TextView promotionTxtTitle = (TextView)layout.findViewById(R.id.promotion_test_title);
        promotionTxtTitle.setText(activity.getString(R.string.IAP_RemoveAds));
        promotionTxtTitle.setVisibility(View.VISIBLE);

        TextView promotionTxt = (TextView)layout.findViewById(R.id.promotion_test_text);
        promotionTxt.setText(String.format(Locale.ENGLISH, activity.getString(R.string.RemoveAdsPromotionTextMid), testsLeftToPromotion(activity)));
        promotionTxt.setVisibility(View.VISIBLE);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    private void displayToastFinal(Activity activity, boolean forceMessage) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.promotion_test_layout, (ViewGroup) activity.findViewById(R.id.promotion_test_layout_root));

        TextView promotionTxtTitle = (TextView)layout.findViewById(R.id.promotion_test_title);
        promotionTxtTitle.setText(activity.getString(R.string.IAP_RemoveAds));
        promotionTxtTitle.setVisibility(View.VISIBLE);

        TextView promotionTxt = (TextView)layout.findViewById(R.id.promotion_test_text);
        // The final message has no count to fill in, so the string is used as it is.
        promotionTxt.setText(activity.getString(R.string.RemoveAdsPromotionTextLast));
        promotionTxt.setVisibility(View.VISIBLE);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}

/*
 * Turns test counts and download speeds into user property strings, each handed to set. setTests
 * reads the successful-test count, publishes the exact count and then a bucketed range. When a
 * speed is given, it also updates the lowest and highest speeds stored in the UserProperties
 * shared preferences. A bucket label is published only when the new speed sets a new low or a new
 * high.
 */
package org.torvodor.firebaseanalytics;

import android.content.Context;

public class UserProperty {

    /**
     * A null context skips everything. Because the context is checked here,
     * numberOfSuccessfulTests never returns its -1 value in this method.
     */
    public static void setTests(Context context, Float downloadSpeed) {

        if (context != null) {

            //Total number of tests
            int numberOfTestes = AnalyticsEvent.numberOfSuccessfulTests(context);
            set(context, UserPropertyNames.tests, String.valueOf(numberOfTestes));
            // The range label is always published together with the exact count, so the two stay
            // in step.
            setTestsClass(context, numberOfTestes);

            //Is there a download speed to check
            if (downloadSpeed != null) {
                // The min and max methods read separate keys, so their order does not matter. On
                // the first call both stored values are -1, so both keys record this speed.
                setMinDownloadSpeed(context, downloadSpeed);
                setMaxDownloadSpeed(context, downloadSpeed);
            }
        }
    }

    /**
     * Set the test count ranges, these are different from the exact count, this is less precise, but its more comprehensible
     *
     * @param context
     * @param testsCount
     */
    private static void setTestsClass(Context context, int testsCount) {
        // The buckets run 0, 1, 2 and 3 exactly, then widen. For example, 4 gives tests<=5, 50
        // gives tests<=50 and 51 gives tests>50. A negative count would fail the first four tests
        // and land in tests<=5.
        if (context != null) {
            if (testsCount == 0) {
                set(context, UserPropertyNames.testsRange, "tests=0");
            } else if (testsCount == 1) {
                set(context, UserPropertyNames.testsRange, "tests=1");
            } else if (testsCount == 2) {
                set(context, UserPropertyNames.testsRange, "tests=2");
            } else if (testsCount == 3) {
                set(context, UserPropertyNames.testsRange, "tests=3");
            } else if (testsCount <= 5) {
                set(context, UserPropertyNames.testsRange, "tests<=5");
            } else if (testsCount <= 10) {
                set(context, UserPropertyNames.testsRange, "tests<=10");
            } else if (testsCount <= 20) {
                set(context, UserPropertyNames.testsRange, "tests<=20");
            } else if (testsCount <= 30) {
                set(context, UserPropertyNames.testsRange, "tests<=30");
            } else if (testsCount <= 50) {
                set(context, UserPropertyNames.testsRange, "tests<=50");
            } else {
                set(context, UserPropertyNames.testsRange, "tests>50");
            }
        }
    }

    /**
     * Set the minimal download speed range
     *
     * @param context
     * @param downloadSpeed
     */
    private static void setMinDownloadSpeed(Context context, Float downloadSpeed) {
        // -1 is the default when nothing is stored. Any stored negative value is therefore treated
        // as unset, and the next speed replaces it.
        float currentMinDownloadSpeed = context.getSharedPreferences("UserProperties", Context.MODE_PRIVATE).getFloat("minDownload", -1);
        // The speed is unboxed here, so it must not be null. setTests checks for null before
        // calling, and it also ensures the context is non-null.
        if (currentMinDownloadSpeed < 0 || downloadSpeed < currentMinDownloadSpeed) {
            // apply writes in the background. The label below uses the speed already held, not a
            // value read back from storage.
            context.getSharedPreferences("UserProperties", Context.MODE_PRIVATE).edit().putFloat("minDownload", downloadSpeed).apply();

            // Each float is widened to double before comparing. For example, 0.25 gives <=0.3, 7
            // gives <=10 and 600 gives >500. A speed of 0.1f widens to slightly above 0.1, so it
            // lands in <=0.2.
            if (downloadSpeed <= 0.1) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=0.1");
            } else if (downloadSpeed <= 0.2) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=0.2");
            } else if (downloadSpeed <= 0.3) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=0.3");
            } else if (downloadSpeed <= 0.5) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=0.5");
            } else if (downloadSpeed <= 1) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=1");
            } else if (downloadSpeed <= 2) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=2");
            } else if (downloadSpeed <= 3) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=3");
            } else if (downloadSpeed <= 5) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=5");
            } else if (downloadSpeed <= 10) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=10");
            } else if (downloadSpeed <= 20) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=20");
            } else if (downloadSpeed <= 30) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=30");
            } else if (downloadSpeed <= 50) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=50");
            } else if (downloadSpeed <= 100) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=100");
            } else if (downloadSpeed <= 200) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=200");
            } else if (downloadSpeed <= 300) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=300");
            } else if (downloadSpeed <= 500) {
                set(context, UserPropertyNames.minDownloadSpeed, "<=500");
            } else {
                set(context, UserPropertyNames.minDownloadSpeed, ">500");
            }
        }
    }

    /**
     * Set the maximum download speed range
     *
     * @param context
     * @param downloadSpeed
     */
    private static void setMaxDownloadSpeed(Context context, Float downloadSpeed) {
        // The same -1 default marks an unset maximum, kept under its own key, maxDownload.
        float currentMaxDownloadSpeed = context.getSharedPreferences("UserProperties", Context.MODE_PRIVATE).getFloat("maxDownload", -1);
        // A speed equal to the stored maximum neither updates it nor republishes the label.
        if (currentMaxDownloadSpeed < 0 || downloadSpeed > currentMaxDownloadSpeed) {
            context.getSharedPreferences("UserProperties", Context.MODE_PRIVATE).edit().putFloat("maxDownload", downloadSpeed).apply();

            // These are the same buckets as the minimum, so the same float widening applies at the
            // 0.1, 0.2 and 0.3 edges.
            if (downloadSpeed <= 0.1) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=0.1");
            } else if (downloadSpeed <= 0.2) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=0.2");
            } else if (downloadSpeed <= 0.3) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=0.3");
            } else if (downloadSpeed <= 0.5) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=0.5");
            } else if (downloadSpeed <= 1) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=1");
            } else if (downloadSpeed <= 2) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=2");
            } else if (downloadSpeed <= 3) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=3");
            } else if (downloadSpeed <= 5) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=5");
            } else if (downloadSpeed <= 10) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=10");
            } else if (downloadSpeed <= 20) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=20");
            } else if (downloadSpeed <= 30) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=30");
            } else if (downloadSpeed <= 50) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=50");
            } else if (downloadSpeed <= 100) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=100");
            } else if (downloadSpeed <= 200) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=200");
            } else if (downloadSpeed <= 300) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=300");
            } else if (downloadSpeed <= 500) {
                set(context, UserPropertyNames.maxDownloadSpeed, "<=500");
            } else {
                set(context, UserPropertyNames.maxDownloadSpeed, ">500");
            }
        }
    }


    /**
     * Every property in this class, exact counts and bucket labels alike, passes through here as a
     * name from UserPropertyNames and a string value.
     */
    public static void set(Context context, String name, String value) {
    }
}

/*
 * Drives MainActivity through each of its tabs under Robolectric and saves a PNG of the window
 * after each one. Each test method builds the activity through its full start-up. showTabs then
 * selects the tabs in order and drains the main looper. writeScreen lays out the decor view, draws
 * it into a bitmap and writes the file. Files are named by the test and a tab number counting from
 * 1, e.g. phone-tab1.png.
 */
package com.veltetia.internet.speedtestpro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (run by ./start): MainActivity is created from
 * the manifest, each tab is selected in turn and the window is written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void phone() throws Exception {
        showTabs("phone");
    }

    /**
     * Same run with the xlarge and landscape resource qualifiers, so the large-screen layouts are
     * chosen; its files start with "xlarge".
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void xlarge() throws Exception {
        showTabs("xlarge");
    }

    private void showTabs(String name) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tab = 0; tab < activity.getSupportActionBar().getTabCount(); tab++) {
            activity.getSupportActionBar().setSelectedNavigationItem(tab);
            // Runs the work the tab change queued on the main looper, so the window drawn next
            // shows the newly selected tab.
            shadowOf(Looper.getMainLooper()).idle();
            writeScreen(activity.getWindow().getDecorView(), new File("target/screens", name + "-tab" + (tab + 1) + ".png"));
        }
    }

    private void writeScreen(View view, File file) throws Exception {
        // Measures and lays out again at the window's current size, so views changed by the tab
        // switch have their sizes before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getWidth(), view.getHeight());
        // A view of width or height 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates target/screens on first use; its result is ignored, so a failure shows up as the
        // FileOutputStream error.
        file.getParentFile().mkdirs();
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}

/*
 * Lays out a DrawSpeedGauge at 200 by 100 pixels, draws it into a Canvas that counts drawPoint
 * calls landing inside those bounds, and expects at least one.
 */
package org.torvodor.drawing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawSpeedGaugeTest {

    @Test
    public void theProgressGaugeDrawsItsCurveInsideTheView() {
        DrawSpeedGauge gauge = new DrawSpeedGauge(Robolectric.buildActivity(Activity.class).setup().get(), 0);
        // Without layout the view has no size, and the bounds check below would have nothing to
        // measure against.
        gauge.layout(0, 0, 200, 100);
        final AtomicInteger pointsInside = new AtomicInteger();
        // Only drawPoint is overridden; every other drawing call goes to the plain Canvas and is
        // not counted.
        gauge.draw(new Canvas() {
            @Override
            public void drawPoint(float x, float y, Paint paint) {
                if (x >= 0 && x < 200 && y >= 0 && y < 100) {
                    pointsInside.incrementAndGet();
                }
            }
        });
        assertTrue(pointsInside.get() > 0);
    }
}

package org.torvodor.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.torvodor.general.GetAttributes;
import org.torvodor.speedspotlibrary.R;

/**
 * View that draws a fixed curve, one point per pixel column.
 */
public class DrawSpeedGauge extends View {

    //canvas context
    Context context = null;

    //helper for colors
    GetAttributes getAttributes = new GetAttributes();

    //the speed value between 0 and 100
    double speedFrom0to100 = 0.0;

    //Constructor takes context and the speed
    public DrawSpeedGauge(Context context, double speedFrom0to100) {
        super(context);
        this.context = context;
        this.speedFrom0to100 = speedFrom0to100;
    }

    /**
     * The onDraw of the view
     * @param canvas            canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //make the canvas transparent in the beginning
        canvas.drawColor(getAttributes.getColorByAttributeId(context,R.attr.torvoDorFullyTransparent));

        //make the drawing paint object
        Paint p = new Paint();
        Integer deFaultColor = getAttributes.getColorByAttributeId(context,R.attr.torvoDorHistogram);
        p.setColor(deFaultColor);
        p.setStyle(Paint.Style.FILL);

        //get the pixel width and height of the view element
        int width = getWidth();
        int height = getHeight();

        //go across the whole area and draw line by line according
        //to the function
        for (int i = 0; i < width; i++) {

            // function(i) is never positive, so it counts up from the bottom row. It is multiplied by
            // the full height and truncated to a pixel row, for columns 0 to width - 1.
            double y = height + height*function(i);

            drawPoint(p,canvas, i, (int) y);

        }

    }

    /**
     * Function for drawing points from values
     *
     * @param p         the paint thing to draw with
     * @param canvas    the canvas surface to draw on
     * @param x         the x coordinate
     * @param y         the y coordinate
     */
    private void drawPoint(Paint p, Canvas canvas, int x, int y) {

        canvas.drawPoint((float) x, (float) y, p);

    }

    private double function(double x) {
        // The expression equals -((x + 25)/75)^2, so 0 gives about -0.11 and 50 gives -1.
        return -(Math.pow(x - 25.0, 2.0) + x*100.0)/5625.0;
    }

}

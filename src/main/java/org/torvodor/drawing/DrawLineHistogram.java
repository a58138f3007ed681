package org.torvodor.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

import org.torvodor.general.GetAttributes;
import org.torvodor.speedspotlibrary.R;

/**
 * Function for drawing a line histogram on a canvas. Assumes one dimensional histogram bins
 */
public class DrawLineHistogram extends View {


    //border top and bottom of plotting area as part of total height
    double boarderTopBottom = 0.025;

    Context context = null;
    GetAttributes getAttributes = new GetAttributes();

    //values for histogram
    ArrayList<Float> histValues;

    Integer color;

    //what color scheme to use
    String colorScheme;

    int alpha = 0;

    public DrawLineHistogram(Context context, ArrayList<Float> histValues, Integer color, String colorScheme, int alpha) {
        super(context);
        this.context = context;
        this.histValues = histValues;
        this.color = color;
        this.colorScheme = colorScheme;
        this.alpha = alpha;
    }

    /**
     * The onDraw of the view
     * @param canvas            canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //make the canvas transparent in the beginning
        canvas.drawColor(getAttributes.getColorByAttributeId(context, R.attr.torvoDorFullyTransparent));

        Paint p = new Paint();
        Integer deFaultHistogramColor = getAttributes.getColorByAttributeId(context, R.attr.torvoDorHistogram);
        p.setColor(deFaultHistogramColor);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(3.0f);


        //get the width and height of the view element
        int width = getWidth();
        int height = getHeight();

        //calculate the height of the plotting area
        int plottingHeight = 0;
        Double borderPixels = (double) height* boarderTopBottom;
        plottingHeight = height - borderPixels.intValue()*2;

        //number of bins in the histogram
        if (histValues != null) {
            int numberOfBins = histValues.size();
            //find maximum value of the hist
            double maxValue = 0.0f;
            for (Float thisValue : histValues) {
                if (thisValue > maxValue) {
                    maxValue = thisValue;
                }
            }

            //if the max value is zero, make it 1 to prevent division by zero problems
            if (maxValue == 0) {
                maxValue = 1.0f;
            }


            //find out the interval lenghts in x direction
            //the distans between points would be
            Double rawDistance = (double) width / (double) (numberOfBins - 1);


            //for all bins in the histogram, do the following
            for (int i = 0; i < numberOfBins - 1; i++) {

                int xCoord1 = Double.valueOf(rawDistance * i).intValue();
                int xCoord2 = Double.valueOf(rawDistance * (i + 1)).intValue();


                if (colorScheme != null) {

                    ColorForSpeed colorForSpeed = new ColorForSpeed();

                    //check if we have a bin with zero items in it
                    if (histValues.get(i).floatValue() == 0.0F) {//set color to the histogram colour

                        p.setColor(getAttributes.getColorByAttributeId(context, R.attr.torvoDorHistogram));

                    } else if (colorScheme.equalsIgnoreCase("Download")) { //figure out which color scheme to use
                        p.setColor(colorForSpeed.downloadColor(histValues.get(i).floatValue()));
                    } else if (colorScheme.equalsIgnoreCase("Upload")) {
                        p.setColor(colorForSpeed.uploadColor(histValues.get(i).floatValue()));
                    }
                }

                //the percentage of the total height, the value in the bin is of the maximum
                //multiply for rounding purposes

                Double partOfMaxNow = ((Number)histValues.get(i)).doubleValue() * 10000d;
                partOfMaxNow = partOfMaxNow / maxValue;

                Double partOfMaxNext = ((Number)histValues.get(i + 1)).doubleValue() * 10000d;
                partOfMaxNext = partOfMaxNext / maxValue;

                //convert from percentage to actual height on the screen (taking the plottingHeight into account
                int yCoord1 = borderPixels.intValue() + plottingHeight - partOfMaxNow.intValue()*plottingHeight/10000;
                int yCoord2 = borderPixels.intValue() + plottingHeight - partOfMaxNext.intValue()*plottingHeight/10000;

                // A segment is skipped when its right bin is zero, but a segment rising from a
                // zero bin is still drawn. Its colour comes from the left bin.
                if (partOfMaxNext.doubleValue() > 0.0d) {

                    // The fill is drawn first so the line lands on top of it.
                    drawLineBackground(canvas, (float) xCoord1, (float) yCoord1, (float) xCoord2, (float) yCoord2, (float) (borderPixels.intValue() + plottingHeight));

                    drawLine(p, canvas, (float) xCoord1, (float) yCoord1, (float) xCoord2, (float) yCoord2);
                }
            }
        }

    }


    /**
     * Function for drawing histogram lines from values. Assumes left y position and right y position
     *
     * @param p         the paint thing to draw with
     * @param canvas    the canvas surface to draw on
     * @param x1        the leftmost x coordinate
     * @param y1        the leftmost y coordinate
     * @param x2        the rightmost x coordinate
     * @param y2        the rightmost y coordinate
     */
    private void drawLine(Paint p, Canvas canvas, float x1, float y1, float x2, float y2) {

        canvas.drawLine(x1,y1,x2,y2,p);
    }

    /**
     * Function for drawing background shade for the histogram line
     *
     * @param canvas    the canvas surface to draw on
     * @param x1        the leftmost x coordinate
     * @param y1        the leftmost y coordinate
     * @param x2        the rightmost x coordinate
     * @param y2        the rightmost y coordinate
     * @param xEndBottom      the bottom y
     */
    private void drawLineBackground(Canvas canvas, float x1, float y1, float x2, float y2, float xEndBottom) {

        //draw a third paint for the background (same color as the border but less opaque to give it nice look

        Paint borderPaint = new Paint();
        Integer borderColor = getAttributes.getColorByAttributeId(context, R.attr.torvoDorHistogram);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.FILL);
        // alpha applies only to this fill; with the default 0 the fill is fully transparent.
        borderPaint.setAlpha(alpha);

        //fill the area below the line with vertical lines, one pixel apart
        int xStart = (int) (x2 - x1);

        float yDiff = (y2 - y1);

        float stepLength = 1.0f;

        float linearFunction = yDiff/xStart;

        float lineYUp = y1;

        // Draws one-pixel vertical strokes from the line down to the bottom y. Example: x1 0, x2
        // 40, y1 100, y2 60 gives slope -1, so the stroke at i = 10 starts at y 90. The width is
        // truncated, so a segment less than 1 px wide gets no fill.
        for (float i = 0.0f; i < xStart; i = i + stepLength) {

            lineYUp = y1 + i*linearFunction;
            canvas.drawLine(x1+i,lineYUp,x1+i,xEndBottom,borderPaint);
        }

    }

}

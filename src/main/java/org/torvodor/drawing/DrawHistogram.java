package org.torvodor.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

import org.torvodor.general.GetAttributes;
import org.torvodor.speedspotlibrary.R;

/**
 * Animated bar histogram: each bar moves from its lastHistValues height to its histValues height
 * over animationDuration, with an optional horizontal line at blueLineValue.
 */
public class DrawHistogram extends View {

    //how fast the the animation should happen
    long animationDuration = 100; //in ms
    long framesPerSecond = 60;

    //border top and bottom of plotting area as part of total height
    double boarderTopBottom = 0.025;

    //if there is a value in the histogram that is zero, mark it as inactive
    boolean markZeroLanes = false;


    Context context = null;
    GetAttributes getAttributes = new GetAttributes();

    //values for histogram
    ArrayList<Double> histValues;
    ArrayList<Double> lastHistValues;
    Double blueLineValue;

    //start time for animation
    long startTime;

    Integer color;

    //what color scheme to use
    String colorScheme;

    int alpha = 0;

    /**
     * The lists are kept by reference. lastHistValues may be null; it is replaced by a zero list
     * of matching size on the first draw.
     */
    public DrawHistogram(Context context, ArrayList<Double> histValues, ArrayList<Double> lastHistValues, Double blueLineValue, Integer color, boolean markZeroLanes, String colorScheme, int alpha) {
        super(context);
        this.context = context;
        this.histValues = histValues;
        this.lastHistValues = lastHistValues;
        this.blueLineValue = blueLineValue;
        startTime = System.currentTimeMillis();
        this.color = color;
        this.markZeroLanes = markZeroLanes;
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
        canvas.drawColor(getAttributes.getColorByAttributeId(context,R.attr.torvoDorFullyTransparent));

        Paint p = new Paint();
        Integer deFaultHistogramColor = getAttributes.getColorByAttributeId(context,R.attr.torvoDorHistogram);
        p.setColor(deFaultHistogramColor);
        p.setStyle(Paint.Style.FILL);

        Paint hintPaint = new Paint();
        Integer hintColor = getAttributes.getColorByAttributeId(context,R.attr.torvoDorTextHint);
        hintPaint.setColor(hintColor);
        hintPaint.setStyle(Paint.Style.FILL);
        // alpha affects only the zero-lane hints, not the bars.
        hintPaint.setAlpha(alpha);

        //get the time we are now (i.e. the last frame rate based animation)
        long currentTime = System.currentTimeMillis();

        //calculate and handle the percentage (e.g.50%) done of the animation
        long percentageComplete = 100*(currentTime - startTime)/animationDuration;
        //if more than 100% done, set to 100%
        if (percentageComplete > 100) {
            percentageComplete = 100;
        }

        //get the width and height of the view element
        int width = getWidth();
        int height = getHeight();

        //calculate the height of the plotting area
        int plottingHeight = 0;
        // The border is truncated to whole pixels and removed at both top and bottom. Height 400
        // gives 10 px each and a plottingHeight of 380.
        Double borderPixels = (double) height*boarderTopBottom;
        plottingHeight = height - borderPixels.intValue()*2;

        //if the last histogram does not have the same size as the actual one, make it bigger
        lastHistValues = adjustHistogramToMatchSize(histValues,lastHistValues);

        //number of bins in the histogram
        int numberOfBars = histValues.size();


        //find maximum value of the histogram
        double toplevelOfThisFrame =  0.0;
        for (Double thisHistValue: histValues) {
            if (thisHistValue > toplevelOfThisFrame) {
                toplevelOfThisFrame = thisHistValue;
            }
        }
        //if the max value is zero, make it 1 to prevent division by zero problems
        if (toplevelOfThisFrame == 0) {
            toplevelOfThisFrame = 1.0;
        }

        // This maximum includes any zero padding. Values below zero never pull it under 0.
        double toplevelOfLastFrame =  0.0;
        for (Double thisTransitionHistValue: lastHistValues) {
            if (thisTransitionHistValue > toplevelOfLastFrame) {
                toplevelOfLastFrame = thisTransitionHistValue;
            }
        }
        //if the max value is zero, make it 1 to prevent division by zero problems
        if (toplevelOfLastFrame == 0) {
            toplevelOfLastFrame = 1.0;
        }

        //for all bins in the histogram, do the following
        for (int i=0; i < numberOfBars; i++) {

            //ensure that the bars are 1.5 times bigger than the space between them
            Double barwidth = 0.0;
            Double space = 0.0;

            // Integer division runs before the 1.5 factor. Example: width 390 with 10 bars gives
            // 390/19 = 20, so each bar is 30 px wide and each space is (390 - 300)/9 = 10 px.
            barwidth = (double) (width/(2*numberOfBars-1));
            barwidth = barwidth * 1.5;

            space = (width - numberOfBars*barwidth)/(numberOfBars -1);
            // A single bar has no space to keep to a neighbour, so it takes the whole width.
            if (numberOfBars == 1) {
                barwidth = (double) width;
                space = 0.0;
            }

            //position of this bar
            Double absoluteStartPosition = (barwidth+space)*i;
            int startX = absoluteStartPosition.intValue();

            if (colorScheme!= null) {

                ColorForSpeed colorForSpeed = new ColorForSpeed();

                //check if we have a bin with zero items in it
                if (histValues.get(i).floatValue() == 0.0F) {//set color to the histogram colour

                    p.setColor(getAttributes.getColorByAttributeId(context,R.attr.torvoDorHistogram));

                } else if (colorScheme.equalsIgnoreCase("Download")) { //figure out which color scheme to use
                    p.setColor(colorForSpeed.downloadColor(histValues.get(i).floatValue()));
                } else if (colorScheme.equalsIgnoreCase("Upload")) {
                    p.setColor(colorForSpeed.uploadColor(histValues.get(i).floatValue()));
                }
            }

            //draw the bar
            int barWidth = barwidth.intValue();

            //the percentage of the total height, the value in the bin is of the maximum
            //multiply for rounding purposes
            Double partOfLastFrame = lastHistValues.get(i)*10000;
            // Scaling by 10000 before intValue keeps four decimals of the ratio for the integer
            // math below. Example: value 3 with maximum 8 gives 3750, and with plottingHeight 380
            // the bar is 3750*380/10000 = 142 px.
            partOfLastFrame = partOfLastFrame /toplevelOfLastFrame;

            //the percentage of the total height, the value in the bin is of the maximum
            //multiply for rounding purposes
            Double partOfThisFrame = histValues.get(i)*10000;
            partOfThisFrame = partOfThisFrame /toplevelOfThisFrame;

            //convert from percentage to actual height on the screen (taking the plottingHeight into accocunt
            int barHeightLastFrame = (partOfLastFrame.intValue())*plottingHeight/10000;
            int barHeightThisFrame = (partOfThisFrame.intValue())*plottingHeight/10000;

            //the bar position between the last and this frame during animation
            int barPosition = barHeightLastFrame + (int) ((barHeightThisFrame - barHeightLastFrame)*percentageComplete/100);

            // This applies only when markZeroLanes is set. A zero bin then gets a full-height lane
            // in hintPaint instead of a bar, even while animating.
            if ((markZeroLanes) && (histValues.get(i) == 0.0)){ //if the bar has just zero items, don't draw anything and reduce the size and hint it
                //we want to give it a hint that the lane is there, otherwise it looks a bit odd without the little line

                //cludge for sure boundaries, which are outside the white zone
                int rectBorderSize = space.intValue()/2 + 1;

                int hintStartX = startX - rectBorderSize;

                if (hintStartX < 0) {
                    hintStartX = 0;
                }

                int startY = 0;
                int endX = startX + barWidth + space.intValue()/2;
                if (endX > getWidth()) {
                    endX = getWidth();
                }
                int endY = getHeight();

                //draw the lane
                drawHintBar(hintPaint,canvas,hintStartX,startY,endX,endY);


            } else { //plot the bar
                //draw the bar
                drawBar(p, canvas, startX, height - borderPixels.intValue()-barPosition, startX + barWidth, height - borderPixels.intValue());
            }

            long timeSinceStart = currentTime - startTime;

            //if the animation time is not finished, redraw
            if (timeSinceStart < animationDuration) {
                // 1000/60 is 16 ms in long arithmetic. This request is made once per bar on every
                // frame until animationDuration has passed.
                this.postInvalidateDelayed(1000/framesPerSecond);
            }

        }



        // The line is scaled with this frame's maximum, so it lines up with the final bar heights.
        // It is drawn at its final height and is not animated.
        if (blueLineValue != null) {
            //draw blue line
            //the percentage of the total height, the value in the bin is of the maximum
            //multiply for rounding purposes
            Double bluePartOfThisFrame = null;
            bluePartOfThisFrame = blueLineValue*10000;
            bluePartOfThisFrame = bluePartOfThisFrame /toplevelOfThisFrame;

            int bluePartHeightThisFrame = (bluePartOfThisFrame.intValue())*plottingHeight/10000;

            Paint pBlue = new Paint();
            if (color != null) {
                pBlue.setColor(color);
            } else {
                Integer deFaultColor = getAttributes.getColorByAttributeId(context,R.attr.torvoDorMain);
                pBlue.setColor(deFaultColor);
            }
            pBlue.setStyle(Paint.Style.STROKE);
            pBlue.setStrokeWidth(3);
            float startX = 0;
            float startY = (float) (height-borderPixels.intValue()) - (float) bluePartHeightThisFrame;
            float endX = width;
            float endY = (float) (height-borderPixels.intValue()) - (float) bluePartHeightThisFrame;

            canvas.drawLine(startX,startY,endX,endY,pBlue);

        }
    }

    /**
     * Function for drawing the hint for a lane with zero items in it
     *
     * @param p         the paint thing to draw with
     * @param canvas    the canvas surface to draw on
     * @param x1        the leftmost x coordinate
     * @param y1        the leftmost y coordinate
     * @param x2        the rightmost x coordinate
     * @param y2        the rightmost y coordinate
     */
    private void drawHintBar(Paint p, Canvas canvas, int x1, int y1, int x2, int y2) {

        float xLeft = (float) x1;
        float yTop = (float) y1;
        float xRight = (float) x2;
        float yBottom = (float) y2;

        RectF r = new RectF(xLeft,yTop,xRight,yBottom);

        //draw the rectangle
        canvas.drawRect(r,p);

    }

    /**
     * Function for drawing the histogram bars with nicely rounded corners
     *
     * @param p         the paint thing to draw with
     * @param canvas    the canvas surface to draw on
     * @param x1        the leftmost x coordinate
     * @param y1        the leftmost y coordinate
     * @param x2        the rightmost x coordinate
     * @param y2        the rightmost y coordinate
     */
    private void drawBar(Paint p, Canvas canvas, int x1, int y1, int x2, int y2) {


        float xLeft = (float) x1;
        float yTop = (float) y1;
        float xRight = (float) x2;
        float yBottom = (float) y2;

        RectF r = new RectF(xLeft,yTop,xRight,yBottom);

        // The corner radius is 5 px on both axes.
        float rx = 5f;
        float ry = 5f;

        //draw the rectangle
        canvas.drawRoundRect(r,rx, ry, p);

    }

    /**
     * Function that adjusts the histogram to match the size of the target histogram
     *
     * @param realHistogram             the real histogram
     * @param histogramToBeAdjusted     the histogram to be adjusted
     * @return                          the ajusted histogram
     */
    private ArrayList<Double> adjustHistogramToMatchSize(ArrayList<Double> realHistogram, ArrayList<Double> histogramToBeAdjusted) {

        //if both histograms exist, pad the one to be adjusted with zeros
        if (realHistogram != null && histogramToBeAdjusted != null) {

            //if the current frame has more elements than the last frame, add empty ones there
            if (realHistogram.size() > histogramToBeAdjusted.size()) {
                // Padding happens only when the target is shorter. A longer list is left as it is,
                // and onDraw never reads its extra entries.
                int numbersToAdd = realHistogram.size() - histogramToBeAdjusted.size();

                for (int i = 0; i < numbersToAdd; i++) {
                    histogramToBeAdjusted.add(0.0);
                }

            }
        } else if (realHistogram != null) {//if there is no histogram to be adjusted, just make one of the right size

            // With no previous values, every bar animates up from zero.
            histogramToBeAdjusted = new ArrayList<>();

            for (int i = 0; i < realHistogram.size(); i++) {
                histogramToBeAdjusted.add(0.0);
            }

        }

        // This is null only when both inputs are null.
        return histogramToBeAdjusted;
    }

    /**
     * Builds 20 sample bins from efunction(1) to efunction(20). The low-bandwidth set is the same
     * curve divided by 3.
     */
    private ArrayList<Double> fakeHistogramValues(boolean lowBandWidth) {

        ArrayList<Double> testHist = new ArrayList<>();

        //lowBandWidth
        if (lowBandWidth) {
            //make test drawing of the graph
            testHist.add(efunction(1)/3);
            testHist.add(efunction(2)/3);
            testHist.add(efunction(3)/3);
            testHist.add(efunction(4)/3);
            testHist.add(efunction(5)/3);
            testHist.add(efunction(6)/3);
            testHist.add(efunction(7)/3);
            testHist.add(efunction(8)/3);
            testHist.add(efunction(9)/3);
            testHist.add(efunction(10)/3);
            testHist.add(efunction(11)/3);
            testHist.add(efunction(12)/3);
            testHist.add(efunction(13)/3);
            testHist.add(efunction(14)/3);
            testHist.add(efunction(15)/3);
            testHist.add(efunction(16)/3);
            testHist.add(efunction(17)/3);
            testHist.add(efunction(18)/3);
            testHist.add(efunction(19)/3);
            testHist.add(efunction(20)/3);
        } else {
            testHist.add(efunction(1));
            testHist.add(efunction(2));
            testHist.add(efunction(3));
            testHist.add(efunction(4));
            testHist.add(efunction(5));
            testHist.add(efunction(6));
            testHist.add(efunction(7));
            testHist.add(efunction(8));
            testHist.add(efunction(9));
            testHist.add(efunction(10));
            testHist.add(efunction(11));
            testHist.add(efunction(12));
            testHist.add(efunction(13));
            testHist.add(efunction(14));
            testHist.add(efunction(15));
            testHist.add(efunction(16));
            testHist.add(efunction(17));
            testHist.add(efunction(18));
            testHist.add(efunction(19));
            testHist.add(efunction(20));
        }

        return testHist;

    }

    /**
     * exponential function for drawing a fake histogram
     *
     * @param x                         x value for the value of the function at that part of the graph
     * @return                          y value for the value of the function at that part of the graph
     */
    private double efunction(double x) {

        Double logisticDegree = 2.0;
        Double histogramStdParameterMax = 20.0;
        Double maxValue = 25.0;
        Double tITest2 = 0.1;

        // x runs from 1 to 20, so tITest runs from -1 to 0 and the exponent from -2 to 0. The
        // result is 0.1 at x = 1 and 24.9*(1 - e^-2) + 0.1 ≈ 21.63 at x = 20.
        Double tITest = (x-1)/(histogramStdParameterMax-1) - 1;

        Double tIIt = tITest*logisticDegree;

        return ((maxValue-tITest2)*(Math.exp(tIIt)-Math.exp(-logisticDegree))+tITest2);

    }


}

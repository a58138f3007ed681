package org.torvodor.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.torvodor.general.GetAttributes;
import org.torvodor.speedspotlibrary.R;

/**
 * View for drawing an animated line graph on a canvas
 */
public class DrawLineGraph extends View {

    //how fast the the animation should happen
    long animationDuration = 500; //in ms
    long framesPerSecond = 60;

    //border top and bottom of plotting area as part of total height
    double boarderTopBottom = 0.025;
    /**
     * Equals the 7 px outer dot radius, so dots at both ends stay inside the view.
     */
    int xBoarder = 7;

    Context context = null;
    GetAttributes getAttributes = new GetAttributes();

    ArrayList<HashMap<String,Object>> lineGraphValues;
    Double blueLineValue;

    //start time for animation
    long startTime;

    int color;

    public DrawLineGraph(Context context, ArrayList<HashMap<String,Object>> lineGraphValues, int color) {
        super(context);
        this.context = context;
        this.lineGraphValues = lineGraphValues;
        this.blueLineValue = blueLineValue;
        startTime = System.currentTimeMillis();
        this.color = color;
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


        //get the time we are now (i.e. the last frame rate based animation)
        long currentTime = System.currentTimeMillis();

        //calculate and handle the percentage (e.g.50%) done of the animation
        long percentageComplete = 100*(currentTime - startTime)/animationDuration;
        //if more than 100% done, set to 100%
        if (percentageComplete > 100) {
            percentageComplete = 100;
        }

        //go through the values and check if they are valid hashmaps
        if (lineGraphValues.size() > 0) {
            // Only exact HashMap instances pass this check. A list holding another Map type draws
            // nothing, although the redraw at the end is still scheduled.
            if (lineGraphValues.get(0).getClass() == HashMap.class) {

                //paint for the outer ring of the point
                Paint outerPaint = new Paint();
                Integer outerPaintColor = getAttributes.getColorByAttributeId(context, R.attr.torvoDorText);
                outerPaint.setColor(outerPaintColor);
                outerPaint.setStyle(Paint.Style.FILL);


                //paint for the inner color (background),
                Paint innerPaint = new Paint();
                Integer innerPaintColor = getAttributes.getColorByAttributeId(context, R.attr.torvoDorMain);
                innerPaint.setColor(innerPaintColor);
                innerPaint.setStyle(Paint.Style.FILL);

                //paint for the color of the extremum point (background),
                Paint extremumPaint = new Paint();
                extremumPaint.setColor(color);
                extremumPaint.setStyle(Paint.Style.FILL);

                //paint for the line
                Paint linePaint = new Paint();
                Integer linePaintColor = getAttributes.getColorByAttributeId(context, R.attr.torvoDorText);
                linePaint.setColor(linePaintColor);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setStrokeWidth(4.0f);

                //if the hashmap list has one value in total, pad it with empty neighbours
                if (lineGraphValues.size() == 1 && lineGraphValues.get(0).getClass() == HashMap.class) {

                    HashMap<String, Object> mapEntry = lineGraphValues.get(0);

                    mapEntry.put("xValue",1.0);

                    //get rid of existing entry
                    lineGraphValues.remove(0);

                    HashMap<String, Object> beforeMapEntry = new HashMap<>();
                    beforeMapEntry.put("yValue", null);
                    beforeMapEntry.put("xValue", 0.0);

                    HashMap<String, Object> afterMapEntry = new HashMap<>();
                    afterMapEntry.put("yValue", null);
                    afterMapEntry.put("xValue", 2.0);

                    lineGraphValues.add(beforeMapEntry);
                    lineGraphValues.add(mapEntry);
                    lineGraphValues.add(afterMapEntry);

                }

                //if the hashmap list has 2 values in total, pad it with empty neighbours
                if ((lineGraphValues.size() == 2 && lineGraphValues.get(0).getClass() == HashMap.class)) {

                    HashMap<String, Object> mapEntry1 = lineGraphValues.get(0);
                    mapEntry1.put("xValue",1.0);

                    //get rid of existing entry
                    lineGraphValues.remove(0);

                    HashMap<String, Object> mapEntry2 = lineGraphValues.get(0);
                    mapEntry2.put("xValue",2.0);

                    lineGraphValues.remove(0);

                    HashMap<String, Object> beforeMapEntry = new HashMap<>();
                    beforeMapEntry.put("yValue", null);
                    beforeMapEntry.put("xValue", 0.0);

                    HashMap<String, Object> afterMapEntry = new HashMap<>();
                    afterMapEntry.put("yValue", null);
                    afterMapEntry.put("xValue", 3.0);

                    lineGraphValues.add(beforeMapEntry);
                    lineGraphValues.add(mapEntry1);
                    lineGraphValues.add(mapEntry2);
                    lineGraphValues.add(afterMapEntry);
                }

                //get the width and height of the view element
                int width = getWidth() - 2*xBoarder;
                int height = getHeight();

                //calculate the height of the plotting area
                int plottingHeight = 0;
                Double borderPixels = (double) height* boarderTopBottom;
                plottingHeight = height - borderPixels.intValue()*2;

                //find maximum y value and the largest x value of the entries
                Double toplevelOfThisFrame =  0.0;
                // xMax is the largest xValue, as a long, among entries that have a yValue. It
                // picks the point drawn with extremumPaint, not the point with the largest yValue.
                Long xMax = null;
                for (HashMap<String,Object> hashMapEntry : lineGraphValues) {

                    if (hashMapEntry.get("yValue")!= null) {
                        Double valueToTest = ((Number) hashMapEntry.get("yValue")).doubleValue();
                        if (valueToTest > toplevelOfThisFrame) {
                            toplevelOfThisFrame = valueToTest;
                        }

                        if (xMax == null) {
                            xMax = ((Number) hashMapEntry.get("xValue")).longValue();
                        } else if (((Number) hashMapEntry.get("xValue")).longValue() > xMax) {
                            xMax = ((Number) hashMapEntry.get("xValue")).longValue();
                        }
                    }

                }

                //if the max value is zero, make it 1 to prevent division by zero problems
                if (toplevelOfThisFrame == 0) {
                    toplevelOfThisFrame = 1.0;
                }



                //the distance between x points would be
                Double xStart = 0.0;
                Double xFactor = 0.0;

                // The scale comes from the first and last entries, including any null-yValue
                // padding. If either xValue is missing, xFactor stays 0 and every point is drawn
                // at x = xBoarder.
                if ((lineGraphValues.get(0).get("xValue") != null) && (lineGraphValues.get(lineGraphValues.size() - 1).get("xValue") != null)) {
                    xStart = ((Number) lineGraphValues.get(0).get("xValue")).doubleValue();
                    Double xEnd = ((Number) lineGraphValues.get(lineGraphValues.size() - 1).get("xValue")).doubleValue();

                    Double xDiff = xEnd - xStart;

                    xFactor = (double) width / xDiff;
                }

                Float lastPointX = null;
                Float lastPointY = null;
                Float maxPointX = 0.0f;
                //loop through all values and plot
                for (HashMap<String, Object> hashMapEntry : lineGraphValues) {


                    if (hashMapEntry.get("xValue") != null && hashMapEntry.get("yValue") != null) {

                        Double xValue = ((Number) hashMapEntry.get("xValue")).doubleValue();
                        Double yValue = ((Number) hashMapEntry.get("yValue")).doubleValue();

                        float pointX = Double.valueOf(xFactor * (xValue - xStart)).floatValue() + xBoarder;

                        // Uses the same 10000 scaling as the histogram. y grows downwards, so the
                        // top border is added and a zero value sits at plottingHeight + border.
                        float pointY = (float) (plottingHeight - Double.valueOf((yValue * 10000) / toplevelOfThisFrame).intValue() * plottingHeight / 10000) + borderPixels.floatValue();


                        //only draw if we are not yet beyond the animation stage
                        Double percentageComplete100 = (double) (getWidth() * (percentageComplete + 5) / 100);

                        if (pointX < percentageComplete100) {

                            //plot line
                            if (lastPointX != null && lastPointY != null) {
                                //draw line
                                drawLine(linePaint, canvas, lastPointX, lastPointY, pointX, pointY);

                                // The line just drawn covers the previous point, so its dot is
                                // painted again on top. The extremum point is repainted as a
                                // single solid dot.
                                if (lastPointX.floatValue() == maxPointX) { //draw max value tip
                                    //draw point outer
                                    drawPoint(extremumPaint, canvas, lastPointX, lastPointY, 7.0f);

                                } else {
                                    //draw point outer
                                    drawPoint(outerPaint, canvas, lastPointX, lastPointY, 7.0f);
                                    //draw point inner
                                    drawPoint(innerPaint, canvas, lastPointX, lastPointY, 5.0f);
                                }
                            }

                            //draw point for current element regardless
                            //draw point outer
                            drawPoint(outerPaint, canvas, pointX, pointY, 7.0f);
                            //draw point inner
                            drawPoint(innerPaint, canvas, pointX, pointY, 5.0f);

                            //mark the max
                            if (((Number) hashMapEntry.get("xValue")).longValue() == xMax) {
                                drawPoint(extremumPaint, canvas, pointX, pointY, 7.0f);
                                maxPointX = pointX;
                            }
                        }

                        // These update even for points past the animation stage, so the next drawn
                        // line always starts at the previous entry that has a yValue.
                        lastPointX = pointX;
                        lastPointY = pointY;

                    }
                }
            }
        }


        long timeSinceStart = currentTime - startTime;

        //if the animation time is not finished, redraw
        if (timeSinceStart < animationDuration) {
            // 16 ms in long arithmetic. It is scheduled on every frame until animationDuration
            // passes, even when nothing was drawn.
            this.postInvalidateDelayed(1000 / framesPerSecond);
        }
    }

    /**
     * Function for drawing points from values
     *
     * @param p         the paint thing to draw with
     * @param canvas    the canvas surface to draw on
     * @param x         the x coordinate
     * @param y         the y coordinate
     * @param r         the radius
     */
    private void drawPoint(Paint p, Canvas canvas, float x, float y, float r) {

        canvas.drawCircle(x,y,r,p);
    }

    /**
     * Function for drawing lines from values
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


}

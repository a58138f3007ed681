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
 * Draws an animated line graph from maps keyed "xValue" and "yValue", revealing points left to
 * right over animationDuration milliseconds. The list passed in is kept, not copied, and onDraw
 * rewrites it when it holds one or two entries.
 */
public class DrawSpeedTestLineGraph extends View {

    Context context;
    ArrayList<HashMap<String, Object>> lineGraphValues;
    Double blueLineValue;
    long animationDuration = 500;
    long framesPerSecond = 60;
    double boarderTopBottom = 0.025;//2.5%
    int xBoarder = 7;
    long startTime;
    GetAttributes getAttributes = new GetAttributes();
    int color;

    /**
     * Constructor for drawing the download/upload line graphs
     * @param context
     * @param linegraphValues
     * @param color
     */
    public DrawSpeedTestLineGraph(Context context,  ArrayList<HashMap<String, Object>> linegraphValues, int color) {
        super(context);
        this.context = context;
        this.lineGraphValues = linegraphValues;
        this.blueLineValue = blueLineValue;
        this.startTime = System.currentTimeMillis();
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Make sure we start with a transparant canvas
        canvas.drawColor(getAttributes.getColorByAttributeId(context, R.attr.torvoDorFullyTransparent));

        //Check duration of current animation
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - startTime;
        // Percent of the animation done, by integer division: 250 ms of 500 gives 50. It is
        // clamped at 100 so late frames draw everything.
        long animationProgress = (elapsedTime * 100) / animationDuration;
        if (animationProgress > 100)  {
            animationProgress = 100;
        }

        // getClass() == HashMap.class rejects subclasses, so a list of LinkedHashMap entries draws
        // nothing.
        if (lineGraphValues.size() > 0 && lineGraphValues.get(0).getClass() == HashMap.class) {

            //Get the paint objects
            //----------------------------------------------------------------
            //Point border color
            Paint grey = new Paint();
            grey.setColor(getAttributes.getColorByAttributeId(context, R.attr.torvoDorText));
            grey.setStyle(Paint.Style.FILL);

            //Point fill color
            Paint blue = new Paint();
            blue.setColor(getAttributes.getColorByAttributeId(context, R.attr.torvoDorMain));
            blue.setStyle(Paint.Style.FILL);

            //Highlight color for the last point
            Paint green = new Paint();
            green.setColor(this.color);
            green.setStyle(Paint.Style.FILL);

            //Line color
            Paint linePaint = new Paint();
            linePaint.setColor(getAttributes.getColorByAttributeId(context, R.attr.torvoDorText));
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setStrokeWidth(4);
            //----------------------------------------------------------------

            //Is this the only point.> then make a nice line
            if (lineGraphValues.size() == 1 && lineGraphValues.get(0).getClass() == HashMap.class) {
                HashMap<String, Object> onePoint = lineGraphValues.get(0);
                onePoint.put("xValue", 1.0);
                lineGraphValues.remove(0);

                HashMap<String, Object> empty1 = new HashMap<String, Object>();
                empty1.put("yValue", null);
                empty1.put("xValue", 0.0);

                HashMap<String, Object> empty2 = new HashMap<String, Object>();
                empty2.put("yValue", null);
                empty2.put("xValue", 2.0);

                lineGraphValues.add(empty1);

                lineGraphValues.add(onePoint);

                lineGraphValues.add(empty2);
            }

            // Two points get x=1 and x=2, overwriting their own xValues. Padding at 0 and 3 puts
            // them at one third and two thirds of the width.
            if (lineGraphValues.size() == 2 && lineGraphValues.get(0).getClass() == HashMap.class) {
                HashMap<String, Object> one = lineGraphValues.get(0);
                one.put("xValue", 1.0);
                lineGraphValues.remove(0);

                HashMap<String, Object> two = lineGraphValues.get(0);
                two.put("xValue", 2.0);
                lineGraphValues.remove(0);

                HashMap<String, Object> empty1 = new HashMap<String, Object>();
                empty1.put("yValue", null);
                empty1.put("xValue", 0.0);

                HashMap<String, Object> empty2 = new HashMap<String, Object>();
                empty2.put("yValue", null);
                empty2.put("xValue", 3.0);

                lineGraphValues.add(empty1);
                lineGraphValues.add(one);
                lineGraphValues.add(two);
                lineGraphValues.add(empty2);
            }


            //Determine the number of pixels used for the table (2* margin)
            int len_x = getWidth() - xBoarder * 2;

            //Determine the number of pixels used for the table (2* margin)
            int len_y = getHeight();
            // Height 400 gives a 10 px top margin and len_y 380. The margin is truncated to int
            // before it is doubled.
            double yTopBoarder = len_y * boarderTopBottom;
            len_y = len_y - ((int) yTopBoarder * 2);



            //Calculate the Y-axis and X-axis range based on the max value that has to be in there
            //----------------------------------------------------------------
            Double maxGraphValue = 0.0;
            // Only entries with a yValue count toward the maxima, and each of them must also carry
            // a numeric xValue. X is compared after truncation to long.
            Long maxXAxis = null;
            for (HashMap<String, Object> graphLineValue : lineGraphValues) {

                //Is the yValue not null
                if (graphLineValue.get("yValue") != null) {
                    Double graphPointValue = ((Number) graphLineValue.get("yValue")).doubleValue();

                    //Is the yValue the Max point, if yes then set the new max.
                    if (graphPointValue > maxGraphValue) {
                        maxGraphValue = graphPointValue;
                    }

                    //Get the last x index
                    if (maxXAxis == null) {
                        maxXAxis = ((Number) graphLineValue.get("xValue")).longValue();
                    } else {
                        if (((Number) graphLineValue.get("xValue")).longValue() > maxXAxis) {
                            maxXAxis = ((Number) graphLineValue.get("xValue")).longValue();
                        }
                    }
                }
            }

            //Set the Y range of the line graph (if no graph maxYAxisRange =1)
            Double maxYAxisRange = 1.0;
            // Keeps the divisor non-zero when every yValue is zero, negative or missing.
            if (maxGraphValue != 0.0) {
                maxYAxisRange = maxGraphValue;
            }

            //Set the X scale of the line graph (stays 0 if the first or last xValue is missing)
            Double xAxisPerPixelRange = 0.0;
            Double xAxisScaler = 0.0;
            // The span runs from the first to the last entry, so entries must be in ascending x
            // order. Width 300 with x from 0 to 2 gives 286 / 2 = 143 px per unit, putting x=1 at
            // 7 + 143 = 150.
            if (lineGraphValues.get(0).get("xValue") != null && lineGraphValues.get(lineGraphValues.size()-1).get("xValue") != null) {
                xAxisScaler = ((Number) lineGraphValues.get(0).get("xValue")).doubleValue();
                Double maxXAxisRange = ((Number) lineGraphValues.get(lineGraphValues.size()-1).get("xValue")).doubleValue() - ((Number) lineGraphValues.get(0).get("xValue")).doubleValue();
                xAxisPerPixelRange = len_x / maxXAxisRange;
            }
            //----------------------------------------------------------------


            //Draw all graph lines
            //----------------------------------------------------------------
            //xMaxPoint
            float xMaxBasePoint = 0;
            Float xPreviousPointRed = null;
            Float yPreviousPointRed = null;

            //Draw graph for every log item
            Double maxXPosition = (double) (getWidth() * (animationProgress + 5) / 100);
            for (HashMap<String, Object> graphLineValue : lineGraphValues) {

                //Is the xValue and yValue not null
                if (graphLineValue.get("xValue") != null && graphLineValue.get("yValue") != null) {
                    Double graphBaseValue = ((Number) graphLineValue.get("xValue")).doubleValue();
                    Double graphValue = ((Number) graphLineValue.get("yValue")).doubleValue();

                    //Determine x and y coordinates
                    float lineXEnd = xBoarder + ((Double)((graphBaseValue-xAxisScaler) * xAxisPerPixelRange)).floatValue();
                    // Y is scaled in steps of 1/10000 and flipped so larger values sit higher:
                    // value 50 of max 100 with len_y 380 gives 380 - 190 + 10 = 200.
                    float lineYEnd = (float)(len_y - (((Double)((graphValue*10000)/maxYAxisRange)).intValue()*len_y)/10000) + (float) yTopBoarder;

                    //Dont show anything further than we should
                    if (lineXEnd < maxXPosition) {

                        //Draw line
                        if (xPreviousPointRed != null && yPreviousPointRed != null) {
                            drawLine(linePaint, canvas, xPreviousPointRed, yPreviousPointRed, lineXEnd, lineYEnd);
                            if (xPreviousPointRed == xMaxBasePoint) {
                                drawPoint(green, canvas, xPreviousPointRed, yPreviousPointRed, 7);
                            } else {
                                drawPoint(grey, canvas, xPreviousPointRed, yPreviousPointRed, 7);
                                drawPoint(blue, canvas, xPreviousPointRed, yPreviousPointRed, 5);
                            }
                        }

                        //Draw point
                        drawPoint(grey, canvas, lineXEnd, lineYEnd, 7);
                        drawPoint(blue, canvas, lineXEnd, lineYEnd, 5);

                        //Is this the point with the highest xValue, then highlight it
                        if (((Number) graphLineValue.get("xValue")).longValue() == maxXAxis.longValue()) {
                            drawPoint(green, canvas, lineXEnd, lineYEnd, 7);
                            xMaxBasePoint = lineXEnd;
                        }
                    }
                    // This is updated even for points past the cutoff. With x ascending, no later
                    // point is drawn either.
                    xPreviousPointRed = lineXEnd;
                    yPreviousPointRed = lineYEnd;
                }
            }

        }
        //----------------------------------------------------------------
        //Re-Draw for the animation
        if (currentTime - startTime < animationDuration) {
            // 1000 / 60 is 16 ms by long division. The last frame may come before progress reaches
            // 100.
            postInvalidateDelayed(1000 / framesPerSecond);
        }
    }

    private void drawPoint(Paint paint, Canvas canvas, float x, float y, float radius) {
        canvas.drawCircle(x, y, radius, paint);
    }

    private void drawLine(Paint paint, Canvas canvas, float startX, float startY, float endX, float endY) {
        canvas.drawLine(startX,  startY, endX, endY, paint);
    }


}

/*
 * RelativeLayout that measures itself square by passing the same MeasureSpec for width and height,
 * so both sides take the smaller offered size.
 */
package org.torvodor.support;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareView extends RelativeLayout {
    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SquareView(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
    }

    public SquareView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int w, int h) {
        // w and h are MeasureSpecs, so their sizes are compared. When w's size is larger, h's spec
        // is used.
        if (MeasureSpec.getSize(w)>MeasureSpec.getSize(h)) {
            w=h;
        }
        // Both arguments carry the chosen spec, mode included: w 600 and h 400, both exact,
        // measure as 400 by 400; equal sizes keep w's spec.
        super.onMeasure(w, w);
    }
}

/*
 * Image view that fills the width it is offered and sets its height from the drawable's aspect
 * ratio; without a drawable the normal measurement applies.
 */
package org.torvodor.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ProportionalImageView extends AppCompatImageView {

	public ProportionalImageView (Context context) {
		super(context);
	}

	public ProportionalImageView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProportionalImageView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		Drawable d = this.getDrawable();

		if(d != null)
		{
			int width = View.MeasureSpec.getSize(widthSpec);
			// E.g. a 200 by 100 drawable in a width of 400 gives 100 * 400 / 200 = 200;
			// multiplying first keeps integer division from rounding the ratio to 0.
			int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		}
		else
			super.onMeasure(widthSpec, heightSpec);
	}
}

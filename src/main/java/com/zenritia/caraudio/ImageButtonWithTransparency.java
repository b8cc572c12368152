/*
 * An ImageView that performs a click only when a touch lands on a pixel of its drawing cache whose
 * value is not 0. Touches outside its bounds or on zero pixels go to the base handler and report
 * the gesture as unconsumed.
 */
package com.zenritia.caraudio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageButtonWithTransparency extends ImageView {
	public ImageButtonWithTransparency(Context context) {
		super(context);
		init();
	}

	public ImageButtonWithTransparency(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageButtonWithTransparency(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean ret = true;

		int action = event.getAction();

		int x = (int) event.getX();
		int y = (int) event.getY();

		buildDrawingCache();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			try {
				// Coordinates outside the cache map to 0, so they count as a miss just like a
				// transparent pixel.
				int px = ((x >= 0) & (y >= 0) & (x < getDrawingCache().getWidth()) & (y < getDrawingCache()
						.getHeight())) ? getDrawingCache().getPixel(x, y) : 0x00000000;
				// only a touch on a non-transparent pixel counts as a click
				if (px != 0x00000000 ) {
					performClick();
					return ret;
				}
			} catch (Exception e) {
				// drawing cache unavailable, treat as a miss
			}
			break;

		}
		super.onTouchEvent(event);
		// A false result on ACTION_DOWN means this view receives no further events of that
		// gesture.
		return false;
	}
}

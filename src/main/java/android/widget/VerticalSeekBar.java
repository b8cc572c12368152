/*
 * Lays SeekBar on its side: measuring and sizing swap width and height, drawing rotates the canvas
 * first, and touches are turned into a progress here from their height above the bottom padding
 * rather than by SeekBar. That is why the listener is kept, so this class can call its start and
 * stop hooks itself.
 */
package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SeekBar shown and dragged upright: 0 at the bottom, max at the top. Its listener hears the
 * progress and the start and end of each drag as a SeekBar's does.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// With the rotation and this shift, a track point at x lands at screen y = getHeight() -
		// x, so x 0 sits at the bottom and x = getHeight() at the top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (listener != null)
				listener.onStartTrackingTouch(this);
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			setPressed(false);
			if (listener != null)
				listener.onStopTrackingTouch(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (listener != null)
				listener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0)
			return;
		float fromBottom = getHeight() - getPaddingBottom() - event.getY();
		// With a 200 px view, 10 px padding top and bottom and max 100, a touch at y 100 is 90 px
		// above the 180 px track's bottom, giving 50; touches in the padding fall outside 0..max
		// and are clamped next.
		int progress = Math.round(getMax() * fromBottom / height);
		setProgress(Math.max(0, Math.min(getMax(), progress)));
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}

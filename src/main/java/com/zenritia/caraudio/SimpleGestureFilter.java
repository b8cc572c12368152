/*
 * Wraps a GestureDetector that calls back into this object: the activity feeds each touch to
 * onTouchEvent, which records the pointer count and passes the event on. The detector's fling and
 * double-tap callbacks then become swipe codes and double taps for the listener, and flings are
 * ignored while several fingers are down.
 */
package com.zenritia.caraudio;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches an activity dispatches into swipes (1 up, 2 down, 3 left, 4 right) and double
 * taps for its listener, and tells whether more than one finger is down.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	/**
	 * Minimum travel in pixels, and speed in pixels per second, along the dominant axis before a
	 * fling counts as a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;
	private boolean multiTouch;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		this.detector = new GestureDetector(context, this);
		this.listener = listener;
	}

	public void onTouchEvent(MotionEvent event) {
		multiTouch = event.getPointerCount() > 1;
		detector.onTouchEvent(event);
	}

	public boolean isMultiTouch() {
		return multiTouch;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || multiTouch)
			return false;
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// The longer axis decides and ties go vertical: dx -150, dy 40, velocityX 300 is a left
		// swipe; screen y grows downward, so a negative dy is up.
		if (Math.abs(dx) > Math.abs(dy)) {
			if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY)
				return false;
			listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		} else {
			if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY)
				return false;
			listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}
}

package com.zenritia.caraudio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-axis pad that sends balance codes, left/right and front/back, when a touch ends or the
 * cursor is moved.
 */
public class DragPanel extends View {

	static final String TAG = "DragPanel";

	private static final int THICKNESS = 4;
	private static final int CROSSSIZE = 48;

	private final Path path = new Path();
	private Paint lightGrey = new Paint();
	private Paint colour = new Paint();
	private Paint colourCross = new Paint();
	private Paint white = new Paint();
	public float valueX, valueY;
	int width, height;
	private boolean middleFlag = false;

	/**
	 * Number of steps per axis; a touch position maps to 0 to BAND.
	 */
	static final int BAND = 16;

	public DragPanel(Context context) {
		super(context);
		init();
	}

	public DragPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		// set the Paint properties used to draw the paths

		lightGrey.setColor(Color.rgb(115, 115, 115));
		lightGrey.setAntiAlias(true);
		lightGrey.setStyle(Paint.Style.STROKE);
		lightGrey.setStrokeWidth(THICKNESS);

		colour.setColor(Color.rgb(255, 0, 0));
		colour.setAntiAlias(true);
		colour.setStyle(Paint.Style.STROKE);
		colour.setStrokeWidth(THICKNESS);

		colourCross.setColor(Color.rgb(255, 0, 0));
		colourCross.setAntiAlias(true);
		colourCross.setStyle(Paint.Style.STROKE);
		colourCross.setStrokeWidth(THICKNESS);

		white.setColor(Color.WHITE);
		white.setAntiAlias(true);
		white.setStyle(Paint.Style.STROKE);
		white.setStrokeWidth(THICKNESS);
	}

	public void setMiddle() {
		middleFlag = true;
	}

	public void setXY(float x, float y) {
		valueX = x;
		valueY = y;
		Log.d(TAG, "Accepted x,y: " + x + "," + y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		valueX = event.getX();
		valueY = event.getY();

		// A finger that leaves the view is held at its edge, so lifting it there still sends.
		valueX = Math.max(0, Math.min(valueX, width));
		valueY = Math.max(0, Math.min(valueY, height));

		// translate the touch position into one of BAND steps per axis
		int boundX, boundY;
		// A touch at the right edge gives BAND. For example, x = 300 in a 400 px view gives
		// (300/400)*16 = 12.
		boundX = (int) ((valueX / width) * BAND);
		boundY = (int) ((valueY / height) * BAND);
		Log.d(TAG, "Drag x,y: " + valueX + "," + valueY);
		Log.d(TAG, "Translated x,y: " + boundX + "," + boundY);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// Axis is inverted and offset from the base, then sent as hex. With the New base 208,
			// boundX 12 sends 16-12+208 = 212, "d4". boundX 0 gives 224, the same value as the
			// front/back base.
			DTMFSender.sendDTMFByCode(Integer.toHexString(BAND - boundX + DTMFSender.getActionBase("BALANCE_LR_BASE")));
			DTMFSender.sendDTMFByCode(Integer.toHexString(BAND - boundY + DTMFSender.getActionBase("BALANCE_FB_BASE")));
			break;
		}
		postInvalidate();
		return true;
	}

	/**
	 * Shifts the cursor by whole bands and sends the new balance. Band and drawn position are both
	 * held within the pad, 0 to BAND.
	 */
	public void moveCursor(int xBand, int yBand) {
		int boundX, boundY;
		boundX = (int) ((valueX / width) * BAND);
		boundY = (int) ((valueY / height) * BAND);
		boundX = Math.max(0, Math.min(boundX + xBand, BAND));
		boundY = Math.max(0, Math.min(boundY + yBand, BAND));

		// Integer division happens before the float add. For example, 400*1/16 = 25 px.
		valueX = Math.max(0, Math.min(valueX + width * xBand / BAND, width));
		valueY = Math.max(0, Math.min(valueY + height * yBand / BAND, height));

		DTMFSender.sendDTMFByCode(Integer.toHexString(BAND - boundX + DTMFSender.getActionBase("BALANCE_LR_BASE")));
		DTMFSender.sendDTMFByCode(Integer.toHexString(BAND - boundY + DTMFSender.getActionBase("BALANCE_FB_BASE")));

		postInvalidate();
	}

	public float calculateFloatX(int xBand) {
		return width * xBand / BAND;
	}

	public float calculateFloatY(int yBand) {
		return height * yBand / BAND;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(desiredWidth, desiredHeight);
	}

	/**
	 * Picks up the current view size, centres the cursor if requested and
	 * draws the paths in drawPaths.
	 * 
	 * @param c
	 *            the canvas which the drawing is to be drawn on
	 * 
	 */
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);

		// Width and height come from layout here, so touch handling before the first draw divides
		// by 0.
		if (getWidth() != width || getHeight() != height) {
			width = getWidth();
			height = getHeight();
		}

		// Centering waits for the first draw after setMiddle, since the size is unknown until
		// then.
		if (middleFlag) {
			middleFlag = false;
			valueX = width / 2;
			valueY = height / 2;
		}
		drawPaths(c);
	}

	void drawPaths(Canvas c) {

		// Background cross-hair
		path.reset();
		path.moveTo(width / 2, 0);
		path.lineTo(width / 2, height);
		path.close(); // to draw
		c.drawPath(path, colour);

		path.reset();
		path.moveTo(0, height / 2);
		path.lineTo(width, height / 2);
		path.close(); // to draw
		c.drawPath(path, colour);

		// Draw red cross at current X, Y
		path.reset();
		path.moveTo(valueX - CROSSSIZE, valueY);
		path.lineTo(valueX + CROSSSIZE, valueY);
		path.close(); // to draw
		c.drawPath(path, colourCross);

		path.reset();
		path.moveTo(valueX, valueY + CROSSSIZE);
		path.lineTo(valueX, valueY - CROSSSIZE);
		path.close(); // to draw
		c.drawPath(path, colourCross);

	}
}

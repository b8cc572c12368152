/*
 * Draws a round knob as a filled ring arc that starts at the top and grows clockwise, and lets the
 * user set it by dragging a finger around the ring. The knob position is kept in `value` as
 * half-degrees, and `setValue` turns it into a level from 0 to 30. That level is stored in
 * `volume` or `woofer`, depending on the `setWoofer` mode. Touch handling restores the value from
 * the start of the gesture when the gesture is cancelled. On release it sends the level through
 * `DTMFSender`. Layout geometry is computed lazily in `onDraw`, so touches are ignored until the
 * first draw.
 */
package com.zenritia.caraudio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RotationKnob extends View {
    
	private static final String TAG = "RotationKnob";
		
    /**
     * Margin in pixels kept on each side of the ring, taken off the diameter.
     */
    private static final int INSETS = 6;
    
    /**
     * Filled arc size in degrees from which the alert paint is used; this is reached at value 542,
     * which is volume 22.
     */
    private static final int CRITICAL_ANGLE = 270;

	private int width;
    private int height;
    private int centerX;
    private int centerY;
    private int diameter;
    private final Path path = new Path();
    private RectF outerCircle;
    private RectF innerCircle;
	private Paint lightGrey = new Paint();
	private Paint colour = new Paint();
	private Paint colourAlert = new Paint();
	private Paint white = new Paint();
	/**
	 * Canvas angles run clockwise from 3 o'clock, so 270 is the top of the circle; both the drawn
	 * arc and the touch angle are measured from here.
	 */
	private int startAngle = 270;
	
	/**
	 * Knob position in half-degrees; touches produce even values from 2 to 720, and 720 is a full
	 * circle.
	 */
	public int value = 0;
	public int lastValue = 0;
	/**
	 * Value at the start of the current gesture, restored when a gesture is cancelled, uses two
	 * fingers or leaves the ring.
	 */
	public int initValue = 0;
	public int volume = 0;
	public int woofer = 0;
	public boolean forPhone = false;
	private boolean isDragging = false;
	private boolean isWoofer = false;
	
	public RotationKnob(Context context) {
        super(context);
        init();
    }

    public RotationKnob(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotationKnob(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {

		lightGrey.setColor(Color.rgb(115, 115, 115));
		lightGrey.setAntiAlias(true);
		
        colour.setColor(Color.argb(0x77, 0xff, 0xd7, 0x00));
        colour.setAntiAlias(true);
        
        colourAlert.setColor(Color.argb(0x77, 0xff, 0x00, 0x00));
        colourAlert.setAntiAlias(true);

        white.setColor(Color.WHITE);
        white.setAntiAlias(true);

    }
    
    /**
     * Switches which level `value` mirrors; 24 is 720/30 and turns a level back into half-degrees,
     * e.g. woofer 15 gives value 360, a half circle.
     */
    public void setWoofer(boolean isWoofer) {
        this.isWoofer = isWoofer;
    	if (!isWoofer)
    		this.value = this.volume*24;
    	else
    		this.value = this.woofer*24;
       	postInvalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    boolean handled = true;
	        
        // `outerCircle` is only set in the first `onDraw`, so earlier touches do nothing but are
        // still reported as handled.
        if (outerCircle != null) {
  	        if(event.getPointerCount()>1) {
  				setValue(initValue);
	        	isDragging = false;
            } else {
	        // Only the first DOWN of a gesture records the value to fall back to.
	        if (event.getAction() == MotionEvent.ACTION_DOWN && !isDragging) {
	        	isDragging = true;
	        	initValue = value;
            }
	        
            int x = (int) event.getX();
            int y = (int) event.getY();
            int dx = centerX - x;
            int dy = centerY - y;
            int distanceToCenterSquared = dx*dx + dy*dy;
            // Only touches in the band between 0.4 and 0.55 of the diameter from the centre move
            // the knob.
            float outerRadius = diameter*1.1f / 2;
            float innerRadius = diameter*0.8f / 2;

            if (distanceToCenterSquared < innerRadius*innerRadius) {

                // Returning false on ACTION_DOWN means Android delivers no further events of this
                // gesture to the view.
                handled = false;

            } else if (distanceToCenterSquared < outerRadius*outerRadius) {
                 
            	int degrees = pointToAngle(x, y);

                // Shifts the angle so that the top is zero, then doubles it into half-degrees;
                // right (0) gives 180, down (90) gives 360, the top (270) gives 720, and 271 gives
                // 722, which wraps to 2.
                int angle = degrees + 360 - startAngle;
            	angle *= 2;
                if (angle > 720)
                	angle -= 720;

            	    // Every DOWN and MOVE updates the value and level at once, so on UP the level
            	    // already matches the final finger position.
            	    setValue(angle);
                	int code;
               	 switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    	break;
                        
		            // On release the level plus a base from `DTMFSender` is sent as uppercase hex,
		            // e.g. volume 10 is sent as the hex of 10 plus the volume base.
		            case MotionEvent.ACTION_UP:
		            	if (!isWoofer) {
		                	code  = volume;
		                	code += DTMFSender.getActionBase("VOLUME_BASE");
		                	DTMFSender.sendDTMFByCode(Integer.toHexString(code).toUpperCase());
		            	} else {
		                	code  = woofer;
		                	code += DTMFSender.getActionBase("WOOFER_BASE");
		                	DTMFSender.sendDTMFByCode(Integer.toHexString(code).toUpperCase());
		            	}
	                	isDragging = false;
		            	break;

                    // Any other action, such as a cancel, puts back the value from the start of
                    // the gesture.
                    default:
               	    	setValue(initValue);
	                	isDragging = false;
                    	break;
                }

           } else {
        	   // Leaving the ring reverts the knob and reports the event as unhandled.
        	   setValue(initValue);
         	   isDragging = false;
               	handled = false;
           }

           
        } 
        }
        return handled;
    }
    
    /**
     * Returns whole degrees clockwise from 3 o'clock (0 right, 90 down, 180 left, 270 up),
     * matching Canvas arcs; each quadrant takes the atan of its two legs and adds that quadrant's
     * offset. The exact centre matches no branch and throws, but callers only pass points outside
     * the inner radius.
     */
    private int pointToAngle(int x, int y) {

        int degrees;

        if (x >= centerX && y < centerY) {
           double triangleOpposite = x - centerX;
           double triangleAdjacent = centerY - y;
           degrees = (int) Math.toDegrees(Math.atan(triangleOpposite / triangleAdjacent)) + 270;
           
        } else if (x > centerX && y >= centerY) {
           double triangleOpposite = y - centerY;
           double triangleAdjacent = x - centerX;
           degrees = (int) Math.toDegrees(Math.atan(triangleOpposite / triangleAdjacent));
           
        } else if (x <= centerX && y > centerY) {
           double triangleOpposite = centerX - x;
           double triangleAdjacent = y - centerY; 
           degrees = (int) Math.toDegrees(Math.atan(triangleOpposite / triangleAdjacent)) + 90;
           
        } else if (x < centerX && y <= centerY) {
           double triangleOpposite = centerY - y;
           double triangleAdjacent = centerX - x;
           degrees = (int) Math.toDegrees(Math.atan(triangleOpposite / triangleAdjacent)) + 180;
        
        } else {
             throw new IllegalArgumentException();
        }
        
        return degrees;
    }
    
    /**
     * Equal values are skipped, so there is no redraw; the level is value*30/720 truncated, e.g.
     * 360 gives 15 and 719 gives 29.
     */
    public void setValue(int angle) {
    	if (angle != this.value) {
    		this.value = angle;
        	if (!isWoofer)
        		this.volume = (this.value * 30) / 720;
        	else 
        		this.woofer = (this.value * 30) / 720;
        	postInvalidate();
    	}
    }
    
    /**
     * Replaces only the normal fill; the alert paint stays red.
     */
    public void setColor(int colour) {
    	this.colour.setColor(colour);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
                
        // Height is capped at 70% of the width, e.g. a parent 400 wide and 1000 high gives 400 by
        // 280.
        int maxHeight = (int) Math.min(parentHeight, parentWidth * 0.7);
        
        setMeasuredDimension(parentWidth, maxHeight);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
                
        // Geometry is cached and rebuilt only when the view size changes.
        if (getWidth() != this.width || getHeight() != this.height) {
            this.width = getWidth();
            this.height = getHeight();
       
            this.centerX = this.width / 2;
            this.centerY = this.height / 2;

            // With a height of 280 the diameter is 268 and the ring thickness is 268/15 = 17.
            this.diameter = Math.min(this.width, this.height) - INSETS*2;
            int stroke = this.diameter / 15;
            
            int left = (this.width - this.diameter) / 2;
            int top = (this.height - this.diameter) / 2;
            int right = left + this.diameter;
            int bottom = top + this.diameter;
            outerCircle = new RectF(left, top, right, bottom);
            
            left += stroke;
            top += stroke;
            // The inner rectangle is inset by the stroke on every side, so the ring between the
            // two rectangles is `stroke` thick.
            right = left + this.diameter - (2*stroke);
            bottom = top + this.diameter - (2*stroke);
            innerCircle = new RectF(left, top, right, bottom);

       }
        
        drawClock(canvas);
    }
    
    private void drawClock(Canvas canvas) {
        // Value 720 gives 359 filled degrees; a 5-degree white marker is then drawn where the fill
        // ends.
        int filledInDegrees = (this.value/2) - 1;
        
        if (filledInDegrees < CRITICAL_ANGLE) // Valeur limite
        	drawArc(canvas, this.startAngle, filledInDegrees, this.colour);
        else 
        	drawArc(canvas, this.startAngle, filledInDegrees, this.colourAlert);
        drawArc(canvas, this.startAngle+filledInDegrees, 5, this.white);
    }
    
    /**
     * Builds a ring segment from the outer arc forward and the inner arc backward, then closes it;
     * the shared path is reset on each call, and nothing is drawn for 0 or fewer degrees (value 2
     * or less).
     */
    private void drawArc(Canvas canvas, int startAngle, int degrees, Paint paint) {
        
    	if (degrees > 0) {
	        path.reset();
	        path.arcTo(outerCircle, startAngle, degrees);
	        path.arcTo(innerCircle, startAngle + degrees, -degrees);
	        path.close();
	        canvas.drawPath(path, paint);
    	}
    }
}

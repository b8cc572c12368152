/*
 * An ImageView used as a button. It shows a pressed or toggled state by switching to a drawable
 * named after its String tag plus "_select", and falls back to a colour tint when no such drawable
 * exists. init reads the tag into res_str, and setToggle and onTouchEvent look that name up among
 * Main.me's drawables. onDraw then applies the disabled tint, or clears the tint while the button
 * is neither pressed nor toggled.
 */
package com.zenritia.caraudio;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageButtonDimmable extends ImageView {
	private static final String TAG = "ImageButtonDimmable";

	/**
	 * ARGB tints for setColorFilter. For example, 0x33000000 is black at alpha 0x33 (51/255, about
	 * 20%), which darkens a pressed button that has no _select image.
	 */
	int filterDim = 0x33000000;
	int filterLight = 0x77FFFFFF;
	int filterLighter = 0xDDFFFFFF;
	int filterDisabled = 0x77000000;
	int filterNone = 0;

	String res_str = "";
	String res_str_now = "";

	boolean selected;
	boolean toggled;
	boolean disabled;

	public ImageButtonDimmable(Context context) {
		super(context);
		init();
	}

	public ImageButtonDimmable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageButtonDimmable(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * A subclass that overrides init, as ImageButtonForHome does, skips this tag capture both from
	 * the constructors and from setTag.
	 */
	void init() {
		selected = false;
		res_str = (String) getTag();
		res_str_now = res_str;
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		// Only String tags re-run init, so res_str follows a new tag name.
		if (tag instanceof String) {
			init();
			
		}
	}

	public void setToggle(boolean t) {
		toggled = t;
		if (!toggled) {
			// getIdentifier returns 0 when no drawable has that name, and 0 selects the tint
			// fallback.
			if (Main.me.getResources().getIdentifier(res_str, "drawable",
					Main.me.getPackageName()) != 0) {
				BitmapManager.setImageView(this, res_str);
				Log.d(TAG, "Found res:" + res_str);
			} else
				setColorFilter(filterNone);
		} else {
			if (Main.me.getResources().getIdentifier(res_str + "_select",
					"drawable", Main.me.getPackageName()) != 0) {
				BitmapManager.setImageView(this, res_str + "_select");
				Log.d(TAG, "Found res:" + res_str + "_select");
			} else
				setColorFilter(filterLight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (disabled)
			setColorFilter(filterDisabled);
		// A toggled button keeps the light filter that setToggle gives it when it has no _select
		// drawable.
		else if (!selected && !toggled)
			setColorFilter(filterNone);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A toggled button keeps its _select image on release, but the pressed tint is always
			// cleared.
			if (!toggled) {
				if (Main.me.getResources().getIdentifier(res_str, "drawable",
						Main.me.getPackageName()) != 0)
					BitmapManager.setImageView(this, res_str);
			}
			setColorFilter(filterNone);
			selected = false;
			break;
		case MotionEvent.ACTION_DOWN:
			// The selected guard stops repeated DOWN events from repeating the lookup.
			if (!selected) {
				if (Main.me.getResources().getIdentifier(res_str + "_select",
						"drawable", Main.me.getPackageName()) != 0)
					BitmapManager.setImageView(this, res_str + "_select");
				else
					setColorFilter(filterDim);
				selected = true;
			}
			break;
		}
		// The event is passed on so the base view still delivers clicks.
		return super.onTouchEvent(event);
	}

}

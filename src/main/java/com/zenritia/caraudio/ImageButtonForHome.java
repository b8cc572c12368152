/*
 * A home-screen source button that shows its normal or "_select" bitmap depending on whether its
 * view id equals Main.page.buttonId, rechecked on every draw. The twelve bitmaps are static, so
 * all instances share one set, loaded on first construction. While Main.connected is false, the
 * Radio, Aux, SD and USB buttons ignore touches and are marked disabled, so the base onDraw greys
 * them out. Overriding init means the base class's tag-based drawable swapping is never set up
 * here.
 */
package com.zenritia.caraudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenritia.caraudio.settantasei.R;

public class ImageButtonForHome extends ImageButtonDimmable {

	/**
	 * Static fields stay null only until the first instance's init loads them; later instances
	 * reuse them.
	 */
	static Bitmap bmpAV;
	static Bitmap bmpAVSelect;
	static Bitmap bmpAux;
	static Bitmap bmpAuxSelect;
	static Bitmap bmpSD;
	static Bitmap bmpSDSelect;
	static Bitmap bmpUSB;
	static Bitmap bmpUSBSelect;
	static Bitmap bmpPhone;
	static Bitmap bmpPhoneSelect;
	static Bitmap bmpRadio;
	static Bitmap bmpRadioSelect;

	public ImageButtonForHome(Context context) {
		super(context);
		// super(...) has already run this same overridden init, so this second call finds every
		// bitmap loaded and reads nothing. The same holds in the other constructors.
		init();
	}

	public ImageButtonForHome(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageButtonForHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	void init() {
		// Each load reads through Main.me, so Main.me must be set before any of these buttons is
		// inflated.
		if (bmpAV == null)
			bmpAV = BitmapManager.readBitMap(Main.me, R.drawable.home_av);
		if (bmpAVSelect == null)
			bmpAVSelect = BitmapManager.readBitMap(Main.me,
					R.drawable.home_av_select);
		if (bmpAux == null)
			bmpAux = BitmapManager.readBitMap(Main.me, R.drawable.home_aux);
		if (bmpAuxSelect == null)
			bmpAuxSelect = BitmapManager.readBitMap(Main.me,
					R.drawable.home_aux_select);
		if (bmpSD == null)
			bmpSD = BitmapManager.readBitMap(Main.me, R.drawable.home_sd);
		if (bmpSDSelect == null)
			bmpSDSelect = BitmapManager.readBitMap(Main.me,
					R.drawable.home_sd_select);
		if (bmpUSB == null)
			bmpUSB = BitmapManager.readBitMap(Main.me, R.drawable.home_usb);
		if (bmpUSBSelect == null)
			bmpUSBSelect = BitmapManager.readBitMap(Main.me,
					R.drawable.home_usb_select);
		if (bmpPhone == null)
			bmpPhone = BitmapManager.readBitMap(Main.me, R.drawable.home_phone);
		if (bmpPhoneSelect == null)
			bmpPhoneSelect = BitmapManager.readBitMap(Main.me,
					R.drawable.home_phone_select);
		if (bmpRadio == null)
			bmpRadio = BitmapManager.readBitMap(Main.me, R.drawable.home_radio);
		if (bmpRadioSelect == null)
			bmpRadioSelect = BitmapManager.readBitMap(Main.me,
					R.drawable.home_radio_select);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture unconsumed, so the base pressed tint and the click
		// never happen. Phone and AV stay usable while disconnected.
		if(!Main.connected) {
			switch (getId()) {
			case R.id.homeButtonRadio:
			case R.id.homeButtonAux:
			case R.id.homeButtonSD:
			case R.id.homeButtonUSB:
				return false;
			}
		}
		return super.onTouchEvent(event);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The selected image is chosen by id alone, so a button whose id is not listed keeps
		// whatever image it had.
		if (Main.page.buttonId == getId())
			switch (getId()) {
			case R.id.homeButtonRadio:
				setImageBitmap(bmpRadioSelect);
				break;
			case R.id.homeButtonPhone:
				setImageBitmap(bmpPhoneSelect);
				break;
			case R.id.homeButtonAV:
				setImageBitmap(bmpAVSelect);
				break;
			case R.id.homeButtonAux:
				setImageBitmap(bmpAuxSelect);
				break;
			case R.id.homeButtonSD:
				setImageBitmap(bmpSDSelect);
				break;
			case R.id.homeButtonUSB:
				setImageBitmap(bmpUSBSelect);
			}
		else
			switch (getId()) {
			case R.id.homeButtonRadio:
				setImageBitmap(bmpRadio);
				break;
			case R.id.homeButtonPhone:
				setImageBitmap(bmpPhone);
				break;
			case R.id.homeButtonAV:
				setImageBitmap(bmpAV);
				break;
			case R.id.homeButtonAux:
				setImageBitmap(bmpAux);
				break;
			case R.id.homeButtonSD:
				setImageBitmap(bmpSD);
				break;
			case R.id.homeButtonUSB:
				setImageBitmap(bmpUSB);
			}

		// disabled is set before super.onDraw, so the base class applies filterDisabled in this
		// same frame. Phone and AV match no case, so their flag is left unchanged.
		if(!Main.connected) {
			switch (getId()) {
			case R.id.homeButtonRadio:
			case R.id.homeButtonAux:
			case R.id.homeButtonSD:
			case R.id.homeButtonUSB:
				disabled = true;
				break;
			}
		} else
			disabled = false;

		super.onDraw(canvas);
	}

}

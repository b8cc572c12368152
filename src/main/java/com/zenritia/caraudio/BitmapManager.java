package com.zenritia.caraudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * Shows the images that views name by their tag, the name of a drawable. Each bitmap is decoded
 * once and shared by name.
 */
public class BitmapManager {

	/**
	 * Keyed by drawable name and shared by every view; the shown code never removes an entry.
	 */
	private static final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	/**
	 * Walks the view tree and shows on every tagged ImageView the drawable its tag names.
	 */
	public static void initImages(View v) {
		// A group is only walked; only its descendants get an image.
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
				initImages(group.getChildAt(i));
		} else if (v instanceof ImageView && v.getTag() instanceof String)
			setImageView(v, (String) v.getTag());
	}

	/**
	 * Shows the named drawable on the view; a name that is no drawable leaves the view as it is.
	 */
	public static void setImageView(View v, String name) {
		Bitmap bmp = bitmaps.get(name);
		if (bmp == null) {
			Context context = v.getContext();
			int id = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
			// getIdentifier gives 0 for an unknown name; nothing is cached, so a later call looks
			// the name up again.
			if (id == 0)
				return;
			bmp = readBitMap(context, id);
			bitmaps.put(name, bmp);
		}
		((ImageView) v).setImageBitmap(bmp);
	}

	public static Bitmap readBitMap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}

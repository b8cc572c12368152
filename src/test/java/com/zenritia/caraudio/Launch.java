/*
 * Starts Main through App with the headset marked as plugged, then measures, lays out and draws
 * its window's decor view into an 800 by 480 bitmap and writes it as a PNG. Native graphics mode
 * is what lets the drawing produce real pixels.
 */
package com.zenritia.caraudio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches Main as Android's launcher does, with the headset plugged,
 * and saves the screen then shown as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		App.plugHeadset(true);
		Main main = App.launch();

		View screen = main.getWindow().getDecorView();
		// At mdpi one dp is one pixel, so 800 by 480 pixels matches the w800dp-h480dp qualifiers,
		// and EXACTLY forces that size whatever the views ask for.
		screen.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 800, 480);
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));

		File png = new File("target/screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved: " + png);
	}
}

/*
 * Launches MainActivity once with Robolectric, lets the main looper run the work posted during
 * start-up, then draws the window's decor view into a bitmap of the same size and writes it out as
 * a PNG.
 */
package com.zenbeza.bubblepoke;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game: Robolectric plays the Android host, launching MainActivity as Android does
 * (create, start, resume, visible) on a 1080 x 1920 screen, and saves what it shows to
 * target/screen.png. Not part of the test suite; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks posted during setup, so the drawn frame shows their results.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing real pixels into the bitmap relies on the NATIVE graphics mode set on the class.
		screen.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws and the run fails.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

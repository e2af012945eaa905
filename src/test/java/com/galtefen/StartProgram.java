/*
 * Boots the app under Robolectric and captures what the first screen shows. SplashActivity is run
 * until it starts something or finishes, then MainActivity is built directly. The test waits until
 * some ImageView holds a bitmap, then gives the decor view a fixed 480x800 layout. It prints every
 * visible non-empty text depth-first and draws the same tree into a PNG in build.dir.
 */
package com.galtefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtefen.activity.MainActivity;
import com.galtefen.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric (the host): the stand-in server, then SplashActivity, followed to MainActivity.
 * Prints what the screen shows and writes it to target/screen.png. Run: mvn test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		StandInServer.ensureRunning();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Robolectric does not launch the activity that splash starts, so only the fact that
		// splash moved on is awaited. MainActivity is then built by hand.
		Ui.until(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing());
		Intent next = new Intent(splash, MainActivity.class);
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		View root = main.getWindow().getDecorView();
		// Ui.until pumps the main looper between checks, so the loader's callbacks can reach the
		// view.
		Ui.until(() -> showsBitmap(root)); // the banner image from the server, through the image loader
		// The explicit measure and layout match the bitmap's 480x800 size, so the draw covers the
		// whole picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Screen: " + main.getClass().getName());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("build.dir"), "screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/**
	 * This is a depth-first search that stops at the first ImageView holding a BitmapDrawable;
	 * drawables of other types do not count.
	 */
	private static boolean showsBitmap(View view) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsBitmap(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree from the printout.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so only labels the user could read are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

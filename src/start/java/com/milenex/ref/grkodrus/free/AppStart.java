/*
 * Runs the app's launcher under Robolectric outside the test suite: main() hands the class to
 * JUnitCore, and start() does the work. start() brings up a DictionaryServer, points the app at it
 * through the "dictserver" system property, and mounts external storage. It then builds
 * DbDownloadActivity and pumps the main looper until the install screen settles. After that it
 * prints the visible texts and writes a PNG of the window.
 */
package com.milenex.ref.grkodrus.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import dictserver.DictionaryServer;

/**
 * Starts the app as Android would, with Robolectric as the host: the dictionary server stand-in
 * (stubs/server) and the launcher DbDownloadActivity pointed at it. Prints what the screen shows
 * and saves a picture of it to target/start-screen.png. Not a test; see README for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Running through JUnitCore lets the Robolectric runner set up the Android environment.
	 * Failure traces are printed, and the exit code is 0 only on success.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		DictionaryServer server = new DictionaryServer(0, app.getString(R.string.appfolder), app.getString(R.string.appid));
		// The app finds its server through this property, so it must be set before the activity is
		// built.
		System.setProperty("dictserver", server.baseUrl());
		// As on a phone with a card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DbDownloadActivity launcher = Robolectric.buildActivity(DbDownloadActivity.class).setup().get();
		// The loop waits up to 15 seconds for the progress bar to hide and the install button to
		// show. After the deadline it goes on and captures whatever is on screen.
		long end = System.currentTimeMillis() + 15000;
		while (launcher.loaderProgressBar.getVisibility() == View.VISIBLE || launcher.installButton.getVisibility() != View.VISIBLE) {
			if (System.currentTimeMillis() > end) break;
			Thread.sleep(50);
			// Idling runs the results that background work posted to the main thread, and this is
			// what moves the screen forward.
			ShadowLooper.idleMainLooper();
		}
		View root = launcher.getWindow().getDecorView();
		System.out.println("Screen of " + launcher.getClass().getSimpleName() + " (dictionary server " + server.baseUrl() + "):");
		print(root);
		// The bitmap takes the decor view's laid-out size. NATIVE graphics mode is needed for
		// draw() to produce real pixels.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// Writing fails if the target directory does not exist.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/start-screen.png");
		server.stop();
	}

	/**
	 * Skips invisible subtrees entirely and prints only non-empty TextViews, which includes
	 * buttons, in depth-first order.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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

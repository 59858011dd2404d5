package com.milenex.ref.grkodrus.free;

import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import dictserver.DictionaryServer;

/**
 * What the tests share: the sample dictionary installed as DbDownloadActivity leaves it, the
 * dictionary-server setting pointed at this machine, and MainActivity started over it.
 */
final class AppFixture {

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** dict.db from the sample SQL and fav.db from the assets, with dbpath in the prefs. */
	static File installDictionary() throws IOException {
		MyApplication app = app();
		File dir = new File(app.getFilesDir(), "databases");
		dir.mkdirs();
		DictionaryServer.buildDictionary(new File(dir, "dict.db"));
		InputStream in = app.getAssets().open("fav.db");
		OutputStream out = new FileOutputStream(new File(dir, "fav.db"));
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		app.prefs.edit().putString("dbpath", dir.getPath()).commit();
		app.dbPath = dir.getPath();
		return dir;
	}

	/** Points the dictionary server at a local port where nothing answers. */
	static void closedServer() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty("dictserver", "http://127.0.0.1:" + port + "/");
	}

	static MainActivity startMain() throws IOException {
		return buildMain().get();
	}

	/** MainActivity created, started and resumed over the installed dictionary. */
	static ActivityController<MainActivity> buildMain() throws IOException {
		closedServer();
		installDictionary();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	/** Runs what the main looper has due, including animations. */
	static void idle() {
		ShadowLooper.idleMainLooper();
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	/** A user's tap on a list row. */
	static void tap(ListView view, int position) {
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	/** Idles the main looper until work on other threads (AsyncTask, the server) made it true. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			Thread.sleep(20);
			idle();
		}
	}
}

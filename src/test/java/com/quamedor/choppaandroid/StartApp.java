/*
 * Hosts Main under Robolectric and stands in for the GL thread. start tees System.out into
 * printed, makes media playable, builds the activity and pulls out its view and renderer. surface
 * then calls onSurfaceChanged and onDrawFrame directly on the test thread with the recording GL,
 * and touch waits on the view's event queue. start must run before surface or touch, which use the
 * fields it sets; run plays a whole session with a size and tap read from system properties.
 */
package com.quamedor.choppaandroid;

import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInGL;

/**
 * Starts the app under Robolectric, its host here, and plays the device's part: a stand-in GL10
 * and the GL thread's calls to the renderer, which Robolectric has no EGL surface for.
 * Run with: mvn -q test -Dtest=StartApp -Dsize=800x480 -Dtap=400,240
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * The real console, kept so the tee can still echo to it after System.out is replaced.
	 */
	static final PrintStream CONSOLE = System.out;
	final StandInGL device = new StandInGL();
	/** What was printed since start, the game's dbgLog lines among it. */
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	ActivityController<Main> app;
	GameSurfaceView view;
	GameRenderer renderer;

	/** Starts Main as the host would, with its raw resources playable as on a device. */
	void start() {
		// Each byte goes both to the console and to printed, so tests can match the game's output
		// while it still shows.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				CONSOLE.write(b);
				printed.write(b);
			}
		}, true));
		// Every source is given a 500 ms track with no preparation delay. ShadowMediaPlayer needs
		// this before it will load and play the app's raw tracks.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// setup takes the activity through create, start and resume, so Main's onCreate has run by
		// the next line.
		app = Robolectric.buildActivity(Main.class).setup();
		view = (GameSurfaceView) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
		// Read back from the view by reflection, since Main keeps no reference to its renderer.
		renderer = ReflectionHelpers.getField(view, "mRenderer");
	}

	/** The GL thread's calls: a new surface, then frames; gives each frame's GL calls. */
	List<List<String>> surface(int width, int height, int frames) {
		// Called on the test thread and not on a GL thread, as the test needs it to complete
		// before the frames.
		renderer.onSurfaceChanged(device.gl, width, height);
		List<List<String>> drawn = new ArrayList<>();
		for (int i = 0; i < frames; i++) {
			device.calls.clear();
			renderer.onDrawFrame(device.gl);
			// Copied, because the shared list is cleared before the next frame.
			drawn.add(new ArrayList<>(device.calls));
			System.out.println("frame: " + describe(device.calls));
		}
		return drawn;
	}

	/** Sends a touch to the view and waits for the GL thread to run it. */
	void touch(int action, float x, float y) throws InterruptedException {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		CountDownLatch done = new CountDownLatch(1);
		// The runnable joins the same queue after the touch, so the count drops once the touch has
		// run.
		view.queueEvent(done::countDown);
		// The wait result is ignored: after 5 seconds the test goes on whether or not the touch
		// has run.
		done.await(5, TimeUnit.SECONDS);
	}

	static String describe(List<String> frame) {
		String clear = "none";
		int quads = 0;
		TreeSet<String> bound = new TreeSet<>();
		for (String call : frame) {
			String[] parts = call.split(" ");
			if (parts[0].equals("glClearColor"))
				clear = call.substring(13);
			if (parts[0].equals("glDrawArrays"))
				quads++;
			if (parts[0].equals("glBindTexture"))
				bound.add(parts[2]);
		}
		return "clear " + clear + ", " + quads + " quads, textures bound " + bound;
	}

	static int[] pair(String property, String fallback, String separator) {
		// For example, "800x480" with "x" gives 800 and 480. The separator is a regular
		// expression, and a value without it fails on parts[1].
		String[] parts = System.getProperty(property, fallback).split(separator);
		return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
	}

	@Test
	public void run() throws InterruptedException {
		int[] size = pair("size", "1024x600", "x");
		int[] tap = pair("tap", "512,300", ",");
		start();
		surface(size[0], size[1], 4);
		touch(MotionEvent.ACTION_DOWN, tap[0], tap[1]);
		touch(MotionEvent.ACTION_MOVE, tap[0], tap[1]);
		touch(MotionEvent.ACTION_UP, tap[0], tap[1]);
		app.pause().resume();
		// Swapped width and height, as when the device rotates.
		surface(size[1], size[0], 2);
		app.pause().stop().destroy();
	}
}

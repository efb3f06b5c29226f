/*
 * Drives Main through StartApp and checks the host's side of the game: what start readies, the
 * loading frame and single init on a first surface, update before draw in a frame, touch mapping
 * into game space, and pause and resume. Each test gets a new StartApp, but singletons such as
 * BackgroundMusic keep their state across tests, which is why fullVolume exists.
 */
package com.quamedor.choppaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.game.engine.audio.BackgroundMusic;
import com.game.engine.audio.SoundEffect;
import com.game.engine.graphics.SpriteBatch;
import com.quamedor.choppaandroid.jni.NativeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's start, its surface, frames, touches, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * JUnit makes a new AppTest for each test, so each test starts its own app.
	 */
	final StartApp host = new StartApp();

	@Before
	public void start() {
		host.start();
	}

	static MediaPlayer music() {
		// The music's current player, read from a private field. It is null after an unknown
		// track, as NativeInterfaceTest shows.
		return ReflectionHelpers.getField(BackgroundMusic.getInstance(), "player");
	}

	/** Ends any fade at full volume, whatever an earlier test left. */
	static void fullVolume() {
		// Twenty updates with dt 1 finish any fade, whether in or out, at full volume.
		BackgroundMusic.getInstance().fadeIn();
		for (int i = 0; i < 20; i++)
			BackgroundMusic.getInstance().updateFade(1);
	}

	static int count(String text, String part) {
		// A split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
		// the number of matches: "a,b," split on "," gives 3 pieces, so 2. The part is a regular
		// expression.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void startReadiesViewSoundMusicAndPreferences() {
		assertSame(host.app.get(), Main.getInstance());
		assertTrue(host.renderer instanceof GameRenderer);
		assertNotEquals(0, ((SoundEffect) NativeInterface.loadSound("stub_effect")).getSoundId());
		NativeInterface.playMusic("stub_music");
		assertTrue(music().isPlaying());
		NativeInterface.saveInt("start", 7);
		assertEquals(7, host.app.get().getPreferences(Context.MODE_PRIVATE).getInt("start", 0));
	}

	@Test
	public void surfaceShowsLoadingThenInitsOnceThenResizes() {
		// The asserted numbers fit a 1024 wide, 768 high game space. The scale is 512 / 1024 =
		// 0.5, so 300 / 0.5 = 600 rows show. cameraY is (768 - 600) / 2 = 84, and gameInit gets 84
		// and 84 + 600.
		List<List<String>> frames = host.surface(512, 300, 2);
		assertEquals(0.5f, SpriteBatch.getInstance().scale, 0);
		assertEquals(84f, SpriteBatch.getInstance().cameraY, 0);
		assertTrue(frames.get(0).contains("glClearColor 0.0 0.0 0.0 1.0"));
		// the 200x100 loading image centred on the 512x300 screen
		assertTrue(frames.get(0).contains("glTranslatef 256.0 150.0 0.0"));
		assertEquals(1, count(frames.get(0).toString(), "glDrawArrays"));
		assertTrue(host.printed.toString().contains("gameInit 84 684\ngameOnOpenFeintStatusChanged"));
		// Rotating to 300x512 must not run gameInit a second time, only report the new visible
		// range.
		host.surface(300, 512, 2);
		String log = host.printed.toString();
		assertEquals(1, count(log, "gameInit"));
		assertTrue(log.contains("gameOnResolutionChanged -489 1257"));
	}

	@Test
	public void frameUpdatesFadeThenGameThenDrawsBatch() {
		host.surface(1024, 600, 2);
		fullVolume();
		NativeInterface.fadeMusicOut();
		List<String> frame = host.surface(1024, 600, 3).get(2);
		Matcher update = Pattern.compile("gameUpdate ([0-9.]+)\ngameDraw").matcher(host.printed.toString());
		assertTrue(update.find());
		// the first running frame's dt counts from the end of the load, and the fade steps by it
		assertTrue(Float.parseFloat(update.group(1)) < 1);
		float volume = shadowOf(music()).getLeftVolume();
		// A fade step is at most 0.05 per update (see NativeInterfaceTest), so one update leaves
		// the volume between 0.95 and 1.
		assertTrue(volume >= 0.95f && volume < 1);
		assertTrue(frame.contains("glClearColor 0.0 0.15686275 0.3137255 1.0"));
		// the rectangle and the texture, in two quads once it has scrolled a hundredth
		assertTrue(count(frame.toString(), "glDrawArrays") >= 2);
	}

	@Test
	public void touchesReachGameInGameSpace() throws InterruptedException {
		host.surface(800, 480, 2);
		// At 800x480 the scale is 800 / 1024 = 0.78125, and 480 / 0.78125 = 614.4 rows show, so y
		// gains (768 - 614.4) / 2 = 76.8. Thus 400,240 becomes 512,384 and 0,0 becomes 0,76.8.
		host.touch(MotionEvent.ACTION_DOWN, 400, 240);
		host.touch(MotionEvent.ACTION_MOVE, 80, 0);
		host.touch(MotionEvent.ACTION_UP, 800, 480);
		host.touch(MotionEvent.ACTION_CANCEL, 0, 0);
		assertTrue(host.printed.toString().contains("gameOnTouchBegan 1 512.00 384.00\n"
				+ "gameOnTouchMoved 1 102.40 76.80\ngameOnTouchEnded 1 1024.00 691.20\n"
				+ "gameOnTouchCancelled 1 0.00 76.80\n"));
	}

	@Test
	public void pauseAndResumeReachGameOnlyOnceInitialised() {
		// Pause and resume before the first surface must not reach the game, and the surface
		// itself must not send either call, as the next check shows.
		host.app.pause().resume();
		host.surface(1024, 600, 2);
		assertFalse(host.printed.toString().contains("Active"));
		host.app.pause();
		assertFalse(music().isPlaying());
		host.app.resume();
		assertTrue(music().isPlaying());
		// Once the game is initialised, pause and resume each reach it exactly once, in that
		// order.
		assertTrue(host.printed.toString().endsWith("gameWillResignActive\ngameDidBecomeActive\n"));
	}
}

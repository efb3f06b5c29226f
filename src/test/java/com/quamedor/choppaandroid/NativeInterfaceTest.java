package com.quamedor.choppaandroid;

import static com.quamedor.choppaandroid.AppTest.count;
import static com.quamedor.choppaandroid.AppTest.music;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.engine.core.online.OpenFeintManager;
import com.engine.core.social.User;
import com.game.engine.audio.BackgroundMusic;
import com.game.engine.audio.SoundManager;
import com.game.engine.graphics.SpriteBatch;
import com.game.engine.graphics.Texture;
import com.game.engine.graphics.TextureCache;
import com.quamedor.choppaandroid.jni.NativeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The calls the native game makes, on a running app at 1024x600. */
@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {
	final StartApp host = new StartApp();

	@Before
	public void start() {
		host.start();
		// Two frames: the first shows loading and the second runs gameInit, so the game is ready
		// for every test.
		host.surface(1024, 600, 2);
	}

	/** The batch's draw as the renderer makes it, and the GL calls it gives. */
	String drawn() {
		// Cleared first, so the result holds only this draw's calls and not those of the setup
		// frames.
		host.device.calls.clear();
		SpriteBatch.getInstance().draw(host.device.gl);
		return host.device.calls.toString();
	}

	static SoundPool pool() {
		// The pool is private to SoundManager, so it is read by reflection for the Robolectric
		// shadow.
		return ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
	}

	String printed() {
		return host.printed.toString();
	}

	@Test
	public void texturesLoadCachedUnloadAndLoadAgainWhenDrawn() {
		Object tex = NativeInterface.loadTexture("stub_tile", 0);
		// A second load of the same name gives back the cached object, not a new texture.
		assertSame(tex, NativeInterface.loadTexture("stub_tile", 0));
		assertEquals(96f, NativeInterface.getTexWidth(tex), 0);
		assertEquals(64f, NativeInterface.getTexHeight(tex), 0);
		Texture texture = (Texture) tex;
		int id = texture.textureId;
		NativeInterface.unloadTexture(tex);
		// The call reads as: one name, from this array, at offset 0.
		assertTrue(host.device.calls.contains("glDeleteTextures 1 [" + id + "] 0"));
		assertEquals(Texture.TextureState.NotLoaded, texture.state);
		// Drawing a texture that was unloaded loads it again and gives it a new GL name.
		NativeInterface.drawTexture(tex, 0, 84, 1, 0, 0, 1, 1);
		assertEquals(Texture.TextureState.Loaded, texture.state);
		assertNotEquals(0, texture.textureId);
		NativeInterface.unloadTextureByName("stub_tile");
		assertEquals(Texture.TextureState.NotLoaded, texture.state);
	}

	@Test
	public void texturePadsToPowerOfTwoShrinksBelowScaleAndFailsOnUnknownName() {
		Texture texture = TextureCache.getInstance().getTexture("stub_tile", true);
		// The 96x64 image sits in a 128x64 power-of-two texture: 96 / 128 = 0.75 across and 64 /
		// 64 = 1 down.
		assertEquals(0.75f, texture.scaleX, 0);
		assertEquals(1f, texture.scaleY, 0);
		// Resizing with no frames only runs onSurfaceChanged, which sets the new scale of 600 /
		// 1024 = 0.5859375.
		host.surface(600, 352, 0);
		texture = TextureCache.getInstance().getTexture("stub_tile", true);
		// 96x64 at scale 0.5859375 is 56.25x37.5 in a 64x64 texture
		assertEquals(56.25f / 64, texture.scaleX, 0);
		assertEquals(37.5f / 64, texture.scaleY, 0);
		assertEquals(96f, texture.width, 0);
		// An unknown name still gives a Texture object, flagged as failed, and drawing it emits no
		// quad.
		Texture unknown = (Texture) NativeInterface.loadTexture("no_such_image", 0);
		assertTrue(unknown.failed);
		NativeInterface.clearScreen(0, 0, 0, 255);
		NativeInterface.drawTexture(unknown, 0, 0, 1, 0, 0, 1, 1);
		assertEquals(0, count(drawn(), "glDrawArrays"));
	}

	@Test
	public void drawingClearsDrawsTextureAndPremultipliedRect() {
		// Colour arguments run from 0 to 255 and reach glClearColor as 0 to 1, so 255 becomes 1.0.
		NativeInterface.clearScreen(0, 0, 255, 255);
		NativeInterface.drawTexture(NativeInterface.loadTexture("stub_tile", 0), 0, 84, 1, 0, 0, 1, 1);
		// The rectangle's colour is premultiplied by its alpha: 1, 0.5, 0.2 at alpha 0.5 become
		// 0.5, 0.25, 0.1. The check after the draw also shows texturing is turned off for the
		// rectangle alone.
		NativeInterface.drawRect(0, 84, 10, 10, 1, 0.5f, 0.2f, 0.5f);
		String gl = drawn();
		assertTrue(gl.startsWith("[glClearColor 0.0 0.0 1.0 1.0, glClear 16384"));
		assertEquals(2, count(gl, "glDrawArrays"));
		// At scale 1 with the view starting at y 84, a 96x64 image drawn at 0,84 is centred at
		// 48,32.
		assertTrue(gl.contains("glTranslatef 48.0 32.0 0.0"));
		// 3553 is GL_TEXTURE_2D, and 5 is GL_TRIANGLE_STRIP drawn from vertex 4 for 4 vertices.
		assertTrue(gl.contains("glColor4f 0.5 0.25 0.1 0.5, glPushMatrix, glTranslatef 5.0 5.0 0.0, "
				+ "glDisable 3553, glDrawArrays 5 4 4, glEnable 3553"));
	}

	@Test
	public void offsetDrawsTwoQuadsWrapsNegativeAndBindsOnlyOnChange() {
		NativeInterface.clearScreen(0, 0, 0, 255);
		Object tile = NativeInterface.loadTexture("stub_tile", 0);
		Object loading = NativeInterface.loadTexture("loading_raw", 0);
		NativeInterface.drawTexture(tile, 0, 84, 1, 0, 0.5f, 1, 1);
		NativeInterface.drawRect(0, 84, 10, 10, 1, 1, 1, 1);
		// -0.25 of a 96 wide image in a 128 texture wraps to u 0.5625: 24 pixels, then the whole image
		NativeInterface.drawTexture(tile, 0, 84, 1, 0, -0.25f, 1, 1);
		NativeInterface.drawTexture(loading, 0, 84, 1, 0, 0, 1, 1);
		String gl = drawn();
		// Two quads for each offset draw of the tile, one for the rectangle and one for the
		// loading image make 6.
		assertEquals(6, count(gl, "glDrawArrays"));
		assertTrue(gl.contains("glTranslatef 12.0 32.0 0.0") && gl.contains("glTranslatef 71.0 32.0 0.0"));
		// The rectangle between the tile draws turns texturing off but does not cause a rebind, so
		// only the tile and the loading image are bound.
		assertEquals(2, count(gl, "glBindTexture"));
		assertTrue(gl.contains("glBindTexture 3553 " + ((Texture) loading).textureId));
	}

	@Test
	public void soundsLoadOncePlayAndAreControlledByHandle() {
		Object effect = NativeInterface.loadSound("stub_effect");
		assertSame(effect, NativeInterface.loadSound("stub_effect"));
		// Pause, continue and stop take the handle that playSound returns, not the effect; this
		// test only checks that they run.
		Object handle = NativeInterface.playSound(effect, 0);
		assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.stub_effect));
		NativeInterface.pauseSound(handle);
		NativeInterface.continueSound(handle);
		NativeInterface.stopSound(handle);
	}

	@Test
	public void soundLoopsOnlyForNonZeroTypeAtMusicLevel() {
		// Sound volume follows the music stream's level over its maximum, which is 15 under
		// Robolectric, giving 10 / 15.
		host.app.get().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		Object effect = NativeInterface.loadSound("stub_effect");
		NativeInterface.playSound(effect, 2);
		NativeInterface.playSound(effect, 0);
		List<ShadowSoundPool.Playback> played = shadowOf(pool()).getResourcePlaybacks(R.raw.stub_effect);
		ShadowSoundPool.Playback looped = played.get(played.size() - 2);
		// A loop count of -1 makes SoundPool repeat until stopped; type 0 plays once.
		assertEquals(-1, looped.loop);
		assertEquals(10f / 15, looped.leftVolume, 1e-6);
		assertEquals(10f / 15, looped.rightVolume, 1e-6);
		assertEquals(0, played.get(played.size() - 1).loop);
	}

	@Test
	public void musicPlaysLoopingStopsAndFadeCarriesToNextTrack() {
		NativeInterface.playMusic("stub_music");
		MediaPlayer player = music();
		assertTrue(player.isPlaying() && player.isLooping());
		AppTest.fullVolume();
		NativeInterface.fadeMusicOut();
		// The fade steps by the frame's dt, so 0.01 takes full volume down to 0.99.
		BackgroundMusic.getInstance().updateFade(0.01f);
		assertEquals(0.99f, shadowOf(player).getLeftVolume(), 1e-6);
		NativeInterface.stopMusic();
		assertFalse(player.isPlaying());
		NativeInterface.playMusic("stub_music");
		// Playing again ends the old player and makes a new one, which keeps the volume the fade
		// had reached.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(music().isPlaying());
		assertEquals(0.99f, shadowOf(music()).getLeftVolume(), 1e-6);
	}

	@Test
	public void unknownTrackStartsNothingAndFadesEndExactlyInSmallSteps() {
		NativeInterface.playMusic("stub_music");
		NativeInterface.playMusic("no_such_track");
		// An unknown track leaves no player at all, and the previous one is not kept.
		assertNull(music());
		NativeInterface.playMusic("stub_music");
		MediaPlayer player = music();
		NativeInterface.fadeMusicOut();
		float last = shadowOf(player).getLeftVolume();
		// Twenty-five steps of at most 0.05 cover the whole range of 1, so the fade out must end
		// at exactly 0 and the fade in at exactly 1, never stepping more than 0.05 at a time.
		for (float end : new float[] { 0, 1 }) {
			for (int i = 0; i < 25; i++) {
				BackgroundMusic.getInstance().updateFade(0.3f);
				float volume = shadowOf(player).getLeftVolume();
				assertTrue(Math.abs(volume - last) <= 0.05f + 1e-6);
				last = volume;
			}
			assertEquals(end, last, 0);
			NativeInterface.fadeMusicIn();
		}
	}

	@Test
	public void savedValuesReadBackAndMissingKeyIsZero() {
		NativeInterface.saveInt("lives", 3);
		assertEquals(3, NativeInterface.loadInt("lives"));
		// A key that was never saved reads as 0, not as an error.
		assertEquals(0, NativeInterface.loadInt("never_saved"));
	}

	@Test
	public void highscoreStoredEvenWhenLowerSubmittedAndShown() {
		OpenFeintManager.getInstance().currentUser = new User("player1");
		NativeInterface.openFeintAddHighscore("board", 50);
		NativeInterface.openFeintAddHighscore("board", 10);
		// The local highscore is the last one submitted, even when it is lower, and each
		// submission goes to the service with the current user.
		assertEquals(10, NativeInterface.openFeintGetLocalHighscore("board"));
		assertTrue(printed().contains("HighScore.submit 10 to board by player1"));
		NativeInterface.openFeintShowHighscores("board");
		assertTrue(printed().endsWith("Dashboard.a board\n"));
	}

	@Test
	public void achievementUnlocks() {
		NativeInterface.openFeintUnlockAchievement("first_flight");
		assertTrue(printed().endsWith("Achievement.unlock first_flight\n"));
	}

	@Test
	public void socialStatusOnlineOnlyWhenApprovedAndUserIdOnlyWithUser() {
		OpenFeintManager service = OpenFeintManager.getInstance();
		service.online = true;
		service.approved = false;
		service.currentUser = null;
		// The result is 1 only when the service is both online and approved, so online alone gives
		// 0.
		assertEquals(0, NativeInterface.openFeintIsOnline());
		assertEquals(0, NativeInterface.openFeintHasUserApprovedFeint());
		// With no current user there is no user id, so the result is null.
		assertNull(NativeInterface.openFeintGetUserId());
		service.online = false;
		service.approved = true;
		assertEquals(0, NativeInterface.openFeintIsOnline());
		assertEquals(1, NativeInterface.openFeintHasUserApprovedFeint());
		service.online = true;
		service.currentUser = new User("player2");
		assertEquals(1, NativeInterface.openFeintIsOnline());
		assertEquals("player2", NativeInterface.openFeintGetUserId());
		NativeInterface.openFeintShowDashboard();
		assertTrue(printed().endsWith("Dashboard.a\n"));
	}

	@Test
	public void debugLogPrints() {
		// dbgLog writes to System.out, which start tees into printed.
		NativeInterface.dbgLog("checkpoint");
		assertTrue(printed().endsWith("checkpoint\n"));
	}
}

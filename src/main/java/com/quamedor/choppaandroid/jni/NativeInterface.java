/*
 * Static helpers that pass Java objects to and from callers as plain Object handles. Each method
 * forwards to a shared singleton: textures go through the texture cache and sprite batch, sounds
 * through the sound manager and background music, scores and achievements through the feint
 * manager, and integers through the main activity's private preferences. Handles returned by
 * loadTexture, loadSound and playSound have to be passed back to the matching methods, which cast
 * them to their real types.
 */
package com.quamedor.choppaandroid.jni;

import android.content.Context;
import android.content.SharedPreferences;

import com.engine.core.social.Achievement;
import com.engine.core.social.HighScore;
import com.engine.core.social.LeaderboardId;
import com.engine.core.social.User;
import com.engine.core.online.OpenFeintManager;
import com.game.engine.audio.BackgroundMusic;
import com.game.engine.audio.PlayHandle;
import com.game.engine.audio.SoundEffect;
import com.game.engine.audio.SoundManager;
import com.game.engine.graphics.SpriteBatch;
import com.game.engine.graphics.Texture;
import com.game.engine.graphics.TextureCache;
import com.openfeint.api.ui.Dashboard;
import com.quamedor.choppaandroid.Main;

public class NativeInterface {
	/**
	 * Preference key for the last posted score, shared by every leaderboard.
	 */
	static final String LOCAL_SCORE_KEY = "localscore";
	
	/**
	 * Returns the cached Texture as an untyped handle for getTexWidth, getTexHeight, drawTexture
	 * and unloadTexture.
	 */
	static public Object loadTexture(String file, int scaleMode) {
		return TextureCache.getInstance().getTexture(file, false);
	}
	
	static public float getTexWidth(Object tex) {
		return ((Texture)tex).width;
	}
	
	static public float getTexHeight(Object tex) {
		return ((Texture)tex).height;
	}
	
	/**
	 * A null handle is ignored. Any other handle is released directly instead of being removed
	 * from the cache by name, as unloadTextureByName does.
	 */
	static public void unloadTexture(Object tex) {
		if (tex != null) {
			((Texture)tex).release();
		}
	}
	
	static public void unloadTextureByName(String file) {
		TextureCache.getInstance().unload(file);
	}
	
	static public void drawTexture(Object tex, float x, float y, float alpha, float rotation, float offsetX, float scaleX, float scaleY) {
		SpriteBatch.getInstance().drawTexture((Texture)tex, x, y, alpha, rotation, offsetX, scaleX, scaleY);
	}
	
	static public void drawRect(float x, float y, float width, float height,
							float r, float g, float b, float a) {
		SpriteBatch.getInstance().addRect( x, y, width, height, r, g, b, a );
	}
	
	/**
	 * Clearing is done by beginning the sprite batch with this colour.
	 */
	static public void clearScreen(int red, int green, int blue, int alpha) {
		SpriteBatch.getInstance().begin(red, green, blue, alpha);
	}

	/**
	 * Returns 1 only when the manager is online and the user has approved it, otherwise 0.
	 */
	static public int openFeintIsOnline() {
		if (OpenFeintManager.getInstance().isOnline()&& OpenFeintManager.getInstance().hasApprovedFeint()) {
			return 1;
		}
		
		return 0;
	}


	/**
	 * The leaderboard id plays no part in the lookup, so one stored value answers for every board.
	 * It reads 0 if nothing has been saved.
	 */
	static public int openFeintGetLocalHighscore( String leaderboardId ) {
		return loadInt(LOCAL_SCORE_KEY);
	}

	/**
	 * The score is saved locally before submission and overwrites the earlier value. The stored
	 * number is therefore the last posted score, not necessarily the highest. The attached user
	 * can be null when nobody is signed in.
	 */
	static public void openFeintAddHighscore( String leaderboardId, int score ) {
		System.out.println(String.format("POSTING SCORE: %d...", score));
		saveInt(LOCAL_SCORE_KEY, score);
		HighScore hs = new HighScore(score);
		hs.user = OpenFeintManager.getInstance().getCurrentUser();			
		hs.submit(new LeaderboardId( leaderboardId), new HighScore.Callback() {});
	}

	static public void openFeintShowHighscores( String leaderboardId ) {
		Dashboard.a(leaderboardId);
	}

	static public void openFeintUnlockAchievement( String achievementId ) {
		Achievement achievement = new Achievement( achievementId );
		// The callback overrides nothing, so the outcome of the unlock is not acted on here.
		achievement.unlock(new Achievement.Callback() {
		});
	}

	static public int openFeintHasUserApprovedFeint() {
		return OpenFeintManager.getInstance().hasApprovedFeint() ? 1 : 0;
	}
	
	/**
	 * Returns null when no current user exists.
	 */
	static public String openFeintGetUserId() {
		User currentUser = OpenFeintManager.getInstance().getCurrentUser();
		if (currentUser != null) {
			return currentUser.getId();
		}
		
		return null;
	}

	static public void onReadyToInitFeint() {
	}

	static public void openFeintShowDashboard() {
		Dashboard.a();
	}
	
	static public Object loadSound(String file) {
		return SoundManager.getInstance().loadSound(file);
	}
	
	/**
	 * Returns the PlayHandle that pauseSound, continueSound and stopSound expect.
	 */
	static public Object playSound(Object sound, int type) {
		// any non-zero type allows simultaneous playback
		return SoundManager.getInstance().playSound((SoundEffect)sound, type != 0);
	}
	
	static public void pauseSound(Object handle) {
		SoundManager.getInstance().pause((PlayHandle)handle);
	}
	
	static public void continueSound(Object handle) {
		SoundManager.getInstance().resume((PlayHandle)handle);
	}
	
	static public void stopSound(Object handle) {
		SoundManager.getInstance().stop((PlayHandle)handle);
	}
	
	static public void playMusic(String name) {
		BackgroundMusic.getInstance().play(name);
	}
	
	static public void stopMusic() {
		BackgroundMusic.getInstance().stop();
	}
	
	static public void fadeMusicOut() {
		BackgroundMusic.getInstance().fadeOut();
	}
	
	static public void fadeMusicIn() {
		BackgroundMusic.getInstance().fadeIn();
	}
	
	/**
	 * A key that has never been saved reads as 0.
	 */
	static public int loadInt(String key) {
		return Main.getInstance().getPreferences(Context.MODE_PRIVATE).getInt(key, 0);
	}

	static public void saveInt(String key, int value) {
		SharedPreferences prefs = Main.getInstance().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(key, value);
		// commit writes synchronously, so the caller waits until the value is stored.
		ed.commit();	
	}
	
	static public void dbgLog(String str) {
		System.out.println(str);
	}
	
}

/*
 * Sets up the game's Activity: onCreate records it as the shared instance, readies sound effects
 * and music with it as their context, and shows a GameSurfaceView driven by a GameRenderer. Pause
 * and resume then go on to both the view and the music.
 */
package com.quamedor.choppaandroid;

import android.app.Activity;
import android.os.Bundle;

import com.game.engine.audio.BackgroundMusic;
import com.game.engine.audio.SoundManager;

/**
 * The launcher Activity. Its instance holds the preferences that NativeInterface saves to.
 */
public final class Main extends Activity {
	private static Main instance;
	private GameSurfaceView view;
	
	public static Main getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so the rest of onCreate can already find this activity through
		// getInstance.
		instance = this;
		SoundManager.getInstance().initialize(this);
		BackgroundMusic.getInstance().setContext(this);
		view = new GameSurfaceView(this);
		view.setGameRenderer(new GameRenderer(this));
		setContentView(view);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		BackgroundMusic.getInstance().pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		BackgroundMusic.getInstance().resume();
	}
}

/*
 * Runs a native game on the GL thread through a three-state load cycle kept in loadState. After
 * every surface change it draws a loading image for one frame. On the next frame it reloads all
 * cached textures and either initializes the game or reports the new visible range. From then on
 * it advances and draws the game each frame using elapsed seconds. Pause and resume reach the game
 * only after it has been initialized.
 */
package com.quamedor.choppaandroid;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.game.engine.audio.BackgroundMusic;
import com.game.engine.graphics.SpriteBatch;
import com.game.engine.graphics.Texture;
import com.game.engine.graphics.TextureCache;
import com.quamedor.choppaandroid.jni.Game;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameRenderer implements GLSurfaceView.Renderer {
	private Context context;
	private long lastFrameTime;
	
	private boolean initialized;
	// 1: draw the loading screen, 2: reload textures and init the game, 0: running
	private int loadState;
	
	public GameRenderer(Context context) {
		this.context = context;
	}
	
	public final void onAppPause() {
		if (initialized) {
			Game.gameWillResignActive();
		}
	}
	
	public final void onAppResume() {
		if (initialized) {
			Game.gameDidBecomeActive();
		}
	}
	
	@Override
	public final void onDrawFrame(final GL10 gl) {
		final SpriteBatch sb = SpriteBatch.getInstance();
		
		if (loadState == 1) {
			sb.begin(0, 0, 0, 255);
			final Texture loadingTexture = TextureCache.getInstance().getTexture("loading_raw", true);
			// Centers the image on a 1024x768 virtual screen, whose midpoint is (512, 384).
			sb.drawTexture(loadingTexture, 512f-loadingTexture.width/2f, 384f-loadingTexture.height/2f, 1f, 0, 0, 1, 1);
			sb.draw(gl);
			loadState = 2;
		} else if (loadState == 2) {
			TextureCache.getInstance().unload("loading_raw");
			TextureCache.getInstance().reloadAll();
			if (!initialized) {
				// Passes the visible vertical range in virtual units. For example, w=1024 and
				// h=600 give scale 1 and cameraY 84, so the range is 84 to 684.
				Game.gameInit((int)sb.cameraY, 768-(int)sb.cameraY);
				Game.gameOnOpenFeintStatusChanged();
				initialized = true;
			} else {
				Game.gameOnResolutionChanged((int)sb.cameraY, 768-(int)sb.cameraY);
			}
			loadState = 0;
			// Resets the clock so the first running frame's dt does not include the time spent
			// loading.
			lastFrameTime = System.nanoTime();
		} else {
			final long currentTime = System.nanoTime();
			final long diffTime = currentTime - lastFrameTime;
			lastFrameTime = currentTime;
			// Converts nanoseconds to seconds, so 16,666,667 ns becomes about 0.0167.
			final float dt = diffTime/1000000000f;
			
			BackgroundMusic.getInstance().updateFade(dt);
			Game.gameUpdate(dt);
			Game.gameDraw();
			SpriteBatch.getInstance().draw(gl);
		}
	}
	
	@Override
	public final void onSurfaceChanged(final GL10 gl, final int w, final int h) {
		SpriteBatch sb = SpriteBatch.getInstance();
		// Fits the width to 1024 virtual units and centers the 768-unit height. For example,
		// w=2048 and h=1200 give scale 2 and cameraY (768-600)/2 = 84.
		sb.scale = w/1024f;
		sb.cameraY = (768f-h/sb.scale)/2f;
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0, w, h, 0);
		
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		TextureCache.getInstance().initialize(context, gl);
		
		// Every surface change restarts the loading sequence, so textures are reloaded for the new
		// surface.
		loadState = 1;
	}

	@Override
	public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
	}
}

/*
 * Hosts a GameRenderer and forwards lifecycle and touch input to the native game. Pause tells the
 * game before the GL view pauses, and resume tells it after the view restarts. Each touch is
 * mapped into the 1024x768 virtual space and queued onto the GL thread as touch id 1.
 */
package com.quamedor.choppaandroid;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.game.engine.graphics.SpriteBatch;
import com.quamedor.choppaandroid.jni.Game;

public final class GameSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback {
	private GameRenderer renderer;
	private long lastTouchTime;
	
	public GameSurfaceView(Context context) {
		super(context);
	}
	
	public final void setGameRenderer(GameRenderer renderer) {
		this.renderer = renderer;
		super.setRenderer(renderer);
	}
	
	@Override
	public final void onPause() {
		// Must be set through setGameRenderer before the view pauses or resumes, because renderer
		// is null until then.
		renderer.onAppPause();
		super.onPause();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		renderer.onAppResume();
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		final SpriteBatch sb = SpriteBatch.getInstance();
		final float scale = sb.scale;
		// Undoes the renderer's scale and camera offset. For example, with scale 2 and cameraY 84,
		// a touch at (200, 100) becomes (100, 134).
		final float x = event.getX()/scale;
		final float y = event.getY()/scale + sb.cameraY;
				
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// queueEvent runs this on the GL thread, the same thread that calls gameUpdate in
			// onDrawFrame.
			queueEvent(new Runnable() {
				public final void run() {
					Game.gameOnTouchBegan(1, x, y);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			queueEvent(new Runnable() {
				public final void run() {
					Game.gameOnTouchMoved(1, x, y);
				}
			});
			
			// Throttle move events that arrive faster than every 32 ms
			final long currentTime = System.currentTimeMillis();
			final long diffTime = currentTime - lastTouchTime;
			// Blocks the UI thread for 32 ms whenever a move comes within 32 ms of the previous
			// one.
			if (diffTime < 32) {
				try { Thread.sleep(32); } catch (InterruptedException e) { }
			}
			lastTouchTime = currentTime;
			
			break;
		case MotionEvent.ACTION_UP:
			queueEvent(new Runnable() {
				public final void run() {
					Game.gameOnTouchEnded(1, x, y);
				}
			});
			break;
		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable() {
				public final void run() {
					Game.gameOnTouchCancelled(1, x, y);
				}
			});
			break;
		}
		// Returns true for every action so the view keeps receiving the rest of the gesture.
		return true;
	}
}

/*
 * Declares the game's native entry points, which take frame time, screen bounds, touch events and
 * lifecycle changes. The static block loads the choppagame library when the class is first
 * initialised, so no native method can run unless that load succeeds.
 */
package com.quamedor.choppaandroid.jni;

public class Game {
	static {
		System.loadLibrary("choppagame");
	}
	
	public static native void gameDraw();
	public static native int gameUpdate(float dt);
	public static native void gameInit(int top, int bottom);
	public static native void gameOnResolutionChanged(int top, int bottom);
	public static native void gameOnTouchBegan(int event, float x, float y);
	public static native void gameOnTouchCancelled(int event, float x, float y);
	public static native void gameOnTouchEnded(int event, float x, float y);
	public static native void gameOnTouchMoved(int event, float x, float y);
	public static native void gameDidBecomeActive();
	public static native void gameWillResignActive();
	public static native void gameOnOpenFeintStatusChanged();
}

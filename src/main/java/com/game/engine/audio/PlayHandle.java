/*
 * Holds a SoundPool stream id returned by SoundManager.playSound.
 */
package com.game.engine.audio;

public final class PlayHandle {
	
	private int id;

	public PlayHandle(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
}

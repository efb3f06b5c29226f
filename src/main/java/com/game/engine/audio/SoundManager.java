/*
 * Caches sound effects by resource name and plays them through one SoundPool at the music stream's
 * current volume. initialize must run before loadSound or playSound, because it creates the map,
 * the pool and the AudioManager. A repeated name returns the cached SoundEffect. playSound returns
 * a PlayHandle that stop, pause and resume take, and each of these ignores a null handle.
 */
package com.game.engine.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public final class SoundManager {

	private static SoundManager instance;
	private Context context;
	private HashMap<String, SoundEffect> sounds;
	private SoundPool soundPool;
	private AudioManager audioManager;

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public SoundEffect loadSound(String resource) {
		if (!sounds.containsKey(resource)) {
			sounds.put(resource, new SoundEffect(resource, soundPool, context));
		}

		return sounds.get(resource);
	}

	public PlayHandle playSound(SoundEffect sound, boolean looping) {
		float actualVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The system music volume as a fraction, e.g. level 6 of max 15 gives 0.4 for both
		// channels.
		float volume = actualVolume / maxVolume;
		// A loop value of -1 repeats until stopped; 0 plays once.
		int streamId = soundPool.play(sound.getSoundId(), volume, volume, 1,
				looping ? -1 : 0, 1.0f);
		return new PlayHandle(streamId);
	}

	public void initialize(Context context) {
		this.context = context;
		this.sounds = new HashMap<String, SoundEffect>();
		// maxStreams is 1, so the pool plays a single stream at a time.
		this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	public void stop(PlayHandle playHandle) {
		if (playHandle != null) {
			soundPool.stop(playHandle.getId());
		}
	}

	public void pause(PlayHandle playHandle) {
		if (playHandle != null) {
			soundPool.pause(playHandle.getId());
		}
	}

	public void resume(PlayHandle playHandle) {
		if (playHandle != null) {
			soundPool.resume(playHandle.getId());
		}
	}
}

/*
 * Loads one raw resource, found by field name via reflection, into the given SoundPool and keeps
 * the sound id. On any exception the id stays at its default 0.
 */
package com.game.engine.audio;

import android.content.Context;
import android.media.SoundPool;

import com.quamedor.choppaandroid.R;

import java.lang.reflect.Field;

public final class SoundEffect {
	
	private int soundId;

	public SoundEffect(String resource, SoundPool soundPool, Context context) {
		
		Field field = null;
		
		try {
			field = R.raw.class.getField(resource);
		} catch (Exception e) { e.printStackTrace(); }

		try {
			soundId = soundPool.load(context, field.getInt(null), 1);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public int getSoundId() {
		return soundId;
	}
}

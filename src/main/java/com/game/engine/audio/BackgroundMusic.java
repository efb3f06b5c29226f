/*
 * Plays one looping music track through a lazily created shared instance, finding the raw resource
 * by reflection on its field name. setContext must be called before play, and play stops and
 * releases any earlier player before it creates the next one. fadeIn and fadeOut only set a state.
 * The volume actually moves only when updateFade is called each frame, and the current volume
 * carries over to the next track.
 */
package com.game.engine.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quamedor.choppaandroid.R;

import java.lang.reflect.Field;

public final class BackgroundMusic {
	
	private static BackgroundMusic instance;
	private MediaPlayer player;
	private Context context;
	/**
	 * Applied to each new player in play, so a track started after a finished fade-out starts at
	 * volume 0.
	 */
	private float volume = 1.0f;
	
	private FadeState fadeState;
	
	enum FadeState
	{
		None,
		FadeIn,
		FadeOut
	}

	public static BackgroundMusic getInstance() {
		if (instance == null)
		{
			instance = new BackgroundMusic();
		}
		return instance;
	}
	
	public void updateFade(float deltaTime)
	{
		if (this.fadeState != FadeState.None)
		{
			// Each step is capped at 0.05, so one long frame can't jump the volume; a full fade
			// between 0 and 1 needs at least 20 calls.
			float delta = deltaTime < 0.05f ? deltaTime : 0.05f;
			
			if (fadeState == FadeState.FadeOut)
			{
				volume -= delta;
				if (volume <= 0)
				{
					volume = 0;
					fadeState = FadeState.None;
				}
			}
			if (fadeState == FadeState.FadeIn)
			{
				volume += delta;
				if (volume >= 1)
				{
					volume = 1;
					fadeState = FadeState.None;
				}
			}
			
			if (player != null)
			{
				player.setVolume(volume, volume);
			}
		}
	}
	
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	/**
	 * resource must name a field of R.raw; any exception while creating or starting the player is
	 * caught and printed.
	 */
	public void play(String resource)
	{
		stop();
		if (player != null)
		{
			player.release();
			player = null;
		}

		try {
			Field field = R.raw.class.getField(resource);
			player = MediaPlayer.create(context, field.getInt(null));
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setLooping(true);
			player.setVolume(volume, volume);
			player.start();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.setLooping(true);
					mp.start();
				}
			});
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void stop()
	{
		if (player != null)
		{
			if (player.isPlaying())
			{
				player.stop();
			}
		}
	}
	
	public void pause()
	{
		if (player != null)
		{
			if (player.isPlaying())
			{
				player.pause();
			}
		}
	}
	
	/**
	 * Calls start with no check of the player's state.
	 */
	public void resume()
	{
		if (player != null)
		{
			player.start();
		}
	}
	
	public void fadeOut()
	{
		fadeState = FadeState.FadeOut;
	}
	
	public void fadeIn()
	{
		fadeState = FadeState.FadeIn;
	}
}

/*
 * Keeps one Texture per resource name, built with the context and GL given to initialize, which
 * must run first. getTexture with load true always builds a new Texture and replaces the cached
 * entry. reloadAll gives every cached texture the current GL and reloads those still loaded.
 */
package com.game.engine.graphics;

import android.content.Context;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public final class TextureCache {

	private static TextureCache instance;
	private Context context;
	private GL10 gl;
	private HashMap<String, Texture> textures;

	public TextureCache() {
		this.textures = new HashMap<String, Texture>();
	}

	public static TextureCache getInstance() {
		if (instance == null) {
			instance = new TextureCache();
		}
		return instance;
	}

	public Texture getTexture(String resName, boolean load) {
		if (load || !textures.containsKey(resName)) {
			textures.put(resName, new Texture(resName, context, gl));
		}
		return textures.get(resName);
	}

	public void initialize(Context context, GL10 gl) {
		this.context = context;
		this.gl = gl;
	}

	/**
	 * Frees the GL texture but keeps the entry, so reloadAll skips it and SpriteBatch reloads it
	 * on demand.
	 */
	public void unload(String resName) {
		Texture texture = textures.get(resName);
		if (texture != null)
			texture.release();
	}

	public void reloadAll() {
		for (Texture texture : textures.values()) {
			texture.setGl(gl);
			texture.reload();
		}
	}
}

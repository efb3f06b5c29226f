/*
 * Decodes a drawable, found by field name, into an OpenGL texture padded to power-of-two sizes. It
 * keeps the pixel size and the fraction of the padded area the image covers, which SpriteBatch
 * uses as texture coordinates. The constructor loads at once. load does nothing once loaded and
 * sets failed only when the name is unknown. release deletes the GL texture and marks it not
 * loaded. reload reloads only a texture that is still loaded, e.g. after setGl supplies a new GL.
 */
package com.game.engine.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;

import com.quamedor.choppaandroid.R;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

public final class Texture {

	public enum TextureState {
		NotLoaded, Loaded, CachedOut
	}

	private String resName;
	private GL10 gl;
	private int potWidth;
	private int potHeight;
	private Context context;
	public float width;
	public float height;
	public float scaleX;
	public float scaleY;
	public int textureId;
	public boolean failed;
	public TextureState state;

	public Texture(String resName, Context context, GL10 gl) {
		this.resName = resName;
		this.gl = gl;
		this.context = context;
		this.state = TextureState.NotLoaded;
		load();
	}

	/**
	 * Rounds up to a power of two via the base-2 log, e.g. 100 gives 2^ceil(6.64) = 128.
	 */
	private static int nextPowerOfTwo(float length) {
		return (int) Math.pow(2.0D, Math.ceil(Math.log10(length)
				/ Math.log10(2.0D)));
	}

	public void load() {
		if (state == TextureState.Loaded)
			return;

		Field field;
		try {
			field = R.drawable.class.getField(resName);
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
			return;
		}

		try {
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), field.getInt(null));
			width = bitmap.getWidth();
			height = bitmap.getHeight();

			float scale = SpriteBatch.getInstance().scale;

			// Below scale 0.7 the image is shrunk before padding, so SpriteBatch.scale must be set
			// before loading. E.g. 300 px at scale 0.5 becomes 150 in a 256 texture, giving scaleX
			// 150/256 ≈ 0.586; width and height keep the original 300.
			float newWidth = scale < 0.7 ? width * scale : width;
			float newHeight = scale < 0.7 ? height * scale : height;
			potWidth = nextPowerOfTwo(newWidth);
			potHeight = nextPowerOfTwo(newHeight);

			scaleX = newWidth / potWidth;
			scaleY = newHeight / potHeight;

			Bitmap bmp = Bitmap.createBitmap(potWidth, potHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);

			// Drawing into the top-left corner of the padded bitmap lets u 0 to scaleX and v 0 to
			// scaleY address just the image.
			Rect srcRect = new Rect(0, 0, (int) width, (int) height);
			Rect dstRect = new Rect(0, 0, (int) newWidth, (int) newHeight);
			canvas.drawBitmap(bitmap, srcRect, dstRect, new Paint());

			int[] textureIds = new int[1];
			gl.glGenTextures(1, textureIds, 0);
			textureId = textureIds[0];

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);

			state = TextureState.Loaded;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setGl(GL10 gl) {
		this.gl = gl;
	}

	public void reload() {
		if (state == TextureState.Loaded) {
			state = TextureState.NotLoaded;
			load();
		}
	}

	public void release() {
		int[] textures = { textureId };
		textureId = 0;
		gl.glDeleteTextures(1, textures, 0);
		state = TextureState.NotLoaded;
	}
}

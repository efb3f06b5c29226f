/*
 * Collects sprites and solid rectangles for one frame and draws them with OpenGL ES 1
 * fixed-function calls. begin sets the clear colour and rewinds the buffers. drawTexture and
 * addRect append four-vertex quads, and draw clears the screen and renders the quads in order,
 * each with its own translate, scale and rotate. Per-quad data sits in parallel arrays indexed
 * from vertexCount, which grows by 8 floats per quad: positions and scales use vertexCount/4 (two
 * per quad), colors uses vertexCount/2 (four) and textures and rotations use vertexCount/8 (one).
 * Textures not yet loaded are loaded while they are added.
 */
package com.game.engine.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class SpriteBatch {
	
	private int vertexCount;
	private float[] vertexScratch;
	private float[] texScratch;
	private FloatBuffer vertexBuffer;
	private FloatBuffer texBuffer;
	private float[] positions;
	private float[] scales;
	private float[] rotations;
	private Texture[] textures;
	private float[] colors;
	private float[] clearColor;
	public float scale;
	public float cameraY;

	private static SpriteBatch instance;

	/**
	 * The arrays fit 500 quads per frame: 1000 position and scale floats at two per quad, 2000
	 * colour floats at four, and 500 textures and rotations.
	 */
	public SpriteBatch() {
		this.clearColor = new float[4];
		this.vertexScratch = new float[8];
		this.texScratch = new float[8];
		this.vertexBuffer = createFloatBuffer();
		this.texBuffer = createFloatBuffer();
		this.positions = new float[1000];
		this.scales = new float[1000];
		this.rotations = new float[500];
		this.textures = new Texture[500];
		this.colors = new float[2000];
	}

	/**
	 * Clamps a u-width to the used u-range left after offset, then converts it to pixels; e.g.
	 * scaleX 0.5, width 100, offset 0.3, width 1 gives min(1, 0.2) × 100 / 0.5 = 40.
	 */
	private static float visibleWidth(Texture texture, float offset, float width) {
		return Math.min(width, texture.scaleX - offset) * texture.width / texture.scaleX;
	}

	public static SpriteBatch getInstance() {
		if (instance == null) {
			instance = new SpriteBatch();
		}
		return instance;
	}

	/**
	 * Appends a quad centred on the origin in the order bottom-left, bottom-right, top-left,
	 * top-right, which GL_TRIANGLE_STRIP fills. put advances the buffer, so each quad lands after
	 * the previous one.
	 */
	private void setQuad(float width, float height)
	{
		float quadHalfWidth = width * 0.5f;
		float quadHalfHeight = height * 0.5f;
		
		vertexScratch[0] = -quadHalfWidth;
		vertexScratch[1] = -quadHalfHeight;
		vertexScratch[2] = quadHalfWidth;
		vertexScratch[3] = -quadHalfHeight;
		vertexScratch[4] = -quadHalfWidth;
		vertexScratch[5] = quadHalfHeight;
		vertexScratch[6] = quadHalfWidth;
		vertexScratch[7] = quadHalfHeight;
		
		vertexBuffer.put(vertexScratch);
	}
	
	/**
	 * Bottom vertices get v 0 and top vertices get topV.
	 */
	private void setTexQuad(float leftU, float rightU, float topV)
	{
		texScratch[0] = leftU;
		texScratch[1] = 0.0f;
		texScratch[2] = rightU;
		texScratch[3] = 0.0f;
		texScratch[4] = leftU;
		texScratch[5] = topV;
		texScratch[6] = rightU;
		texScratch[7] = topV;
		
		texBuffer.put(texScratch);
	}
	
	/**
	 * Returns early only when the resource name was not found. The stored position is the quad
	 * centre: x plus half the visible width, and y minus cameraY plus half the height, all times
	 * scale. The centre is needed because setQuad centres vertices on the origin.
	 */
	private void addTextureRect(Texture texture, float x, float y, float alpha, float rotation, float offsetX, float uWidth, float scaleX, float scaleY)
	{
		if (texture.failed)
		{
			return;
		}
		
		if (texture.state != Texture.TextureState.Loaded)
		{
			texture.load();
		}
		
		float clampedUWidth = Math.min(uWidth, texture.scaleX - offsetX);
		float visibleWidth = visibleWidth(texture, offsetX, uWidth);
		float width = scale * visibleWidth;
		float height = texture.height * scale;
		
		setQuad(width, height);
		// u runs from offsetX to offsetX plus the clamped width and v from 0 to scaleY, so only
		// the image part of the padded texture is sampled.
		setTexQuad(offsetX, offsetX + clampedUWidth, texture.scaleY);
		
		positions[vertexCount / 4] = (visibleWidth / 2.0f + x) * scale;
		positions[(vertexCount / 4) + 1] = (y - cameraY + (texture.height / 2.0f)) * scale;
		scales[(vertexCount / 4)] = scaleX;
		scales[(vertexCount / 4) + 1] = scaleY;
		textures[(vertexCount / 8)] = texture;
		
		for (int i = 0; i < 4; i++)
		{
			// alpha fills all four colour slots, so it fades the sprite uniformly.
			colors[(vertexCount / 2) + i] = alpha;
		}
		
		rotations[vertexCount / 8] = rotation;
		vertexCount += 8;
	}
	
	/**
	 * 32000 bytes give 8000 floats, room for 1000 quads of eight; GL reads direct buffers in
	 * native byte order.
	 */
	private static FloatBuffer createFloatBuffer() {
		ByteBuffer buffer = ByteBuffer.allocateDirect(32000);
		buffer.order(ByteOrder.nativeOrder());
		return buffer.asFloatBuffer();
	}
	
	/**
	 * Queues an untextured rectangle with colour premultiplied by alpha. Unlike textured quads,
	 * width and height are not multiplied by scale, and the scale and rotation slots are left
	 * untouched because draw uses neither for a null texture.
	 */
	public void addRect(float x, float y, float width, float height, float red, float green, float blue, float alpha)
	{
		setQuad(width, height);
		// Zero texture coordinates are enough because draw disables texturing for this quad.
		setTexQuad(0, 0, 0);
		positions[vertexCount / 4] = (scale * x) + width / 2;
		positions[(vertexCount / 4) + 1] = ((y - cameraY) * scale) + height / 2;
		textures[vertexCount / 8] = null;
		colors[vertexCount / 2] = red * alpha;
		colors[(vertexCount / 2) + 1] = green * alpha;
		colors[(vertexCount / 2) + 2] = blue * alpha;
		colors[(vertexCount / 2) + 3] = alpha;
		vertexCount += 8;
	}
	
	/**
	 * Call at the start of each frame: it resets the count and rewinds both buffers, so new quads
	 * overwrite the last frame's. Components are 0–255, e.g. 128 becomes about 0.502.
	 */
	public void begin(int red, int green, int blue, int alpha)
	{
		clearColor[0] = red / 255.0f;
		clearColor[1] = green / 255.0f;
		clearColor[2] = blue / 255.0f;
		clearColor[3] = alpha / 255.0f;
		vertexCount = 0;
		((Buffer) vertexBuffer).position(0);
		((Buffer) texBuffer).position(0);
	}
	
	/**
	 * offsetX is a fraction of the texture width that scrolls it sideways. A nonzero offset draws
	 * two quads: first from u offset to the end of the image, then the full image placed right
	 * after it. Offsets within 0.01 of zero draw one quad.
	 */
	public void drawTexture(Texture texture, float x, float y, float alpha,
							 float rotation, float offsetX, float scaleX, float scaleY)
	{
		if (Math.abs(offsetX) > 0.01d)
		{
			// Wrap a negative offset back into the texture's range.
			offsetX = (offsetX % 1.0f) * texture.scaleX;
			while (offsetX < 0.0f)
			{
				offsetX += texture.scaleX;
			}
			addTextureRect(texture, x, y, alpha, rotation, offsetX, 1.0f, scaleX, scaleY);
			// The second quad starts at the first one's pixel width, truncated to an integer,
			// minus one pixel, so the two overlap at the seam.
			float textureOffset = (int) visibleWidth(texture, offsetX, 1.0f);
			addTextureRect(texture, x + textureOffset - 1.0f, y, alpha, rotation, 0.0f,
					offsetX + 1.0f, scaleX, scaleY);
		}
		else
		{
			addTextureRect(texture, x, y, alpha, rotation, 0.0f, 1.0f, scaleX, scaleY);
		}
	}
	
	/**
	 * Rewinds both buffers because the puts left them at their end, then points GL at them.
	 * glDrawArrays starts at vertex i/2, because i counts floats at two per vertex. The last bound
	 * texture is tracked so consecutive quads sharing it skip glBindTexture.
	 */
	public void draw(GL10 gl10)
	{
		gl10.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
		gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
		((Buffer) vertexBuffer).position(0);
		gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		((Buffer) texBuffer).position(0);
		gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		Texture texture = null;

		for (int i = 0; i < vertexCount; i += 8)
		{
			gl10.glColor4f(colors[i / 2],
				  		   colors[(i / 2) + 1],
				  		   colors[(i / 2) + 2],
				  		   colors[(i / 2) + 3]);
			// Push and pop keep one quad's translate, scale and rotate from carrying into the
			// next.
			gl10.glPushMatrix();
			Texture newTexture = textures[i / 8];
			gl10.glTranslatef(positions[i / 4],
							  positions[(i / 4) + 1],
							  0.0f);
			
			if (newTexture != null)
			{
				gl10.glScalef(scales[i / 4],
							  scales[(i / 4) + 1], 1.0f);
				gl10.glRotatef(rotations[i / 8], 0.0f, 0.0f, 1f);
				if (newTexture != texture)
				{
					gl10.glBindTexture(GL10.GL_TEXTURE_2D, newTexture.textureId);
					texture = newTexture;
				}
				gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i / 2, 4);
			}
			else
			{
				// Texturing is off only for this draw and is enabled again for the following
				// quads.
				gl10.glDisable(GL10.GL_TEXTURE_2D);
				gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i / 2, 4);
				gl10.glEnable(GL10.GL_TEXTURE_2D);
			}
			
			gl10.glPopMatrix();
		}
		
	}
}

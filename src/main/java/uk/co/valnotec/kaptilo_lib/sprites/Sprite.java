package uk.co.valnotec.kaptilo_lib.sprites;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import uk.co.valnotec.core_lib.IGraphicsAdapter;
import uk.co.valnotec.core_lib.maths.Vector2f;

/**
 * Draws its drawable as a textured quad at its body's position and size. The bitmap and texture
 * live in the SharedBitmapData, so every sprite of one drawable shares them.
 */
public abstract class Sprite {

	/** A unit square around the origin, as a triangle strip, with its texture corners. */
	private static final FloatBuffer QUAD = makeBuffer(new float[] { -0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f });
	private static final FloatBuffer TEXTURE_CORNERS = makeBuffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

	private final Resources resources;
	private final SharedBitmapData bitmapData;
	private final boolean drawInGameSpace;
	private boolean rotationEnabled = true;
	private GL10 gl;

	public Sprite(Resources resources, SharedBitmapData bitmapData, boolean drawInGameSpace) {
		this.resources = resources;
		this.bitmapData = bitmapData;
		this.drawInGameSpace = drawInGameSpace;
	}

	public abstract int getDrawableResourceId();

	public abstract Body getBody();

	public void setRotationEnabled(boolean rotationEnabled) {
		this.rotationEnabled = rotationEnabled;
	}

	/**
	 * Decodes the drawable and loads it as a texture, each only once for all the sprites sharing
	 * the bitmap data, and the texture again in a new GL context.
	 */
	public void init(GL10 gl) {
		this.gl = gl;
		synchronized (bitmapData) {
			if (bitmapData.bitmap == null) {
				bitmapData.bitmap = BitmapFactory.decodeResource(resources, getDrawableResourceId());
			}
			if (bitmapData.textureId == -1 || bitmapData.gl != gl) {
				int[] textures = new int[1];
				gl.glGenTextures(1, textures, 0);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmapData.bitmap, 0);
				bitmapData.textureId = textures[0];
				bitmapData.gl = gl;
			}
		}
	}

	public void draw(IGraphicsAdapter graphics, Vector2f unitSize, Vector2f padding) {
		draw(graphics, unitSize, padding, 1);
	}

	/**
	 * In game space the body is in grid units, scaled by unitSize and moved by padding; otherwise
	 * it is in pixels.
	 */
	public void draw(IGraphicsAdapter graphics, Vector2f unitSize, Vector2f padding, float alpha) {
		if (bitmapData.textureId == -1) return;
		Body body = getBody();
		Vector2f position = body.getPosition();
		Vector2f size = body.getSize();
		float x = position.X, y = position.Y, w = size.X, h = size.Y;
		if (drawInGameSpace) {
			x = x * unitSize.X + padding.X;
			y = y * unitSize.Y + padding.Y;
			w *= unitSize.X;
			h *= unitSize.Y;
		}
		GL10 gl = graphics.getOpenGL();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, bitmapData.textureId);
		gl.glColor4f(1, 1, 1, alpha);
		gl.glPushMatrix();
		gl.glTranslatef(x + w / 2, y + h / 2, 0);
		if (rotationEnabled) {
			gl.glRotatef((float) Math.toDegrees(body.getRotation()), 0, 0, 1);
		}
		gl.glScalef(w, h, 1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, QUAD);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TEXTURE_CORNERS);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	/** Frees the texture, so the next init loads it again. */
	public void destroy() {
		synchronized (bitmapData) {
			if (gl != null && bitmapData.textureId != -1) {
				gl.glDeleteTextures(1, new int[] { bitmapData.textureId }, 0);
				bitmapData.textureId = -1;
			}
		}
	}

	private static FloatBuffer makeBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}

package uk.co.valnotec.kaptilo_lib.sprites;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class SharedBitmapData {
	public Bitmap bitmap;
	/**
	 * Stays -1 until a texture id is assigned.
	 */
	public int textureId = -1;
	/**
	 * The GL that the texture was loaded into; a new GL context holds none of its textures.
	 */
	public GL10 gl;
}

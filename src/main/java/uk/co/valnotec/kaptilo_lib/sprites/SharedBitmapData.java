package uk.co.valnotec.kaptilo_lib.sprites;

import android.graphics.Bitmap;

public class SharedBitmapData {
	public Bitmap bitmap;
	/**
	 * Stays -1 until a texture id is assigned.
	 */
	public int textureId = -1;
}

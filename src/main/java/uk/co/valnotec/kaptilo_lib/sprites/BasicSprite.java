/*
 * Sprite that draws a single drawable resource, using the bitmap data that the shared cache
 * returns for that resource id. It also keeps the resource id and a link back to the Body that
 * owns it.
 */
package uk.co.valnotec.kaptilo_lib.sprites;

import android.content.res.Resources;

import uk.co.valnotec.kaptilo_lib.characters.BitmapDataCache;

public class BasicSprite extends Sprite {
	
	private int drawableResourceId;
	private final Body body;
	
	public BasicSprite(int drawableResourceId, Resources resources, BitmapDataCache bitmapDataCache, Body body, boolean drawInGameSpace) {
		super(resources, bitmapDataCache.getBitmapData(drawableResourceId), drawInGameSpace);
		this.drawableResourceId = drawableResourceId;
		this.body = body;
	}

	public int getDrawableResourceId() {
		return drawableResourceId;
	}
	
	public Body getBody() {
		return body;
	}
}

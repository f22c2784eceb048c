/*
 * Wraps one BasicSprite, loaded from a resource id, in a Body so IHasSprites callers can
 * initialise and draw it; both getters return the same one-element array.
 */
package uk.co.valnotec.kaptilo_lib;

import android.content.res.Resources;

import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.kaptilo_lib.characters.BitmapDataCache;
import uk.co.valnotec.kaptilo_lib.characters.IHasSprites;
import uk.co.valnotec.kaptilo_lib.sprites.BasicSprite;
import uk.co.valnotec.kaptilo_lib.sprites.Body;
import uk.co.valnotec.kaptilo_lib.sprites.Sprite;

public class SpriteWrapper extends Body implements IHasSprites
{
	private Sprite[] sprites = new Sprite[1];
	private Sprite sprite;
	
	public SpriteWrapper(Resources rs, BitmapDataCache sd, int rid, boolean inGameSpace)
	{
		super();
		// Passes this body to the sprite, tying the sprite to this wrapper.
		sprite = new BasicSprite(rid, rs, sd, this, inGameSpace);
		sprites[0] = sprite;
	}

	@Override
	public Sprite[] getSpritesToDraw(Vector2f unit_sz) {
		// unit_sz is ignored; every call returns the same array object.
		return sprites;
	}
	
	@Override
	public Sprite[] getSpritesToInit()
	{
		return sprites;
	}
}

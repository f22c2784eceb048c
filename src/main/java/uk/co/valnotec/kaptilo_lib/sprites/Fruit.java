/*
 * Collectible game-space body that draws a single cherry sprite. The same one-element array serves
 * both initialisation and drawing.
 */
package uk.co.valnotec.kaptilo_lib.sprites;

import android.content.res.Resources;

import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.characters.BitmapDataCache;
import uk.co.valnotec.kaptilo_lib.characters.IHasSprites;

public class Fruit extends Body implements IHasSprites {

	private final Resources resources;
	private final BitmapDataCache bitmapDataCache;
	    
    /**
     * Public flag that starts false. Nothing in this class reads or changes it.
     */
    public boolean yummed = false;

    Sprite fruit;
    Sprite[] sprites = new Sprite[1];
    
    public Fruit(Resources resources, BitmapDataCache bitmapDataCache) {
    	this.resources = resources;
		this.bitmapDataCache = bitmapDataCache;
		setupSprites();
    }
        
    private void setupSprites() {
        fruit = new BasicSprite(R.drawable.cherry, resources, bitmapDataCache, this, true);
    	sprites[0] = fruit;
    }

    /**
     * Builds a new Fruit from the same resources and cache only. Position, size, rotation and
     * yummed are not copied, so they start at their defaults.
     */
    public Fruit clone() {
        return new Fruit(resources, bitmapDataCache);
    }

    public Sprite[] getSpritesToDraw(Vector2f unit_size) {
        return sprites;
    }

    public Sprite[] getSpritesToInit() {
        return sprites;
    }
}

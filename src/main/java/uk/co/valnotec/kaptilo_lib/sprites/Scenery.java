/*
 * Background body that can show any one of five sprites, each built with drawInGameSpace set to
 * false. All five are created in the constructor and handed out by getSpritesToInit, while
 * getSpritesToDraw returns a one-element array holding the sprite chosen by setType.
 */
package uk.co.valnotec.kaptilo_lib.sprites;

import android.content.res.Resources;

import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.characters.BitmapDataCache;
import uk.co.valnotec.kaptilo_lib.characters.IHasSprites;

public class Scenery extends Body implements IHasSprites {

    /**
     * These values are indices into the sprites array, and setType expects one of them.
     */
    public static final int CLOUD_1 = 0;
    public static final int CLOUD_2 = 1;
    public static final int GRASS_1 = 2;
    public static final int GRASS_2 = 3;
    public static final int BOX = 4;

	private final Resources resources;
	private final BitmapDataCache bitmapDataCache;
	    
    Sprite cloud1, cloud2;
    Sprite grass1, grass2;
    Sprite box;
    Sprite[] sprites = new Sprite[5];
    /**
     * Reused one-element array returned for drawing. It holds the first cloud until setType is
     * called.
     */
    Sprite[] selected_sprite = new Sprite[1];
    
    public Scenery(Resources resources, BitmapDataCache bitmapDataCache) {
    	this.resources = resources;
		this.bitmapDataCache = bitmapDataCache;
		setupSprites();
    }
    
    private void setupSprites() {
        cloud1 = new BasicSprite(R.drawable.cloud_1, resources, bitmapDataCache, this, false);
        cloud2 = new BasicSprite(R.drawable.cloud_2, resources, bitmapDataCache, this, false);
        grass1 = new BasicSprite(R.drawable.grass_1, resources, bitmapDataCache, this, false);
        grass2 = new BasicSprite(R.drawable.grass_2, resources, bitmapDataCache, this, false);
        box = new BasicSprite(R.drawable.box, resources, bitmapDataCache, this, false);
    	sprites[CLOUD_1] = cloud1;
        sprites[CLOUD_2] = cloud2;
        sprites[GRASS_1] = grass1;
        sprites[GRASS_2] = grass2;
        sprites[BOX] = box;

        selected_sprite[0] = sprites[CLOUD_1];
    }
    
    /**
     * type must be between 0 and 4; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setType(int type) {
        selected_sprite[0] = sprites[type];
    }

    public Sprite[] getSpritesToDraw(Vector2f unit_size) {
        return selected_sprite;
    }
    
    /**
     * Returns all five sprites, whichever one is currently selected, so each can be initialised
     * before it is shown.
     */
    public Sprite[] getSpritesToInit() {
        return sprites;
    }
}

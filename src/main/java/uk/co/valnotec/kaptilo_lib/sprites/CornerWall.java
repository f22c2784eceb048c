/*
 * Game-space wall body that draws one fixed corner wall sprite. The same one-element array is
 * returned both for initialisation and for drawing, and unit_size is ignored.
 */
package uk.co.valnotec.kaptilo_lib.sprites;

import android.content.res.Resources;

import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.characters.BitmapDataCache;
import uk.co.valnotec.kaptilo_lib.characters.IHasSprites;

public class CornerWall extends Body implements IHasSprites {

	private final Resources resources;
	private final BitmapDataCache bitmapDataCache;
	    
    private Sprite wall;
    /**
     * Shared by both getters, so any change to its contents affects drawing and initialisation
     * alike.
     */
    private Sprite[] sprites = new Sprite[1];
    
    public CornerWall(Resources resources, BitmapDataCache bitmapDataCache) {
    	this.resources = resources;
		this.bitmapDataCache = bitmapDataCache;
		setupSprites();
    }
    
    private void setupSprites() {
        wall = new BasicSprite(R.drawable.corner_wall, resources, bitmapDataCache, this, true);
    	sprites[0] = wall;
    }
    
    public Sprite[] getSpritesToDraw(Vector2f unit_size) {
        return sprites;
    }
    
    public Sprite[] getSpritesToInit() {
        return sprites;
    }
}

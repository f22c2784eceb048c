/*
 * Game-space block whose single drawn sprite depends on its fill level. The constructor builds
 * four sprites once. getSpritesToInit hands out all four, and getSpritesToDraw places one of them
 * in a reused one-element array according to the value last passed to setFilled.
 */
package uk.co.valnotec.kaptilo_lib.sprites;

import android.content.res.Resources;

import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.kaptilo_lib.LevelData;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.characters.BitmapDataCache;
import uk.co.valnotec.kaptilo_lib.characters.IHasSprites;

public class Block extends Body implements IHasSprites {

	private final Resources resources;
	private final BitmapDataCache bitmapDataCache;
	    
    /**
     * Reused on every call, so callers keep getting the same array while its contents change.
     */
    private Sprite[] spritesToDraw = new Sprite[1];
    private Sprite[] spritesToInit = new Sprite[4];
    private Sprite fullBlock;
    private Sprite halfBlock;
    private Sprite noBlock;
    private Sprite emptyBlock;
    /**
     * Stays 0 until setFilled is called.
     */
    private int filled;
    
    public Block(Resources resources, BitmapDataCache bitmapDataCache) {
    	this.resources = resources;
		this.bitmapDataCache = bitmapDataCache;
		setupSprites();
    }
    
    private void setupSprites() {
        fullBlock = new BasicSprite(R.drawable.block, resources, bitmapDataCache, this, true);
    	halfBlock = new BasicSprite(R.drawable.block_half, resources, bitmapDataCache, this, true);
    	noBlock = new BasicSprite(R.drawable.transparent, resources, bitmapDataCache, this, true);
    	emptyBlock = new BasicSprite(R.drawable.red_block, resources, bitmapDataCache, this, true);
    	spritesToInit[0] = fullBlock;
    	spritesToInit[1] = halfBlock;
    	spritesToInit[2] = noBlock;
    	spritesToInit[3] = emptyBlock;
    }
    
    public Sprite[] getSpritesToDraw(Vector2f unit_size) {
    	// The checks run in order, so a value equal to FILLED_BLOCK picks the full sprite before
    	// the partial check. A value below PARTIAL_FILL_BLOCK that is not EMPTY_BLOCK falls
    	// through to the transparent sprite. unit_size is ignored.
    	if (filled == LevelData.FILLED_BLOCK) spritesToDraw[0] = fullBlock;
    	else if (filled >= LevelData.PARTIAL_FILL_BLOCK) spritesToDraw[0] = halfBlock;
    	else if (filled == LevelData.EMPTY_BLOCK) spritesToDraw[0] = emptyBlock;
    	else spritesToDraw[0] = noBlock;
    	return spritesToDraw;
    }
    
    public Sprite[] getSpritesToInit() {
        return spritesToInit;
    }
    
    public void setFilled(int filled) {
    	this.filled = filled;
    }
}

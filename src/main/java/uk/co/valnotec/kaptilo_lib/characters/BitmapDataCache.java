/*
 * Lazily creates one SharedBitmapData per integer id and hands out that same instance on every
 * later request for the id.
 */
package uk.co.valnotec.kaptilo_lib.characters;

import java.util.HashMap;

import uk.co.valnotec.kaptilo_lib.sprites.SharedBitmapData;

public class BitmapDataCache {
	
	private HashMap<Integer, SharedBitmapData> bitmapNameDataMap = new HashMap<Integer, SharedBitmapData>();
	
	public SharedBitmapData getBitmapData(int bitmapId)
	{
		if (!bitmapNameDataMap.containsKey(bitmapId))
			bitmapNameDataMap.put(bitmapId, new SharedBitmapData());
		
		return bitmapNameDataMap.get(bitmapId);
	}
}

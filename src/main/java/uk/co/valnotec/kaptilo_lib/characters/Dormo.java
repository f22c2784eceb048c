/*
 * A character that marks its centre cell with id + PARTIAL_FILL_BLOCK and clears the cell it
 * leaves. It may step only into cells that are empty or carry its own mark, subject to level
 * walls. The constructor sets the images before setupSprites, and the class supplies its own
 * landing and jump sounds.
 */
package uk.co.valnotec.kaptilo_lib.characters;

import android.content.res.Resources;
import android.os.Vibrator;

import uk.co.valnotec.core_lib.MusicPlayer;
import uk.co.valnotec.core_lib.maths.BoundingBoxf;
import uk.co.valnotec.kaptilo_lib.LevelData;
import uk.co.valnotec.kaptilo_lib.R;

public class Dormo extends GeneralTilo {
	private static final String LOGTAG = "boringtilo";

	public Dormo(Resources res, BitmapDataCache bitmapDataCache, LevelData _level, int _id, Vibrator _vibrator, boolean vibrateOn, boolean sfxOn)
	{
		super(res, bitmapDataCache, _level, _id, _vibrator, vibrateOn, sfxOn);
		big_image = R.drawable.dormo;
		shadow_image = R.drawable.kaptilo_shadow;
		
		setupSprites();
	}
	
	@Override
	protected Character newClone()
	{
		return new Dormo(resources, bitmapDataCache, level, id, vibrator, vibrateOn, sfxOn);
	}

	@Override
	public void updateLevelData(float dt)
	{
		updateBlocks(getBounds(), dt);
	}
	
	protected void updateBlocks(BoundingBoxf bounds, float dt) {
		// Marking the new cell before clearing the old one keeps the mark in place when the cell
		// is unchanged.
		level.set_block(most.X, most.Y, id + LevelData.PARTIAL_FILL_BLOCK);

		if (lastMost.Y != most.Y || lastMost.X != most.X)
		{
			level.set_block(lastMost.X, lastMost.Y, LevelData.EMPTY_BLOCK);
		}
	}
	

	private boolean can_travel_over_block(int x, int y)
	{
		// Only cells that are empty or carry this character's own mark are passable.
		return ((level.get_block(x, y) == LevelData.EMPTY_BLOCK || level.get_block(x, y) == id + LevelData.PARTIAL_FILL_BLOCK));
	}
	
	public boolean can_travel_left(int x, int y)
	{
		// Leftward travel also needs no one-way wall in this cell. Other directions test the wall
		// on the neighbour's shared side, such as x + 1 or y + 1.
		return (!level.is_solid_wall_left(x, y)) && !level.is_wall_left_go_right(x, y) && can_travel_over_block(x - 1, y);
	}
	
	public boolean can_travel_right(int x, int y)
	{
		return (!level.is_solid_wall_left(x + 1, y)) && !level.is_wall_left_go_left(x + 1, y) && can_travel_over_block(x + 1, y);
	}
	
	public boolean can_travel_up(int x, int y)
	{
		return (!level.is_solid_wall_above(x, y)) && !level.is_wall_above_go_down(x, y) && can_travel_over_block(x, y - 1);
	}
	
	public boolean can_travel_down(int x, int y)
	{
		return (!level.is_solid_wall_above(x, y + 1)) && !level.is_wall_above_go_up(x, y + 1) && can_travel_over_block(x, y + 1);
	}
	
	@Override
	MusicPlayer getLandedEffect() {
		return MusicPlayer.GetMusicPlayer("music/high_plink.ogg");
	}
	
	@Override
	MusicPlayer getJumpEffect() {
		// Unlike the landing sound, the jump sound takes an extra argument of 5.
		return MusicPlayer.GetMusicPlayer("music/dormo", 5);
	}
}

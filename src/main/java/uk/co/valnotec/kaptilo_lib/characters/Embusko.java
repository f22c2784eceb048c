/*
 * A character that marks its centre cell with id + PARTIAL_FILL_BLOCK and resets the cell it
 * leaves to empty. It may step only into FILLED_BLOCK cells or cells with its own mark, subject to
 * level walls. The constructor sets the images before setupSprites, and the class supplies its
 * landing and jump sounds.
 */
package uk.co.valnotec.kaptilo_lib.characters;

import android.content.res.Resources;
import android.os.Vibrator;

import uk.co.valnotec.core_lib.MusicPlayer;
import uk.co.valnotec.core_lib.maths.BoundingBoxf;
import uk.co.valnotec.kaptilo_lib.LevelData;
import uk.co.valnotec.kaptilo_lib.R;

public class Embusko extends GeneralTilo {

	private static final String LOGTAG = "twiddle";

	public Embusko(Resources res, BitmapDataCache bitmapDataCache, LevelData level, int _id, Vibrator _vibrator, boolean vibrateOn, boolean sfxOn)
	{
		super(res, bitmapDataCache, level, _id, _vibrator, vibrateOn, sfxOn);
		big_image = R.drawable.embusko;
		shadow_image = R.drawable.kaptilo_shadow;
		
		setupSprites();
	}
	
	@Override
	protected Character newClone()
	{
		return new Embusko(resources, bitmapDataCache, level, id, vibrator, vibrateOn, sfxOn);
	}

	

	public void updateLevelData(float dt)
	{
		updateBlocks(getBounds(), dt);
	}
	
	protected void updateBlocks(BoundingBoxf bounds, float dt) {
		// The new cell is marked first, so the mark survives when the cell is unchanged.
		level.set_block(most.X, most.Y, id + LevelData.PARTIAL_FILL_BLOCK);

		if (lastMost.Y != most.Y || lastMost.X != most.X)
		{
			// The vacated cell becomes EMPTY_BLOCK, a value that can_travel_over_block below
			// rejects.
			level.set_block(lastMost.X, lastMost.Y, LevelData.EMPTY_BLOCK);
		}
	}
	

	private boolean can_travel_over_block(int x, int y)
	{
		// This is the reverse of an empty-only rule: only filled cells or this character's own
		// mark are passable.
		return ((level.get_block(x, y) == LevelData.FILLED_BLOCK || level.get_block(x, y) == id + LevelData.PARTIAL_FILL_BLOCK));
	}
	
	public boolean can_travel_left(int x, int y)
	{
		return (!level.is_solid_wall_left(x, y)) && !level.is_wall_left_go_right(x, y) && can_travel_over_block(x - 1, y);
	}
	
	public boolean can_travel_right(int x, int y)
	{
		// Rightward and downward checks test walls on the neighbour cell's shared edge.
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
		return MusicPlayer.GetMusicPlayer("music/plink.ogg");
	}
	
	@Override
	MusicPlayer getJumpEffect() {
		return MusicPlayer.GetMusicPlayer("music/embusko", 5);
	}
}

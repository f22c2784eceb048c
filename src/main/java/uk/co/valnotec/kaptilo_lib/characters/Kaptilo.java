/*
 * Tile character that paints its route: the cell it occupies is marked with its own id-based
 * partial-fill value, and each cell it leaves becomes filled. It may only move into empty cells or
 * its own current cell. Solid walls, and one-way walls facing the other way, also block it.
 */
package uk.co.valnotec.kaptilo_lib.characters;

import android.content.res.Resources;
import android.os.Vibrator;

import uk.co.valnotec.core_lib.MusicPlayer;
import uk.co.valnotec.core_lib.maths.BoundingBoxf;
import uk.co.valnotec.kaptilo_lib.LevelData;
import uk.co.valnotec.kaptilo_lib.R;

public class Kaptilo extends GeneralTilo {

    public Kaptilo(
            Resources resources,
            BitmapDataCache bitmapDataCache,
            LevelData level,
            int id,
            Vibrator vibrator,
            boolean vibrateOn,
            boolean sfxOn)
    {
        super(resources, bitmapDataCache, level, id, vibrator, vibrateOn, sfxOn);
        this.big_image = R.drawable.kaptilo;
        this.shadow_image = R.drawable.kaptilo_shadow;
        setupSprites();
    }

    @Override
    protected Character newClone() {
        return new Kaptilo(resources, bitmapDataCache, level, id, vibrator, vibrateOn, sfxOn);
    }

    @Override
    protected void updateBlocks(BoundingBoxf bounds, float delta) {
        // Example: moving from cell (2,3) to (3,3) sets (3,3) to id + PARTIAL_FILL_BLOCK and then
        // (2,3) to FILLED_BLOCK; if the cell did not change, only the current cell is rewritten.
        level.set_block(most.X, most.Y, (id + LevelData.PARTIAL_FILL_BLOCK));
        if(lastMost.Y != most.Y || lastMost.X != most.X)
            level.set_block(lastMost.X, lastMost.Y, LevelData.FILLED_BLOCK);
    }

    private boolean can_travel_over_block(int x, int y) {
        return level.get_block(x, y) == LevelData.EMPTY_BLOCK || level.get_block(x, y) == id+LevelData.PARTIAL_FILL_BLOCK;
    }

    @Override
    public boolean can_travel_left(int x, int y) {
        // Only left and above wall queries exist, so moving left or up checks this cell's edge,
        // while moving right or down checks the left or top edge of the neighbouring cell.
        return !(level.is_solid_wall_left(x, y) || level.is_wall_left_go_right(x, y)) && can_travel_over_block(x-1, y);
    }

    @Override
    public boolean can_travel_right(int x, int y) {
        return !(level.is_solid_wall_left(x+1, y) || level.is_wall_left_go_left(x+1, y)) && can_travel_over_block(x+1, y);
    }

    @Override
    public boolean can_travel_up(int x, int y) {
        return !(level.is_solid_wall_above(x, y) || level.is_wall_above_go_down(x, y)) && can_travel_over_block(x, y-1);
    }

    @Override
    public boolean can_travel_down(int x, int y) {
        return !(level.is_solid_wall_above(x, y+1) || level.is_wall_above_go_up(x, y+1)) && can_travel_over_block(x, y+1);
    }

    @Override
    MusicPlayer getLandedEffect() {
        return MusicPlayer.GetMusicPlayer("music/plink.ogg");
    }

    @Override
    MusicPlayer getJumpEffect() {
        return MusicPlayer.GetMusicPlayer("music/kaptilo", 5);
    }
}

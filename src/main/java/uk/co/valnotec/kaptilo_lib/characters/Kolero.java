/*
 * Tile character that marks cells the same way as Kaptilo: its current cell holds id plus
 * PARTIAL_FILL_BLOCK and each cell it leaves becomes FILLED_BLOCK. It may only move onto filled
 * cells or its own current cell, so it travels along ground that is already filled. Walls and
 * one-way walls block it exactly as they block Kaptilo.
 */
package uk.co.valnotec.kaptilo_lib.characters;

import android.content.res.Resources;
import android.os.Vibrator;

import uk.co.valnotec.core_lib.MusicPlayer;
import uk.co.valnotec.core_lib.maths.BoundingBoxf;
import uk.co.valnotec.kaptilo_lib.LevelData;
import uk.co.valnotec.kaptilo_lib.R;

public class Kolero extends GeneralTilo {

    private static final String LOGTAG = "tiletilo";

    public Kolero(
            Resources resources,
            BitmapDataCache bitmapDataCache,
            LevelData level,
            int id,
            Vibrator vibrator,
            boolean vibrateOn,
            boolean sfxOn)
    {
        super(resources, bitmapDataCache, level, id, vibrator, vibrateOn, sfxOn);
        this.big_image = R.drawable.kolero;
        this.shadow_image = R.drawable.kaptilo_shadow;
        setupSprites();
    }

    @Override
    protected Character newClone() {
        return new Kolero(resources, bitmapDataCache, level, id, vibrator, vibrateOn, sfxOn);
    }

    @Override
    public void updateLevelData(float delta)
    {
        // Same as the inherited version: it passes the current bounds to updateBlocks, which
        // ignores them and delta.
        updateBlocks(getBounds(), delta);
    }

    @Override
    protected void updateBlocks(BoundingBoxf bounds, float delta) {
            level.set_block(most.X, most.Y, (id + LevelData.PARTIAL_FILL_BLOCK));
            if(lastMost.Y != most.Y || lastMost.X != most.X)
                level.set_block(lastMost.X, lastMost.Y, LevelData.FILLED_BLOCK);
    }

    private boolean can_travel_over_block(int x, int y) {
        // A cell holding another character's partial-fill value (a different id) is neither filled
        // nor this character's own, so it blocks movement.
        return level.get_block(x, y) == LevelData.FILLED_BLOCK || level.get_block(x, y) == id+LevelData.PARTIAL_FILL_BLOCK;
    }

    @Override
    public boolean can_travel_left(int x, int y) {
        // Walls sit on left and top edges: left and up check this cell, while right and down check
        // the neighbour at x+1 or y+1.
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
        return MusicPlayer.GetMusicPlayer("music/low_plink.ogg");
    }

    @Override
    MusicPlayer getJumpEffect() {
        return MusicPlayer.GetMusicPlayer("music/kolero", 5);
    }
}

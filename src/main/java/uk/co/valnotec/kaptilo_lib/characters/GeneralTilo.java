/*
 * Base for the playable tile characters: it holds a main sprite and a non-rotating shadow sprite,
 * plays jump, landing and spin sounds, and vibrates on jumps and hard landings. Subclasses supply
 * the images, sounds, block marking and fresh instances for cloning, and each must set big_image
 * and shadow_image before calling setupSprites.
 */
package uk.co.valnotec.kaptilo_lib.characters;

import android.content.res.Resources;
import android.os.Vibrator;

import uk.co.valnotec.core_lib.MusicPlayer;
import uk.co.valnotec.core_lib.maths.BoundingBoxf;
import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.kaptilo_lib.LevelData;
import uk.co.valnotec.kaptilo_lib.sprites.BasicSprite;
import uk.co.valnotec.kaptilo_lib.sprites.Sprite;

public abstract class GeneralTilo extends Character
{
    protected int big_image;
    protected int shadow_image;
	private Sprite kaptilo;
	private Sprite shadow;
    protected int id;
    protected final Resources resources;
    protected final BitmapDataCache bitmapDataCache;
	protected final Vibrator vibrator;
	protected boolean vibrateOn = true;
	protected boolean sfxOn = true;
	private Sprite[] sprites = new Sprite[2];
    private MusicPlayer landedEffect;
    private MusicPlayer jumpEffect;
    private MusicPlayer spinningEffect;
	
	/**
	 * getLandedEffect and getJumpEffect are called here, before the subclass constructor body
	 * runs, so their overrides must not rely on subclass fields.
	 */
	public GeneralTilo(
            Resources resources,
            BitmapDataCache bitmapDataCache,
            LevelData level,
            int id,
            Vibrator vibrator,
            boolean vibrateOn,
            boolean sfxOn)
    {
        super(level);
        this.resources = resources;
        this.bitmapDataCache = bitmapDataCache;
        this.id = id;
        this.vibrator = vibrator;
        this.vibrateOn = vibrateOn;
        this.sfxOn = sfxOn;
        landedEffect = getLandedEffect();
        landedEffect.setLooping(false);
        landedEffect.setVolume(0.1f);
        jumpEffect = getJumpEffect();
        jumpEffect.setLooping(false);
        jumpEffect.setVolume(0.5f);
        spinningEffect = MusicPlayer.GetMusicPlayer("music/whirr.ogg");
        spinningEffect.setLooping(false);
        spinningEffect.setVolume(0.5f);
    }
	
	/**
	 * Reads big_image and shadow_image, so call it only after both are set; until then sprites
	 * holds two nulls. Index 0 is the character, index 1 its shadow.
	 */
	protected void setupSprites()
	{
		kaptilo = new BasicSprite(this.big_image, resources, bitmapDataCache, this, true);
		shadow = new BasicSprite(this.shadow_image, resources, bitmapDataCache, this, true);
		shadow.setRotationEnabled(false);
		sprites[0] = kaptilo;
		sprites[1] = shadow;
	}
	
	@Override
	public void updateLevelData(float delta)
	{
		updateBlocks(getBounds(), delta);
	}
	
	@Override
	public Sprite[] getSpritesToDraw(Vector2f unit_size)
	{
		return sprites;
	}
	
	@Override
	public Sprite[] getSpritesToInit()
	{
		return sprites;
	}
	
	protected abstract void updateBlocks(BoundingBoxf bounds, float delta);
	
	@Override
	public Character clone()
	{
		// newClone rebuilds the character from the same constructor arguments, so it gets its own
		// sprites and sounds; position, size and rotation are then copied over.
		Character clone = newClone();
		clone.setPosition(position);
		clone.setSize(size);
		clone.setRotation(rotation);
		return clone;
	}
	
	protected abstract Character newClone();
	
	public void setVibrate(boolean newValue)
	{
		vibrateOn = newValue;
	}
	
	@Override
	void justStartedAJump()
	{
        // Vibration (50 ms) and sound are gated separately, and a jump sound that is still playing
        // is left to finish rather than started again.
        if(vibrator != null && vibrateOn)
            vibrator.vibrate(50l);
        if(sfxOn && !jumpEffect.isPlaying())
            jumpEffect.play();
	}

    abstract MusicPlayer getJumpEffect();

    @Override
	void justLandedHard()
	{
        if(vibrator != null && vibrateOn)
            vibrator.vibrate(50l);
        if(sfxOn && !landedEffect.isPlaying())
            landedEffect.play();
	}

    abstract MusicPlayer getLandedEffect();

    @Override
    void startedSpinning() {
        if(sfxOn) {
            // Unlike jumps and landings, a spin sound that is still playing is not skipped: it is
            // reset and played again.
            if(spinningEffect.isPlaying())
                spinningEffect.reset();
            spinningEffect.play();
        }
    }

    @Override
    public void justSelected()
    {
        //selection reuses the jump effect
        if(sfxOn && !jumpEffect.isPlaying())
            jumpEffect.play();
    }

    public void turnSfxOn(boolean sfxShouldPlay) {
        sfxOn = sfxShouldPlay;
    }
}

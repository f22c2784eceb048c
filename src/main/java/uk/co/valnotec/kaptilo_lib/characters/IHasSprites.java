/*
 * Gives out an object's sprites for drawing at a grid unit size and for initialisation.
 */
package uk.co.valnotec.kaptilo_lib.characters;

import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.kaptilo_lib.sprites.Sprite;

public interface IHasSprites {

	public abstract Sprite[] getSpritesToDraw(Vector2f grid_unit_size);

	public abstract Sprite[] getSpritesToInit();

}

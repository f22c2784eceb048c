/*
 * Declares drawing through a graphics adapter at a given position and size.
 */
package uk.co.valnotec.core_lib;

import uk.co.valnotec.core_lib.maths.Vector2f;

public interface IDrawable {

    public void draw(IGraphicsAdapter graphics, Vector2f pos, Vector2f size);

}

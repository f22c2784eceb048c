/*
 * Declares one floor query taking a location, a scale and a coefficients vector.
 */
package uk.co.valnotec.core_lib;

import uk.co.valnotec.core_lib.maths.Vector2f;

public interface IScene {

    public void getFloor(Vector2f location, float floorScale, Vector2f floorCoeffs);

}

/*
 * Checks that integer bounding-box overlap holds in both directions and that capping a vector's
 * length scales it down.
 */
package uk.co.valnotec.core_lib.maths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntegerGeometryTest {

	@Test
	public void aBoxOverlapsABoxInsideItAndNotOneBesideIt() {
		BoundingBoxi big = new BoundingBoxi(0, 0, 10, 10);
		BoundingBoxi inside = new BoundingBoxi(2, 3, 4, 5);
		assertTrue(big.overlaps(inside));
		assertTrue(inside.overlaps(big));
		assertFalse(big.overlaps(new BoundingBoxi(11, 3, 14, 5)));
	}

	@Test
	public void cappingALongVectorScalesItToTheCap() {
		Vector2i vector = new Vector2i(6, 8);
		// The length of (6, 8) is 10, and scaling it to 5 halves each part to (3, 4) exactly, with
		// no rounding.
		vector.capLength(5);
		assertEquals(3, vector.X);
		assertEquals(4, vector.Y);
	}
}

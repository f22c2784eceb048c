/*
 * Tests how a level's text is read: LevelUtils splits a level file into header fields and a body,
 * and reads a body from the app assets. It also tests how LevelData builds walls, one-way walls,
 * characters, fruit and cell states from a body. The level helper builds a LevelData from a body
 * alone, and the other level tests share it.
 */
package uk.co.valnotec.kaptilo_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.valnotec.kaptilo_lib.characters.Embusko;
import uk.co.valnotec.kaptilo_lib.characters.Kaptilo;
import uk.co.valnotec.kaptilo_lib.db.Level2;

@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {

	static LevelData level(String body) {
		// Only the body and the application context are given; every other argument is null or
		// false.
		return new LevelData(body, null, RuntimeEnvironment.getApplication(), null, false, false);
	}

	@Test
	public void theLevelFileHeaderGivesTheLevelsDetailsAndTheBodyFollowsIt() {
		// The header lines come in this order: description, hint, the hint cell as "x,y", world id
		// and feint id. The body starts at the size line "1x1".
		String file = "A description\nA hint\n3,4\n2\nfeint\n1x1\n-\n||\nc\n-\n";
		Level2 level = LevelUtils.populateLevelFromString(file, null);
		assertEquals("feint", level.feintId);
		assertEquals("A description", level.description);
		assertEquals("A hint", level.hint);
		assertEquals(3, level.hintX);
		assertEquals(4, level.hintY);
		assertEquals(2, level.worldId);

		// The body of the asset "1.start" begins with its size line, three cells by one row.
		String body = LevelUtils.getLevelString("1.start", RuntimeEnvironment.getApplication().getAssets());
		assertTrue(body.startsWith("3x1\n"));
	}

	@Test
	public void theBodyGivesWallsOneWayWallsItemsAndPermaEmptyCells() {
		// Each row is a line of walls above it, a line of walls on each cell's left, and an items
		// line, with a closing wall line after the last row. '-' marks a solid wall, 'v' and '^'
		// one-way walls downward and upward, '|' a solid side wall and '<' a leftward one-way
		// wall.
		LevelData data = level("3x2\n"
				+ "-v-\n" + "|< \n" + "@c#x\n"
				+ " ^ \n" + "|  |\n" + "~to\n"
				+ "---\n");

		assertEquals(3, data.get_width());
		assertEquals(2, data.get_height());
		assertTrue(data.is_solid_wall_above(0, 0));
		assertTrue(data.is_wall_above_go_down(1, 0));
		assertFalse(data.is_solid_wall_above(1, 0));
		assertTrue(data.is_wall_above_go_up(1, 1));
		assertTrue(data.is_solid_wall_left(0, 0));
		assertTrue(data.is_wall_left_go_left(1, 0));
		// The line "|< " has no character for a right edge, so cell (2,0) has no wall on its
		// right.
		assertFalse(data.is_wall_right(2, 0));
		// the one extra character of a vertical-wall line is the right edge's wall
		assertTrue(data.is_wall_right(2, 1));
		assertTrue(data.is_wall_below(2, 1));

		assertEquals(2, data.getCharacters().length);
		assertTrue(data.getMainMan() instanceof Kaptilo);
		assertTrue(data.getCharacters()[1] instanceof Embusko);
		assertEquals(2, data.getFruit().length);
		// '#' makes cell (2,0) permanently empty. The six cells less that one give a level size of
		// 5.
		assertEquals(LevelData.PERMA_EMPTY_BLOCK, data.get_block(2, 0));
		assertEquals(5, data.getLevelSize());
		// '~', 't' and 'o' start filled
		assertEquals(LevelData.FILLED_BLOCK, data.get_block(0, 1));
		assertEquals(3, data.blocksFilled());
		// The 'x' lies past the width of 3, and get_block returns -1 for a cell outside the grid.
		assertEquals(-1, data.get_block(3, 0));
	}
}

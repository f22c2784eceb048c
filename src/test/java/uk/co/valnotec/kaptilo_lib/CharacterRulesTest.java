/*
 * Tests the rules characters move by on tiny one-row levels built from text. It covers which cell
 * kinds a character fills or clears behind it and which kinds cannot cross empty cells. It also
 * checks how solid and one-way walls stop a character, winning and scoring by eating the cherry,
 * and the winnability check. The helpers build the level, push a character by repeating a move
 * followed by a 0.05 s update, and read the column the character's centre sits in.
 */
package uk.co.valnotec.kaptilo_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.valnotec.kaptilo_lib.characters.Character;

@RunWith(RobolectricTestRunner.class)
public class CharacterRulesTest {

	/** A one-row level of the given items between side walls, with the given wall line. */
	static LevelData row(String walls, String items) {
		// The top and bottom lines get one dash per item cell. For example, items "@  " with walls
		// "|   |" gives "3x1\n---\n|   |\n@  \n---\n".
		String top = "-".repeat(items.length());
		return LevelDataTest.level(items.length() + "x1\n" + top + "\n" + walls + "\n" + items + "\n" + top + "\n");
	}

	/**
	 * Tests pass 2 to push right and -2 to push left. Thirty steps add up to 1.5 s of game time.
	 */
	static void push(LevelData level, Character character, float direction, int steps) {
		for (int i = 0; i < steps; i++) {
			character.moveInDirection(direction);
			level.update(0.05f);
		}
	}

	static int cell(Character character) {
		// Flooring the centre's X gives the column, so a centre at 2.5 is in cell 2.
		return (int) Math.floor(character.getCentre().X);
	}

	@Test
	public void eachKindFillsOrClearsTheCellItLeavesAndOnlySomeCrossEmptyCells() {
		// The kinds and the block expected at column 0 line up by index: '@' and '+' leave it
		// filled, while '=' and '~' leave it empty.
		String[] kinds = { "@", "+", "=", "~" };
		int[] left = { LevelData.FILLED_BLOCK, LevelData.FILLED_BLOCK, LevelData.EMPTY_BLOCK, LevelData.EMPTY_BLOCK };
		for (int k = 0; k < kinds.length; k++) {
			// '+' and '~' walk only on filled cells, so their way is laid with 'o'
			boolean needsFill = kinds[k].equals("+") || kinds[k].equals("~");
			LevelData level = row("|   |", kinds[k] + (needsFill ? "oo" : "  "));
			Character character = level.getCharacters()[0];
			// Thirty steps carry every kind to the last column, 2, when nothing stops it.
			push(level, character, 2, 30);
			assertEquals(kinds[k], 2, cell(character));
			assertEquals(kinds[k], left[k], level.get_block(0, 0));
		}
		// Without the laid 'o' path, '+' and '~' never leave column 0.
		for (String kind : new String[] { "+", "~" }) {
			LevelData level = row("|   |", kind + "  ");
			Character character = level.getCharacters()[0];
			push(level, character, 2, 30);
			assertEquals(kind, 0, cell(character));
		}
	}

	@Test
	public void wallsStopACharacterAndOneWayWallsLetItThroughOneWayOnly() {
		// Each character of the wall line is the wall on a cell's left, so the second '|' blocks
		// the way from column 0 into column 1.
		LevelData walled = row("||  |", "@  ");
		push(walled, walled.getMainMan(), 2, 30);
		assertEquals(0, cell(walled.getMainMan()));

		// A '<' on the left of column 1 lets a character through only leftwards, so a rightward
		// push stays at 0.
		LevelData blocked = row("|<  |", "@  ");
		push(blocked, blocked.getMainMan(), 2, 30);
		assertEquals(0, cell(blocked.getMainMan()));

		// A '>' on the left of column 2 lets a character through only rightwards. The leftward
		// push leaves the character at 2, and the rightward one carries it on to 3.
		LevelData oneWay = row("| >  |", "  @ ");
		Character character = oneWay.getMainMan();
		push(oneWay, character, -2, 30);
		assertEquals(2, cell(character));
		push(oneWay, character, 2, 30);
		assertEquals(3, cell(character));
	}

	@Test
	public void eatingEveryCherryWinsAndEndsTheLevelAndScores() {
		// The cherry sits two cells right of the main character, within reach of a 30-step push.
		LevelData level = row("|   |", "@ c");
		assertFalse(level.hasWon());
		push(level, level.getMainMan(), 2, 30);

		assertEquals(1, level.getCherriesYummed());
		assertTrue(level.hasWon());
		assertTrue(level.hasEnded());
		// one cherry and the blocks filled, with the bonus only for all of them
		int filled = level.blocksFilled();
		assertEquals(10 + filled * LevelData.BLOCK_SCORE + (level.gotAllBlocks() ? LevelData.TOTAL_BLOCK_BONUS : 0), level.getScore());

		LevelData quit = row("|   |", "@ c");
		// Quitting ends the level but counts as neither a win nor a loss.
		quit.userQuit();
		assertTrue(quit.hasEnded());
		assertFalse(quit.hasWon());
		assertFalse(quit.hasLost());
	}

	@Test
	public void theWinnabilityCheckSeesACorneredCharacter() {
		// The main character starts in column 1, next to the cherry in column 0, so at first the
		// level can still be won.
		LevelData level = row("|   |", "c@ ");
		level.setShouldCheckWinnability(true);
		level.update(0.05f);
		assertTrue(level.canWin());

		// Pushed right into column 2, the character is cornered, and the level turns lost.
		push(level, level.getMainMan(), 2, 30);
		assertFalse(level.canWin());
		assertTrue(level.hasLost());

		// With a '=' character also on the row, the same push still leaves the level winnable.
		LevelData company = row("|    |", "c@ =");
		company.setShouldCheckWinnability(true);
		push(company, company.getMainMan(), 2, 30);
		assertTrue(company.canWin());
	}
}

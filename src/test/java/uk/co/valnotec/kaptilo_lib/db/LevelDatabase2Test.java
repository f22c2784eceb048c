/*
 * Tests LevelDatabase2 on a fresh database. It covers adding levels by feint id, refusing a
 * duplicate id, counting and listing levels by world, looking a level up by order id, and the
 * unlock pass. Each test adds its own levels through the add helper, which fails the test at once
 * if an add is refused.
 */
package uk.co.valnotec.kaptilo_lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelDatabase2Test {

	private LevelDatabase2 levels;

	@Before
	public void setUp() {
		levels = new LevelDatabase2(new DatabaseManager(RuntimeEnvironment.getApplication()));
	}

	/**
	 * As these tests use it, unlockLevel is the orderId of the level whose completion opens this
	 * one. For example, "b" with unlockLevel 1 waits on "a".
	 */
	private Level2 add(String feintId, int orderId, int worldId, boolean completed, int unlockLevel) {
		Level2 level = new Level2(feintId, levels);
		level.orderId = orderId;
		level.worldId = worldId;
		level.completed = completed;
		level.unlockLevel = unlockLevel;
		level.name = feintId;
		assertTrue(levels.tryAddLevel(level));
		return level;
	}

	@Test
	public void theUnlockPassOpensOnlyTheDirectDependantsOfCompletedLevels() {
		add("a", 1, 0, true, 0);
		add("b", 2, 0, false, 1);
		add("c", 3, 0, false, 2);

		// Completed "a" opens "b". "c" stays locked because "b", though now open, is not
		// completed, so a single pass does not chain.
		levels.unlockLevels();

		assertTrue(levels.getById("b").unlocked);
		assertFalse(levels.getById("c").unlocked);
	}

	@Test
	public void theQueriesCountAndFindLevelsByWorldOrderAndKey() {
		add("a", 1, 0, true, 0);
		add("b", 2, 0, false, 1);
		add("c", 3, 1, true, 2);

		// A second level with the feint id "a" is refused.
		assertFalse(levels.tryAddLevel(new Level2("a", levels)));
		assertEquals(1, levels.getNumberCompletedLevelsByWorld(0));
		assertEquals(2, levels.getNumberLevelsByWorld(0));
		assertEquals(2, levels.getLevelsByWorld(0).size());
		assertEquals("c", levels.getByOrderId(3).feintId);
		// No level has order 9, so the lookup gives null.
		assertNull(levels.getByOrderId(9));
		assertTrue(levels.initialised());
	}
}

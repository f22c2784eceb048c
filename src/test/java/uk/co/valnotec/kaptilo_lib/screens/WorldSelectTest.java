/*
 * Robolectric tests of the world chooser. The world 1 button opens the level list for world id 0,
 * while locked worlds show a lock icon and start nothing. World 2 opens only once more than 80% of
 * world 1 is completed. The second test writes five of its own levels straight into the level
 * table. It then pauses and resumes the activity so it rereads the table after one more level is
 * completed.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.Level2;
import uk.co.valnotec.kaptilo_lib.db.LevelDatabase2;

@RunWith(RobolectricTestRunner.class)
public class WorldSelectTest {

	@Test
	public void worldZeroIsOpenAndOpensItsLevelListWhileTheOthersAreLocked() {
		// With no levels completed, only the world 1 button works.
		WorldSelect worlds = Robolectric.buildActivity(WorldSelect.class).setup().get();

		int[] buttons = { R.id.world_2_button, R.id.world_3_button, R.id.world_4_button, R.id.world_5_button };
		int[] locks = { R.id.locked_icon_2, R.id.locked_icon_3, R.id.locked_icon_4, R.id.locked_icon_5 };
		for (int i = 0; i < buttons.length; i++) {
			assertFalse(worlds.findViewById(buttons[i]).isClickable());
			assertEquals(View.VISIBLE, worlds.findViewById(locks[i]).getVisibility());
			// A click on a locked button must also start nothing, not merely look disabled.
			worlds.findViewById(buttons[i]).performClick();
			assertNull(shadowOf(worlds).getNextStartedActivity());
		}

		worlds.findViewById(R.id.world_1_button).performClick();
		Intent started = shadowOf(worlds).getNextStartedActivity();
		assertEquals(LevelSelect.class.getName(), started.getComponent().getClassName());
		// Button numbers start at 1 and world ids at 0. The -1 default makes a missing extra fail.
		assertEquals(0, started.getIntExtra(Constants.WORLD_ID, -1));
	}

	@Test
	public void aWorldOpensOnlyOnceMoreThanEightyPercentOfTheWorldBeforeIsCompleted() {
		LevelDatabase2 levels = new LevelDatabase2(new DatabaseManager(RuntimeEnvironment.getApplication()));
		// Five levels with order ids 1 to 5, which count toward world id 0; only the last is left
		// incomplete.
		for (int i = 0; i < 5; i++) {
			Level2 level = new Level2("w0_" + i, levels);
			level.orderId = i + 1;
			level.completed = i < 4;
			levels.tryAddLevel(level);
		}
		ActivityController<WorldSelect> controller = Robolectric.buildActivity(WorldSelect.class).setup();
		WorldSelect worlds = controller.get();
		// four of five is exactly 80%, which is not enough
		assertFalse(worlds.findViewById(R.id.world_2_button).isClickable());

		Level2 last = levels.getById("w0_4");
		last.completed = true;
		last.updateToDB();
		// Pausing and resuming makes the screen reread the table and reapply its locks.
		controller.pause().resume();

		// Now 5 of 5 is 100%, so world 2 opens and its lock turns invisible. World 3 stays locked
		// because no world 2 level is done.
		assertTrue(worlds.findViewById(R.id.world_2_button).isClickable());
		assertEquals(View.INVISIBLE, worlds.findViewById(R.id.locked_icon_2).getVisibility());
		assertFalse(worlds.findViewById(R.id.world_3_button).isClickable());
		worlds.findViewById(R.id.world_2_button).performClick();
		// The world 2 button sends WORLD_ID 1.
		assertEquals(1, shadowOf(worlds).getNextStartedActivity().getIntExtra(Constants.WORLD_ID, -1));
	}
}

package uk.co.valnotec.kaptilo_lib.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.LevelView;
import uk.co.valnotec.kaptilo_lib.R;

@RunWith(RobolectricTestRunner.class)
public class MazeLevelTest {

	/**
	 * Goes the player's way: the title screen writes the default settings, the level list builds
	 * the level table, then the level opens.
	 */
	static ActivityController<MazeLevel> play(String levelId) throws InterruptedException {
		Intent title = new Intent(RuntimeEnvironment.getApplication(), TitleScreen.class);
		title.putExtra(Constants.GAME_VERSION, Constants.FULL_VERSION);
		Robolectric.buildActivity(TitleScreen.class, title).create();
		LevelSelectTest.openWorld(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MazeLevel.class);
		intent.putExtra("levelId", levelId);
		ActivityController<MazeLevel> controller = Robolectric.buildActivity(MazeLevel.class, intent).setup();
		final LevelView view = (LevelView) controller.get().findViewById(R.id.mazelevelview);
		runUntil(() -> view.ready());
		return controller;
	}

	/** Moves the clock on in small steps, giving the level's threads real time for each. */
	static void runUntil(BooleanSupplier condition) throws InterruptedException {
		for (int tries = 0; tries < 400 && !condition.getAsBoolean(); tries++) {
			step();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		Thread.sleep(25);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger put down mid-screen and drawn a third of the screen to the right, then held. */
	static void swipeRightAndHold(View view) throws InterruptedException {
		float y = view.getHeight() / 2f;
		float x = view.getWidth() / 4f;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			step();
			touch(view, MotionEvent.ACTION_MOVE, x + i * view.getWidth() / 12f, y);
		}
	}

	@Test
	public void aLevelOfEachWorldIsWonBySwipingToTheCherry() throws Exception {
		String[] levels = { "world0_level2", "world1_level1", "world2_level1", "world3_level1", "world4_level1" };
		for (String levelId : levels) {
			final MazeLevel maze = play(levelId).get();
			View view = maze.findViewById(R.id.mazelevelview);
			swipeRightAndHold(view);
			runUntil(() -> maze.isFinishing());
			touch(view, MotionEvent.ACTION_UP, 0, 0);

			Intent result = shadowOf(maze).getResultIntent();
			assertEquals(Activity.RESULT_OK, shadowOf(maze).getResultCode());
			assertTrue(result.getBooleanExtra("hasWon", false));
			assertEquals(levelId, result.getStringExtra("levelId"));
			int size = result.getIntExtra("levelSize", 0);
			int filled = result.getIntExtra("blocksFilled", -1);
			assertTrue(filled >= 2 && filled <= size);
			assertEquals(filled == size, result.getBooleanExtra("gotAllBlocks", false));
			assertTrue(result.getFloatExtra("time", 0) > 0);
		}
	}
}

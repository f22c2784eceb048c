/*
 * Plays real levels end to end: it opens a level the way a player reaches it, wins it by swiping,
 * and checks how the level list answers won and restarted results. It also covers the pause menu,
 * the in-game settings round trip, hints, the restart hint, tilt control and which widgets show.
 * The level ticks on its own threads, so the helpers move the main looper's clock in 40 ms steps.
 * Between steps they wait a little real time for the watched level view's updater to tick,
 * retrying up to a bound until a condition holds. The other screen tests share these helpers.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import uk.co.valnotec.core_lib.Updater;
import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.LevelView;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.Level2;
import uk.co.valnotec.kaptilo_lib.db.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class MazeLevelTest {

	/**
	 * Goes the player's way: the title screen writes the default settings, the level list builds
	 * the level table, then the level opens.
	 */
	public static ActivityController<MazeLevel> play(String levelId) throws InterruptedException {
		TitleScreenTest.fullVersion().create();
		LevelSelectTest.openWorld(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MazeLevel.class);
		intent.putExtra(Constants.LEVEL_ID, levelId);
		ActivityController<MazeLevel> controller = Robolectric.buildActivity(MazeLevel.class, intent).setup();
		final LevelView view = (LevelView) controller.get().findViewById(R.id.mazelevelview);
		// The view must be recorded as watched before the first wait, so that step waits on this
		// level's updater and not a stale one.
		watched = view;
		runUntil(() -> view.ready());
		return controller;
	}

	/** Moves the clock on in small steps, giving the level's threads real time for each. */
	public static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 400 steps of 40 ms are tried, 16 s of looper time, before failing with "timed
		// out".
		for (int tries = 0; tries < 400 && !condition.getAsBoolean(); tries++) {
			step();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The level view whose updater step() waits on; each test that plays a level sets it. */
	static LevelView watched;

	/**
	 * Moves the clock on 40 ms and waits, a little real time at most, for the watched level to tick
	 * at the new time, as a device's level ticks between one touch event and the next. A paused
	 * level does not tick, so then the wait just runs out.
	 */
	public static void step() throws InterruptedException {
		// The updater's time is read in milliseconds before the step; with no watched level it is
		// 0.
		long before = watched == null ? 0 : elapsed(watched.getUpdater());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		// Up to 150 sleeps of 2 ms, about 300 ms of real time, wait for the updater's time to
		// change.
		for (int i = 0; i < 150 && watched != null && elapsed(watched.getUpdater()) == before; i++) {
			Thread.sleep(2);
		}
		// A further 5 ms of real time is allowed, or 25 ms when no level is watched.
		Thread.sleep(watched == null ? 25 : 5);
	}

	private static long elapsed(Updater updater) {
		// For example, 1 minute, 2 seconds and 300 ms gives 62300.
		return updater.getMinutes() * 60000L + updater.getSeconds() * 1000L + updater.getMilliseconds();
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event's down and event times are both now and its meta state is 0; it is dispatched
		// as a real touch would be.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger put down mid-screen and drawn a third of the screen to the right, then held. */
	public static void swipeRightAndHold(View view) throws InterruptedException {
		float y = view.getHeight() / 2f;
		float x = view.getWidth() / 4f;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// Four moves of width/12 each add up to a third of the width. Each move comes after a
		// step, so the level sees them as separate moves, and the finger stays down.
		for (int i = 1; i <= 4; i++) {
			step();
			touch(view, MotionEvent.ACTION_MOVE, x + i * view.getWidth() / 12f, y);
		}
	}

	public static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// This returns null unless the latest dialog is showing, so callers can wait on
		// shownDialog() != null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Covers the screen with another and uncovers it again, in the order Android calls them. */
	static void coverAndUncover(ActivityController<?> screen, ActivityController<?> cover) {
		// The screen is paused, the cover is created, started and resumed, and only then is the
		// screen stopped.
		screen.pause();
		cover.setup();
		screen.stop();
		// The return mirrors this: the cover pauses, the screen restarts and resumes, then the
		// cover stops and is destroyed.
		cover.pause();
		screen.restart().resume();
		cover.stop().destroy();
	}

	static String text(Activity activity, int id) {
		return WinScreenTest.text(activity.findViewById(id));
	}

	@Test
	public void aLevelOfEachWorldIsWonBySwipingToTheCherry() throws Exception {
		// One level is taken from each world, 0 to 4.
		String[] levels = { "world0_level2", "world1_level1", "world2_level1", "world3_level1", "world4_level1" };
		for (String levelId : levels) {
			final MazeLevel maze = play(levelId).get();
			View view = maze.findViewById(R.id.mazelevelview);
			swipeRightAndHold(view);
			// The finger is held until the level finishes and lifted only afterwards.
			runUntil(() -> maze.isFinishing());
			touch(view, MotionEvent.ACTION_UP, 0, 0);
			step();

			Intent result = shadowOf(maze).getResultIntent();
			assertEquals(Activity.RESULT_OK, shadowOf(maze).getResultCode());
			assertTrue(result.getBooleanExtra(Constants.HAS_WON, false));
			assertEquals(levelId, result.getStringExtra(Constants.LEVEL_ID));
			int size = result.getIntExtra(Constants.LEVEL_SIZE, 0);
			int filled = result.getIntExtra(Constants.BLOCKS_FILLED, -1);
			// At least two blocks must be filled, no more than the level's size. GOT_ALL_BLOCKS
			// must be set exactly when every block is filled.
			assertTrue(filled >= 2 && filled <= size);
			assertEquals(filled == size, result.getBooleanExtra(Constants.GOT_ALL_BLOCKS, false));
			assertTrue(result.getFloatExtra(Constants.TIME, 0) > 0);
			// The score text reads "filled/size", for example "3/5".
			assertEquals(filled + "/" + size, text(maze, R.id.level_score));
		}
	}

	static Intent playFromTheList(LevelSelect list, int row) {
		// The row's button is clicked and its dialog confirmed. The intent started for a result is
		// returned so a result can be fed back against it.
		LevelSelectTest.row(list, row).findViewById(R.id.button).performClick();
		shownDialog().findViewById(R.id.positiveButton).performClick();
		return shadowOf(list).getNextStartedActivityForResult().intent;
	}

	@Test
	public void theLevelListTurnsAWonLevelIntoTheWinScreenAndARestartIntoTheSameLevel() throws Exception {
		LevelSelect list = LevelSelectTest.openWorld(0).get();
		Intent result = new Intent();
		// A won result with 3 blocks filled makes the list start the win screen, which receives
		// the level id and block count.
		result.putExtra(Constants.HAS_WON, true);
		result.putExtra(Constants.LEVEL_ID, "world0_level1");
		result.putExtra(Constants.BLOCKS_FILLED, 3);
		shadowOf(list).receiveResult(playFromTheList(list, 0), Activity.RESULT_OK, result);
		Intent win = shadowOf(list).getNextStartedActivity();
		assertEquals(WinScreen.class.getName(), win.getComponent().getClassName());
		assertEquals("world0_level1", win.getStringExtra(Constants.LEVEL_ID));
		assertEquals(3, win.getIntExtra(Constants.BLOCKS_FILLED, 0));

		// The result of the restart button, the positive button of the level's menu, makes the
		// list start the same level again.
		Intent started = playFromTheList(list, 0);
		MazeLevel maze = play("world0_level1").get();
		maze.findViewById(R.id.menu_button).performClick();
		shownDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(maze.isFinishing());
		shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(maze).getResultIntent());
		Intent again = shadowOf(list).getNextStartedActivity();
		assertEquals(MazeLevel.class.getName(), again.getComponent().getClassName());
		assertEquals("world0_level1", again.getStringExtra(Constants.LEVEL_ID));
	}

	@Test
	public void thePauseMenuStopsTheLevelAndOffersSettingsQuitAndCancel() throws Exception {
		final MazeLevel maze = play("world0_level2").get();
		// The timer text leaving "0.0" shows the level is running.
		runUntil(() -> !text(maze, R.id.level_timer).equals("0.0"));

		// The menu key opens the pause dialog.
		maze.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog pause = shownDialog();
		assertEquals("PAUSED", ((TextView) pause.findViewById(R.id.title)).getText().toString());
		// While paused, the timer text is unchanged across five further steps.
		for (int i = 0; i < 5; i++) step();
		String paused = text(maze, R.id.level_timer);
		for (int i = 0; i < 5; i++) step();
		assertEquals(paused, text(maze, R.id.level_timer));

		// The negative button resumes the level: the timer moves on and the level stays open.
		pause.findViewById(R.id.negativeButton).performClick();
		runUntil(() -> !text(maze, R.id.level_timer).equals(paused));
		assertFalse(maze.isFinishing());
		maze.findViewById(R.id.menu_button).performClick();
		// neutralButton2 finishes the level with QUIT_LEVEL_PLEASE in its result.
		shownDialog().findViewById(R.id.neutralButton2).performClick();
		assertTrue(maze.isFinishing());
		assertTrue(shadowOf(maze).getResultIntent().getBooleanExtra(Constants.QUIT_LEVEL_PLEASE, false));
	}

	@Test
	public void backFromTheInGameSettingsTheLevelRunsOnAndIsWonBySwiping() throws Exception {
		ActivityController<MazeLevel> level = play("world0_level2");
		final MazeLevel maze = level.get();
		maze.findViewById(R.id.menu_button).performClick();
		// neutralButton1 starts the settings screen, flagged as opened in game.
		shownDialog().findViewById(R.id.neutralButton1).performClick();
		Intent settings = shadowOf(maze).getNextStartedActivity();
		assertEquals(SettingsScreen.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra(Constants.SHOW_SETTINGS_INGAME, false));
		// After the settings screen covers the level and goes away again, the level's timer must
		// move on and a swipe must still win.
		coverAndUncover(level, Robolectric.buildActivity(SettingsScreen.class, settings));

		final String before = text(maze, R.id.level_timer);
		runUntil(() -> !text(maze, R.id.level_timer).equals(before));
		View view = maze.findViewById(R.id.mazelevelview);
		swipeRightAndHold(view);
		runUntil(() -> maze.isFinishing());
		touch(view, MotionEvent.ACTION_UP, 0, 0);
		assertTrue(shadowOf(maze).getResultIntent().getBooleanExtra(Constants.HAS_WON, false));
	}

	@Test
	public void theHintShowsFromItsButtonAndOnceByItselfAtTheHintCell() throws Exception {
		final MazeLevel maze = play("world0_level1").get();
		// The hint button shows the level's hint in a dialog, and the negative button closes it.
		maze.findViewById(R.id.hint_button).performClick();
		Dialog hint = shownDialog();
		assertEquals("Swipe towards the cherry to roll that way.", ((TextView) hint.findViewById(R.id.message)).getText().toString());
		hint.findViewById(R.id.negativeButton).performClick();
		assertEquals(null, shownDialog());

		View view = maze.findViewById(R.id.mazelevelview);
		// Swiping right takes the character onto the hint cell, where the hint shows on its own
		// and hintShown is stored.
		swipeRightAndHold(view);
		runUntil(() -> shownDialog() != null);
		assertTrue(LevelSelectTest.levelDatabase().getById("world0_level1").hintShown);
		shownDialog().findViewById(R.id.negativeButton).performClick();
		runUntil(() -> maze.isFinishing());
		touch(view, MotionEvent.ACTION_UP, 0, 0);
		// Once dismissed, the hint does not come back for the rest of the level.
		assertEquals(null, shownDialog());
	}

	@Test
	public void aCorneredCharacterGetsTheRestartHintOnce() throws Exception {
		// A rightward swipe in world0_level3 corners the character and brings up "OH DEAR!".
		// RESTART_HINT_SHOWN is stored, and after dismissal ten steps bring no dialog back.
		final MazeLevel maze = play("world0_level3").get();
		swipeRightAndHold(maze.findViewById(R.id.mazelevelview));
		runUntil(() -> shownDialog() != null);
		assertEquals("OH DEAR!", ((TextView) shownDialog().findViewById(R.id.title)).getText().toString());
		SettingsDatabase settings = new SettingsDatabase(new DatabaseManager(maze));
		assertTrue(settings.getBool(Constants.RESTART_HINT_SHOWN));
		shownDialog().findViewById(R.id.negativeButton).performClick();
		for (int i = 0; i < 10; i++) step();
		assertEquals(null, shownDialog());
	}

	@Test
	public void withTiltChosenInTheSettingsTheNextLevelRollsWithTheTiltSensor() throws Exception {
		// The control button on the settings screen switches control to tilt for the next level
		// played.
		SettingsScreenTest.open(false).findViewById(R.id.controlButton).performClick();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor tilt = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// An orientation sensor is registered so the level has one to listen to.
		shadowOf(sensors).addSensor(tilt);

		final MazeLevel maze = play("world0_level3").get();
		// a roll to the right makes down point left, where the cherry is
		SensorEvent roll = SensorEventBuilder.newBuilder().setSensor(tilt).setValues(new float[] { 0, 0, 30 }).build();
		// The roll is sent again on every try, so it remains the latest reading until the level
		// finishes.
		runUntil(() -> {
			shadowOf(sensors).sendSensorEventToListeners(roll);
			return maze.isFinishing();
		});
		assertTrue(shadowOf(maze).getResultIntent().getBooleanExtra(Constants.HAS_WON, false));
	}

	@Test
	public void theTimerShowsOnlyForALevelCompletedInFullBeforeAndTheHintButtonOnlyWithAHint() throws Exception {
		MazeLevel first = play("world0_level2").get();
		// A level not yet completed in full hides the timer; world0_level2 has no hint, so its
		// hint button is hidden too.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.level_timer).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.hint_button).getVisibility());

		Level2 level = LevelSelectTest.levelDatabase().getById("world0_level2");
		// Once the level is marked fully completed, replaying it shows the timer and its icon.
		level.full_completed = true;
		level.updateToDB();
		MazeLevel again = play("world0_level2").get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.level_timer).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.timer_icon).getVisibility());
	}
}

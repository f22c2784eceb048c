/*
 * Robolectric tests of the settings screen. Each test opens the screen through open, which first
 * creates the full-version title screen and then builds the settings activity with the in-game
 * flag. The first test clicks every setting and reads each label back. It checks the stored value
 * through a fresh SettingsDatabase, then reopens the screen to show the choices persisted. The
 * second test covers the in-game variant and a touch release. The third shows that the unlock,
 * complete and clear-data buttons rewrite the level table, which is rebuilt once the title screen
 * has seen the drop.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import uk.co.valnotec.kaptilo_lib.db.LevelDatabase2;
import uk.co.valnotec.kaptilo_lib.db.SettingsDatabase;
import uk.co.valnotec.kaptilo_lib.widgets.CustomDrawableButton;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/** The title screen writes the defaults, and its Settings button leads here. */
	public static SettingsScreen open(boolean inGame) {
		// The title activity is only created, never started or resumed here. Reopening later calls
		// this again, so the title screen must not overwrite values already stored.
		TitleScreenTest.fullVersion().create();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsScreen.class);
		intent.putExtra(Constants.SHOW_SETTINGS_INGAME, inGame);
		// setup() drives the activity through create, start, resume and visible, so the buttons
		// are laid out and labelled before the test reads them.
		return Robolectric.buildActivity(SettingsScreen.class, intent).setup().get();
	}

	/**
	 * Each call builds a new SettingsDatabase over a new DatabaseManager, so the test reads stored
	 * values apart from the screen's own objects.
	 */
	static SettingsDatabase settings() {
		return new SettingsDatabase(new DatabaseManager(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Returns the label as it reads after the click, so each assertion checks the text the click
	 * produced. The view must be a TextView, because text casts it.
	 */
	private static String click(SettingsScreen screen, int id) {
		screen.findViewById(id).performClick();
		return WinScreenTest.text(screen.findViewById(id));
	}

	@Test
	public void eachButtonCyclesItsSettingShowsItAndKeepsIt() {
		SettingsScreen screen = open(false);
		View tiltRows = screen.findViewById(R.id.tilt_sensitivity_content);

		// Defaults are swipe control with the tilt rows gone. Switching to tilt reveals both the
		// rows and their title and stores TILT_N_TAP.
		assertEquals("Swipe", WinScreenTest.text(screen.findViewById(R.id.controlButton)));
		assertEquals(View.GONE, tiltRows.getVisibility());
		assertEquals("Tilt", click(screen, R.id.controlButton));
		assertEquals(View.VISIBLE, tiltRows.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tilt_sensitivity_title).getVisibility());
		assertEquals(Constants.TILT_N_TAP, settings().get(Constants.CONTROL_METHOD));

		// Sensitivity steps Medium, High, Low, and the value stored after two clicks is the low
		// constant.
		assertEquals("Medium", WinScreenTest.text(screen.findViewById(R.id.tilt_sensitivity)));
		assertEquals("High", click(screen, R.id.tilt_sensitivity));
		assertEquals("Low", click(screen, R.id.tilt_sensitivity));
		assertEquals(Constants.TILT_LOW_SENSITIVITY, settings().get(Constants.TILT_SENSITIVITY));

		// Vibration and music start on, since one click turns each off. Sounds is clicked twice to
		// show that it toggles back.
		assertEquals("Off", click(screen, R.id.vibrationsButton));
		assertEquals(Constants.VIBRATE_OFF, settings().get(Constants.VIBRATE_SETTING));
		assertEquals("Music: Off", click(screen, R.id.musicButton));
		assertEquals("Sounds: Off", click(screen, R.id.sfxButton));
		assertEquals("Sounds: On", click(screen, R.id.sfxButton));
		// Switching back to swipe hides the tilt rows again but keeps the chosen low sensitivity,
		// as the reopened screen shows.
		assertEquals("Swipe", click(screen, R.id.controlButton));
		assertEquals(View.GONE, tiltRows.getVisibility());

		SettingsScreen again = open(false);
		assertEquals("Swipe", WinScreenTest.text(again.findViewById(R.id.controlButton)));
		assertEquals("Low", WinScreenTest.text(again.findViewById(R.id.tilt_sensitivity)));
		assertEquals("Off", WinScreenTest.text(again.findViewById(R.id.vibrationsButton)));
		assertEquals("Music: Off", WinScreenTest.text(again.findViewById(R.id.musicButton)));
		assertEquals("Sounds: On", WinScreenTest.text(again.findViewById(R.id.sfxButton)));
	}

	@Test
	public void theInGameVariantHidesControlTiltAndClearDataAndAReleaseUnpressesTheButtons() {
		SettingsScreen screen = open(true);
		// In-game, every control-method, tilt and clear-data view is gone while the music row
		// stays visible.
		int[] hidden = { R.id.controlButton, R.id.controlHeading, R.id.control_content, R.id.tilt_sensitivity,
			R.id.tilt_sensitivity_title, R.id.tilt_sensitivity_content, R.id.clearDataButton, R.id.clearDataHeader };
		for (int id : hidden) {
			assertEquals(View.GONE, screen.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, screen.findViewById(R.id.musicButton).getVisibility());

		CustomDrawableButton music = (CustomDrawableButton) screen.findViewById(R.id.musicButton);
		// press() gives the pressed background. A bare ACTION_UP at (5, 5) sent to the parent,
		// with no matching down, must restore the button_shadow drawable.
		music.press();
		assertEquals(R.drawable.button, shadowOf(music.getBackground()).getCreatedFromResId());
		long now = SystemClock.uptimeMillis();
		screen.findViewById(R.id.settings_parent).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(R.drawable.button_shadow, shadowOf(music.getBackground()).getCreatedFromResId());
	}

	@Test
	public void unlockAllCompleteAllAndClearDataChangeTheLevelTable() {
		// Opening world 0's list first builds the level table. The later counts show that world 0
		// holds three levels.
		LevelSelectTest.openWorld(0);
		SettingsScreen screen = open(false);
		LevelDatabase2 levels = LevelSelectTest.levelDatabase();

		// Unlock reaches even world4_level1, and complete marks all three world 0 levels done.
		screen.findViewById(R.id.unlockButton).performClick();
		assertTrue(levels.getById("world4_level1").unlocked);
		screen.findViewById(R.id.completeButton).performClick();
		assertEquals(3, levels.getNumberCompletedLevelsByWorld(0));

		// Clear data drops the level table and also resets the control method to swipe.
		screen.findViewById(R.id.clearDataButton).performClick();
		assertFalse(levels.initialised());
		assertEquals(Constants.SWIPE_N_TAP, settings().get(Constants.CONTROL_METHOD));

		// back on the title screen the drop is seen, and the level list builds its table again
		ActivityController<TitleScreen> titleScreen = TitleScreenTest.fullVersion().create().start().resume();
		// The dropped flag is cleared once the title screen has been started and resumed.
		assertFalse(new DatabaseManager(RuntimeEnvironment.getApplication()).hasBeenDropped());
		titleScreen.pause().stop();
		LevelSelect list = LevelSelectTest.openWorld(0).get();
		// The rebuilt table has world 0's three levels back at their defaults: none completed and
		// the second locked.
		assertEquals(3, list.getListAdapter().getCount());
		assertFalse(levels.getById("world0_level1").completed);
		assertFalse(levels.getById("world0_level2").unlocked);
	}
}

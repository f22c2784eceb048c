/*
 * Robolectric tests of the title screen started as the full version. fullVersion builds the
 * activity with the GAME_VERSION extra but runs no lifecycle, so callers choose how far to drive
 * it, while openFullVersion runs it to resumed. One test checks the defaults written to the
 * settings table. The other waits for the level view and button listeners, then checks that each
 * button starts its screen. It then covers and uncovers the screen and presses back until the
 * screen finishes.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.LevelView;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

	/** The title screen as the splash starts it, as the full version. */
	static ActivityController<TitleScreen> fullVersion() {
		// Returns an unstarted controller: SettingsScreenTest only calls create() on it, while the
		// tests here call setup().
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TitleScreen.class);
		intent.putExtra(Constants.GAME_VERSION, Constants.FULL_VERSION);
		return Robolectric.buildActivity(TitleScreen.class, intent);
	}

	static TitleScreen openFullVersion() {
		return fullVersion().setup().get();
	}

	@Test
	public void writesTheDefaultSettings() {
		openFullVersion();
		SettingsDatabase settings = new SettingsDatabase(new DatabaseManager(RuntimeEnvironment.getApplication()));
		// The defaults are swipe control, medium tilt, vibration on, and the version given in the
		// intent.
		assertEquals(Constants.SWIPE_N_TAP, settings.get(Constants.CONTROL_METHOD));
		assertEquals(Constants.TILT_MEDIUM_SENSITIVITY, settings.get(Constants.TILT_SENSITIVITY));
		assertEquals(Constants.VIBRATE_ON, settings.get(Constants.VIBRATE_SETTING));
		assertEquals(Constants.FULL_VERSION, settings.get(Constants.GAME_VERSION));
	}

	@Test
	public void onceTheLevelIsReadyTheButtonsOpenTheirScreensAndBackQuits() throws Exception {
		ActivityController<TitleScreen> screen = fullVersion().setup();
		final TitleScreen title = screen.get();
		final LevelView levelView = (LevelView) title.findViewById(R.id.levelview);
		final Button credits = (Button) title.findViewById(R.id.credits_button);
		// The wait ends only once the view reports ready and the credits button has a listener,
		// since buttons clicked earlier may have no listener yet.
		MazeLevelTest.watched = levelView;
		MazeLevelTest.runUntil(() -> levelView.ready() && credits.hasOnClickListeners());

		int[] buttons = { R.id.level_select_button, R.id.settings_button, R.id.credits_button };
		Class<?>[] screens = { WorldSelect.class, SettingsScreen.class, CreditsScreen.class };
		// Buttons and classes are paired by index, and each click must start the matching class.
		for (int i = 0; i < buttons.length; i++) {
			title.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(title).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		MazeLevelTest.coverAndUncover(screen, Robolectric.buildActivity(CreditsScreen.class));

		// Back goes to the level view's onKeyDown, not to the activity. Finishing may come later,
		// so runUntil polls isFinishing.
		levelView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MazeLevelTest.runUntil(() -> title.isFinishing());
	}
}

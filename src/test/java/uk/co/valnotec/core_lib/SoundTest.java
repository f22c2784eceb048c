package uk.co.valnotec.core_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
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
import uk.co.valnotec.kaptilo_lib.screens.MazeLevel;
import uk.co.valnotec.kaptilo_lib.screens.MazeLevelTest;
import uk.co.valnotec.kaptilo_lib.screens.SettingsScreen;
import uk.co.valnotec.kaptilo_lib.screens.SettingsScreenTest;
import uk.co.valnotec.kaptilo_lib.screens.WinScreen;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	private static boolean playing(String name) {
		return MusicPlayer.musicPlayers.containsKey(name) && MusicPlayer.musicPlayers.get(name).isPlaying();
	}

	private static long vibrated() {
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		return shadowOf(vibrator).getMilliseconds();
	}

	/**
	 * Once the character has landed, taps the level and tells whether the sound was heard while the
	 * character jumped. The finger stays down for three steps, so the level sees it down for at least
	 * one frame however slowly its threads run, and still well under the tap's 0.2 s.
	 */
	private static boolean tapAndListen(View view, String sound) throws InterruptedException {
		for (int i = 0; i < 10; i++) MazeLevelTest.step();
		MazeLevelTest.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
		for (int i = 0; i < 3; i++) MazeLevelTest.step();
		MazeLevelTest.touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
		boolean heard = false;
		for (int i = 0; i < 8; i++) {
			MazeLevelTest.step();
			heard |= playing(sound);
		}
		return heard;
	}

	/**
	 * Wins the level by swiping, telling whether the sound was heard on the way, then opens the
	 * win screen with the level's result.
	 */
	private static boolean winAndListen(MazeLevel maze, String sound) throws InterruptedException {
		View view = maze.findViewById(R.id.mazelevelview);
		MazeLevelTest.swipeRightAndHold(view);
		boolean heard = false;
		for (int i = 0; i < 400 && !maze.isFinishing(); i++) {
			MazeLevelTest.step();
			heard |= playing(sound);
		}
		assertTrue(maze.isFinishing());
		MazeLevelTest.touch(view, MotionEvent.ACTION_UP, 0, 0);
		return heard;
	}

	private static void celebrate(MazeLevel maze) {
		Intent result = new Intent(shadowOf(maze).getResultIntent());
		result.setClass(maze, WinScreen.class);
		result.putExtra(Constants.BLOCKS_FILLED, 3);
		result.putExtra(Constants.LEVEL_SIZE, 3);
		Robolectric.buildActivity(WinScreen.class, result).setup();
	}

	@Test
	public void withTheDefaultsMusicJumpsSpinsAndTheCheerPlayAndJumpsVibrate() throws Exception {
		MazeLevel maze = MazeLevelTest.play("world4_level1").get();
		MazeLevelTest.runUntil(() -> playing("music/kaptilo.ogg"));

		assertTrue(tapAndListen(maze.findViewById(R.id.mazelevelview), "music/kaptilo"));
		assertEquals(50, vibrated());

		assertTrue(winAndListen(maze, "music/whirr.ogg"));
		celebrate(maze);
		assertTrue(playing("music/cheer.ogg"));
	}

	/**
	 * The audio stand-in answers, as a device does, a call that a player's state does not allow
	 * with an error: here the level asks its music to play before the file is ready.
	 */
	@Test
	public void musicPlaysOnceItsPlayerIsReloadedAfterAnError() throws Exception {
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
		try {
			MazeLevelTest.play("world4_level1");
			MazeLevelTest.runUntil(() -> playing("music/kaptilo.ogg"));
		} finally {
			System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
		}
	}

	@Test
	public void turnedOffInTheSettingsNothingPlaysOrVibratesAndMusicFollowsEachResume() throws Exception {
		SettingsScreen settings = SettingsScreenTest.open(false);
		settings.findViewById(R.id.vibrationsButton).performClick();
		settings.findViewById(R.id.sfxButton).performClick();

		ActivityController<MazeLevel> level = MazeLevelTest.play("world4_level1");
		MazeLevel maze = level.get();
		MazeLevelTest.runUntil(() -> playing("music/kaptilo.ogg"));
		maze.findViewById(R.id.menu_button).performClick();
		MazeLevelTest.shownDialog().findViewById(R.id.neutralButton1).performClick();
		Intent inGame = shadowOf(maze).getNextStartedActivity();
		SettingsScreen inGameSettings = Robolectric.buildActivity(SettingsScreen.class, inGame).setup().get();
		inGameSettings.findViewById(R.id.musicButton).performClick();
		level.pause().resume();
		assertFalse(playing("music/kaptilo.ogg"));

		assertFalse(tapAndListen(maze.findViewById(R.id.mazelevelview), "music/kaptilo"));
		assertEquals(0, vibrated());

		assertFalse(winAndListen(maze, "music/whirr.ogg"));
		celebrate(maze);
		assertFalse(playing("music/cheer.ogg"));
		assertFalse(playing("music/kaptilo.ogg"));
	}
}

/*
 * Robolectric tests of the screen shown after a won level. win opens a world's level list, starts
 * a level from one row and hands the list a winning result as the level would, then builds the win
 * screen the list starts. Tests read the title, icon and blurb and press the buttons.
 * backToTheList returns the win screen's result to the same list and reports what the list starts
 * next. The list and playing fields carry state from win to backToTheList, so win must come first.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.openfeint.api.OpenFeint;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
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
import uk.co.valnotec.kaptilo_lib.db.ScoreData2;
import uk.co.valnotec.kaptilo_lib.db.ScoreDatabase2;

@RunWith(RobolectricTestRunner.class)
public class WinScreenTest {

	/**
	 * Both fields are set by each win call and read by backToTheList; a later win replaces them.
	 */
	private LevelSelect list;
	private Intent playing;

	/**
	 * Signing out after every test keeps one test's OpenFeint sign-in out of the next.
	 */
	@After
	public void signOut() {
		OpenFeint.signOut();
	}

	/** Wins a level of the list as MazeLevel reports it, and opens the win screen it leads to. */
	ActivityController<WinScreen> win(int world, int row, int blocksFilled, int levelSize, float time) {
		list = LevelSelectTest.openWorld(world).get();
		playing = MazeLevelTest.playFromTheList(list, row);
		Intent result = new Intent();
		result.putExtra(Constants.HAS_WON, true);
		result.putExtra(Constants.LEVEL_ID, playing.getStringExtra(Constants.LEVEL_ID));
		result.putExtra(Constants.BLOCKS_FILLED, blocksFilled);
		result.putExtra(Constants.LEVEL_SIZE, levelSize);
		// True only when every block is filled: 3 of 3 is a full win, while 2 of 3 is a partial
		// one.
		result.putExtra(Constants.GOT_ALL_BLOCKS, blocksFilled == levelSize);
		result.putExtra(Constants.TIME, time);
		// The list receives the result as if its level activity had returned it, and answers by
		// starting the win screen, whose intent is taken next.
		shadowOf(list).receiveResult(playing, Activity.RESULT_OK, result);
		return Robolectric.buildActivity(WinScreen.class, shadowOf(list).getNextStartedActivity()).setup();
	}

	/** Hands the win screen's result back to the level list, as the system does. */
	Intent backToTheList(WinScreen screen) {
		// The win screen must already be finishing after the button press.
		assertTrue(screen.isFinishing());
		// Drains activities the list started earlier, so the intent returned below is only what
		// the list starts in answer to this result. Null means the list started nothing.
		while (shadowOf(list).getNextStartedActivity() != null) {
		}
		// The request intent only names WinScreen; what matters is the result intent the win
		// screen set.
		shadowOf(list).receiveResult(new Intent(list, WinScreen.class), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		return shadowOf(list).getNextStartedActivity();
	}

	static List<ScoreData2> scores(String levelId) {
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		// A Level2 holding only the id, with no database, is enough for getScores to find that
		// level's scores.
		Level2 level = new Level2(levelId, null);
		return new ScoreDatabase2(db).getScores(level);
	}

	static String text(View view) {
		// Casts to TextView, so only views that show text may be passed in.
		return ((TextView) view).getText().toString();
	}

	@Test
	public void aFullWinShowsTheStarAndMenuSavesTheScoreUnderTheName() {
		// Filling 3 of 3 blocks in 2.5 s makes a full win.
		WinScreen screen = win(0, 0, 3, 3, 2.5f).get();

		// The title is drawn from five exclamations, so any of them is accepted.
		assertTrue(Arrays.asList("DYNAMO!", "WIZARD!", "TOP DRAWER!", "BLIMEY!", "FANTASTICO!").contains(text(screen.findViewById(R.id.game_won_title))));
		assertEquals(R.drawable.star, shadowOf(((ImageView) screen.findViewById(R.id.win_icon)).getDrawable()).getCreatedFromResId());
		// The timer unlock row shows on a full win; the partial-win test sees it gone.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.timer_unlock).getVisibility());
		assertEquals("You completed start and turned off 3/3 lights.", text(screen.findViewById(R.id.game_won_blurb)));
		assertNull(MazeLevelTest.shownDialog());

		View name = screen.findViewById(R.id.game_win_score_name_entry);
		// The name field starts as PLAYER 1 and empties when tapped, so a name can be typed.
		assertEquals("PLAYER 1", text(name));
		name.performClick();
		assertEquals("", text(name));
		((TextView) name).setText("Ann");
		screen.findViewById(R.id.game_win_menu_button).performClick();

		Intent result = shadowOf(screen).getResultIntent();
		// The read defaults to true, so a missing extra also fails: the menu must state that no
		// next level is wanted.
		assertFalse(result.getBooleanExtra(Constants.NEXT_LEVEL_PLEASE, true));
		assertEquals("world0_level1", result.getStringExtra(Constants.LEVEL_ID));
		List<ScoreData2> saved = scores("world0_level1");
		assertEquals(1, saved.size());
		assertEquals("Ann", saved.get(0).player);
		// A full win scores (10000 - time) * 1000, rounded: (10000 - 2.5) * 1000 = 9997500.
		assertEquals(Math.round((10000f - 2.5f) * 1000f), saved.get(0).totalScore);
		Level2 level = LevelSelectTest.levelDatabase().getById("world0_level1");
		assertTrue(level.completed && level.full_completed);
		// After menu, the list starts nothing and stays open.
		assertNull(backToTheList(screen));
		assertFalse(list.isFinishing());
	}

	@Test
	public void aPartialWinShowsTheTickAndTheRetryTipOnceAndNextLevelPlaysOn() {
		// Filling 2 of 3 blocks in 4 s is a partial win, so the blurb includes the time.
		ActivityController<WinScreen> first = win(0, 0, 2, 3, 4f);
		WinScreen screen = first.get();
		assertTrue(Arrays.asList("NOT BAD", "SATISFACTORY", "OK-ISH", "FAIR ENOUGH", "STANDARD").contains(text(screen.findViewById(R.id.game_won_title))));
		assertEquals(R.drawable.tick, shadowOf(((ImageView) screen.findViewById(R.id.win_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, screen.findViewById(R.id.timer_unlock).getVisibility());
		assertEquals("You completed start in 4.00s but only turned off 2/3 lights.", text(screen.findViewById(R.id.game_won_blurb)));
		// The retry tip shows as a dialog and is declined here.
		Dialog retry = MazeLevelTest.shownDialog();
		assertEquals("TRY AGAIN?", text(retry.findViewById(R.id.title)));
		retry.findViewById(R.id.negativeButton).performClick();

		// leaving without a button saves the score, once, and a button pressed on return saves it no more
		((TextView) screen.findViewById(R.id.game_win_score_name_entry)).setText("Ann");
		first.pause().resume().pause();
		assertEquals(1, scores("world0_level1").size());
		first.resume();
		screen.findViewById(R.id.game_win_menu_button).performClick();
		assertEquals(1, scores("world0_level1").size());

		// A second partial win of the same level shows no retry tip and keeps the name Ann in the
		// field.
		WinScreen again = win(0, 0, 2, 3, 3f).get();
		assertNull(MazeLevelTest.shownDialog());
		assertEquals("Ann", text(again.findViewById(R.id.game_win_score_name_entry)));
		again.findViewById(R.id.game_win_next_level_button).performClick();
		// Next level first shows a COMPANY dialog. Accepting it sets NEXT_LEVEL_PLEASE and saves
		// this second score.
		Dialog next = MazeLevelTest.shownDialog();
		assertEquals("COMPANY", text(next.findViewById(R.id.title)));
		next.findViewById(R.id.positiveButton).performClick();
		assertTrue(shadowOf(again).getResultIntent().getBooleanExtra(Constants.NEXT_LEVEL_PLEASE, false));
		assertEquals(2, scores("world0_level1").size());
		// The list answers by starting MazeLevel on the next row's level.
		Intent level = backToTheList(again);
		assertEquals(MazeLevel.class.getName(), level.getComponent().getClassName());
		assertEquals("world0_level2", level.getStringExtra(Constants.LEVEL_ID));
	}

	@Test
	public void repeatNextWorldAndTheLastLevelLeadWhereTheListSendsThem() {
		WinScreen repeat = win(0, 0, 3, 3, 1f).get();
		// Repeat sends the list back to the same level.
		repeat.findViewById(R.id.game_win_repeat_button).performClick();
		Intent same = backToTheList(repeat);
		assertEquals("world0_level1", same.getStringExtra(Constants.LEVEL_ID));

		// All three world 0 levels are unlocked so that row 2, the world's last, can be played
		// from the list.
		for (String id : new String[] { "world0_level1", "world0_level2", "world0_level3" }) {
			Level2 level = LevelSelectTest.levelDatabase().getById(id);
			level.unlocked = true;
			level.updateToDB();
		}
		WinScreen lastOfWorld = win(0, 2, 3, 3, 1f).get();
		View next = lastOfWorld.findViewById(R.id.game_win_next_level_button);
		// On a world's last level the button reads Next world. The list answers
		// WORLD_SCREEN_PLEASE by starting nothing and finishing.
		assertEquals("Next world", text(next));
		next.performClick();
		assertTrue(shadowOf(lastOfWorld).getResultIntent().getBooleanExtra(Constants.WORLD_SCREEN_PLEASE, false));
		assertNull(backToTheList(lastOfWorld));
		assertTrue(list.isFinishing());

		// Unlocked so that row 0 of world 4 can be played. Its win hides the next button and shows
		// no_more_levels instead.
		Level2 last = LevelSelectTest.levelDatabase().getById("world4_level1");
		last.unlocked = true;
		last.updateToDB();
		WinScreen end = win(4, 0, 3, 3, 1f).get();
		assertEquals(View.GONE, end.findViewById(R.id.game_win_next_level_button).getVisibility());
		assertEquals(View.VISIBLE, end.findViewById(R.id.no_more_levels).getVisibility());
	}

	@Test
	public void signingInLocksTheNameAndSendsTheScoreAndSigningOutFreesIt() {
		WinScreen screen = win(0, 0, 3, 3, 2f).get();
		TextView name = (TextView) screen.findViewById(R.id.game_win_score_name_entry);

		// The first press shows a dialog, and accepting it signs in as Player, which fills and
		// locks the name field.
		screen.findViewById(R.id.game_win_feint_button).performClick();
		MazeLevelTest.shownDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("Player", name.getText().toString());
		assertFalse(name.isEnabled());

		// Pressing again while signed in offers sign-out. Accepting re-enables the field and
		// clears it.
		screen.findViewById(R.id.game_win_feint_button).performClick();
		Dialog signedIn = MazeLevelTest.shownDialog();
		assertEquals("Signed in as Player.", text(signedIn.findViewById(R.id.message)));
		signedIn.findViewById(R.id.positiveButton).performClick();
		assertTrue(name.isEnabled());
		assertEquals("", name.getText().toString());

		// Signing in again and pressing menu saves the score under the signed-in name.
		screen.findViewById(R.id.game_win_feint_button).performClick();
		MazeLevelTest.shownDialog().findViewById(R.id.positiveButton).performClick();
		screen.findViewById(R.id.game_win_menu_button).performClick();
		assertEquals("Player", scores("world0_level1").get(0).player);

		// Signed out, the level's high scores table shows global scores only after login through
		// its own view. Then it lists one row, in capitals, with the waiting view hidden.
		OpenFeint.signOut();
		Intent table = new Intent(list, HighScoresTable.class);
		table.putExtra(Constants.LEVEL_ID, "world0_level1");
		HighScoresTable scores = Robolectric.buildActivity(HighScoresTable.class, table).setup().get();
		scores.findViewById(R.id.global_scores_button).performClick();
		scores.findViewById(R.id.feint_login).performClick();
		MazeLevelTest.shownDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(1, scores.getListAdapter().getCount());
		assertTrue(scores.getListView().isShown());
		assertFalse(scores.findViewById(R.id.openfeint_waiting).isShown());
		assertEquals("PLAYER", text(scores.getListAdapter().getView(0, null, scores.getListView()).findViewById(R.id.player_name)));
	}
}

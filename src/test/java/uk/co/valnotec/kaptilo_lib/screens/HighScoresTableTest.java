/*
 * Tests the high-score screen as reached from the level list's scores icon. An empty local table
 * shows its no-scores panel. Saved scores list highest total first, with rank, upper-cased name,
 * time and blocks. The friends tab swaps the list for a sign-in prompt, and after sign-in it shows
 * the no-scores panel instead. Each opening goes through LevelSelectTest's world list, so the
 * level table exists before scores are saved against its first level.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.openfeint.api.OpenFeint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.ScoreData2;
import uk.co.valnotec.kaptilo_lib.db.ScoreDatabase2;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTableTest {

	@After
	public void signOut() {
		// Signing out after every test means the next one starts signed out.
		OpenFeint.signOut();
	}

	private static HighScoresTable openFromTheList(int row) {
		// The world 0 list is opened first; clicking the row's scores icon gives the intent the
		// table is built from.
		LevelSelect list = LevelSelectTest.openWorld(0).get();
		LevelSelectTest.row(list, row).findViewById(R.id.scores_icon).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(HighScoresTable.class, intent).setup().get();
	}

	private static String cell(HighScoresTable table, int row, int id) {
		// A fresh row view is built from the table's adapter, and one text view is read from it.
		return WinScreenTest.text(table.getListAdapter().getView(row, null, table.getListView()).findViewById(id));
	}

	@Test
	public void localScoresShowBestFirstAndEachTabShowsItsRowsOrItsPanel() {
		HighScoresTable empty = openFromTheList(0);
		assertEquals(0, empty.getListAdapter().getCount());
		assertTrue(empty.findViewById(R.id.no_scores).isShown());

		ScoreDatabase2 scores = new ScoreDatabase2(new DatabaseManager(empty));
		String[] players = { "ann", "bob" };
		int[] totals = { 500, 900 };
		for (int i = 0; i < 2; i++) {
			ScoreData2 score = new ScoreData2();
			score.player = players[i];
			score.totalScore = totals[i];
			score.blocks = 2 + i;
			score.outOf = 3;
			score.time = 1.5f + i;
			// Both scores are saved against world0_level1, the level in row 0.
			score.level = LevelSelectTest.levelDatabase().getById("world0_level1");
			scores.addScore(score);
		}

		// A second opening is needed to read the saved scores, because the first table was built
		// before they existed.
		HighScoresTable table = openFromTheList(0);
		assertEquals(2, table.getListAdapter().getCount());
		assertEquals("1.", cell(table, 0, R.id.position));
		assertEquals("BOB", cell(table, 0, R.id.player_name));
		// Bob's 900 beats Ann's 500, so Bob is first. His time of 1.5 + 1 shows as "2.50" and his
		// blocks of 2 + 1 out of 3 as "3/3".
		assertEquals("2.50", cell(table, 0, R.id.time_text));
		assertEquals("3/3", cell(table, 0, R.id.bulb_text));
		assertEquals("ANN", cell(table, 1, R.id.player_name));
		assertFalse(table.findViewById(R.id.no_scores).isShown());

		// a tab's panel shows only while its list has no rows
		View prompt = table.findViewById(R.id.openfeint_login_prompt);
		// Switching to the friends tab with no rows hides the list and shows the sign-in prompt.
		// Switching back to local restores the two rows.
		table.findViewById(R.id.friend_scores_button).performClick();
		assertTrue(prompt.isShown());
		assertFalse(table.getListView().isShown());
		table.findViewById(R.id.local_scores_button).performClick();
		assertEquals(2, table.getListAdapter().getCount());
		assertTrue(table.getListView().isShown());
		assertFalse(prompt.isShown());

		table.findViewById(R.id.friend_scores_button).performClick();
		table.findViewById(R.id.feint_login).performClick();
		// Confirming the dialog opened by the sign-in button leaves the friends list empty, so the
		// no-scores panel replaces the prompt.
		MazeLevelTest.shownDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(0, table.getListAdapter().getCount());
		assertTrue(table.findViewById(R.id.no_scores).isShown());
		assertFalse(prompt.isShown());
	}
}

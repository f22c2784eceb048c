/*
 * Tests a world's level list. Its first opening builds the level table from the app assets; rows
 * show as open or locked, and an open level is played through its dialog. Levels that depend on a
 * completed one unlock when the list comes back into view, and progress survives upgrading a
 * version-two database. The static helpers open a world's list, give a new LevelDatabase2 on the
 * app's database, and build a row view. Other screen tests reuse these helpers to reach the levels
 * the way a player would.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.Level2;
import uk.co.valnotec.kaptilo_lib.db.LevelDatabase2;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest {

	static ActivityController<LevelSelect> openWorld(int worldId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelSelect.class);
		intent.putExtra(Constants.WORLD_ID, worldId);
		ActivityController<LevelSelect> controller = Robolectric.buildActivity(LevelSelect.class, intent).setup();
		// Letting the main looper run 200 ms of posted work means the list has finished its setup
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return controller;
	}

	static LevelDatabase2 levelDatabase() {
		// A new LevelDatabase2 per call reads the level table as it is stored at that moment.
		return new LevelDatabase2(new DatabaseManager(RuntimeEnvironment.getApplication()));
	}

	static View row(LevelSelect list, int position) {
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	@Test
	public void theFirstVisitBuildsTheLevelTableFromTheAssets() {
		LevelSelect list = openWorld(0).get();

		// World 0 holds three levels in the assets.
		assertEquals(3, list.getListAdapter().getCount());
		LevelDatabase2 levels = levelDatabase();
		Level2 first = levels.getById("world0_level1");
		assertEquals(1, first.orderId);
		assertEquals("start", first.name);
		assertEquals("1.start", first.fileName);
		assertEquals("Swipe towards the cherry to roll that way.", first.hint);
		// The hint cell is (1,0), one cell right of the start.
		assertEquals(1, first.hintX);
		assertEquals(0, first.hintY);
		assertEquals("world0_level2", first.nextId);
		assertTrue(first.unlocked);
		Level2 second = levels.getById("world0_level2");
		// The second level's unlockLevel of 1 is the first level's orderId, and the second level
		// starts locked.
		assertEquals(1, second.unlockLevel);
		assertFalse(second.unlocked);
		assertEquals(4, levels.getById("world4_level1").worldId);
		assertEquals("", levels.getById("world4_level1").nextId);
		assertEquals(3, levels.getNumberLevelsByWorld(0));
	}

	@Test
	public void anOpenLevelsDialogPlaysItAndALockedLevelDoesNothing() {
		LevelSelect list = openWorld(0).get();

		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.locked_icon).getVisibility());
		// Clicking a locked row opens nothing. The check accepts either no dialog at all or one
		// that is not showing.
		row(list, 1).findViewById(R.id.button).performClick();
		Dialog none = ShadowDialog.getLatestDialog();
		assertTrue(none == null || !none.isShowing());

		View open = row(list, 0);
		assertEquals(View.INVISIBLE, open.findViewById(R.id.locked_icon).getVisibility());
		open.findViewById(R.id.button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog title is the level name "start" in capitals.
		assertEquals("START", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("Roll along to the cherry and eat it.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();

		// The positive button starts MazeLevel for a result, passing the level's feint id.
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(MazeLevel.class.getName(), started.getComponent().getClassName());
		assertEquals("world0_level1", started.getStringExtra(Constants.LEVEL_ID));
	}

	@Test
	public void aCompletedLevelUnlocksTheLevelsThatDependOnItOnReturn() {
		ActivityController<LevelSelect> controller = openWorld(0);
		Level2 first = levelDatabase().getById("world0_level1");
		// The level is marked completed in the database while the list is open, as finishing it in
		// play would.
		first.completed = true;
		first.updateToDB();

		// The list is taken through being covered and shown again; the unlock and the refreshed
		// rows must appear on its return.
		controller.pause().stop().restart().start().resume();
		LevelSelect list = controller.get();

		assertTrue(levelDatabase().getById("world0_level2").unlocked);
		assertFalse(levelDatabase().getById("world0_level3").unlocked);
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.locked_icon).getVisibility());
		View done = row(list, 0);
		assertEquals(View.VISIBLE, done.findViewById(R.id.status_icon).getVisibility());
		// A completed level's status icon shows the tick drawable.
		assertEquals(R.drawable.tick, shadowOf(((ImageView) done.findViewById(R.id.status_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void upgradingFromVersionTwoKeepsCompletedLevels() {
		// Before any screen opens, a database is built at version 2 with that version's four
		// tables and a completed, fully completed row for world0_level1.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("Kaptilo"), null);
		old.execSQL("CREATE TABLE level (id INTEGER, completed INTEGER, full_completed INTEGER, unlocked INTEGER, feint_id TEXT)");
		old.execSQL("CREATE TABLE score (id INTEGER PRIMARY KEY AUTOINCREMENT, level_id INTEGER, player STRING, score INTEGER, blocks INTEGER, out_of INTEGER, time FLOAT, display_text STRING)");
		old.execSQL("CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT)");
		old.execSQL("CREATE TABLE world (id INTEGER PRIMARY KEY, name STRING, locked INTEGER)");
		ContentValues level = new ContentValues();
		level.put("id", 1);
		level.put("completed", 1);
		level.put("full_completed", 1);
		level.put("unlocked", 1);
		level.put("feint_id", "world0_level1");
		old.insert("level", null, level);
		old.setVersion(2);
		old.close();

		// Opening the list upgrades the database. The kept row keeps both completion flags and
		// gains its name from the assets, and its completion unlocks the second level.
		LevelSelect list = openWorld(0).get();

		Level2 kept = levelDatabase().getById("world0_level1");
		assertTrue(kept.completed && kept.full_completed);
		assertEquals("start", kept.name);
		assertTrue(levelDatabase().getById("world0_level2").unlocked);
		assertEquals(3, list.getListAdapter().getCount());
	}
}

/*
 * Creates and migrates the game's SQLite database and records two one-shot events as flags in the
 * settings table: a full data drop and a version 2 to 3 migration. The constructor forces
 * open-and-upgrade at once, so onUpgrade has run before the flags are read. Callers then poll
 * hasBeenDropped and hasBeenUpgraded, each of which reports true once and then clears its flag.
 */
package uk.co.valnotec.kaptilo_lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import uk.co.valnotec.kaptilo_lib.Constants;

public class DatabaseManager extends SQLiteOpenHelper {

	private static final String LOGTAG = "Database manager";
	private static final String DATABASE_NAME = "Kaptilo";
	private static final int DATABASE_VERSION = 3;
	private boolean dropped = false;
	private boolean hasBeenUpgraded = false;
	private SettingsDatabase settingsDB;

	public DatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening a writable database runs onCreate or onUpgrade now, so the settings table exists
		// before SettingsDatabase is built on this helper.
		getWritableDatabase().close();
		settingsDB = new SettingsDatabase(this);
		this.dropped = settingsDB.getBool(Constants.DROPPED_KEY);
		// The field is set only inside onUpgrade during this instance's open, so it is saved to
		// settings to last until hasBeenUpgraded is asked.
		if(hasBeenUpgraded)
			settingsDB.set(Constants.UPGRADED_KEY, true);
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_LEVEL_TABLE = "CREATE TABLE level2 (id INTEGER, "
				+ "name TEXT, " + "description TEXT, " + "file TEXT, "
				+ "completed INTEGER, " + "full_completed INTEGER, "
				+ "nextId TEXT, " + "unlocked INTEGER, "
				+ "world_id INTEGER, " + "unlock_level INTEGER, "
				+ "feint_id TEXT PRIMARY KEY, " + "hint TEXT, "
				+ "hintX INTEGER, " + "hintY INTEGER, " + "hintShown INTEGER "
				+ ");";
		db.execSQL(CREATE_LEVEL_TABLE);

		// score2 keys its level by the text feint_id, the primary key of level2; level2.id is an
		// ordinary column.
		String CREATE_SCORE_TABLE = "CREATE TABLE score2 ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "level_id TEXT REFERENCES level2(feint_id), "
				+ "player STRING, " + "score INTEGER, " + "blocks INTEGER, "
				+ "out_of INTEGER, " + "time FLOAT, "
				+ "display_text STRING " + ");";
		db.execSQL(CREATE_SCORE_TABLE);

		String CREATE_SETTINGS_TABLE = "CREATE TABLE settings ("
				+ "name TEXT PRIMARY KEY, " + "value TEXT" + ");";
		db.execSQL(CREATE_SETTINGS_TABLE);

		String CREATE_WORLDS_TABLE = "CREATE TABLE world ("
				+ "id INTEGER PRIMARY KEY, " + "name STRING, "
				+ "locked INTEGER " + ");";
		db.execSQL(CREATE_WORLDS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only the exact step from 2 to 3 keeps data; any other pair, such as 1 to 3, takes the
		// else branch and loses every table, settings included.
		if (oldVersion == 2 && newVersion == 3) {
			// the *easy* migration
			String CREATE_SCORE_TABLE = "CREATE TABLE score2 ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "level_id TEXT REFERENCES level2(feint_id), "
					+ "player STRING, " + "score INTEGER, " + "blocks INTEGER, "
					+ "out_of INTEGER, " + "time FLOAT, "
					+ "display_text STRING " + ");";
			db.execSQL(CREATE_SCORE_TABLE);

			db.execSQL("INSERT INTO score2 (" +
					"id," +
					"level_id," +
					"player," +
					"score," +
					"blocks," +
					"out_of," +
					"time," +
					"display_text) SELECT " +
					"id, " +
					"level_id, " +
					"player, " +
					"score, " +
					"blocks, " +
					"out_of, " +
					"time, " +
					"display_text FROM score;");

			// Old scores pointed at the integer level.id; this swaps each one for that level's
			// feint_id, and a score with no matching level gets NULL.
			db.execSQL("UPDATE score2 " +
					"SET level_id= " +
					"(SELECT level.feint_id " +
					"FROM level " +
					"WHERE level.id=score2.level_id);");

			String CREATE_LEVEL_TABLE = "CREATE TABLE level2 (id INTEGER, "
					+ "name TEXT, " + "description TEXT, " + "file TEXT, "
					+ "completed INTEGER, " + "full_completed INTEGER, "
					+ "nextId TEXT, " + "unlocked INTEGER, "
					+ "world_id INTEGER, " + "unlock_level INTEGER, "
					+ "feint_id TEXT PRIMARY KEY, " + "hint TEXT, "
					+ "hintX INTEGER, " + "hintY INTEGER, " + "hintShown INTEGER "
					+ ");";
			db.execSQL(CREATE_LEVEL_TABLE);

			// Only the progress columns and feint_id are carried over, so name, file, hints and
			// the rest stay NULL. The old level and score tables are left in place.
			db.execSQL("INSERT INTO level2 (" +
					"completed, " +
					"full_completed, " +
					"unlocked, " +
					"feint_id) SELECT " +
					"completed, " +
					"full_completed, " +
					"unlocked, " +
					"feint_id FROM level;");

			hasBeenUpgraded = true;
		} else {
			// the *hard* upgrade:
			String[] tables = { "level", "level2", "score", "score2",
					"settings", "world" };
			Log.w(LOGTAG,
					"Upgrading database from version " + oldVersion
							+ " to " + newVersion
							+ ", which will destroy all old data");
			for (String table : tables) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			onCreate(db);
		}
	}

	public void dropDB() {
		// The flag is saved before the drop, and settings is not among the dropped tables, so the
		// flag survives for hasBeenDropped.
		dropped = true;
		settingsDB.set(Constants.DROPPED_KEY, true);
		String[] tables = { "level2", "score2", "world" };

		Log.w(LOGTAG, "Drop the mother flipping DB!!");

		SQLiteDatabase db = getWritableDatabase();
		for (String table : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}

		// These schemas match onCreate's; keep all three copies, here, in onCreate and in
		// onUpgrade, in step.
		String CREATE_LEVEL_TABLE = "CREATE TABLE level2 (id INTEGER, "
				+ "name TEXT, " + "description TEXT, " + "file TEXT, "
				+ "completed INTEGER, " + "full_completed INTEGER, "
				+ "nextId TEXT, " + "unlocked INTEGER, "
				+ "world_id INTEGER, " + "unlock_level INTEGER, "
				+ "feint_id TEXT PRIMARY KEY, " + "hint TEXT, "
				+ "hintX INTEGER, " + "hintY INTEGER, " + "hintShown INTEGER "
				+ ");";
		db.execSQL(CREATE_LEVEL_TABLE);

		String CREATE_SCORE_TABLE = "CREATE TABLE score2 ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "level_id TEXT REFERENCES level2(feint_id), "
				+ "player STRING, " + "score INTEGER, " + "blocks INTEGER, "
				+ "out_of INTEGER, " + "time FLOAT, "
				+ "display_text STRING " + ");";
		db.execSQL(CREATE_SCORE_TABLE);

		String CREATE_WORLDS_TABLE = "CREATE TABLE world ("
				+ "id INTEGER PRIMARY KEY, " + "name STRING, "
				+ "locked INTEGER " + ");";
		db.execSQL(CREATE_WORLDS_TABLE);
		
		db.close();
	}

	public boolean hasBeenDropped() {
		// Reads the saved flag rather than the field, then clears it: the first call after dropDB
		// returns true, and later calls return false until the next drop.
		dropped = settingsDB.getBool(Constants.DROPPED_KEY);
		if (dropped) {
			this.dropped = false;
			settingsDB.set(Constants.DROPPED_KEY, false);
			return true;
		} else {
			return false;
		}
	}

	public boolean hasBeenUpgraded() {
		hasBeenUpgraded=settingsDB.getBool(Constants.UPGRADED_KEY);
		if(hasBeenUpgraded) {
			hasBeenUpgraded = false;
			settingsDB.set(Constants.UPGRADED_KEY, false);
			return true;
		} else {
			return false;
		}
		
	}
}

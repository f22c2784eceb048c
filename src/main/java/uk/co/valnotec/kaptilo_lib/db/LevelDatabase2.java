/*
 * Stores Level2 records in the level2 SQLite table and moves their fields between rows and
 * objects, keyed by the text feint_id column. Each query or write opens its own handle from the
 * DatabaseManager and closes it before returning, so no connection or cursor is held between
 * calls. Writes go through makeContentValues, single-row reads copy a matching row's columns onto
 * a Level2, and the whole-table updates mark levels unlocked or completed. unlockLevels then
 * unlocks any level whose unlock_level names the order id of a completed level. Single-row reads
 * change nothing, and getByOrderId returns null, unless exactly one row matches.
 */
package uk.co.valnotec.kaptilo_lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class LevelDatabase2
{
	/**
	 * Source of a fresh database handle for every call; the class keeps no open handle of its own.
	 */
	private DatabaseManager dbManager;
	public static final String TABLE_NAME = "level2";
	/**
	 * Order id column; it is a plain INTEGER with no unique constraint, so lookups by it may match
	 * zero, one or several rows.
	 */
	static final String LEVEL_ORDER_ID_COL = "id";
	static final String LEVEL_FEINT_ID_COL = "feint_id";
	private static final String LEVEL_NAME_COL = "name";
	private static final String LEVEL_FILE_COL = "file";
	private static final String LEVEL_DESCRIPTION_COL = "description";
	private static final String LEVEL_COMPLETED_COL = "completed";
	private static final String LEVEL_FULL_COMPLETED_COL = "full_completed";
	private static final String LEVEL_NEXT_ID_COL = "nextId";
	private static final String LEVEL_UNLOCKED_COL = "unlocked";
	private static final String LEVEL_WORLD_ID_COL = "world_id";
	private static final String LEVEL_UNLOCK_LEVEL_COL = "unlock_level";
	static final String LEVEL_HINT_COL = "hint";
	static final String LEVEL_HINT_X_COL = "hintX";
	static final String LEVEL_HINT_Y_COL = "hintY";
	static final String LEVEL_HINT_SHOWN_COL = "hintShown";
	private static final String LOGTAG = "Level Database 2";

	/**
	 * feint_id is the only key: tryAddLevel skips a level whose feint_id already exists, while
	 * insertBunch replaces that row. Boolean flags are stored as INTEGER 1 or 0.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME
	+ " (" + LEVEL_ORDER_ID_COL + " INTEGER, " 
	+ LEVEL_NAME_COL + " TEXT, " 
	+ LEVEL_DESCRIPTION_COL + " TEXT, "
	+ LEVEL_FILE_COL + " TEXT, " 
	+ LEVEL_COMPLETED_COL + " INTEGER, " 
	+ LEVEL_FULL_COMPLETED_COL + " INTEGER, " 
	+ LEVEL_NEXT_ID_COL + " TEXT, " 
	+ LEVEL_UNLOCKED_COL + " INTEGER, " 
	+ LEVEL_WORLD_ID_COL + " INTEGER, " 
	+ LEVEL_UNLOCK_LEVEL_COL + " INTEGER, " 
	+ LEVEL_FEINT_ID_COL + " TEXT PRIMARY KEY, "
	+ LEVEL_HINT_COL + " TEXT, "
	+ LEVEL_HINT_X_COL + " INTEGER, "
	+ LEVEL_HINT_Y_COL + " INTEGER, "
	+ LEVEL_HINT_SHOWN_COL + " INTEGER "
	+ ");";
	
	/**
	 * Copies only the three progress flags and the key of each row from the older level table;
	 * every other column of the new rows starts as NULL.
	 */
	public static final String UPGRADE_FROM_1_SQL = "INSERT INTO " + TABLE_NAME + " (completed, full_completed, unlocked, feint_id) SELECT completed, full_completed, unlocked, feint_id FROM level;";

	public LevelDatabase2(DatabaseManager dbManager)
	{
		this.dbManager = dbManager;
	}
	
	/**
	 * Inserts the level only when no row already has its feint_id. Returns true when it took the
	 * insert path and false when a row already existed; the insert's own return value is not
	 * checked, so true means an insert was attempted.
	 */
	public boolean tryAddLevel(Level2 level)
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();

		String whereClause = LEVEL_FEINT_ID_COL + "=?";
		String[] whereArgs = new String[] { String.valueOf(level.feintId) };

		Cursor result = db.query(TABLE_NAME, new String[] { LEVEL_FEINT_ID_COL },
								 whereClause, whereArgs, null, null, null);
		if (result == null || result.getCount() == 0)
		{
			if (result != null)
				result.close();
			ContentValues cv = makeContentValues(level);
			// makeContentValues leaves out the key, so it is added here for the insert only.
			cv.put(LEVEL_FEINT_ID_COL, level.feintId);
			db.insert(TABLE_NAME, null, cv);
			db.close();
			return true;
		}
		else
		{
			result.close();
			db.close();
			return false;
		}
	}

	/**
	 * Maps every column except feint_id from the level, turning each boolean into 1 or 0; leaving
	 * out the key lets updateDBFromLevel reuse these values without touching the row's identity.
	 */
	private ContentValues makeContentValues(Level2 level)
	{
		ContentValues cv = new ContentValues();
		cv.put(LEVEL_NAME_COL, level.name);
		cv.put(LEVEL_DESCRIPTION_COL, level.description);
		cv.put(LEVEL_FILE_COL, level.fileName);
		cv.put(LEVEL_COMPLETED_COL, level.completed ? 1 : 0);
		cv.put(LEVEL_FULL_COMPLETED_COL, level.full_completed ? 1 : 0);
		cv.put(LEVEL_NEXT_ID_COL, level.nextId);
		cv.put(LEVEL_UNLOCKED_COL, level.unlocked ? 1 : 0);
		cv.put(LEVEL_WORLD_ID_COL, level.worldId);
		cv.put(LEVEL_UNLOCK_LEVEL_COL, level.unlockLevel);
		cv.put(LEVEL_ORDER_ID_COL, level.orderId);
		cv.put(LEVEL_HINT_COL, level.hint);
		cv.put(LEVEL_HINT_X_COL, level.hintX);
		cv.put(LEVEL_HINT_Y_COL, level.hintY);
		cv.put(LEVEL_HINT_SHOWN_COL, level.hintShown ? 1 : 0);
		return cv;
	}

	/**
	 * Attempts every level even after a failure and returns true only if every tryAddLevel call
	 * returned true. For example, a list of a new, an existing and a new level gives true, false,
	 * true and so returns false; an empty list returns true.
	 */
	public boolean tryAddLevels(List<Level2> levels)
	{
		boolean success = true;
		for (Level2 level : levels)
		{
			boolean newSuccess = tryAddLevel(level);
			if (!(success && newSuccess))
			{
				success = false;
			}
		}
		return success;
	}

	/**
	 * Makes sure a row exists by calling tryAddLevel first, which opens and closes its own handle,
	 * then overwrites all non-key columns of that row. Since feint_id is the primary key at most
	 * one row can match, so true means that row was updated.
	 */
	public boolean updateDBFromLevel(Level2 level)
	{
		tryAddLevel(level);

		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues cv = makeContentValues(level);

		String whereClause = LEVEL_FEINT_ID_COL + "=?";
		String[] whereArgs = new String[] { String.valueOf(level.feintId) };

		int result = db.update(TABLE_NAME, cv, whereClause, whereArgs);
		Log.v(LOGTAG, result + " rows afected by update");
		db.close();
		return result == 1;
	}

	/**
	 * Copies every stored column onto the given level, matched by its feint_id; when no row
	 * matches, the level is left unchanged and nothing tells the caller.
	 */
	public void updateLevelFromDB(Level2 level)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();

		String whereClause = LEVEL_FEINT_ID_COL + "=?";
		String[] whereArgs = new String[] { String.valueOf(level.feintId) };

		String[] columns = new String[] { LEVEL_NAME_COL,
			LEVEL_DESCRIPTION_COL, LEVEL_FILE_COL, LEVEL_COMPLETED_COL,
			LEVEL_FULL_COMPLETED_COL, LEVEL_NEXT_ID_COL, LEVEL_UNLOCKED_COL,
			LEVEL_WORLD_ID_COL, LEVEL_UNLOCK_LEVEL_COL, LEVEL_ORDER_ID_COL,
			LEVEL_HINT_COL, LEVEL_HINT_X_COL, LEVEL_HINT_Y_COL,
			LEVEL_HINT_SHOWN_COL };

		Cursor result = db.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, null);
		if (result == null)
		{
			db.close();
		}
		else if (result.getCount() != 1)
		{
			result.close();
			db.close();
		}
		else
		{
			result.moveToFirst();
			level.name = result.getString(result
						.getColumnIndexOrThrow(LEVEL_NAME_COL));
			level.description = result.getString(result
						.getColumnIndexOrThrow(LEVEL_DESCRIPTION_COL));
			level.fileName = result.getString(result
						.getColumnIndexOrThrow(LEVEL_FILE_COL));
			// Any nonzero stored value reads as true.
			level.completed = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_COMPLETED_COL)) != 0;
			level.full_completed = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_FULL_COMPLETED_COL)) != 0;
			level.nextId = result.getString(result
						.getColumnIndexOrThrow(LEVEL_NEXT_ID_COL));
			level.unlocked = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_UNLOCKED_COL)) != 0;
			level.worldId = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_WORLD_ID_COL));
			level.unlockLevel =
				 result.getInt(result
							   .getColumnIndexOrThrow(LEVEL_UNLOCK_LEVEL_COL));
			level.orderId =
				 result.getInt(result
							   .getColumnIndexOrThrow(LEVEL_ORDER_ID_COL));
			level.hint = result.getString(result
						.getColumnIndexOrThrow(LEVEL_HINT_COL));
			level.hintX = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_HINT_X_COL));
			level.hintY = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_HINT_Y_COL));
			level.hintShown = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_HINT_SHOWN_COL)) != 0;
			
			result.close();
			db.close();
		}

	}

	/**
	 * Counts rows by fetching only feint_id and taking the cursor's row count. Only rows whose
	 * completed value is exactly 1 are counted, which is what makeContentValues writes for true.
	 */
	public int getNumberCompletedLevelsByWorld(int worldId)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();

		String whereClause = LEVEL_WORLD_ID_COL + "=" + worldId + " AND " +
		 LEVEL_COMPLETED_COL + "=1";

		Cursor result = db.query(TABLE_NAME, new String[] { LEVEL_FEINT_ID_COL },
						 whereClause, null, null, null, null);
		if (result == null)
		{
			db.close();
			return 0;
		}
		else
		{
			int numLevels = result.getCount();
			result.close();
			db.close();
			return numLevels;
		}
	}

	/**
	 * Same counting approach without the completed filter; an unknown world gives 0.
	 */
	public int getNumberLevelsByWorld(int worldId)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();

		String whereClause = LEVEL_WORLD_ID_COL + "=" + worldId;

		Cursor result = db.query(TABLE_NAME, new String[] { LEVEL_FEINT_ID_COL },
		 whereClause, null, null, null, null);
		if (result == null)
		{
			db.close();
			return 0;
		}
		else
		{
			int numLevels = result.getCount();
			result.close();
			db.close();
			return numLevels;
		}
	}

	/**
	 * Works in two passes: it first collects a new Level2 for each feint_id in the world, then
	 * closes the cursor and database, and only after that calls updateFromDB on each level, so no
	 * cursor is open during those calls. The list follows the query's row order, which has no
	 * ORDER BY.
	 */
	public List<Level2> getLevelsByWorld(int worldId)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();

		String whereClause = LEVEL_WORLD_ID_COL + "=" + worldId;

		Cursor result = db.query(TABLE_NAME, new String[] { LEVEL_FEINT_ID_COL },
		 whereClause, null, null, null, null);

		List<Level2> levels = new LinkedList<Level2>();

		if (result == null)
		{
			db.close();
			return levels;
		}
		else
		{
			if (result.getCount() == 0)
			{
				result.close();
				db.close();
				return levels;
			}

			result.moveToFirst();

			while (!result.isAfterLast())
			{
				String levelId =
				result.getString(result
				 .getColumnIndexOrThrow(LEVEL_FEINT_ID_COL));

				Level2 level = new Level2(levelId, this);

				result.moveToNext();

				levels.add(level);
			}
			result.close();
			db.close();

			for (Level2 level : levels)
			{
				level.updateFromDB();
			}

			return levels;
		}
	}

	/**
	 * Always returns a new Level2 built from the id, even when no row has that id; what it then
	 * holds depends on updateFromDB.
	 */
	public Level2 getById(String id)
	{
		Level2 level = new Level2(id, this);
		level.updateFromDB();
		return level;
	}

	/**
	 * Builds the level directly from the row instead of going through updateFromDB. Returns null
	 * when no row, or more than one row, has that order id, since the order id column is not
	 * unique.
	 */
	public Level2 getByOrderId(int id)
	{
		Level2 level = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();

		String whereClause = LEVEL_ORDER_ID_COL + "=" + id;

		String[] columns = new String[] { LEVEL_NAME_COL,
			LEVEL_DESCRIPTION_COL, LEVEL_FILE_COL, LEVEL_COMPLETED_COL,
			LEVEL_FULL_COMPLETED_COL, LEVEL_NEXT_ID_COL, LEVEL_UNLOCKED_COL,
			LEVEL_WORLD_ID_COL, LEVEL_UNLOCK_LEVEL_COL, LEVEL_FEINT_ID_COL,
			LEVEL_HINT_COL, LEVEL_HINT_X_COL, LEVEL_HINT_Y_COL,
			LEVEL_HINT_SHOWN_COL };

		Cursor result = db.query(TABLE_NAME, columns, whereClause, null, null, null, null);
		if (result == null)
		{
			db.close();
		}
		else if (result.getCount() != 1)
		{
			result.close();
			db.close();
		}
		else
		{
			result.moveToFirst();
			String feintId = result.getString(result
						.getColumnIndexOrThrow(LEVEL_FEINT_ID_COL));
			level = new Level2(feintId, this);
			// The order id column is not among those queried, so it is taken from the argument.
			level.orderId = id;
			level.name =
			result.getString(result.getColumnIndexOrThrow(LEVEL_NAME_COL));
			level.description =
			result.getString(result
							 .getColumnIndexOrThrow(LEVEL_DESCRIPTION_COL));
			level.fileName =
			result.getString(result.getColumnIndexOrThrow(LEVEL_FILE_COL));
			level.completed =
			result.getInt(result.getColumnIndexOrThrow(LEVEL_COMPLETED_COL)) != 0;
			level.full_completed =
			result.
			getInt(result.getColumnIndexOrThrow(LEVEL_FULL_COMPLETED_COL)) != 0;
			level.nextId =
			result.getString(result
							 .getColumnIndexOrThrow(LEVEL_NEXT_ID_COL));
			level.unlocked =
			result.getInt(result.getColumnIndexOrThrow(LEVEL_UNLOCKED_COL)) != 0;
			level.worldId =
			result.getInt(result.getColumnIndexOrThrow(LEVEL_WORLD_ID_COL));
			level.unlockLevel =
			result.getInt(result
						  .getColumnIndexOrThrow(LEVEL_UNLOCK_LEVEL_COL));
			level.feintId =
			result
			.getString(result.getColumnIndexOrThrow(LEVEL_FEINT_ID_COL));
			level.hint = result.getString(result
						.getColumnIndexOrThrow(LEVEL_HINT_COL));
			level.hintX = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_HINT_X_COL));
			level.hintY = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_HINT_Y_COL));
			level.hintShown = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_HINT_SHOWN_COL)) != 0;
			result.close();
			db.close();
		}
		return level;
	}

	/**
	 * Sets unlocked to 1 on every row; returns false only when no row changed, as on an empty
	 * table.
	 */
	public boolean unlockAllLevels()
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(LEVEL_UNLOCKED_COL, 1);

		int result = db.update(TABLE_NAME, cv, null, null);
		Log.v(LOGTAG, result + " rows afected by update");
		db.close();
		return result > 0;
	}

	/**
	 * Marks as completed only the rows whose order id is below the fixed bound in the where
	 * clause. Rows with a NULL order id, such as those copied by UPGRADE_FROM_1_SQL, never match,
	 * because a comparison with NULL is not true.
	 */
	public boolean completeAllLevels()
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(LEVEL_COMPLETED_COL, 1);

		int result = db.update(TABLE_NAME, cv, LEVEL_ORDER_ID_COL + "<205", null);
		Log.v(LOGTAG, result + " rows afected by update");
		db.close();
		return result > 0;
	}

	/**
	 * Reports whether the table has at least one row; it fetches all columns but uses only the row
	 * count.
	 */
	public boolean initialised()
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();

		Cursor result = db.query(TABLE_NAME, null, null, null, null, null, null);
		if (result == null)
		{
			db.close();
			return false;
		}
		else if (result.getCount() == 0)
		{
			result.close();
			db.close();
			return false;
		}
		else
		{
			result.close();
			db.close();
			return true;
		}
	}

	/**
	 * Sets unlock_level on every row with the given order id and returns true only when exactly
	 * one row changed. A missing order id and a duplicated one both give false, although
	 * duplicates are still updated. For example, (5, 4) makes order id 5 unlock once order id 4 is
	 * completed and unlockLevels runs.
	 */
	public boolean setLevelDependency(int levelId, int unlockLevelId)
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(LEVEL_UNLOCK_LEVEL_COL, unlockLevelId);

		String whereClause = LEVEL_ORDER_ID_COL + "=" + levelId;

		int result = db.update(TABLE_NAME, cv, whereClause, null);
		Log.v(LOGTAG, result + " rows afected by update");
		db.close();
		return result == 1;
	}

	/**
	 * In one statement, unlocks every level whose unlock_level equals the order id of some
	 * completed level. With level 4 completed, each row with unlock_level 4 gets unlocked set to
	 * 1. Rows are never locked again here, and completed flags do not change, so one call does not
	 * chain further.
	 */
	public void unlockLevels()
	{
		String query = "update " + TABLE_NAME + " set " +
		 LEVEL_UNLOCKED_COL + "= 1 where " + LEVEL_UNLOCK_LEVEL_COL +
		 " in (select " + LEVEL_ORDER_ID_COL + " from " +
		 TABLE_NAME + " where " +
		 LEVEL_COMPLETED_COL + "= 1)";
		SQLiteDatabase db = dbManager.getWritableDatabase();
		db.execSQL(query);
		db.close();

	}

	public Level2 getByFeintId(String feintId)
	{
		return getById(feintId);
	}
	
	/**
	 * Writes all levels in one transaction with the deprecated InsertHelper, whose warning is
	 * suppressed. prepareForReplace makes each row an insert-or-replace on the feint_id key, so an
	 * existing level is overwritten in full rather than skipped as in tryAddLevel.
	 */
	@SuppressWarnings("deprecation")
	public void insertBunch(List<Level2> levels)
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();
		db.beginTransaction();
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db,
																	   TABLE_NAME);
		// Column indexes are looked up once before the loop and reused for every row.
		final int nameColumn = ih.getColumnIndex(LEVEL_NAME_COL);
		final int descriptionColumn = ih.getColumnIndex(LEVEL_DESCRIPTION_COL);
		final int orderIdColumn = ih.getColumnIndex(LEVEL_ORDER_ID_COL);
		final int fileColumn = ih.getColumnIndex(LEVEL_FILE_COL);
		final int unlockedColumn = ih.getColumnIndex(LEVEL_UNLOCKED_COL);
		final int completedColumn = ih.getColumnIndex(LEVEL_COMPLETED_COL);
		final int fullCompletedColumn = ih.getColumnIndex(LEVEL_FULL_COMPLETED_COL);
		final int nextIdColumn = ih.getColumnIndex(LEVEL_NEXT_ID_COL);
		final int feintIdColumn = ih.getColumnIndex(LEVEL_FEINT_ID_COL);
		final int worldIdColumn = ih.getColumnIndex(LEVEL_WORLD_ID_COL);
		final int unlockLevelColumn = ih.getColumnIndex(LEVEL_UNLOCK_LEVEL_COL);
		final int hintColumn = ih.getColumnIndex(LEVEL_HINT_COL);
		final int hintXColumn = ih.getColumnIndex(LEVEL_HINT_X_COL);
		final int hintYColumn = ih.getColumnIndex(LEVEL_HINT_Y_COL);
		final int hintShownColumn = ih.getColumnIndex(LEVEL_HINT_SHOWN_COL);

		for (Level2 level : levels)
		{
			ih.prepareForReplace();
			ih.bind(nameColumn, level.name);
			ih.bind(descriptionColumn, level.description);
			ih.bind(orderIdColumn, level.orderId);
			ih.bind(fileColumn, level.fileName);
			ih.bind(unlockedColumn, level.unlocked);
			ih.bind(completedColumn, level.completed);
			ih.bind(fullCompletedColumn, level.full_completed);
			ih.bind(nextIdColumn, level.nextId);
			ih.bind(feintIdColumn, level.feintId);
			ih.bind(worldIdColumn, level.worldId);
			ih.bind(unlockLevelColumn, level.unlockLevel);
			ih.bind(hintColumn, level.hint);
			ih.bind(hintXColumn, level.hintX);
			ih.bind(hintYColumn, level.hintY);
			ih.bind(hintShownColumn, level.hintShown);

			// execute returns the new row id, or -1 if the row could not be written; the result is
			// only logged, so a failed row does not stop the batch.
			long result = ih.execute();
			Log.i(LOGTAG, "result replacing or inserting level: " + result);
		}

		// Marking success before endTransaction is what commits the batch; without it every row
		// would be rolled back.
		db.setTransactionSuccessful();
		db.endTransaction();
		ih.close();
		db.close();
	}

	/**
	 * Refreshes only the completed, full_completed and unlocked flags and leaves every other field
	 * of the level as it was. As with the other single-row reads, nothing changes unless exactly
	 * one row matches.
	 */
	public void updateLevelStateFromDB(Level2 level)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();

		String whereClause = LEVEL_FEINT_ID_COL + "=?";
		String[] whereArgs = new String[] { String.valueOf(level.feintId) };

		String[] columns = new String[] { LEVEL_COMPLETED_COL, LEVEL_FULL_COMPLETED_COL, LEVEL_UNLOCKED_COL};

		Cursor result = db.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, null);
		if (result == null)
		{
			db.close();
		}
		else if (result.getCount() != 1)
		{
			result.close();
			db.close();
		}
		else
		{
			result.moveToFirst();
			level.completed = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_COMPLETED_COL)) != 0;
			level.full_completed = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_FULL_COMPLETED_COL)) != 0;
			level.unlocked = result.getInt(result
						.getColumnIndexOrThrow(LEVEL_UNLOCKED_COL)) != 0;
			result.close();
			db.close();
		}
	}
}

/*
 * Stores game level records in a SQLite table called level, reached through a DatabaseManager that
 * hands out readable or writable handles. Each public method opens its own handle, runs one query
 * or update, and closes the cursor and the handle before returning, so no connection state is kept
 * between calls. Level objects are written by mapping their fields to columns with
 * makeContentValues, and read back by copying a row's columns onto an existing Level. Booleans are
 * stored as integer 1 or 0, and where clauses are built by joining integer ids straight into the
 * SQL text.
 */
package uk.co.valnotec.kaptilo_lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

@Deprecated
public class LevelDatabase
{
	/**
	 * Column names shared by the create statement, the inserts, the updates and the queries below;
	 * the package-visible ones can also be used by other classes in this package.
	 */
	static final String LEVEL_COMPLETED_COL = "completed";
	static final String LEVEL_FULL_COMPLETED_COL = "full_completed";
	static final String LEVEL_DESCRIPTION_COL = "description";
	static final String LEVEL_FILE_COL = "file";
	static final String LEVEL_ID_COL = "id";
	static final String LEVEL_NAME_COL = "name";
	static final String LEVEL_UNLOCKED_COL = "unlocked";
	static final String LEVEL_WORLD_ID_COL = "world_id";

	private static final String LEVEL_NEXT_ID_COL = "nextId";
	static final String LEVEL_FEINT_ID_COL = "feint_id";
	private static final String LEVEL_UNLOCK_LEVEL_COL = "unlock_level";

	public static final String TABLE_NAME = "level";

	/**
	 * id is the integer primary key, so there is at most one row per id; the single-row lookups
	 * below rely on this.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final String TABLE_CREATE_SQL =
			"CREATE TABLE " + TABLE_NAME + " (" +
					LEVEL_ID_COL + " INTEGER PRIMARY KEY, " +
					LEVEL_NAME_COL + " TEXT, " +
					LEVEL_DESCRIPTION_COL + " TEXT, " +
					LEVEL_FILE_COL + " TEXT, " +
					LEVEL_COMPLETED_COL + " INTEGER, " +
					LEVEL_FULL_COMPLETED_COL + " INTEGER, " +
					LEVEL_NEXT_ID_COL + " INTEGER, " +
					LEVEL_UNLOCKED_COL + " INTEGER, " +
					LEVEL_WORLD_ID_COL + " INTEGER, " +
					LEVEL_UNLOCK_LEVEL_COL + " INTEGER, " +
					LEVEL_FEINT_ID_COL + " STRING );";

	private DatabaseManager dbManager;

	private static final String LOGTAG = "Level Database";

	public LevelDatabase(DatabaseManager dbManager)
	{
		this.dbManager = dbManager;
	}

	/**
	 * Returns "" when the cursor is null or no row has this id; every branch closes what it opened
	 * before returning.
	 */
	public String getLevelName(int id)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, new String[] { LEVEL_NAME_COL }, LEVEL_ID_COL + "=" + id, null, null, null, null);
		if (c == null)
		{
			db.close();
			return "";
		}
		else if(c.getCount() != 1)
		{
			c.close();
			db.close();
			return "";
		}
		else
		{
			c.moveToFirst();
			String name = c.getString(c.getColumnIndexOrThrow(LEVEL_NAME_COL));
			c.close();
			db.close();
			return name;
		}
	}

	/**
	 * Looks for an existing row first and returns false without writing if one is found; otherwise
	 * it inserts the level and returns true.
	 */
	public boolean tryAddLevel(Level l)
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();
		Cursor c = db.query(TABLE_NAME, new String[] { LEVEL_ID_COL }, LEVEL_ID_COL + "=" + l.id, null, null, null, null);
		if (c !=null && c.getCount() != 0)
		{
			c.close();
			db.close();
			return false;
		}

		if (c != null)
			c.close();

		ContentValues vals = makeContentValues(l);

		// The id is added here because makeContentValues leaves it out, which lets
		// updateDBFromLevel reuse the same map without touching the key.
		vals.put( LEVEL_ID_COL, l.id);

		db.insert(TABLE_NAME, null, vals);

		db.close();
		return true;
	}



	/**
	 * Maps every column except id; booleans become 1 or 0, which matches the "=1" filters in the
	 * queries and the "0 !=" reads in updateLevelFromDB.
	 */
	private ContentValues makeContentValues(Level l)
	{
		ContentValues vals = new ContentValues();
		vals.put( LEVEL_NAME_COL, l.name);
		vals.put( LEVEL_DESCRIPTION_COL, l.description);
		vals.put( LEVEL_FILE_COL, l.fileName);
		vals.put( LEVEL_COMPLETED_COL, l.completed ? 1:0 );
		vals.put( LEVEL_FULL_COMPLETED_COL, l.full_completed ? 1:0 );
		vals.put( LEVEL_NEXT_ID_COL, l.nextId );
		vals.put( LEVEL_UNLOCKED_COL, l.unlocked ? 1:0);
		vals.put( LEVEL_WORLD_ID_COL, l.worldId );
		vals.put( LEVEL_UNLOCK_LEVEL_COL, l.unlockLevel );
		vals.put( LEVEL_FEINT_ID_COL, l.feintId);

		return vals;
	}

	/**
	 * Every level is attempted, even after one fails, and the result is true only if each level
	 * was newly inserted. For example, with three levels where the second already exists, the
	 * first and third are inserted and the method returns false. An empty list returns true.
	 */
	public boolean tryAddLevels(List<Level> levels)
	{
		boolean allAdded = true;
		for (Level l : levels)
		{
			boolean levelAdded = tryAddLevel(l);
			if(!allAdded || !levelAdded) allAdded = false;
		}
		return allAdded;
	}

	/**
	 * Works as an upsert: tryAddLevel creates the row if it is missing, then every non-id column
	 * is overwritten. It returns true when exactly one row changed. tryAddLevel closes its own
	 * handle, so a fresh one is opened here.
	 */
	public boolean updateDBFromLevel(Level l)
	{
		tryAddLevel(l); //allegedly this works if no level with same id exists else it no-ops
		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues vals = makeContentValues(l);


		int count = db.update(TABLE_NAME, vals, LEVEL_ID_COL + "=" + l.id, null);
		Log.v(LOGTAG, count + " rows afected by update");
		db.close();
		return count==1;
	}

	/**
	 * Copies the matching row onto l's fields. When the cursor is null or no row matches, l is
	 * left unchanged. Columns are looked up by name, so the order of the projection does not
	 * matter.
	 */
	public void updateLevelFromDB(Level l)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, new String[]{ LEVEL_NAME_COL, LEVEL_DESCRIPTION_COL,
				LEVEL_FILE_COL, LEVEL_COMPLETED_COL, LEVEL_FULL_COMPLETED_COL, LEVEL_NEXT_ID_COL,
				LEVEL_UNLOCKED_COL, LEVEL_WORLD_ID_COL, LEVEL_UNLOCK_LEVEL_COL, LEVEL_FEINT_ID_COL},
				LEVEL_ID_COL + "=" + l.id, null, null, null, null);
		if (c == null)
		{
			db.close();
		}
		else if(c.getCount() != 1)
		{
			c.close();
			db.close();
		}
		else
		{
			c.moveToFirst();

			l.name = c.getString(c.getColumnIndexOrThrow(LEVEL_NAME_COL));
			l.description = c.getString(c.getColumnIndexOrThrow(LEVEL_DESCRIPTION_COL));
			l.fileName = c.getString(c.getColumnIndexOrThrow(LEVEL_FILE_COL));
			// Any non-zero value reads as true, mirroring the 1 or 0 written by makeContentValues.
			l.completed = 0 != c.getInt(c.getColumnIndexOrThrow(LEVEL_COMPLETED_COL));
			l.full_completed = 0 != c.getInt(c.getColumnIndexOrThrow(LEVEL_FULL_COMPLETED_COL));
			l.nextId = c.getInt(c.getColumnIndexOrThrow(LEVEL_NEXT_ID_COL));
			l.unlocked = 0 != c.getInt(c.getColumnIndexOrThrow(LEVEL_UNLOCKED_COL));
			l.worldId = c.getInt(c.getColumnIndexOrThrow(LEVEL_WORLD_ID_COL));
			l.unlockLevel = c.getInt(c.getColumnIndexOrThrow(LEVEL_UNLOCK_LEVEL_COL));
			l.feintId = c.getString(c.getColumnIndexOrThrow(LEVEL_FEINT_ID_COL));
			c.close();
			db.close();
		}
	}

	/**
	 * Counts the levels in the world whose completed value is exactly 1, and returns 0 when the
	 * cursor is null.
	 */
	public int getNumberCompletedLevelsByWorld(int worldId)
	{

		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, new String[]{ LEVEL_ID_COL },
				LEVEL_WORLD_ID_COL + "=" + worldId + " AND " + LEVEL_COMPLETED_COL + "=1",
				null, null, null, null);
		if (c == null)
		{
			db.close();
			return 0;
		}

		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	public int getNumberLevelsByWorld(int worldId)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, new String[]{ LEVEL_ID_COL },
				LEVEL_WORLD_ID_COL + "=" + worldId, null, null, null, null);
		if (c == null)
		{
			db.close();
			return 0;
		}

		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	/**
	 * Ids are collected first, and the cursor and database are closed before each Level's
	 * updateFromDB runs, so none of those calls happens while this handle is still open. Returns
	 * an empty list when no level matches.
	 */
	public List<Level> getLevelsByWorld(int worldId)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, new String[]{ LEVEL_ID_COL }, LEVEL_WORLD_ID_COL + "=" + worldId
				, null, null, null ,null);
		List<Level> levels = new LinkedList<Level>();

		if (c == null)
			db.close();
		else if (c.getCount()==0)
		{
			c.close();
			db.close();
		}
		else
		{
			c.moveToFirst();
			while(!c.isAfterLast())
			{
				int levelid = c.getInt(c.getColumnIndexOrThrow(LEVEL_ID_COL));
				Level l = new Level(levelid, this);
				c.moveToNext();
				levels.add(l);
			}

			c.close();
			db.close();

			for(Level l : levels)	{
				l.updateFromDB();
			}
		}

		return levels;
	}

	/**
	 * Always returns a new Level, even if no row has this id.
	 */
	public Level getById(int id)
	{
		Level l = new Level(id, this);
		l.updateFromDB();
		return l;
	}

	/**
	 * There is no where clause, so every row is set to unlocked; returns true if at least one row
	 * exists.
	 */
	public boolean unlockAllLevels()
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put( LEVEL_UNLOCKED_COL, 1);
		int count = db.update(TABLE_NAME, vals, null, null);
		Log.v(LOGTAG, count + " rows afected by update");
		db.close();
		return count>0;
	}

	public boolean completeAllLevels()
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put( LEVEL_COMPLETED_COL, 1);
		// Marks as completed only the rows whose id is below 205; rows with higher ids keep their
		// completed value.
		int count = db.update(TABLE_NAME, vals, LEVEL_ID_COL + "<205", null);
		Log.v(LOGTAG, count + " rows afected by update");
		db.close();
		return count>0;
	}

	/**
	 * Returns true once the table holds at least one row, whatever that row contains; all columns
	 * are selected only in order to count them.
	 */
	public boolean initialised()
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();

		Cursor c = db.query(TABLE_NAME, null, null, null, null, null ,null);

		if (c == null)
		{
			db.close();
			return false;
		}
		if (c.getCount()==0)
		{
			c.close();
			db.close();
			return false;
		}
		c.close();
		db.close();
		return true;
	}

	/**
	 * Stores depends in the unlock_level column of the row whose id is level; unlockLevels later
	 * reads that value. Returns true when exactly one row was changed.
	 */
	public boolean setLevelDependency(int level, int depends)
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put( LEVEL_UNLOCK_LEVEL_COL, depends);
		int count = db.update(TABLE_NAME, vals, LEVEL_ID_COL + "=" + level, null);
		Log.v(LOGTAG, count + " rows afected by update");
		db.close();
		return count==1;
	}

	/**
	 * Makes one pass that unlocks every level whose unlock_level names a completed level. For
	 * example, if level 3 has unlock_level 2, level 3 becomes unlocked once level 2 has
	 * completed=1.
	 */
	public void unlockLevels()
	{
		@SuppressWarnings("SpellCheckingInspection")
		String unlock = "update level " +
				"set unlocked= 1 " +
				"where unlock_level in " +
				"(select id from level " +
				"where completed= 1)";

		SQLiteDatabase db = dbManager.getWritableDatabase();

		db.execSQL(unlock);
		db.close();
	}

	/**
	 * Uses the same two-phase approach as getLevelsByWorld, without the world filter.
	 */
	public List<Level> getAllLevels()
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, new String[]{ LEVEL_ID_COL }, null
				, null, null, null ,null);
		List<Level> levels = new LinkedList<Level>();

		if (c == null)
			db.close();
		else if (c.getCount()==0)
		{
			c.close();
			db.close();
		}
		else
		{
			c.moveToFirst();
			while(!c.isAfterLast())
			{
				int levelid = c.getInt(c.getColumnIndexOrThrow(LEVEL_ID_COL));
				Level l = new Level(levelid, this);
				c.moveToNext();
				levels.add(l);
			}

			c.close();
			db.close();

			for(Level l : levels)	{
				l.updateFromDB();
			}
		}

		return levels;
	}
}

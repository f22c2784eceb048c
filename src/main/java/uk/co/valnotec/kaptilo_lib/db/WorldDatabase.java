package uk.co.valnotec.kaptilo_lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes world rows in the world table, one row per id. Each call takes a fresh database
 * handle from the manager.
 */
public class WorldDatabase
{
	private DatabaseManager dbManager;
	public static final String TABLE_NAME = "world";
	static final String WORLD_ID_COL = "id";
	static final String WORLD_NAME_COL = "name";
	static final String WORLD_LOCKED_COL = "locked";

	public WorldDatabase(DatabaseManager dbManager)
	{
		this.dbManager = dbManager;
	}

	/**
	 * True once any world row exists.
	 */
	public boolean initiliased()
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor result = db.query(TABLE_NAME, new String[] { WORLD_ID_COL }, null, null, null, null, null, "1");
		boolean found = result != null && result.getCount() > 0;
		if (result != null)
			result.close();
		db.close();
		return found;
	}

	public boolean addWorld(World world)
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues cv = makeContentValues(world);
		cv.put(WORLD_ID_COL, world.id);
		long rowid = db.insert(TABLE_NAME, null, cv);
		db.close();
		return (rowid != -1);
	}

	/**
	 * Fills name and locked from the row of the world's id; with no row the world is unchanged.
	 */
	public void updateWorldFromDB(World world)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor result = db.query(TABLE_NAME, new String[] { WORLD_NAME_COL, WORLD_LOCKED_COL },
								 WORLD_ID_COL + "=?", new String[] { String.valueOf(world.id) }, null, null, null);
		if (result != null)
		{
			if (result.moveToFirst())
			{
				world.name = result.getString(0);
				world.locked = result.getInt(1) != 0;
			}
			result.close();
		}
		db.close();
	}

	public boolean updateDBFromWorld(World world)
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();
		int result = db.update(TABLE_NAME, makeContentValues(world), WORLD_ID_COL + "=?",
							   new String[] { String.valueOf(world.id) });
		db.close();
		return result == 1;
	}

	private ContentValues makeContentValues(World world)
	{
		ContentValues cv = new ContentValues();
		cv.put(WORLD_NAME_COL, world.name);
		cv.put(WORLD_LOCKED_COL, world.locked ? 1 : 0);
		return cv;
	}
}

package uk.co.valnotec.kaptilo_lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Named text settings in the settings table, one row per name. Each call takes a fresh database
 * handle from the manager.
 */
public class SettingsDatabase
{
	private DatabaseManager dbManager;
	public static final String TABLE_NAME = "settings";
	static final String SETTING_NAME_COL = "name";
	static final String SETTING_VALUE_COL = "value";

	public SettingsDatabase(DatabaseManager dbManager)
	{
		this.dbManager = dbManager;
	}

	/**
	 * Returns the stored text, or "" when the name has no row.
	 */
	public String get(String name)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor result = db.query(TABLE_NAME, new String[] { SETTING_VALUE_COL },
								 SETTING_NAME_COL + "=?", new String[] { name }, null, null, null);
		String value = "";
		if (result != null)
		{
			if (result.moveToFirst() && !result.isNull(0))
				value = result.getString(0);
			result.close();
		}
		db.close();
		return value;
	}

	public void set(String name, String value)
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SETTING_NAME_COL, name);
		cv.put(SETTING_VALUE_COL, value);
		db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public void set(String name, boolean value)
	{
		set(name, String.valueOf(value));
	}

	/**
	 * True only for a value stored by set(name, true).
	 */
	public boolean getBool(String name)
	{
		return Boolean.parseBoolean(get(name));
	}
}

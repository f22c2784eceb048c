/*
 * Stores ScoreData rows in the score table, each tied to a level through that level's id. addScore
 * writes one row, getScores reads all rows for one level with the highest score first, and
 * getMostRecent reads the row with the largest id. Each call opens a database handle from the
 * DatabaseManager and closes it before returning.
 */
package uk.co.valnotec.kaptilo_lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

@Deprecated
public class ScoreDatabase
{
	private DatabaseManager dbManager;
	public static final String TABLE_NAME = "score";
	static final String SCORE_ID_COL = "id";
	static final String SCORE_LEVEL_ID_COL = "level_id";
	static final String SCORE_PLAYER_COL = "player";
	static final String SCORE_SCORE_COL = "score";
	static final String SCORE_BLOCKS_COL = "blocks";
	static final String SCORE_OUT_OF_COL = "out_of";
	static final String SCORE_TIME_COL = "time";
	static final String SCORE_DISPLAY_TEXT_COL = "display_text";
	private static final String LOGTAG = "ScoreData database";

	/**
	 * id is an AUTOINCREMENT key, so ids only grow and are never reused, which lets getMostRecent
	 * treat the largest id as the latest insert.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME
	+ " (" + SCORE_ID_COL + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	+ SCORE_LEVEL_ID_COL + " INTEGER REFERENCES level(id), " 
	+ SCORE_PLAYER_COL + " STRING, "
	+ SCORE_SCORE_COL + " INTEGER, " 
	+ SCORE_BLOCKS_COL + " INTEGER, "
	+ SCORE_OUT_OF_COL + " INTEGER, "
	+ SCORE_TIME_COL + " FLOAT, "
	+ SCORE_DISPLAY_TEXT_COL + " STRING "
	+ ");";

	public ScoreDatabase(DatabaseManager dbManager)
	{
		this.dbManager = dbManager;
	}

	/**
	 * Returns false only when insert reports failure with -1. scoreData.level must be set, because
	 * its id fills level_id.
	 */
	public boolean addScore(ScoreData scoreData)
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SCORE_LEVEL_ID_COL, scoreData.level.id);
		cv.put(SCORE_SCORE_COL, scoreData.totalScore);
		cv.put(SCORE_BLOCKS_COL, scoreData.blocks);
		cv.put(SCORE_OUT_OF_COL, scoreData.outOf);
		cv.put(SCORE_TIME_COL, scoreData.time);
		cv.put(SCORE_DISPLAY_TEXT_COL, scoreData.displayText);
		cv.put(SCORE_PLAYER_COL, scoreData.player);
		long rowid = db.insert(TABLE_NAME, null, cv);
		db.close();
		return (rowid != -1);
	}

	/**
	 * Returns every score for the given level, ordered by score with the highest first; ties come
	 * back in no set order. When the level has no scores the list is empty. Every ScoreData shares
	 * the passed level object.
	 */
	public List<ScoreData> getScores(Level level)
	{
		List<ScoreData> scores = new LinkedList<ScoreData>();
		SQLiteDatabase db = dbManager.getReadableDatabase();
		String selection = SCORE_LEVEL_ID_COL + "=" + level.id;
		String[] columns = new String[] { SCORE_PLAYER_COL, SCORE_SCORE_COL, SCORE_BLOCKS_COL,
			SCORE_OUT_OF_COL, SCORE_TIME_COL, SCORE_DISPLAY_TEXT_COL };
		String orderBy = SCORE_SCORE_COL + " DESC";
		Cursor result =
		 db.query(TABLE_NAME, columns, selection, null, null, null, orderBy);
		if (result == null)
		{
			db.close();
			return scores;
		}
		else
		{
			if (result.getCount() > 0)
			{
				result.moveToFirst();
				// The loop stops on isLast after the final row has been read, so the cursor is
				// never moved past the end.
				while (true)
				{
					ScoreData scoreData = new ScoreData();

					scoreData.totalScore =
					 result
					 .getInt(result.getColumnIndexOrThrow(SCORE_SCORE_COL));
					scoreData.blocks =
					 result
					 .getInt(result.getColumnIndexOrThrow(SCORE_BLOCKS_COL));
					scoreData.outOf =
					 result
					 .getInt(result.getColumnIndexOrThrow(SCORE_OUT_OF_COL));
					scoreData.time =
					 result
					 .getFloat(result.getColumnIndexOrThrow(SCORE_TIME_COL));
					scoreData.displayText =
					 result.
					 getString(result.getColumnIndexOrThrow(SCORE_DISPLAY_TEXT_COL));

					scoreData.player =
					 result.
					 getString(result.getColumnIndexOrThrow(SCORE_PLAYER_COL));
					
					scoreData.level = level;

					scores.add(scoreData);

					if (result.isLast())
					{
						result.close();
						db.close();
						return scores;
					}
					else
					{
						result.moveToNext();
					}
				}
			}
			else
			{
				db.close();
				result.close();
				return scores;
			}
		}
	}

	/**
	 * Returns the score with the largest id, or null when the table is empty. level_id is not
	 * read, so the returned object's level stays null.
	 */
	public ScoreData getMostRecent()
	{
		ScoreData scoreData = null;
		SQLiteDatabase db = dbManager.getReadableDatabase();
		String[] columns = new String[] { SCORE_PLAYER_COL, SCORE_SCORE_COL, SCORE_BLOCKS_COL,
			SCORE_OUT_OF_COL, SCORE_TIME_COL, SCORE_DISPLAY_TEXT_COL };
		String orderBy = SCORE_ID_COL + " DESC";
		String limit = "1";
		Cursor result = db.query(TABLE_NAME, columns, null, null, null, null, orderBy, limit);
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
			scoreData = new ScoreData();
			
			scoreData.totalScore =
			 result
			 .getInt(result.getColumnIndexOrThrow(SCORE_SCORE_COL));
			scoreData.blocks =
			 result
			 .getInt(result.getColumnIndexOrThrow(SCORE_BLOCKS_COL));
			scoreData.outOf =
			 result
			 .getInt(result.getColumnIndexOrThrow(SCORE_OUT_OF_COL));
			scoreData.time =
			 result
			 .getFloat(result.getColumnIndexOrThrow(SCORE_TIME_COL));
			scoreData.displayText =
			 result.
			 getString(result.getColumnIndexOrThrow(SCORE_DISPLAY_TEXT_COL));
			scoreData.player =
			 result.
			 getString(result.getColumnIndexOrThrow(SCORE_PLAYER_COL));
			 
			result.close();
			db.close();
		}
		return scoreData;
	}
}

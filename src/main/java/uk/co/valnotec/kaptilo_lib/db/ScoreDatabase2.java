package uk.co.valnotec.kaptilo_lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps score rows for levels in the score2 table, where level_id holds the level's feint id. Ids
 * autoincrement, so a larger id always means a later insert.
 */
public class ScoreDatabase2
{
	private DatabaseManager dbManager;
	public static final String TABLE_NAME = "score2";
	static final String SCORE_ID_COL = "id";
	static final String SCORE_LEVEL_ID_COL = "level_id";
	static final String SCORE_PLAYER_COL = "player";
	static final String SCORE_SCORE_COL = "score";
	static final String SCORE_BLOCKS_COL = "blocks";
	static final String SCORE_OUT_OF_COL = "out_of";
	static final String SCORE_TIME_COL = "time";
	static final String SCORE_DISPLAY_TEXT_COL = "display_text";
	private static final String[] COLUMNS = new String[] { SCORE_PLAYER_COL, SCORE_SCORE_COL,
		SCORE_BLOCKS_COL, SCORE_OUT_OF_COL, SCORE_TIME_COL, SCORE_DISPLAY_TEXT_COL };

	public ScoreDatabase2(DatabaseManager dbManager)
	{
		this.dbManager = dbManager;
	}

	/**
	 * scoreData.level must not be null, since its feint id is read. Returns false when the insert
	 * fails.
	 */
	public boolean addScore(ScoreData2 scoreData)
	{
		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SCORE_LEVEL_ID_COL, scoreData.level.feintId);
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
	 * Returns the scores for one level, highest first, or an empty list when there are none. Every
	 * entry shares the level passed in.
	 */
	public List<ScoreData2> getScores(Level2 level)
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor result = db.query(TABLE_NAME, COLUMNS, SCORE_LEVEL_ID_COL + "=?",
								 new String[] { level.feintId }, null, null, SCORE_SCORE_COL + " DESC");
		List<ScoreData2> scores = readScores(result, level);
		db.close();
		return scores;
	}

	/**
	 * Returns the latest inserted score across all levels, or null when the table is empty. The
	 * returned score has no level set.
	 */
	public ScoreData2 getMostRecent()
	{
		SQLiteDatabase db = dbManager.getReadableDatabase();
		Cursor result = db.query(TABLE_NAME, COLUMNS, null, null, null, null, SCORE_ID_COL + " DESC", "1");
		List<ScoreData2> scores = readScores(result, null);
		db.close();
		return scores.isEmpty() ? null : scores.get(0);
	}

	private List<ScoreData2> readScores(Cursor result, Level2 level)
	{
		List<ScoreData2> scores = new LinkedList<ScoreData2>();
		if (result == null)
			return scores;
		while (result.moveToNext())
		{
			ScoreData2 scoreData = new ScoreData2();
			scoreData.player = result.getString(0);
			scoreData.totalScore = result.getInt(1);
			scoreData.blocks = result.getInt(2);
			scoreData.outOf = result.getInt(3);
			scoreData.time = result.getFloat(4);
			scoreData.displayText = result.getString(5);
			scoreData.level = level;
			scores.add(scoreData);
		}
		result.close();
		return scores;
	}
}

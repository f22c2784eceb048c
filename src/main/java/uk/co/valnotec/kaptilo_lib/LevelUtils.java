package uk.co.valnotec.kaptilo_lib;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import uk.co.valnotec.core_lib.Util;
import uk.co.valnotec.core_lib.maths.Vector2i;
import uk.co.valnotec.kaptilo_lib.db.Level2;
import uk.co.valnotec.kaptilo_lib.db.LevelDatabase2;

public class LevelUtils {
	private final static String LOGTAG = "LevelUtils";
	
	/**
	 * Returns the level data of the levelFile file located in
	 * folder "levels".
	 */
	public static String getLevelString(String levelFile, AssetManager assetManager) {
		return LevelUtils.getLevelString(levelFile, "levels", assetManager);
	}
	
	/**
	 * These are line indexes of the header at the top of a level file. The level body starts after
	 * the five header lines.
	 */
	private static final int
	levelDescriptionLine = 0,
	levelHintLine = 1,
	levelHintLocationLine = 2,
	worldIdLine = 3,
	feintIdLine = 4,
	levelStartLine = 5;
	
	/**
	 * Reads the contents of a level file and returns the part following
	 * the header lines. Dir is the directory to read the file from.
	 * If the file cannot be read this function returns an empty string.
	 */
	public static String getLevelString(String levelFile, String dir, AssetManager assetManager) {
		InputStream is = null;
		try {
			is = assetManager.open(dir+"/"+levelFile);
		} catch (IOException e) {
			Log.e(LOGTAG, "could not open level: "+levelFile);
		}
		if (is != null) {
			String levelString = Util.readTextFile(is);
			int descriptionEnd = 0;
			// This skips past five newlines. For example, "d\nh\n1,2\n3\nf\ngrid" leaves "grid".
			for (int i = 0; i < levelStartLine; i++) {
				descriptionEnd = levelString.indexOf('\n',descriptionEnd+1);
			}
			return levelString.substring(descriptionEnd+1);
		}
		else {
			return "";
		}
	}
	
	/**
	 * Returns the first line with its newline. A string with no newline gives an empty result.
	 */
	public static String getLevelDescription(String levelString) {
		// add one character to make sure \n character is included
		return levelString.substring(0, levelString.indexOf('\n')+1);
	}
	
	/**
	 * Populates a level object from a string read from a level file
	 */
	public static Level2 populateLevelFromString(String levelString, LevelDatabase2 levelDB) {
		// This expects the full file text with its header lines, not the body returned by
		// getLevelString.
		String[] levelLines = levelString.split("\n");
		Level2 level = new Level2(levelLines[feintIdLine], levelDB);		
		level.description = levelLines[levelDescriptionLine];
		level.worldId = Integer.parseInt(levelLines[worldIdLine]);
		level.hint = levelLines[levelHintLine];
		// The hint location is "x,y", so "3,4" gives hintX 3 and hintY 4. A missing comma or a
		// non-number throws.
		String[] strLoc = levelLines[levelHintLocationLine].split(",");
		level.hintX = Integer.parseInt(strLoc[0]);
		level.hintY = Integer.parseInt(strLoc[1]);
		return level;
	}

	/**
	 * Returns the feint identification string from the level file
	 */
	public static String getLevelFeintId(String levelString) {
		// Each of these getters splits the whole string again.
		return levelString.split("\n")[feintIdLine];
	}
	/**
	 * Returns the worldId from the given level file
	 */
	public static int getLevelWorldId(String levelString) {
		return Integer.parseInt(levelString.split("\n")[worldIdLine]);
	}
	/**
	 * Returns the hint string from the level file
	 */
	public static String getLevelHint(String levelString) {
		return levelString.split("\n")[levelHintLine];
	}
	/**
	 * Returns the hint location from the level file
	 */
	public static Vector2i getLevelHintLocation(String levelString) {
		String[] strLoc = levelString.split("\n")[levelHintLocationLine].split(",");
		return new Vector2i(Integer.parseInt(strLoc[0]), Integer.parseInt(strLoc[1]));
	}
}

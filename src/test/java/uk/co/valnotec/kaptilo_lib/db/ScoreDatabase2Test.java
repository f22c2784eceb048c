/*
 * Tests ScoreDatabase2 saving and reading scores, and the two ways a score's fields are packed.
 * One is the blob form of both ScoreData2 and the deprecated ScoreData. The other is the display
 * text, which must read back under a point or a comma decimal separator. Scores are listed per
 * level with the highest total first, and the most recent score is the last one added.
 */
package uk.co.valnotec.kaptilo_lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreDatabase2Test {

	@Test
	public void scoresComeBackBestFirstPerLevelAndTheMostRecentIsTheLastSaved() {
		ScoreDatabase2 scores = new ScoreDatabase2(new DatabaseManager(RuntimeEnvironment.getApplication()));
		assertNull(scores.getMostRecent());
		Level2 a = new Level2("a", null);
		Level2 b = new Level2("b", null);
		// Each row is level, player and total score. For level "a", the 30 of "second" outranks
		// the 10 of "first".
		Object[][] rows = { { a, "first", 10 }, { a, "second", 30 }, { b, "third", 20 } };
		for (Object[] row : rows) {
			ScoreData2 score = new ScoreData2();
			score.level = (Level2) row[0];
			score.player = (String) row[1];
			score.totalScore = (Integer) row[2];
			scores.addScore(score);
		}

		List<ScoreData2> forA = scores.getScores(a);
		assertEquals(2, forA.size());
		assertEquals("second", forA.get(0).player);
		assertEquals("first", forA.get(1).player);
		// The most recent score is the last one added, "third", even though it belongs to a
		// different level.
		assertEquals("third", scores.getMostRecent().player);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void aScoreComesBackWholeFromItsBlob() {
		ScoreData2 score = new ScoreData2();
		score.blocks = 300;
		score.outOf = 400;
		score.time = 12.5f;
		ScoreData2 read = new ScoreData2();
		// A round trip through toBlob and fromBlob must keep blocks, outOf and time.
		read.fromBlob(score.toBlob());
		assertEquals(300, read.blocks);
		assertEquals(400, read.outOf);
		assertEquals(12.5f, read.time, 0f);

		// The older ScoreData is checked by the same round trip; the SuppressWarnings covers its
		// deprecated use.
		ScoreData old = new ScoreData();
		old.blocks = 300;
		old.outOf = 400;
		old.time = 12.5f;
		ScoreData readOld = new ScoreData();
		readOld.fromBlob(old.toBlob());
		assertEquals(300, readOld.blocks);
		assertEquals(400, readOld.outOf);
		assertEquals(12.5f, readOld.time, 0f);
	}

	@Test
	public void theDisplayTextGoesBothWaysWhateverTheDecimalSeparator() {
		Locale locale = Locale.getDefault();
		try {
			// The UK's default decimal separator is a point and Germany's a comma. fromDisplayText
			// must read either back to 12.5.
			for (Locale each : new Locale[] { Locale.UK, Locale.GERMANY }) {
				Locale.setDefault(each);
				ScoreData2 score = new ScoreData2();
				score.time = 12.5f;
				score.blocks = 3;
				score.outOf = 5;
				String text = score.getDisplayText();
				ScoreData2 read = new ScoreData2();
				read.fromDisplayText(text);
				assertEquals(12.5f, read.time, 0.001f);
				assertEquals(3, read.blocks);
				assertEquals(5, read.outOf);
			}
			Locale.setDefault(Locale.UK);
			ScoreData2 score = new ScoreData2();
			score.time = 12.345f;
			score.blocks = 3;
			score.outOf = 5;
			// The time is shown to two decimals, so 12.345 becomes "12.35", followed by the blocks
			// as "(3/5)".
			assertEquals("12.35 (3/5)", score.getDisplayText());
		} finally {
			// The default locale is restored even on failure, so later tests keep their separator.
			Locale.setDefault(locale);
		}
	}
}

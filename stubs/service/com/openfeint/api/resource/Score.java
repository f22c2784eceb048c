/*
 * Stand-in for a leaderboard score of the leaderboard service (see README).
 */
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

public class Score {

	public interface SubmitToCB {
		void onSuccess(boolean newHighScore);

		void onFailure(String exceptionMessage);
	}

	public final long score;
	public final String displayText;
	public User user;

	public Score(long score, String displayText) {
		this.score = score;
		this.displayText = displayText;
	}

	/** Files the score under the signed-in user; with nobody signed in it fails. */
	public void submitTo(Leaderboard leaderboard, SubmitToCB callback) {
		user = OpenFeint.getCurrentUser();
		if (user == null) {
			callback.onFailure("not signed in");
		} else {
			callback.onSuccess(leaderboard.add(this));
		}
	}
}

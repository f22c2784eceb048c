/*
 * Stand-in for a leaderboard of the leaderboard service (see README): scores are kept in memory
 * per leaderboard id, best first. The stand-in has no friends, so friends' scores are always none.
 */
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboard {

	public interface GetScoresCB {
		void onSuccess(List<Score> scores);
	}

	private static final Map<String, List<Score>> boards = new HashMap<String, List<Score>>();

	private final String id;

	public Leaderboard(String id) {
		this.id = id;
	}

	public void getScores(GetScoresCB callback) {
		callback.onSuccess(new ArrayList<Score>(scores()));
	}

	public void getFriendScores(GetScoresCB callback) {
		callback.onSuccess(new ArrayList<Score>());
	}

	/** Inserts the score in order and tells whether it is now the best. */
	boolean add(Score score) {
		List<Score> scores = scores();
		int place = 0;
		while (place < scores.size() && scores.get(place).score >= score.score) {
			place++;
		}
		scores.add(place, score);
		return place == 0;
	}

	private List<Score> scores() {
		synchronized (boards) {
			if (!boards.containsKey(id)) {
				boards.put(id, new ArrayList<Score>());
			}
			return boards.get(id);
		}
	}
}

package uk.co.valnotec.kaptilo_lib;

public class LevelResult {
	// when a level is completed, the host app needs to know certain things
	// this class acts as a bundle/struct to communicate these things
	public boolean won = false;
	/**
	 * Both fields are public. The defaults mean not won, score zero.
	 */
	public int score = 0;
}

package mpp.games.hothands.storage;

import java.io.Serializable;

/**
 * One entry of the stored high score table.
 */
public class HighScore implements Serializable {
	
	/**
	 * This class is stored through Java serialization without a fixed version id. Changing its
	 * fields stops saved tables from being read.
	 */
	private Long score;
	
	private String name;
	
	public HighScore(long score, String name) {
		this.score = score;
		this.name = name;
	}
	
	public Long getScore() {
		return score;
	}
	
	public String getName() {
		return name;
	}
}

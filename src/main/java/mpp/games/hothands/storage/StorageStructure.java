package mpp.games.hothands.storage;

import java.io.Serializable;
import java.util.Vector;

/**
 * StorageStructure data.
 */
public class StorageStructure implements Serializable {
	
	/** Constant - Graphics quality. */
	public static final String GFX_QUALITY_LOW    = "Low";
	/**
	 * These strings are serialized as the stored quality, so changing a value stops saved settings
	 * from matching it.
	 */
	public static final String GFX_QUALITY_MEDIUM = "Med";
	public static final String GFX_QUALITY_HIGH   = "High";
	
	/** Serial version UID (important). */
	private static final long serialVersionUID = 993171234632017552L;
	
	/** Graphics quality. */
	private String gfxQuality;
	
	/** Music settings. */
	private boolean music;
	
	/** Sound effects settings. */
	private boolean soundFx;
	
	/** Vibration settings. */
	private boolean vibration;
	
	/** High scores table. */
	private Vector<HighScore> highScores;
	
	/** Request to rate our app. */
	private boolean requestRateGame;
	
	/** Last attack time. */
	private double lastAttackTime;
	
	/** Last used name (on selection scheme). */
	private String lastNameUsed;
	
	/** Count of application runnings. */
	private int appRunningCount;
	
	/** The addition of all avatar velocities in its history. */
	private double totalVelocityAngle;
	
	/** Count of total avatar velocities in its history. */
	private long countTotalVelocityAngle;
	
	/**
	 * Class constructor.
	 */
	public StorageStructure(
			String qualityGraphics, boolean isMusic, boolean isFX, boolean isVibration, 
			boolean isRequestRateGame,
			double lastAttackTime,
			int appRunningCount,
			double totalVelocityAngle, long countTotalVelocityAngle,
			Vector<HighScore> highscores) {
		// The high score vector is kept by reference, not copied, so the caller's vector and this
		// one are the same object.
		this.gfxQuality = qualityGraphics;
		this.music = isMusic;
		this.soundFx = isFX;
		this.vibration = isVibration;
		this.highScores = highscores;
		this.requestRateGame = isRequestRateGame;
		this.lastAttackTime = lastAttackTime;
		this.appRunningCount = appRunningCount;
		this.totalVelocityAngle = totalVelocityAngle;
		this.countTotalVelocityAngle = countTotalVelocityAngle;
	}
	
	/**
	 * Gets current quality of graphics.
	 * @return
	 */
	public String getGfxQuality() {
		return gfxQuality;
	}
	
	/**
	 * Sets quality of graphics.
	 * @param gfxQuality
	 */
	public void setGfxQuality(String gfxQuality) {
		this.gfxQuality = gfxQuality;
	}
	
	/**
	 * Verifies if music is on.
	 * @return
	 */
	public boolean isMusic() {
		return music;
	}
	
	/**
	 * Setup music.
	 * @param music
	 */
	public void setMusic(boolean music) {
		this.music = music;
	}
	
	/**
	 * Verifies if sound FX is on. 
	 * @return
	 */
	public boolean isSoundFx() {
		return soundFx;
	}

	/**
	 * Setup sound effects option.
	 * @param soundFx
	 */
	public void setSoundFx(boolean soundFx) {
		this.soundFx = soundFx;
	}

	/** 
	 * Verifies if vibration is on.
	 * @return
	 */
	public boolean isVibration() {
		return vibration;
	}
	
	/**
	 * Setup vibration option.
	 * @param vibration
	 */
	public void setVibration(boolean vibration) {
		this.vibration = vibration;
	}
	
	/**
	 * Verifies if application can request rate us.
	 * @return True if the rate request is enabled.
	 */
	public boolean isRequestRateGame() {
		return this.requestRateGame;
	}
	
	/**
	 * Sets if application can request user to rate us.
	 * @param value True to enable the rate request.
	 */
	public void setRequestRateGame(boolean value) {
		this.requestRateGame = value;
	}
	
	/**
	 * Gets last attack time = last user input time.
	 * @return double Last attack time from start.
	 */
	public double getLastAttackTime() {
		return lastAttackTime;
	}
	
	/**
	 * Sets last attack time = last user input time.
	 * @param lastAttackTime double Last attack time from start.
	 */
	public void setLastAttackTime(double lastAttackTime) {
		this.lastAttackTime = lastAttackTime;
	}
	
	/**
	 * Gets table of high scores.
	 * @return
	 */
	public Vector<HighScore> getHighScores() {
		// A stored table read back as null is replaced by an empty one, so callers never get null
		// here.
		if (this.highScores == null) this.highScores = new Vector<HighScore>();
		return highScores;
	}

	/**
	 * Sets table of high scores. 
	 * @param highScores
	 */
	public void setHighScores(Vector<HighScore> highScores) {
		// Null is accepted here; the getter turns it into an empty table on the next read.
		this.highScores = highScores;
	}
	
	/**
	 * Gets last name used in scheme selection, in game.
	 * @return
	 */
	public String getLastNameUsed() {
		return lastNameUsed;
	}
	
	/**
	 * Sets last name used in scheme selection, in game.
	 * @param lastNameUsed Last name used.
	 */
	public void setLastNameUsed(String lastNameUsed) {
		this.lastNameUsed = lastNameUsed;
	}
	
	/**
	 * Gets app running count.
	 * @return
	 */
	public int getAppRunningCount() {
		return appRunningCount;
	}
	
	/**
	 * Sets app running count.
	 * @param appRunningCount int Running count.
	 */
	public void setAppRunningCount(int appRunningCount) {
		this.appRunningCount = appRunningCount;
	}
	
	/**
	 * Gets the addition of all avatar velocities in its history. 
	 * @return Sum of velocities.
	 */
	public double getTotalVelocityAngle() {
		return this.totalVelocityAngle;
	}
	
	/**
	 * Adds angle velocity value to total and increments the count of velocities.
	 * @param value Positive or Negative angle.
	 */
	public void addTotalVelocityAngle(double value) {
		// The total and the count move together so that total divided by count gives the average
		// velocity angle. Before the first call the count is 0, so that division needs a guard.
		this.totalVelocityAngle += value;
		this.countTotalVelocityAngle++;
	}
	
	/**
	 * Gets the count of total avatar velocities in its history.
	 * @return Count of velocities.
	 */
	public long getCountTotalVelocityAngle() {
		return this.countTotalVelocityAngle;
	}
	
	
}

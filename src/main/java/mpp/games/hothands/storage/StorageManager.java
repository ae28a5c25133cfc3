package mpp.games.hothands.storage;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import mpp.games.engine2d.Logger;

/**
 * Storage manager: this class is responsible to serialize/deserialize the
 * application user's data. This is also a multi-interface class that allows
 * the game to store/access stored data in anyway.
 * 
 */
public class StorageManager {
	
	/** File name to store application data (if exists). */
	private static final String STORAGE_FILENAME = "appStore";
	
	/** Reference to application context. */
	private Context context;
	
	/** Unique reference. */
	private static StorageManager self = null;
	
	/** StorageStructure Object. */
	private StorageStructure storage;
	
	/** Private constructor. */
	private StorageManager(Context context) {
		// The context must be set before loading, because a failed load saves new defaults through
		// it.
		this.context = context;
		loadData();
	}
	
	/**
	 * Singleton. This method must be called with context argument in first time.
	 * @param context
	 * @return
	 */
	public static StorageManager getInstance(Context context) {
		// Only the first call's context is kept; later calls return the existing instance and
		// ignore the argument.
		if (self == null) self = new StorageManager(context);
		return self;
	}
	
	/**
	 * Singleton. 
	 * @return
	 */
	public static StorageManager getInstance() {
		// Before the context overload has run, this logs an error and returns null.
		if (self == null) Logger.Error("The first StorageManager.getInstance() call must be done with context var.");
		return self;
	}
	
	/**
	 * Save all data from current storage structure.
	 * @return boolean True if success, False otherwise.
	 */
	public boolean saveData() {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Open the file that contains the app storage data.
			fos = context.openFileOutput(STORAGE_FILENAME, Context.MODE_PRIVATE);
			// Attach sink (file) to stream (object stream) being written.
			oos = new ObjectOutputStream(fos);
			// Writes the data (StorageStructure) in stream.
	        oos.writeObject(storage);
	        // Closing the object stream first flushes its buffered data into the file stream
	        // before that stream closes.
	        oos.close();
            fos.close();
	        Logger.Write("[StorageManager] StorageStructure successfully saved!");
	        return true;
		} catch (Exception e) {
		} finally {
			try {
				if (oos != null) oos.close();
	            fos.close();
			} catch (Exception e) { }
		}
        // Reached on any exception; the old file may be left partly written.
        return false;
	}
	
	/**
	 * Load all data from system storage files.
	 * @return boolean True is success, False otherwise.
	 */
	private boolean loadData() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			// Open the file that contains the app storage data if exists.
			fis = context.openFileInput(STORAGE_FILENAME);
			// The file is read as one serialized StorageStructure, so it must match the fields and
			// serialVersionUID of that class.
			ois = new ObjectInputStream(fis);
			Object storedObject = ois.readObject();
			// Any other object type leaves the current storage reference as it was.
			if (storedObject != null && storedObject instanceof StorageStructure) {
				this.storage = (StorageStructure) storedObject;
			}
        	ois.close();
            fis.close();
            return true;
		} catch (Exception e) {
			// A missing file on first run also lands here, so this error is logged on a normal
			// first launch.
			Logger.Error("[StorageManager] StorageStructure exception when loading data! >> " + e.getClass().getName());
	        //  Creates new StorageStructure in case of the first run, or if not other read operation success.
			createNewStorageStructure();
			saveData();
		} finally {
			try {
				if (ois != null) ois.close();
	            fis.close();
			} catch (Exception e) {}
		}
		return false;
	}
	
	/**
	 * Creates a new fresh StorageStructure with a default high score table.
	 * @return StorageStructure StorageStructure created.
	 */
	private StorageStructure createNewStorageStructure() {
		// Ten entries in descending order, matching the table size of 10 and the order that
		// getScorePosition relies on.
		Vector<HighScore> highScores = new Vector<HighScore>();
		highScores.add(new HighScore(8000000l, "Rowan"));
		highScores.add(new HighScore(7000000l, "Tilda"));
		highScores.add(new HighScore(6000000l, "Orin"));
		highScores.add(new HighScore(5000000l, "Pella"));
		highScores.add(new HighScore(4000000l, "Jorik"));
		highScores.add(new HighScore(3000000l, "Maren"));
		highScores.add(new HighScore(2000000l, "Rowan"));
		highScores.add(new HighScore(1000000l, "Lute"));
		highScores.add(new HighScore( 500000l, "Ivet"));
		highScores.add(new HighScore( 200000l, "Bram"));
		// Medium graphics, music, sound effects and vibration on, rate request on, last attack
		// time -1, running count 0, velocity sum 1 with a count of 0.
		StorageStructure ss = new StorageStructure(
				StorageStructure.GFX_QUALITY_MEDIUM,
				true, true, true, 
				true,
				-1,
				0,
				1,
				0,
				highScores
				);
		this.storage = ss;
		Logger.Write("[StorageManager] New StorageStructure created and loaded.");
		return ss;
	}
	
	/**
	 * Gets contained StorageStructure.
	 * @return StorageStructure Current StorageStructure object reference.
	 */
	public StorageStructure getStorage() {
		return this.storage;
	}
	
	/**
	 * Gets the supposed position that a score should have in the high score table.
	 * Remember: -1 means lower than lowest score in the table.
	 * @param score Score that we want to know the position.
	 * @return int Position, or -1.
	 */
	public int getScorePosition(long score) {
		// Positions are 1-based. For the default table, a score of 5500000 passes the entries from
		// 200000 up to 5000000, stops at 6000000 (index 2), and returns 4.
		int position = -1;
		Vector<HighScore> highScores = this.getStorage().getHighScores();
		// As the list is ordered decrescent, we iterate from end to begin looking for position of our score value.
		for (int scoreIndex = highScores.size()-1; scoreIndex >= 0; scoreIndex--) {
			HighScore hs = highScores.get(scoreIndex);
			// A score equal to an entry breaks the loop too, so a tie is ranked below the existing
			// entry, where insertHighScore's stable sort keeps it.
			if (score <= hs.getScore()) break;
			position = (scoreIndex+1);	
		}
		// A score below every entry still gets the next free slot while the table holds fewer than
		// 10 entries. A full table returns -1.
		if (position == -1 && highScores.size() < 10) position = (highScores.size() + 1);
		return position;
	}
	
	/**
	 * Insert HighScore into table, sorting it and removing the lowest one if > max size of table.
	 * @param hs HighScore
	 */
	public void insertHighScore(HighScore hs) {
		// We use 10 as max size of high score table.
		Vector<HighScore> highScores = this.getStorage().getHighScores();
		// Add the new high score in table.
		highScores.add(hs);
		// Sort the table of high scores according to score.
		Collections.sort(highScores, new Comparator<HighScore>() {
			// Compare two HighScore objects, by their score attribute.
			@Override
			public int compare(HighScore lhs, HighScore rhs) {
				// Reversed operands sort in descending order. The sort is stable, so a new score
				// equal to an existing one stays after it.
				return rhs.getScore().compareTo(lhs.getScore()); 
			}
		});
		// If table size > default max, remove the lowest in list.
		if (highScores.size() > 10) highScores.remove(highScores.size()-1); // Remember, our list is sorted.
		// Persists the data inserted.
		this.saveData();
	}
	
	/**
	 * Increments the counter of app runnings, and persists it.
	 * @return int Total runnings (last value).
	 */
	public int incRunningCount() {
		// Each increment is written to the file at once, so the count survives the app being
		// killed.
		int incCount = storage.getAppRunningCount() + 1;
		storage.setAppRunningCount(incCount);
		saveData();
		return incCount;
	}
	
	/**
	 * Sets current StorageStructure object reference.
	 * @param storage StorageStructure
	 */
	public void setStorage(StorageStructure storage) {
		this.storage = storage;
	}

}

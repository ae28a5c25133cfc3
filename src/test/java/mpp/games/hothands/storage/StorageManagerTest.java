/*
 * Checks how the storage manager persists data and keeps its high-score table. Options and a new
 * score written through one instance are read back after the singletons are reset. The table of
 * ten stays in descending order, with a tie placed below the score it matches. An unreadable
 * stored file gives the default options and table.
 */
package mpp.games.hothands.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

import mpp.games.hothands.GameActivity;
import mpp.games.hothands.Hosted;

public class StorageManagerTest extends Hosted {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsAndTableSurviveARestart() throws Exception {
		StorageManager manager = StorageManager.getInstance(app);
		StorageStructure storage = manager.getStorage();
		storage.setGfxQuality(StorageStructure.GFX_QUALITY_HIGH);
		storage.setMusic(false);
		storage.setRequestRateGame(false);
		storage.addTotalVelocityAngle(120.0);
		manager.insertHighScore(new HighScore(4500000l, "Ada"));

		// Resetting the singletons makes the next getInstance build a new manager, so the asserts
		// below read what was saved rather than the objects just changed.
		resetSingletons();
		storage = StorageManager.getInstance(app).getStorage();
		assertEquals("High", storage.getGfxQuality());
		assertFalse(storage.isMusic());
		assertFalse(storage.isRequestRateGame());
		// The stored total starts at 1.0 here, so adding 120.0 gives 121.0, and one addition gives
		// a count of 1.
		assertEquals(121.0, storage.getTotalVelocityAngle(), 0.0);
		assertEquals(1, storage.getCountTotalVelocityAngle());
		assertEquals("Ada", storage.getHighScores().get(4).getName());
	}

	@Test
	public void tableStaysSortedAndAtMostTenLong() {
		StorageManager manager = StorageManager.getInstance(app);
		Vector<HighScore> table = manager.getStorage().getHighScores();
		assertEquals(1, manager.getScorePosition(9000000l));
		assertEquals(4, manager.getScorePosition(5500000l));
		// In the default table the tenth score is 200,000, so a tie with it or any lower score
		// does not qualify.
		assertEquals("a tie with the last of a full table", -1, manager.getScorePosition(200000l));
		assertEquals("below a full table", -1, manager.getScorePosition(199999l));

		manager.insertHighScore(new HighScore(5500000l, "Ada"));
		assertEquals(10, table.size());
		assertEquals("Ada", table.get(3).getName());
		for (int i = 1; i < table.size(); i++)
			assertFalse(table.get(i).getScore() > table.get(i - 1).getScore());
		// The insert pushed the old tenth score, 200,000, off the end, which leaves 500,000 last.
		assertEquals(500000l, (long) table.lastElement().getScore());

		assertEquals("a tie ranks below", 6, manager.getScorePosition(5000000l));
		manager.insertHighScore(new HighScore(5000000l, "Bo"));
		assertEquals("Bo", table.get(5).getName());

		table.setSize(5);
		// With five entries left, even a score of 1 takes the first free place, position 6.
		assertEquals("below a short table, the next free place", 6, manager.getScorePosition(1l));
	}

	@Test
	public void anUnreadableFileGivesTheDefaults() throws Exception {
		try (java.io.OutputStream out = app.openFileOutput("appStore", Context.MODE_PRIVATE)) {
			out.write("not a table".getBytes());
		}
		StorageStructure storage = StorageManager.getInstance(app).getStorage();
		assertEquals(StorageStructure.GFX_QUALITY_MEDIUM, storage.getGfxQuality());
		assertEquals(10, storage.getHighScores().size());
		assertEquals(1.0, GameActivity.getMaxAngularVelocity(), 0.0);
	}
}

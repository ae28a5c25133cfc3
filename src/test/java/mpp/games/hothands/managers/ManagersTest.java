/*
 * Checks that the sound and vibration managers obey the effects and vibration options in the
 * shared storage. With both options on, an effect plays, a weak hit stays silent and a hit
 * vibrates for a time scaled by its strength. Once both are off, nothing plays and the vibrator
 * keeps its last duration.
 */
package mpp.games.hothands.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

import mpp.games.hothands.Hosted;
import mpp.games.hothands.R;
import mpp.games.hothands.storage.StorageManager;
import mpp.games.hothands.storage.StorageStructure;

public class ManagersTest extends Hosted {

	@Test
	public void effectsAndVibrationFollowTheStoredOptions() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		StorageStructure storage = StorageManager.getInstance(activity).getStorage();
		SoundManager sound = SoundManager.getInstance(activity);
		VibrationManager vibration = VibrationManager.getInstance(activity);
		// The managers' pool and vibrator are read by field name so that their Robolectric shadows
		// can report what was played and for how long.
		ShadowSoundPool pool = shadowOf((SoundPool) get(sound, "soundPool"));
		ShadowVibrator vibrator = shadowOf((Vibrator) get(vibration, "vibrator"));

		sound.playFxSound(SoundManager.HIT_1);
		assertTrue(pool.wasResourcePlayed(R.raw.hit_1));
		sound.playHitSound(0.2f);
		assertFalse("a weak hit is silent", pool.wasResourcePlayed(R.raw.hit_2) || pool.wasResourcePlayed(R.raw.hit_3));
		vibration.hitVibration(0.5f);
		// With strength 0.5 the duration is 45 + 300 × 0.25 = 120 ms.
		assertEquals("45 ms and 300 ms times 0.5 squared", 120, vibrator.getMilliseconds());

		storage.setSoundFx(false);
		storage.setVibration(false);
		pool.clearPlayed();
		sound.playFxSound(SoundManager.HIT_1);
		assertFalse(pool.wasResourcePlayed(R.raw.hit_1));
		vibration.fingerSocketVibration();
		// The duration is still the 120 ms from the hit, so the socket vibration did not run while
		// vibration was off.
		assertEquals(120, vibrator.getMilliseconds());
	}
}

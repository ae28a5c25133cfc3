package mpp.games.hothands.managers;

import android.content.Context;
import android.os.Vibrator;
import android.view.animation.AccelerateInterpolator;

import mpp.games.engine2d.Logger;
import mpp.games.hothands.storage.StorageManager;

/**
 * Handles all the application vibrations.
 */
public class VibrationManager {

	private static VibrationManager self = null;
	
	private static int FINGER_SOCKET_VIBRATION = 20;
	private static int HIT_VIBRATION_MIN = 45;
	private static int HIT_VIBRATION_MAX = 345;
	
	private Vibrator vibrator;
	private AccelerateInterpolator interpolator;
	
	public static VibrationManager getInstance(Context context) {
		if (self == null)
			self = new VibrationManager(context);
		
		return self;
	}

	public static VibrationManager getInstance() {
		if (self == null)
			Logger.Error("The first VibrationManager.getInstance() call must be done with context var.");
		
		return self;
	}

	/**
	 * Hit vibration. Only vibrates if user enabled vibration.
	 * Vibration length grows with the given value.
	 * @param distance hit strength, from 0 to 1.
	 */
	public void hitVibration(float distance){
		// AccelerateInterpolator returns distance squared, so weak hits stay short.
		if (StorageManager.getInstance().getStorage().isVibration()){
			float timeInt = interpolator.getInterpolation(distance);
			// The length runs from 45 ms at distance 0 to 345 ms at distance 1; for example, 0.5
			// gives 0.25 * 300 + 45 = 120 ms.
			float calc = ((HIT_VIBRATION_MAX - HIT_VIBRATION_MIN) * timeInt) + HIT_VIBRATION_MIN;
			vibrator.vibrate((int)calc);
		}
	}
	
	/**
	 * Finger vibration for finger socket. Only vibrates if user enabled vibration.
	 */
	public void fingerSocketVibration(){
		if (StorageManager.getInstance().getStorage().isVibration()){
			vibrator.vibrate(FINGER_SOCKET_VIBRATION);
		}
	}

	// Private methods ------------------------------------------------------------------------	
	
	private VibrationManager(Context context){
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		interpolator = new AccelerateInterpolator();
	}
}

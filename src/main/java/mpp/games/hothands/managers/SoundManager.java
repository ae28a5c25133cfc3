/*
 * Plays the game's looping background music and its sound effects through one shared instance. The
 * first getInstance(Context) call builds it, loading the music into a MediaPlayer and 24 effect
 * clips into a SoundPool keyed by the public int codes; later callers may use the no-argument
 * getInstance. Every effect passes through playFxSound, which checks the stored sound-effects
 * option, then playSound, which scales the clip volume by the device's music stream level. The
 * random and distance-based helpers pick a code from a fixed group and hand it on, and
 * releaseSoundManager frees both players and clears the instance.
 */
package mpp.games.hothands.managers;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Random;

import mpp.games.engine2d.Logger;
import mpp.games.hothands.R;
import mpp.games.hothands.storage.StorageManager;

/**
 * Music and effects manager.
 */
public class SoundManager {
	
	// Hit effect ids
	public static final int HIT_WOOD_SOUND = 1;
	/**
	 * Codes run from 1 to 24 and are the keys of fxSoundsIds, so a new code needs a matching put
	 * in the constructor or playSound logs it as not found.
	 */
	public static final int MISS_CHICKEN_1 = 2;
	public static final int MISS_CHICKEN_2 = 3;
	public static final int MISS_CHICKEN_3 = 4;
	public static final int MISS_CHICKEN_4 = 5;
	public static final int MISS_PEACOCK = 6;
	public static final int MISS_HIT_1 = 7;
	public static final int MISS_HIT_2 = 8;
	public static final int MISS_HIT_3_LOUD = 9;
	public static final int MISS_HIT_4_LOUD = 10;
	public static final int HIT_1 = 11;
	public static final int HIT_2 = 12;
	public static final int HIT_3 = 13;
	public static final int PAIN_LEVEL_1_1 = 14;
	public static final int PAIN_LEVEL_1_2 = 15;
	public static final int PAIN_LEVEL_2_1 = 16;
	public static final int PAIN_LEVEL_2_2 = 17;
	public static final int PAIN_LEVEL_3_1 = 18;
	public static final int PAIN_LEVEL_3_2 = 19;
	public static final int FINGER_SLOT_IN = 20;
	public static final int FINGER_SLOT_OUT = 21;
	public static final int MISS_SLOT_1 = 22;
	public static final int MISS_SLOT_2 = 23;
	public static final int MISS_SLOT_LOCK = 24;
		
	// Other members
	private Context context;
	private SoundPool soundPool;
	/**
	 * Maps each public effect code to the sample id that SoundPool.load returned for it; filled
	 * once in the constructor.
	 */
	private HashMap<Integer, Integer> fxSoundsIds;
	private MediaPlayer mediaPlayer;
	private Random random;
	
	// Singleton
	private static SoundManager self = null;

	// Hitting sounds related
		
	private static final int[] MISS_EFFECTS = {
		MISS_HIT_1,
		MISS_HIT_2,
		MISS_HIT_3_LOUD,
		MISS_HIT_4_LOUD
	};

	private static final int[] CHICKEN_EFFECTS = {
		MISS_CHICKEN_1,
		MISS_CHICKEN_2,
		MISS_CHICKEN_3,
		MISS_CHICKEN_4,
		MISS_PEACOCK
	};

	private static final int[] HIT_EFFECTS = {
		HIT_1,
		HIT_2,
		HIT_3
	};

	/**
	 * Builds the instance on the first call only and ignores the context afterwards; the
	 * constructor casts it to Activity, so the first caller must pass one.
	 */
	public static SoundManager getInstance(Context context){
		if (self == null)
			self = new SoundManager(context);
		
		return self;
	}
	
	/**
	 * Meant for use after a context call; before that it logs an error and returns null.
	 */
	public static SoundManager getInstance(){
		if (self == null)
			Logger.Error("The first SoundManager.getInstance() call must be done with context var.");
		
		return self;
	}
	
	public void playFxSound(int code) {
		playFxSound(code, 1.0f);
	}

	/**
	 * volumeIncrement multiplies the stream-level volume in playSound, so 1.0 plays at the
	 * device's music level and 0.5 at half of it; nothing plays while the stored sound-effects
	 * option is off.
	 */
	public void playFxSound(int code, float volumeIncrement) {
		if (StorageManager.getInstance().getStorage().isSoundFx()) {
			playSound(fxSoundsIds.get(code), "EFFECT", volumeIncrement);
		}
	}
	
	public void playMusic(){
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // Music runs at half the stream fraction, e.g. level 10 of 15 gives 0.667 * 0.5 = 0.333
	    // per channel.
	    float volume = (actualVolume/maxVolume) * 0.5f;
	    
	    mediaPlayer.setVolume(volume, volume);
	    mediaPlayer.start();
	}

	public void stopMusic(){
		// Pausing rather than stopping lets a later playMusic resume the looping track with a
		// plain start.
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}
	
	/**
	 * Clearing self lets the next getInstance(Context) build fresh players; this instance can't
	 * play after the release.
	 */
	public void releaseSoundManager(){
		soundPool.release();
		mediaPlayer.release();
		self = null;
	}
	
	public void playRandomMissSound() {
		// The random volume factor in [0, 1) makes repeated misses vary in loudness.
		int idx = random.nextInt(MISS_EFFECTS.length);
		playFxSound(MISS_EFFECTS[idx], random.nextFloat());
	}

	public void playRandomChickenSound() {
		int idx = random.nextInt(CHICKEN_EFFECTS.length);
		playFxSound(CHICKEN_EFFECTS[idx]);
	}
	
	public void playHitSound(float distance) {
		// distance is also the volume factor, so a 0.6 hit plays at 60% of the stream level.
		if(distance > 0.25f) { // Only play for strong enough hits
			int idx = random.nextInt(HIT_EFFECTS.length);
			playFxSound(HIT_EFFECTS[idx], distance);
		}
	}
	
	/**
	 * Half the calls play nothing; otherwise distance picks a level, e.g. 0.6 fails the 0.75 test,
	 * passes 0.5 and plays a level 2 clip, while 0.25 or below plays nothing. Within a level both
	 * clips are equally likely.
	 */
	public void playPainSound(float distance){
		if(!random.nextBoolean()){
			// Level 3
			if(distance > 0.75f){
				
				if(random.nextBoolean())
					playFxSound(PAIN_LEVEL_3_1);
				else
					playFxSound(PAIN_LEVEL_3_2);				
			}
			// Level 2
			else if(distance > 0.5f){

				if(random.nextBoolean())
					playFxSound(PAIN_LEVEL_2_1);
				else
					playFxSound(PAIN_LEVEL_2_2);				
			}
			// Level 1
			else if(distance > 0.25f){

				if(random.nextBoolean())
					playFxSound(PAIN_LEVEL_1_1);
				else
					playFxSound(PAIN_LEVEL_1_2);				
			}
		}
	}

	// Private methods ------------------------------------------------------------------------

	private SoundManager(Context context) {
		((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		this.context = context;
		random = new Random();
		fxSoundsIds = new HashMap<Integer, Integer>();
		// At most 4 effects sound at once, on the music stream that the volume keys were just
		// bound to.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		
		Logger.Write("SoundManager - Loading sound effects...");
		
		// The track loops until paused or released but only starts when playMusic is called.
		mediaPlayer = MediaPlayer.create(context, R.raw.dst_game_forest);
        mediaPlayer.setLooping(true);
		
		fxSoundsIds.put(HIT_WOOD_SOUND, soundPool.load(context, R.raw.hit_wood, 1));
		fxSoundsIds.put(FINGER_SLOT_IN, soundPool.load(context, R.raw.finger_slot_in, 1));
		fxSoundsIds.put(FINGER_SLOT_OUT, soundPool.load(context, R.raw.finger_slot_out, 1));
		fxSoundsIds.put(MISS_SLOT_1, soundPool.load(context, R.raw.miss_slot_1, 1));
		fxSoundsIds.put(MISS_SLOT_2, soundPool.load(context, R.raw.miss_slot_2, 1));
		fxSoundsIds.put(MISS_SLOT_LOCK, soundPool.load(context, R.raw.miss_slot_lock, 1));
		fxSoundsIds.put(MISS_CHICKEN_1, soundPool.load(context, R.raw.miss_chicken_1, 1));
		fxSoundsIds.put(MISS_CHICKEN_2, soundPool.load(context, R.raw.miss_chicken_2, 1));
		fxSoundsIds.put(MISS_CHICKEN_3, soundPool.load(context, R.raw.miss_chicken_3, 1));
		fxSoundsIds.put(MISS_CHICKEN_4, soundPool.load(context, R.raw.miss_chicken_4, 1));
		fxSoundsIds.put(MISS_PEACOCK, soundPool.load(context, R.raw.miss_peacock, 1));
		fxSoundsIds.put(MISS_HIT_1, soundPool.load(context, R.raw.miss_hit_1, 1));
		fxSoundsIds.put(MISS_HIT_2, soundPool.load(context, R.raw.miss_hit_2, 1));
		fxSoundsIds.put(MISS_HIT_3_LOUD, soundPool.load(context, R.raw.miss_hit_3_loud, 1));
		fxSoundsIds.put(MISS_HIT_4_LOUD, soundPool.load(context, R.raw.miss_hit_4_loud, 1));
		fxSoundsIds.put(HIT_1, soundPool.load(context, R.raw.hit_1, 1));
		fxSoundsIds.put(HIT_2, soundPool.load(context, R.raw.hit_2, 1));
		fxSoundsIds.put(HIT_3, soundPool.load(context, R.raw.hit_3, 1));
		fxSoundsIds.put(PAIN_LEVEL_1_1, soundPool.load(context, R.raw.pain_level_1_1, 1));
		fxSoundsIds.put(PAIN_LEVEL_1_2, soundPool.load(context, R.raw.pain_level_1_2, 1));
		fxSoundsIds.put(PAIN_LEVEL_2_1, soundPool.load(context, R.raw.pain_level_2_1, 1));
		fxSoundsIds.put(PAIN_LEVEL_2_2, soundPool.load(context, R.raw.pain_level_2_2, 1));
		fxSoundsIds.put(PAIN_LEVEL_3_1, soundPool.load(context, R.raw.pain_level_3_1, 1));
		fxSoundsIds.put(PAIN_LEVEL_3_2, soundPool.load(context, R.raw.pain_level_3_2, 1));
		
		Logger.Write("SoundManager - All sound effects successfully loaded.");
	}

	/**
	 * pool is the SoundPool sample id, null when the code had no entry in fxSoundsIds.
	 */
	private void playSound(Integer pool, String category, float volumeIncrement) {
		if (pool == null)
			Logger.Error("Sound not found in '" + category + "' soundpool (" + pool + ").");
		else {			
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		    float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		    // Example: stream at 6 of 15 with increment 1.0 gives 0.4 on both channels.
		    float volume = (actualVolume/maxVolume) * volumeIncrement;
			
			// Arguments are priority 1, no loop and normal rate; SoundPool returns stream id 0
			// when it can't play.
			if (soundPool.play(pool, volume, volume, 1, 0, 1f) == 0)
				Logger.Error("Faild to play sound: " + pool);
		}
	}
}

// Stand-in for the Unity engine's player (Unity is not rebuilt): the activity that hosts the game.
package com.unity3d.player;

import android.app.Activity;

/**
 * Only the field; the engine's UnityPlayer also renders the game.
 */
public class UnityPlayer {
	public static Activity currentActivity;
}

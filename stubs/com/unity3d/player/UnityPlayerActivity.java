// Stand-in for the Unity engine's activity (Unity is not rebuilt): a plain Activity that, when
// created, becomes UnityPlayer.currentActivity, which the scripts' static calls read.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}

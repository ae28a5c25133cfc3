// Stand-in for the Chartboost SDK (an ad service, not rebuilt): it keeps the app id and signature,
// starts a session with them and records the location each interstitial is asked for at.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static Chartboost self;

	private String appId;
	private String appSignature;
	private boolean sessionStarted;

	public static Chartboost sharedChartboost() {
		if (self == null)
			self = new Chartboost();
		return self;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		this.appId = appId;
		this.appSignature = appSignature;
	}

	public void startSession() {
		sessionStarted = true;
		Log.i(TAG, "session started: " + appId + " / " + appSignature);
	}

	/**
	 * Only logs, unlike the Chartboost SDK, which shows an ad.
	 */
	public void showInterstitial(String location) {
		Log.i(TAG, (sessionStarted ? "interstitial shown at " : "no session, interstitial dropped at ") + location);
	}
}

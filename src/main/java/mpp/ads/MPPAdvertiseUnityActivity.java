/*
 * A Unity player activity that reads ad settings from manifest metadata. In onCreate it builds the
 * shared ad frame inside a full-screen overlay and starts a Chartboost session. The capitalized
 * static methods take UnityPlayer.currentActivity and post the matching lowercase method to the UI
 * thread, since views may only be changed there. The lowercase methods act directly on the static
 * adsFrameView and cb. Both groups therefore need onCreate to have run first, and the current
 * activity must be this class, or the cast throws.
 */
package mpp.ads;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MPPAdvertiseUnityActivity extends UnityPlayerActivity 
implements IAdsActivityMethodsExpander {

	private static AdsFrameView adsFrameView;
	private static Chartboost cb;

	private String xposition = "right";
	private String yposition = "top";
	private String admob_pub_id = "";
	/**
	 * Seconds; it is replaced by the metadata value, which reads as 0 when the key is absent.
	 */
	private int adMobRefreshInterval = 40;

	private String chartboost_app_id = "";
	private String chartboost_app_signature = "";

	private static FrameLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try
		{
			// Any failure here is only printed. Fields assigned before the failure keep the values
			// read, and later fields keep their defaults. A missing int key reads as 0, a missing
			// position key keeps its default, and any other missing string key reads as null.
			ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			admob_pub_id = bundle.getString("admob_pub_id");
			adMobRefreshInterval = bundle.getInt("admob_refresh_interval");
			xposition = bundle.getString("adposition_x", xposition);
			yposition = bundle.getString("adposition_y", yposition);
			chartboost_app_id = bundle.getString("chartboost_app_id");
			chartboost_app_signature = bundle.getString("chartboost_app_signature");
		}
		catch(Exception e) { 
			e.printStackTrace();
		}

		// On a later onCreate this reuses the existing frame, detached from its old parent; the
		// other arguments only matter on first creation.
		adsFrameView = AdsFrameView.getInstance(this, null, admob_pub_id, adMobRefreshInterval, "");

		// The overlay is a FrameLayout so that the gravity set by setPosition applies over the
		// Unity content.
		layout = new FrameLayout(this);

		addContentView(layout, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, 
				android.view.ViewGroup.LayoutParams.FILL_PARENT));

		layout.addView(adsFrameView);

		// The view is added with default params first; this call then replaces them with
		// gravity-bearing FrameLayout params.
		adsFrameView.setPosition(xposition, yposition);
		
		
		cb = Chartboost.sharedChartboost();
		
		// The session must be created here before startSession and before any showChartBoost call.
		cb.onCreate(this, 
			chartboost_app_id,
			chartboost_app_signature,
			null);

		cb.startSession();
		
	}

	/**
	 * Public because the interface requires it; it only calls super, like onResume.
	 */
	@Override
	public void onPause(){

		super.onPause();
	}

	@Override
	public void onResume(){

		super.onResume();
	}

	
	/**
	 * Runs on the calling thread without posting and reads the frame's height, which is 0 while it
	 * is hidden.
	 */
	public int GetBannerHeight(){
		return adsFrameView.getCurrentHeight();
	}
	
	
	public static void HideAds(){


		MPPAdvertiseUnityActivity c = (MPPAdvertiseUnityActivity) UnityPlayer.currentActivity;
		c.runOnUiThread(new Runnable() { public void run() { hideAds(); } });
	}

	public static void ShowAds(){


		MPPAdvertiseUnityActivity c = (MPPAdvertiseUnityActivity) UnityPlayer.currentActivity;
		c.runOnUiThread(new Runnable() { public void run() { showAds(); } });
	}


	/**
	 * Shows the frame but does not change the banner's own visibility.
	 */
	public static void ChangeToTapForTap(){

		MPPAdvertiseUnityActivity c = (MPPAdvertiseUnityActivity) UnityPlayer.currentActivity;
		c.runOnUiThread(new Runnable() { public void run() { changeToTapForTap(); } });
	}

	public static void ShowChartBoost(){

		MPPAdvertiseUnityActivity c = (MPPAdvertiseUnityActivity) UnityPlayer.currentActivity;
		c.runOnUiThread(new Runnable() { public void run() { showChartBoost(); } });
	}
	
	public static void ChangeToAds(){

		MPPAdvertiseUnityActivity c = (MPPAdvertiseUnityActivity) UnityPlayer.currentActivity;
		c.runOnUiThread(new Runnable() { public void run() { changeToAds(); } });
	}


	/**
	 * The parameters are final so that the posted Runnable can capture them.
	 */
	public static void SetPosition(final String xpos, final String ypos){

		MPPAdvertiseUnityActivity c = (MPPAdvertiseUnityActivity) UnityPlayer.currentActivity;
		c.runOnUiThread(new Runnable() { public void run() { setPosition(xpos, ypos); } });
	}

	
	public static void showAds(){



		adsFrameView.setVisibility(View.VISIBLE);
	}

	public static void hideAds(){

		adsFrameView.setVisibility(View.GONE);
	}

	public static void setPosition(String xpos, String ypos){



		adsFrameView.setPosition(xpos, ypos);
	}


	public static void changeToTapForTap(){

		if(adsFrameView.getVisibility() != View.VISIBLE){
			adsFrameView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the banner, then the frame, fully reversing stop() on the ad frame.
	 */
	public static void changeToAds() {


		adsFrameView.changeToAds();

		if(adsFrameView.getVisibility() != View.VISIBLE){
			adsFrameView.setVisibility(View.VISIBLE);
		}
	}

	public static void showChartBoost(){


		// Fails with a NullPointerException if onCreate has not yet set cb.
		cb.showInterstitial("Level Start");
	}

}

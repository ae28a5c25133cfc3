/*
 * Wraps one AdMob banner in a frame layout that is kept as a single shared instance. The first
 * getInstance call with arguments builds the banner, registers the frame as its listener and
 * starts loading a request. Later calls with arguments detach the existing frame from its parent
 * so that the caller can add it to a new layout. The frame starts GONE, so callers must make it
 * visible. When an ad presents a full screen, loading stops and both the banner and the frame are
 * hidden.
 */
package mpp.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;

public class AdsFrameView extends FrameLayout implements AdListener {

	public static final String AD_MADVERTISE = "Madvertise";

	public static final String AD_ADMOB = "AdMob";


	private AdView mAdmView;

	private Timer timer = new Timer();
	

	/**
	 * Milliseconds: the constructor multiplies the seconds argument by 1000, so 40 becomes 40000.
	 */
	private int adMobRefreshInterval;


	/**
	 * Shared by both getInstance overloads; once set it is never cleared, so later activities
	 * reuse this same view.
	 */
	private static AdsFrameView self = null;

	
	private AdsFrameView(IAdsActivityMethodsExpander parent,
			AttributeSet attrs,
			String adMobId, 
			int adMobRefreshInterval,
			String tapForTapId) {
		// The parent must be both a Context (here) and an Activity (below), or the casts throw
		// ClassCastException.
		super((Context)parent, attrs);

		this.adMobRefreshInterval = adMobRefreshInterval * 1000;
		

		// Converts dp to pixels: with a density of 2.0, the 50x320 dp banner becomes 100x640 px.
		float scaleFactor = getContext().getResources().getDisplayMetrics().density;

		int height = Math.round(50 * scaleFactor);
		int width = Math.round(320 * scaleFactor);

		
		mAdmView = new AdView((Activity) parent, AdSize.BANNER, adMobId);
		mAdmView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// The listener is registered before loadAd so that callbacks for this first request reach
		// this frame.
		mAdmView.setAdListener(this);
		mAdmView.loadAd(createRequest());
		addView(mAdmView);
		
		// Starts hidden, so getCurrentHeight returns 0 until a caller sets the frame VISIBLE.
		setVisibility(View.GONE);
	}

	public static AdsFrameView getInstance(
			IAdsActivityMethodsExpander parent, AttributeSet attrs, String adMobId,
			int refreshIntervalInSeconds, String tapForTapId) {

		if(self == null) {

			self = new AdsFrameView(parent, attrs, adMobId, refreshIntervalInSeconds, tapForTapId);

		}
		else {
			((ViewGroup)self.getParent()).removeView(self);
		}


		// Undoes the banner hiding done by stop(); the frame's own visibility is left unchanged.
		self.mAdmView.setVisibility(View.VISIBLE);
		return self;
	}


	/**
	 * Returns null, after logging an error, if the overload with arguments has never run.
	 */
	public static AdsFrameView getInstance() { 

		if(self == null) {
			Log.e("AdsFrameView", 
			"getInstance must be called with parameters at first time.");
		}

		return self;
	}

	public void onFrameViewAdClicked(String sender) {
		mAdmView.stopLoading();
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, com.google.ads.AdRequest.ErrorCode errorCode) {
		logMessage(AD_ADMOB + " Not Received!");
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	/**
	 * Loading is stopped twice here (through onFrameViewAdClicked and stop), and the banner and
	 * frame end up GONE.
	 */
	@Override
	public void onPresentScreen(Ad ad) {
		logMessage(AD_ADMOB + " Clicked!");
		onFrameViewAdClicked(AD_ADMOB);
		stop();
	}

	public int getCurrentHeight(){

		if((getVisibility() == View.GONE) || (getVisibility() == View.INVISIBLE)){
			return 0;
		}
		
		// Measured height, which is still 0 before the first layout pass.
		return getHeight();
	}
	
	@Override
	public void onReceiveAd(Ad ad) {
		logMessage(AD_ADMOB + " Received!!!!!!!!!!!!!!!!!!!!!!!!");
	}


	public void start() {
	}

	/**
	 * start() does nothing, so recovery needs changeToAds or getInstance plus
	 * setVisibility(VISIBLE) on the frame.
	 */
	public void stop() {
		mAdmView.stopLoading();
		mAdmView.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}

	public void pause() {
	}

	
	@Override
	public void setVisibility(int vis){
		
		super.setVisibility(vis);
	}
	

	/**
	 * Shows only the banner; a frame that is GONE keeps the banner hidden.
	 */
	public void changeToAds(){

		mAdmView.setVisibility(View.VISIBLE);

	}


	private AdRequest createRequest(){
		AdRequest request = new AdRequest();
		// Test devices are added only when the app is built debuggable.
		if((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
			request.addTestDevice("9AC25E8BD416B9D2E9484A5D296365E4");
			request.addTestDevice("69DEDBE431B47C2B4595461872F0DC24");
			request.addTestDevice("6122A95787E5F66426D4A5D79F35AE64");
		}

		logMessage(AD_ADMOB +  " Request created!");

		return request;
	}




	private void logMessage(String message) {
		Log.d(getClass().getSimpleName(), message);
	}


	/**
	 * Both arguments must be non-null because equals is called on them. An unknown x keeps RIGHT,
	 * and any y other than "top" gives BOTTOM, so ("middle", "x") yields CENTER|BOTTOM.
	 */
	public void setPosition(String xposition,
			String yposition){ 

		// horizontal default is right
		int x = Gravity.RIGHT;
		int y = 0;


		if(xposition.equals("left")){
			x = Gravity.LEFT;
		}
		if(xposition.equals("middle")){
			x = Gravity.CENTER;
		}
		if(xposition.equals("right")){
			x = Gravity.RIGHT;
		}
		if(yposition.equals("top")){
			y = Gravity.TOP;
		}
		else {
			//default
			y = Gravity.BOTTOM;
		}

		// Gravity takes effect only when the parent is a FrameLayout.
		setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				x | y));

	}


}

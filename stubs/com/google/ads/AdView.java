// Stand-in for the ad SDK's banner view (the ad service is not rebuilt): a plain view of the
// banner's size that says it is an ad. Loading tells the listener the ad was received; a touch
// opens the ad's screen, which the listener hears as onPresentScreen.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private final AdSize size;
	private AdListener listener;
	private boolean loading;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.parseColor("#FFD54F"));
		setTextColor(Color.BLACK);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("AdView", "ad screen opened");
				if (listener != null)
					listener.onPresentScreen(AdView.this);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always reports success at once; the SDK loads remotely and may fail.
	 */
	public void loadAd(AdRequest request) {
		loading = true;
		setText(request.testDevices.isEmpty() ? "Ad" : "Test Ad");
		if (listener != null)
			listener.onReceiveAd(this);
	}

	public void stopLoading() {
		if (loading)
			Log.d("AdView", "loading stopped");
		loading = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(Math.round(size.width * density), Math.round(size.height * density));
	}
}

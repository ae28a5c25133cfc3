/*
 * Drives MPPAdvertiseUnityActivity under Robolectric at 800x480 landscape and prints the ad frame
 * after each step. After onCreate it makes six static calls, each on its own thread named Unity,
 * then prints the frame's and banner's visibility, the frame's gravity, GetBannerHeight and any
 * Chartboost log lines.
 */
package mpp.ads.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import mpp.ads.AdsFrameView;
import mpp.ads.MPPAdvertiseUnityActivity;

/**
 * Plays a Unity game's part, and no more: Unity creates MPPAdvertiseUnityActivity as its activity
 * and its scripts call the activity's static methods from Unity's own thread. Prints what each
 * call changes. Robolectric is the Android host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UnityExample {

	public static void main(String[] args) {
		// Exits with 0 when the test passes and 1 otherwise, printing each failure's trace.
		Result result = JUnitCore.runClasses(UnityExample.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private MPPAdvertiseUnityActivity activity;

	@Test
	public void play() throws Exception {
		// setup() takes the activity through create, start and resume before the first print.
		activity = Robolectric.buildActivity(MPPAdvertiseUnityActivity.class).setup().get();
		show("onCreate");
		script("ShowAds", MPPAdvertiseUnityActivity::ShowAds);
		script("SetPosition(left, bottom)", () -> MPPAdvertiseUnityActivity.SetPosition("left", "bottom"));
		script("HideAds", MPPAdvertiseUnityActivity::HideAds);
		script("ChangeToTapForTap", MPPAdvertiseUnityActivity::ChangeToTapForTap);
		script("ChangeToAds", MPPAdvertiseUnityActivity::ChangeToAds);
		script("ShowChartBoost", MPPAdvertiseUnityActivity::ShowChartBoost);
	}

	/** A script's call, made on Unity's thread; it takes effect once the UI thread runs. */
	private void script(String name, Runnable call) throws InterruptedException {
		// Joining waits for the call to return; the 100 ms idle then runs what the main looper has
		// queued before show reads the views.
		Thread unity = new Thread(call, "Unity");
		unity.start();
		unity.join();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		show(name);
	}

	private void show(String call) {
		AdsFrameView frame = AdsFrameView.getInstance();
		// The frame's layout parameters are read as a FrameLayout's.
		int gravity = ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity;
		System.out.println(call + ": frame " + visibility(frame.getVisibility())
				+ ", banner " + visibility(frame.getChildAt(0).getVisibility())
				+ ", gravity " + horizontal(gravity) + "|" + ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? "top" : "bottom")
				+ ", GetBannerHeight " + activity.GetBannerHeight());
		// The log is cleared after each step, so each step prints only its own Chartboost lines.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost"))
			System.out.println("  Chartboost: " + item.msg);
		ShadowLog.clear();
	}

	private static String horizontal(int gravity) {
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.LEFT:
			return "left";
		case Gravity.CENTER_HORIZONTAL:
			return "middle";
		// Any other horizontal gravity, right or end included, prints as right.
		default:
			return "right";
		}
	}

	private static String visibility(int visibility) {
		// Both INVISIBLE and GONE print as hidden.
		return visibility == View.VISIBLE ? "shown" : "hidden";
	}
}

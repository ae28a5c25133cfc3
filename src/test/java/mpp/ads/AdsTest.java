/*
 * Checks the ad overlay that the Unity host activity puts up. It is one shared banner frame,
 * placed by the app's metadata, hidden at first, moved between host activities and changed by
 * static calls made from another thread. Each test starts MPPAdvertiseUnityActivity through
 * Robolectric and reads the frame through AdsFrameView.getInstance. It then checks gravity,
 * visibility and the lines logged under the Chartboost and AdView tags. Hosted clears the
 * singletons before each test, so the first activity built in a test is the one that creates the
 * frame. Calls made from the thread named Unity take effect only after the main looper is idled.
 */
package mpp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import mpp.games.hothands.GameActivity;
import mpp.games.hothands.Hosted;

public class AdsTest extends Hosted {

	/**
	 * Runs the Unity host activity through create, start and resume. Each call makes a fresh
	 * activity, which moves the shared frame to a new host or makes it read the metadata again.
	 */
	private MPPAdvertiseUnityActivity unity() {
		return Robolectric.buildActivity(MPPAdvertiseUnityActivity.class).setup().get();
	}

	/**
	 * Matches the whole message, not a part of it, among the lines Robolectric recorded for the
	 * tag.
	 */
	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
	}

	/**
	 * The cast throws ClassCastException if the frame's layout params are not
	 * FrameLayout.LayoutParams.
	 */
	private static int gravity(View frame) {
		return ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity;
	}

	/** A script's call from Unity's thread: nothing changes until the UI thread runs. */
	private static void script(Runnable call, Runnable unchanged) throws InterruptedException {
		// join waits for the call to finish. Any work it posted to the main looper is then queued
		// but not yet run, so unchanged still sees the old state.
		Thread unity = new Thread(call, "Unity");
		unity.start();
		unity.join();
		unchanged.run();
		// Advancing the main looper's clock by 100 ms runs the posted work, so asserts after
		// script see the new state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void unityActivityStartOverlaysTheHiddenBannerAndStartsChartboost() {
		MPPAdvertiseUnityActivity activity = unity();
		AdsFrameView frame = AdsFrameView.getInstance();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The frame sits in an overlay view that is a child of the content view, so its
		// grandparent is content.
		assertSame(content, frame.getParent().getParent());
		assertEquals("adposition_x middle, adposition_y top", Gravity.CENTER | Gravity.TOP, gravity(frame));
		assertEquals(View.GONE, frame.getVisibility());
		// Read through Hosted.get, which searches the frame's class and its superclasses for the
		// field.
		assertEquals(40000, (int) get(frame, "adMobRefreshInterval"));
		assertTrue(logged("Chartboost", "session started: chartboost-app-id-placeholder / chartboost-signature-placeholder"));

		// Settings without the position keys place the banner at the defaults, right and top.
		Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
		meta.remove("adposition_x");
		meta.remove("adposition_y");
		// A second Unity activity places the same frame again from the edited settings.
		unity();
		assertEquals(Gravity.RIGHT | Gravity.TOP, gravity(frame));
		// The game activity also hosts the frame and keeps the default placement.
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals(Gravity.RIGHT | Gravity.TOP, gravity(frame));
	}

	@Test
	public void unityCallsTakeEffectOnTheUiThread() throws InterruptedException {
		MPPAdvertiseUnityActivity activity = unity();
		AdsFrameView frame = AdsFrameView.getInstance();
		// The banner is the frame's first child. Below, it is cast to the Ad type to call the
		// frame's touch callback by hand.
		View banner = frame.getChildAt(0);

		// ShowAds shows the frame only once the UI thread runs. The check runs after the Unity
		// thread has ended but before the looper is idled.
		script(MPPAdvertiseUnityActivity::ShowAds, () -> assertEquals(View.GONE, frame.getVisibility()));
		assertEquals(View.VISIBLE, frame.getVisibility());
		// GetBannerHeight reports 50 while the frame is shown and 0 once it is hidden.
		assertEquals(50, activity.GetBannerHeight());
		script(MPPAdvertiseUnityActivity::HideAds, () -> assertEquals(View.VISIBLE, frame.getVisibility()));
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(0, activity.GetBannerHeight());

		// Pairs a horizontal word with a vertical one. The third case checks that a vertical
		// "center" yields BOTTOM, so right and center give RIGHT | BOTTOM.
		String[][] positions = { { "left", "top" }, { "middle", "bottom" }, { "right", "center" } };
		int[] gravities = { Gravity.LEFT | Gravity.TOP, Gravity.CENTER | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM };
		for (int i = 0; i < positions.length; i++) {
			String[] position = positions[i];
			// position is fixed for each pass, so the lambda captures that row. The empty check
			// means only the state after the looper runs is asserted.
			script(() -> MPPAdvertiseUnityActivity.SetPosition(position[0], position[1]), () -> {});
			assertEquals(position[0] + " " + position[1], gravities[i], gravity(frame));
		}

		// The ad was touched: both are hidden. Tap-for-tap shows the frame alone, ads both.
		frame.onPresentScreen((com.google.ads.Ad) banner);
		// ChangeToTapForTap shows the frame again but leaves the banner gone.
		script(MPPAdvertiseUnityActivity::ChangeToTapForTap, () -> assertEquals(View.GONE, frame.getVisibility()));
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(View.GONE, banner.getVisibility());
		// ChangeToAds then makes the banner visible as well, inside the frame that is already
		// shown.
		script(MPPAdvertiseUnityActivity::ChangeToAds, () -> assertEquals(View.GONE, banner.getVisibility()));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(View.VISIBLE, frame.getVisibility());

		// The interstitial's log line must be absent until the posted work runs. "Level Start" is
		// part of the logged message.
		script(MPPAdvertiseUnityActivity::ShowChartBoost, () -> assertTrue(!logged("Chartboost", "interstitial shown at Level Start")));
		assertTrue(logged("Chartboost", "interstitial shown at Level Start"));
	}

	@Test
	public void oneFrameFollowsItsHostAndHidesWhenTouched() {
		// With no earlier call that passes parameters, the no-argument getInstance returns null
		// and logs this message.
		assertNull(AdsFrameView.getInstance());
		assertTrue(logged("AdsFrameView", "getInstance must be called with parameters at first time."));

		unity();
		AdsFrameView frame = AdsFrameView.getInstance();
		// Kept to check that moving the frame to a second host leaves the first overlay empty.
		ViewGroup oldOverlay = (ViewGroup) frame.getParent();
		MPPAdvertiseUnityActivity second = unity();
		assertSame(frame, AdsFrameView.getInstance());
		// A view has one parent, so moving the frame to the new host removes it from the old
		// overlay.
		assertEquals(0, oldOverlay.getChildCount());
		assertSame(second.findViewById(android.R.id.content), frame.getParent().getParent());

		// The lower-case static, called here on the test's own thread and not through script.
		MPPAdvertiseUnityActivity.showAds();
		// A click on the banner stops its loading, as the AdView log line shows, and hides both
		// the frame and the banner.
		frame.getChildAt(0).performClick();
		assertTrue(logged("AdView", "loading stopped"));
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
	}
}

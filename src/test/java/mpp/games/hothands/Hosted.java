package mpp.games.hothands;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import mpp.ads.AdsFrameView;
import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;
import mpp.games.hothands.managers.SoundManager;
import mpp.games.hothands.managers.VibrationManager;
import mpp.games.hothands.start.ScreenHolder;
import mpp.games.hothands.storage.StorageManager;

/**
 * Plays the host's part for the tests: an 800x480 landscape screen, the media player's sources and
 * a stepped surface, so that the panel's own thread draws one frame at a time between touches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Hosted {
	/**
	 * Found by open(); the holder is the surface drawn through.
	 */
	protected DrawablePanel panel;
	private ScreenHolder holder;

	@Before
	public void resetSingletons() throws Exception {
		// Every media source reports 1000 ms of length and no preparation delay, so any sound can
		// be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Singletons outlive a test, the app's files do not.
		for (Class<?> c : new Class<?>[] { StorageManager.class, SoundManager.class, VibrationManager.class, AdsFrameView.class }) {
			// Each class keeps its instance in a static field named self. Clearing it makes the
			// next getInstance build a new one.
			Field self = c.getDeclaredField("self");
			self.setAccessible(true);
			self.set(null, null);
		}
	}

	@After
	public void closeSurface() {
		if (holder != null)
			holder.close(panel);
	}

	/** Starts the activity and its surface, and draws the first frame. */
	protected <T extends Activity> T open(ActivityController<T> controller) {
		T activity = controller.setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		Object view = content.getChildAt(0);
		// The panel is either the content's first child or that child's first child, when an ad
		// overlay wraps it.
		if (!(view instanceof DrawablePanel))
			view = ((ViewGroup) view).getChildAt(0);
		panel = (DrawablePanel) view;
		openSurface();
		return activity;
	}

	/** A new surface for the panel, with its first frame drawn. */
	protected void openSurface() {
		// The surface is sized to the panel's laid-out width and height.
		holder = new ScreenHolder(panel.getWidth(), panel.getHeight(), true);
		holder.open(panel);
		holder.frame();
	}

	/** Lets the panel run for about ms milliseconds. */
	protected void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Do-while, so at least one frame is drawn even for 0 ms. The frame count depends on the
		// host's speed, which is why checks use ranges.
		do {
			holder.frame();
		} while (System.currentTimeMillis() < end);
	}

	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger pressed and released on the sprite, where the touch test finds it. */
	protected void tap(Sprite sprite) {
		RectF bounds = get(sprite, "boundRect");
		touch(MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
		touch(MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
		// One frame lets the panel act on the tap.
		holder.frame();
	}

	protected android.graphics.Bitmap screen() {
		return holder.getScreen();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get(Object owner, String name) {
		try {
			return (T) field(owner, name).get(owner);
		} catch (IllegalAccessException e) {
			// A reflection failure becomes a failed assertion.
			throw new AssertionError(e);
		}
	}

	protected static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object owner, String name) {
		// Walks up the superclasses, so fields declared on a parent class are found too.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}
}

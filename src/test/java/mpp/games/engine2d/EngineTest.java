/*
 * Checks the 2D engine under the menus. It covers the panel's animation thread and how the menu
 * gets its bitmaps back after the surface and the activity return. It also covers where a sprite
 * reports touches once it is scaled, turned and moved by its pivot. Both tests open
 * MainMenuActivity through Hosted, whose stepped surface lets run draw frames between the checks.
 */
package mpp.games.engine2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mpp.games.hothands.Hosted;
import mpp.games.hothands.MainMenuActivity;

public class EngineTest extends Hosted {

	@Test
	public void theMenuReloadsItsGraphicsWhenItsSurfaceComesBack() {
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class);
		open(controller);
		// Read before pausing, so that the same bitmap can be checked after stop.
		Sprite background = get(panel, "background");
		AnimationThread thread = panel.getAnimationThread();
		// About 1.1 s of frames gives the thread an average. The upper bound of 63 allows one
		// frame each 16 ms: 1000 / 16 = 62.5.
		run(1100);
		double fps = thread.getAverageFPS();
		assertTrue("frames counted, at most one each 16 ms: " + fps, fps >= 1 && fps <= 63);

		// Stopping recycles the background bitmap, and closing the surface then ends the animation
		// thread.
		controller.pause().stop();
		assertTrue(background.getBitmap().isRecycled());
		closeSurface();
		assertFalse(thread.isAlive());

		// A new surface and a restart bring a new thread and a freshly loaded background sprite.
		openSurface();
		controller.restart().resume();
		run(100);
		assertNotSame(thread, panel.getAnimationThread());
		Sprite reloaded = get(panel, "background");
		assertFalse(reloaded.getBitmap().isRecycled());
		// The background colour at (5, 300) shows that the reloaded bitmap is drawn.
		assertEquals(Color.parseColor("#1F3A5F"), screen().getPixel(5, 300));
	}

	@Test
	public void spritesTouchWhereTheyAreDrawn() {
		open(Robolectric.buildActivity(MainMenuActivity.class));
		Sprite sprite = new Sprite(panel, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), true);
		sprite.setAnchor(0.5f, 0.5f);
		sprite.setPosPx(100, 100);
		// Width 80, keeping proportions, gives a height of 80 * 20 / 40 = 40.
		sprite.setWidthPx(80, true);
		assertEquals("the bitmap's proportions", 40, sprite.getHeightPx());
		// update(0) recomputes the bounds without advancing time, so the collision checks see the
		// new size.
		sprite.update(0);
		// Anchored at its centre on (100, 100), the sprite spans x 60 to 140 and y 80 to 120. (61,
		// 81) is inside; (59, 100) lies just left of it.
		assertTrue(sprite.collisionPx(61, 81));
		assertFalse(sprite.collisionPx(59, 100));

		// Turned 90 degrees about the anchor, it spans x 80 to 120 and y 60 to 140. (100, 139) is
		// inside; (130, 100) is not.
		sprite.setAngle(90);
		sprite.update(0);
		assertTrue("turned about its anchor", sprite.collisionPx(100, 139));
		assertFalse(sprite.collisionPx(130, 100));

		// Placing the pivot at (300, 200) puts the anchor there, so the bounds centre on that
		// point.
		sprite.setPivotPosPx(new Point(300, 200));
		sprite.update(0);
		RectF bounds = get(sprite, "boundRect");
		assertTrue("the anchor on the pivot", bounds.centerX() == 300 && bounds.centerY() == 200);
		assertEquals(new Point(300, 200), sprite.getPivotPosPx());
	}
}

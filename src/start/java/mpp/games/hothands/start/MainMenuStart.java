package mpp.games.hothands.start;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.hothands.MainMenuActivity;

/**
 * The start: runs the launcher activity as a phone would, with Robolectric as the host, at
 * 800x480 landscape. The host plays only its own part (the media player's sources, the surface),
 * lets the panel's own AnimationThread draw for two seconds and saves the screen as
 * target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(MainMenuStart.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Each media source is reported as 1000 ms long and ready with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// The panel is taken to be the first child of the content view.
		DrawablePanel panel = (DrawablePanel) content.getChildAt(0);

		// The holder is not stepped, so the thread draws as fast as it can until it is closed.
		ScreenHolder holder = new ScreenHolder(panel.getWidth(), panel.getHeight(), false);
		holder.open(panel);
		Thread.sleep(2000);
		// The holder is closed before the bitmap is saved, so no frame is drawn while it is being
		// compressed.
		holder.close(panel);

		File png = new File("target/main-menu.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			holder.getScreen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main menu (" + panel.getWidth() + "x" + panel.getHeight() + ") saved to " + png.getAbsolutePath());
		// The activity runs through pause, stop and destroy, as on a phone.
		controller.pause().stop().destroy();
	}
}

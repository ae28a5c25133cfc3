/*
 * Checks the main menu screen. It covers how starts are counted, the music and the wake lock, and
 * the options, high scores and rate panels. It also covers the links and the Start Game button
 * that open other activities. Each test opens MainMenuActivity through Hosted and taps sprites at
 * their bounds' centres. It lets menus animate with run, then reads results from StorageManager's
 * stored structure, SoundManager's media player and the intents Robolectric records.
 */
package mpp.games.hothands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import mpp.games.engine2d.Sprite;
import mpp.games.hothands.managers.SoundManager;
import mpp.games.hothands.menus.CheckBoxControl;
import mpp.games.hothands.menus.CheckableOption;
import mpp.games.hothands.menus.MainMenuButton;
import mpp.games.hothands.storage.StorageManager;
import mpp.games.hothands.storage.StorageStructure;

public class MainMenuTest extends Hosted {

	/**
	 * Returns the controller, so a test can drive pause, stop, restart and destroy itself.
	 */
	private ActivityController<MainMenuActivity> start() {
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class);
		open(controller);
		return controller;
	}

	private boolean musicPlaying() {
		// Read through reflection from the sound singleton, so music checks use the live player.
		MediaPlayer player = get(SoundManager.getInstance(), "mediaPlayer");
		return player.isPlaying();
	}

	private void assertMainButtons(boolean visible) {
		// The three main buttons hide together while a sub-menu is open and come back together on
		// close.
		for (String name : new String[] { "menuStartGame", "menuHighScores", "menuOptions" })
			assertEquals(name, visible, ((Sprite) get(panel, name)).isVisible());
	}

	@Test
	public void startsDrawsCountsPlaysAndHoldsTheScreen() {
		ActivityController<MainMenuActivity> controller = start();
		StorageStructure storage = StorageManager.getInstance().getStorage();
		// Counts 1 on the first start, since Hosted cleared the storage singleton before the test.
		assertEquals(1, storage.getAppRunningCount());
		assertTrue(musicPlaying());
		// The menu holds a wake lock while it is in the foreground.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		Sprite hand = get(panel, "logoHand");
		int handY = hand.getYPosPx();
		run(300);
		assertNotEquals("the logo hand bobs", handY, hand.getYPosPx());
		assertEquals("background", Color.parseColor("#1F3A5F"), screen().getPixel(5, 300));
		assertEquals("Start Game", Color.parseColor("#F2C57C"), screen().getPixel(300, 240));
		assertEquals("facebook icon", Color.parseColor("#3B5998"), screen().getPixel(790, 15));
		assertEquals("logo lettering", Color.parseColor("#D35400"), screen().getPixel(500, 106));
		Sprite tip = get(panel, "tipPanel");
		// The tip label starts empty and fills in after about a second.
		assertEquals("", get(tip, "label"));
		run(900);
		assertEquals("the tip shows after a second", "Ads disappear during current session when touched", get(tip, "label"));
		assertTrue(tip.isVisible());

		// Home lets the screen go; coming back holds it again.
		controller.pause().stop();
		// Stop releases the lock. Restart and resume take it again, and destroy releases it for
		// good.
		assertFalse(wakeLock.isHeld());
		controller.restart().resume();
		assertTrue(wakeLock.isHeld());
		controller.pause().stop().destroy();
		assertFalse(wakeLock.isHeld());

		// Each start counts, music stays off when the stored option is.
		storage.setMusic(false);
		// This start reads the music option from the storage singleton, which the test changed
		// above.
		start();
		assertEquals(2, StorageManager.getInstance().getStorage().getAppRunningCount());
		assertFalse(musicPlaying());
	}

	@Test
	public void optionsShowAndStoreEachChoice() {
		start();
		tap(get(panel, "menuOptions"));
		Sprite options = get(panel, "optionsMenu");
		run(800);
		assertTrue(options.isVisible());
		assertMainButtons(false);

		// The quality row keeps its checkboxes in an array, with High at index 0 and Low at index
		// 2.
		CheckBoxControl[] gfx = get(get(options, "gfxQualityCheckbox"), "checkboxes");
		// Laid out right to left: High, Med, Low.
		assertTrue(gfx[1].isChecked());
		assertFalse(gfx[0].isChecked() || gfx[2].isChecked());
		CheckBoxControl music = checkbox(options, "musicCheckbox");
		CheckBoxControl sound = checkbox(options, "soundEffectsCheckbox");
		CheckBoxControl vibration = checkbox(options, "vibrationCheckbox");
		assertTrue(music.isChecked() && sound.isChecked() && vibration.isChecked());

		StorageStructure storage = StorageManager.getInstance().getStorage();
		// Tapping Low stores "Low" and unchecks Med, so one quality is checked at a time.
		tap(gfx[2]);
		assertEquals("Low", storage.getGfxQuality());
		assertFalse(gfx[1].isChecked());
		assertTrue(musicPlaying());
		// Music is switched off, then on again. Each tap stores the option and stops or starts the
		// player at once.
		tap(music);
		assertFalse(storage.isMusic());
		assertFalse("music stops at once", musicPlaying());
		tap(music);
		assertTrue(storage.isMusic());
		assertTrue(musicPlaying());
		tap(sound);
		assertFalse(storage.isSoundFx());
		tap(vibration);
		assertFalse(storage.isVibration());

		// Back closes the options and brings the main buttons back.
		tap(get(options, "backButton"));
		run(800);
		assertFalse(options.isVisible());
		assertMainButtons(true);
	}

	/**
	 * Each option row holds its checkboxes in an array; single checkbox rows use the first.
	 */
	private static CheckBoxControl checkbox(Sprite menu, String option) {
		CheckableOption row = get(menu, option);
		return ((CheckBoxControl[]) get(row, "checkboxes"))[0];
	}

	@Test
	public void highScoresShowTheStoredTable() {
		start();
		tap(get(panel, "menuHighScores"));
		Sprite highScores = get(panel, "highScoresMenu");
		run(800);
		assertTrue(highScores.isVisible());
		assertMainButtons(false);
		// The stored table holds ten entries.
		assertEquals(10, StorageManager.getInstance().getStorage().getHighScores().size());

		tap(get(highScores, "backButton"));
		run(800);
		assertFalse(highScores.isVisible());
		assertMainButtons(true);
	}

	@Test
	public void ratePromptFromTheThirdStart() {
		// The running count is set to 1 first, so this start is counted as the second.
		StorageManager.getInstance(RuntimeEnvironment.getApplication()).getStorage().setAppRunningCount(1);
		start();
		run(1200);
		Sprite rate = get(panel, "rateMenu");
		assertFalse("not on the second start", rate.isVisible());
		// Closing this surface lets the next start open a new one in Hosted.
		closeSurface();

		// The third start shows the rate prompt within 2 s and hides the main buttons.
		start();
		run(2000);
		rate = get(panel, "rateMenu");
		assertTrue(rate.isVisible());
		assertMainButtons(false);
		tap(get(rate, "rateItButton"));
		// Rate It starts a view intent for the app's store page, then the prompt closes.
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=mpp.games.hothands#rate", market.getDataString());
		run(800);
		assertFalse(rate.isVisible());
		assertMainButtons(true);
		closeSurface();

		start();
		run(2000);
		rate = get(panel, "rateMenu");
		assertTrue(rate.isVisible());
		// Unchecking "show again" stores false, so the fourth start shows no prompt.
		tap(checkbox(rate, "showAgainCheckbox"));
		assertFalse(StorageManager.getInstance().getStorage().isRequestRateGame());
		tap(get(rate, "notNowButton"));
		run(800);
		assertFalse(rate.isVisible());
		closeSurface();

		start();
		run(1200);
		assertFalse(((Sprite) get(panel, "rateMenu")).isVisible());
	}

	@Test
	public void facebookIconOpensItsPage() {
		start();
		Sprite icon = get(panel, "facebook");
		// A press that begins at (400, 400) and ends near the icon opens no page.
		touch(android.view.MotionEvent.ACTION_DOWN, 400, 400);
		touch(android.view.MotionEvent.ACTION_UP, icon.getXPosPx() - 10, icon.getYPosPx() + 10);
		assertEquals("a press that starts elsewhere opens nothing", null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tap(get(panel, "facebook"));
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://social.example/pages/game-studio", page.getDataString());
	}

	@Test
	public void startGameShowsLoadingAndStartsTheGame() {
		start();
		MainMenuButton startGame = get(panel, "menuStartGame");
		// Start Game hides the main buttons, shows the Loading cloud and starts GameActivity.
		tap(startGame);
		assertMainButtons(false);
		CloudMessage cloud = get(panel, "cloudMessage");
		assertTrue(cloud.isVisible());
		assertEquals("Loading...", get(cloud, "label"));
		Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
	}
}

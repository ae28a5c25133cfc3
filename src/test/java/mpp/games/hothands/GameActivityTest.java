/*
 * Plays whole rounds of the game by sending multi-touch events to the panel. It checks the game
 * state, life bars, menus, pixels and stored scores. Two fingers go into the sockets at (200, 384)
 * and (600, 384), then move in small steps, one frame each, to strike upward, pull down to defend
 * or return. Hosted's run draws frames between moves, so the panel's thread sees each position.
 * start builds GameActivity, reads its GameState and gives the AI the NoGuess random source. The
 * last tests check the rules beneath the rounds directly: damage and score, pause, reaction time
 * and the direction of a hand.
 */
package mpp.games.hothands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Random;

import mpp.ads.AdsFrameView;
import mpp.games.engine2d.Sprite;
import mpp.games.hothands.GameState.PlayerState;
import mpp.games.hothands.GameState.TurnState;
import mpp.games.hothands.menus.MainMenuButton;
import mpp.games.hothands.storage.HighScore;
import mpp.games.hothands.storage.StorageManager;

public class GameActivityTest extends Hosted {
	/**
	 * Socket centres on the 800x480 screen that Hosted sets up. Every gesture below is measured
	 * from these points.
	 */
	private static final float LEFT_X = 200, RIGHT_X = 600, SOCKET_Y = 384;

	/**
	 * Kept so a test can pause, resume and finish the same activity it started.
	 */
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	/**
	 * The panel's GameState, read again on each start because each start builds a new panel.
	 */
	private GameState state;

	/** Draws from the upper half only, above any chance to anticipate an attack. */
	private static class NoGuess extends Random {
		@Override
		public double nextDouble() {
			// Maps a draw in [0, 1) to [0.5, 1). For example, 0.2 becomes 0.6.
			return 0.5 + super.nextDouble() / 2;
		}
	}

	private void start() {
		// A start with no intent, as when the test opens the game directly.
		start(null);
	}

	private void start(Intent intent) {
		// Each call builds a new activity, and open replaces Hosted's panel with the new one.
		controller = Robolectric.buildActivity(GameActivity.class, intent);
		activity = open(controller);
		// The AI's rand field is replaced only after open. From then on, every double it draws
		// comes from NoGuess.
		state = get(panel, "gameState");
		set(get(panel, "gameAI"), "rand", new NoGuess());
	}

	private void fingers(int action, float... xy) {
		// xy holds one x, y pair per finger. Integer division drops an odd last value.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the array index, so in every event the left finger is id 0 and
			// the right is id 1.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. Every pointer's properties and coordinates go
		// into the one event.
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void fingersInSockets() {
		fingers(MotionEvent.ACTION_DOWN, LEFT_X, SOCKET_Y);
		// The second finger's down puts pointer index 1 in the action's index bits and lists both
		// pointers.
		fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), LEFT_X, SOCKET_Y, RIGHT_X, SOCKET_Y);
		// 300 ms of frames lets the game see both fingers in place.
		run(300);
	}

	/** Both fingers move to the given points in steps, a frame each. */
	private void moveFingers(float lx, float ly, float rx, float ry, int steps) {
		// Starting points come from the finger-mark sprites, so each move begins where the panel
		// last drew that finger.
		float lx0 = ((Sprite) get(panel, "leftFingerMark")).getXPosPx(), ly0 = ((Sprite) get(panel, "leftFingerMark")).getYPosPx();
		float rx0 = ((Sprite) get(panel, "rightFingerMark")).getXPosPx(), ry0 = ((Sprite) get(panel, "rightFingerMark")).getYPosPx();
		for (int i = 1; i <= steps; i++) {
			// With 6 steps, each frame moves the fingers 1/6, 2/6 and so on of the way, so the
			// last step lands exactly on the target.
			float f = (float) i / steps;
			fingers(MotionEvent.ACTION_MOVE, lx0 + (lx - lx0) * f, ly0 + (ly - ly0) * f, rx0 + (rx - rx0) * f, ry0 + (ry - ry0) * f);
			run(1);
		}
		// A last 50 ms of frames lets the game act on the final position.
		run(50);
	}

	private void liftFingers(float lx, float ly, float rx, float ry) {
		// Pointer index 1 goes up first with both points listed, then the remaining finger lifts
		// with ACTION_UP.
		fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), lx, ly, rx, ry);
		fingers(MotionEvent.ACTION_UP, lx, ly);
	}

	private void strikeWithRightHand() {
		// Over six frames the right finger rises 234 px, from y 384 to 150, and moves 60 px right.
		// The game takes this as a strike.
		moveFingers(LEFT_X, SOCKET_Y, RIGHT_X + 60, 150, 6);
		run(100);
	}

	private void backToSockets() {
		// Back into the sockets in three frames, then 300 ms for the game to see them resting.
		moveFingers(LEFT_X, SOCKET_Y, RIGHT_X, SOCKET_Y, 3);
		run(300);
	}

	/** Three attacks that reach nothing. */
	private void missThreeAttacks() {
		for (int i = 0; i < 3; i++) {
			// Each attack rises only 60 px and moves 10 px right in two frames. The tests show
			// this reaches no opponent hand: the opponent's life stays at 1000.
			moveFingers(LEFT_X, SOCKET_Y, RIGHT_X + 10, SOCKET_Y - 60, 2);
			run(50);
			backToSockets();
		}
	}

	private LifeBar lifeBar(String name) {
		return get(panel, name);
	}

	private void waitFor(String what, java.util.function.BooleanSupplier condition) {
		// The limit is 5 s of wall time. The assert fails the test once it passes, so the loop
		// cannot run forever.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			run(1);
		}
	}

	private boolean opponentAttacking() {
		// True while either opponent hand is in the Attacking state.
		return state.getLeftOpponentHandState() == OpponentHand.State.Attacking
				|| state.getRightOpponentHandState() == OpponentHand.State.Attacking;
	}

	@Test
	public void aGameStartsFromStartGame() {
		open(Robolectric.buildActivity(MainMenuActivity.class));
		// Tapping Start Game only records an intent. The test fetches it and builds the game
		// activity from it.
		tap(get(panel, "menuStartGame"));
		Intent startGame = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The menu's surface is closed before the game opens its own.
		closeSurface();
		start(startGame);
		run(300);
		assertEquals(1, state.getLevel());
		assertEquals("1", ((ScoreBoard) get(panel, "scoreBoard")).getLevel());
		assertEquals(TurnState.Attacking, state.getTurnState());
		assertTrue("the screen stays on", (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Sprite leftAlert = get(panel, "leftFingerAlert"), rightAlert = get(panel, "rightFingerAlert");
		assertTrue(leftAlert.isVisible() && rightAlert.isVisible());
		assertEquals("socket", Color.parseColor("#BDC3C7"), screen().getPixel((int) LEFT_X, (int) SOCKET_Y + 20));
		assertEquals("opponent's hand", Color.parseColor("#E0AC69"), screen().getPixel(162, 60));
		assertEquals("life bar", Color.parseColor("#F1C40F"), screen().getPixel(770, 300));
		View banner = AdsFrameView.getInstance();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner frame's parent is the first child of the content view, laid over the game's
		// view.
		assertSame(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), banner.getParent());
		View ad = ((ViewGroup) banner).getChildAt(0);
		int[] at = new int[2];
		ad.getLocationInWindow(at);
		// Each opponent miss mark must start at or below the ad's bottom edge, in window
		// coordinates.
		for (ICheckable mark : (ICheckable[]) get(panel, "opponentMarks"))
			assertTrue("the opponent's row lies below the banner", ((RectF) get(mark, "boundRect")).top >= at[1] + ad.getHeight());

		// One finger in its socket hides only its own alert.
		fingers(MotionEvent.ACTION_DOWN, LEFT_X, SOCKET_Y);
		run(300);
		assertFalse("one finger in", leftAlert.isVisible());
		assertTrue(rightAlert.isVisible());
		fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), LEFT_X, SOCKET_Y, RIGHT_X, SOCKET_Y);
		run(300);
		assertFalse(rightAlert.isVisible());
		// Both fingers in place make the player Ready.
		assertEquals(PlayerState.Ready, state.getPlayerState());
		assertEquals("highlighted socket", Color.parseColor("#2ECC71"), screen().getPixel((int) RIGHT_X, (int) SOCKET_Y + 30));
		assertEquals("the player's hand", Color.parseColor("#E0AC69"), screen().getPixel(640, 440));
	}

	@Test
	public void aStrikeDamagesTheOpponentAndThreeMissesPassTheTurn() {
		start();
		fingersInSockets();
		strikeWithRightHand();
		assertEquals(PlayerState.Win, state.getPlayerState());
		assertEquals(TurnState.ShowPlayerScore, state.getTurnState());
		assertTrue(lifeBar("opponentLifeBar").getLife() < 1000);
		assertEquals(OpponentHand.State.Lose, state.getLeftOpponentHandState());
		ScoreMenu scoreMenu = get(panel, "scoreMenu");
		// The damage shown equals the life the opponent lost from 1000.
		assertTrue(scoreMenu.isVisible() && scoreMenu.getDamage() == 1000 - lifeBar("opponentLifeBar").getLife());
		assertTrue(((Line) get(panel, "line")).isVisible() && ((Sprite) get(panel, "hitEffect")).isVisible());
		// The strike is stored once in the speed history, and it sets the maximum angular velocity
		// above 1.
		assertEquals(1, StorageManager.getInstance().getStorage().getCountTotalVelocityAngle());
		assertTrue(GameActivity.getMaxAngularVelocity() > 1);

		// Back in the sockets, the score menu closes and the turn passes to the opponent.
		backToSockets();
		assertEquals("after a strike, the opponent attacks", TurnState.Defending, state.getTurnState());
		assertFalse(scoreMenu.isVisible());

		// A new game, attacking again, where three attacks reach nothing.
		start();
		fingersInSockets();
		missThreeAttacks();
		assertEquals(1000, lifeBar("opponentLifeBar").getLife());
		assertEquals(TurnState.Defending, state.getTurnState());
	}

	@Test
	public void pullingDownDefendsAndStayingPutIsStruck() {
		// Written to storage before start, so the game opens with this speed history already
		// stored.
		StorageManager.getInstance(RuntimeEnvironment.getApplication()).getStorage().addTotalVelocityAngle(200);
		start();
		fingersInSockets();
		// Three missed attacks pass the turn, so the opponent attacks next.
		missThreeAttacks();
		waitFor("an attack", this::opponentAttacking);
		// Pulling both hands 60 px below the sockets puts the player in Defending.
		moveFingers(LEFT_X, SOCKET_Y + 60, RIGHT_X, SOCKET_Y + 60, 2);
		assertEquals(PlayerState.Defending, state.getPlayerState());
		// An attack that ends against the defence counts as the opponent's first miss.
		waitFor("the attack to end", () -> state.getOpponentMisses() == 1);
		assertEquals("a defended attack does no damage", 1000, lifeBar("playerLifeBar").getLife());
		assertTrue("the opponent's first miss slot", ((ICheckable[]) get(panel, "opponentMarks"))[0].isChecked());
		backToSockets();

		// This time the fingers stay in the sockets, so the next attack lands.
		waitFor("a second attack", this::opponentAttacking);
		waitFor("the strike", () -> state.getPlayerState() == PlayerState.Lose);
		assertTrue(lifeBar("playerLifeBar").getLife() < 1000);
		assertEquals(TurnState.ShowOpponentScore, state.getTurnState());
	}

	@Test
	public void threeDefendingMissesLockThePlayer() {
		// A slow player's history: the opponent waits long before it attacks.
		StorageManager.getInstance(RuntimeEnvironment.getApplication()).getStorage().setLastAttackTime(60.0);
		start();
		fingersInSockets();
		missThreeAttacks();
		// Three pulls downward fill the player's three miss slots. The third slot, at index 2, is
		// checked below.
		for (int i = 0; i < 3; i++) {
			moveFingers(LEFT_X, SOCKET_Y + 60, RIGHT_X, SOCKET_Y + 60, 2);
			run(30);
			backToSockets();
		}
		assertEquals(PlayerState.Locked, state.getPlayerState());
		assertTrue(((ICheckable[]) get(panel, "playerMarks"))[2].isChecked());
	}

	@Test
	public void levelsEndInBoardsAndGameOverStoresTheHighScore() {
		start();
		fingersInSockets();
		// With one life point left, the next strike ends the level.
		lifeBar("opponentLifeBar").setLife(1);
		strikeWithRightHand();
		assertEquals(TurnState.PlayerWin, state.getTurnState());
		Sprite board = get(panel, "levelBoardMenu");
		// 800 ms lets the board slide in before it is checked.
		run(800);
		assertTrue(board.isVisible());
		assertEquals("You Won!", get(board, "topLabel"));
		// The total after the first won level is 1000000.
		assertEquals(1000000, state.getTotalScore());

		// Both fingers leave the screen before the board's buttons are tapped.
		liftFingers(RIGHT_X + 60, 150, LEFT_X, SOCKET_Y);
		// On a won board, buttonTwo starts the next level and restores the opponent's life.
		tap(get(board, "buttonTwo"));
		assertEquals("Next Level", ((MainMenuButton) get(board, "buttonTwo")).getLabel());
		assertEquals(2, state.getLevel());
		assertEquals(1000, lifeBar("opponentLifeBar").getLife());
		run(800);
		assertFalse(board.isVisible());

		// Level 2 opens with the opponent attacking; the player stays put with one life point.
		fingersInSockets();
		// With one life point, the opponent's first strike ends the level.
		lifeBar("playerLifeBar").setLife(1);
		waitFor("the strike", () -> state.getTurnState() == TurnState.PlayerLose);
		run(800);
		assertEquals("You Lost!", get(board, "topLabel"));
		// After a loss, buttonTwo offers a retry and shows the retries left.
		assertEquals("Retry (2)", ((MainMenuButton) get(board, "buttonTwo")).getLabel());

		// buttonOne ends the game. Idling the main looper lets the high score dialog appear.
		tap(get(board, "buttonOne"));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals("Game Over!", get(board, "topLabel"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("a tie with the 8th ranks below it", "New High Score (9th)", shadowOf(dialog).getTitle().toString());
		EditText name = (EditText) shadowOf(dialog).getView();
		name.setText("Ada");
		// The focus moved to Ok, as a keypad or trackball moves it.
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Focusable in touch mode lets requestFocus succeed while the window is in touch mode.
		ok.setFocusableInTouchMode(true);
		assertTrue(ok.requestFocus() && dialog.getCurrentFocus() == ok);
		ok.performClick();
		// Runs the work posted by the click, which stores the named entry.
		shadowOf(Looper.getMainLooper()).idle();
		// Index 8 is the ninth rank in the table.
		HighScore stored = StorageManager.getInstance().getStorage().getHighScores().get(8);
		assertTrue(stored.getName().equals("Ada") && stored.getScore() == 1000000l);
	}

	@Test
	public void backPausesAndContinueResumes() throws InterruptedException {
		start();
		run(100);
		// Back pauses a running game and opens the pause menu.
		activity.onBackPressed();
		run(800);
		Sprite pauseMenu = get(panel, "pauseMenu");
		assertEquals(TurnState.Pause, state.getTurnState());
		assertTrue(pauseMenu.isVisible());
		tap(get(pauseMenu, "continueButton"));
		run(800);
		assertFalse(pauseMenu.isVisible());
		assertEquals(TurnState.Attacking, state.getTurnState());

		// Paused to the background, where the surface goes before the menu's first frame.
		controller.pause();
		closeSurface();
		// A second of wall time passes with no surface and the activity paused.
		Thread.sleep(1000);
		controller.resume();
		openSurface();
		run(800);
		RectF continueAt = get(get(pauseMenu, "continueButton"), "boundRect");
		// The Continue button must lie wholly inside the 800x480 screen once the surface returns.
		assertTrue("Continue on the screen", new RectF(0, 0, 800, 480).contains(continueAt));
		tap(get(pauseMenu, "continueButton"));
		run(800);
		assertEquals(TurnState.Attacking, state.getTurnState());

		activity.onBackPressed();
		run(800);
		tap(get(pauseMenu, "quitButton"));
		// Quit finishes the game activity, which returns to the main menu.
		assertTrue("Quit returns to the main menu", activity.isFinishing());
	}

	@Test
	public void touchingTheBannerHidesTheAds() {
		start();
		AdsFrameView frame = AdsFrameView.getInstance();
		assertEquals(View.VISIBLE, frame.getVisibility());
		// A click on the ad hides both the frame and the ad.
		frame.getChildAt(0).performClick();
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
	}

	// ***** The rules the jobs rest on *****

	@Test
	public void lifeBarsCountHitsAndScoreWeighsDamageByLifeLeftAndLevel() {
		start();
		LifeBar opponent = lifeBar("opponentLifeBar"), player = lifeBar("playerLifeBar");
		// Zero damage does not count as a hit.
		opponent.addDamage(0);
		assertEquals("no damage, no hit", 0, opponent.getHitCount());
		opponent.addDamage(400);
		opponent.addDamage(400);
		player.addDamage(500);
		assertEquals(200, opponent.getLife());
		assertEquals(2, opponent.getHitCount());
		assertEquals("(1000 - 200) * 500 / 2 at level 1", 200000, state.calculatePlayerRoundScore());

		opponent.setLife(5000);
		assertEquals("capped at the total", 1000, opponent.getLife());
		player.addDamage(2000);
		assertEquals("never below zero", 0, player.getLife());
		// startNewGame(true) moves to level 2, and the opponent's hit count starts again at zero.
		state.startNewGame(true);
		assertEquals(2, state.getLevel());
		assertEquals(0, lifeBar("opponentLifeBar").getHitCount());
	}

	@Test
	public void pauseGoesBackToTheTurnAndTheTurnBeforeIt() {
		start();
		// switchTurn moves the opening Attacking turn to Defending before the pause.
		state.switchTurn();
		state.pauseGame();
		assertEquals(TurnState.Pause, state.getTurnState());
		state.resumeGame();
		assertEquals(TurnState.Defending, state.getTurnState());
		assertEquals("a hit hand recovers by the turn before", TurnState.Attacking, state.getLastTurnState());
	}

	@Test
	public void anAttackHeldPastTheReactionTimeMeetsADefence() {
		start();
		fingersInSockets();
		// The attack is raised and held without reaching a hand.
		moveFingers(LEFT_X, SOCKET_Y, RIGHT_X + 10, SOCKET_Y - 60, 2);
		assertEquals(PlayerState.Attacking, state.getPlayerState());
		// Held for 900 ms, the left opponent hand turns to DefendingHold.
		run(900);
		assertEquals(OpponentHand.State.DefendingHold, state.getLeftOpponentHandState());
		strikeWithRightHand();
		assertEquals("a hand held in defence is not struck", 1000, lifeBar("opponentLifeBar").getLife());
	}

	@Test
	public void aLeftHandMovingInwardDoesNotAttack() {
		start();
		fingersInSockets();
		// The left finger moves up 234 px and 60 px right, toward the middle. That leaves the hand
		// NotReady and does no damage.
		moveFingers(LEFT_X + 60, 150, RIGHT_X, SOCKET_Y, 6);
		assertEquals(GameState.HandState.NotReady, state.getLeftPlayerHandState());
		assertEquals(1000, lifeBar("opponentLifeBar").getLife());
	}
}

/*
 * Runs one match screen: the activity sets up the storage, sound and vibration singletons, puts a
 * GamePanel in a FrameLayout and lays the ad frame over it, then hands its lifecycle events
 * (pause, resume, back, destroy) on to the panel. The panel builds every sprite, the GameState and
 * the GameAI the first time its graphics load. Each frame updates the state, then the AI, then
 * every sprite, and draws them in a fixed back-to-front order. GameState reports each change
 * through onGameStateChanged, which compares it with the states already handled and turns the
 * differences into hand poses, marks, strike effects, turn messages and level-board menus. Every
 * touch is offered to the three menus and then drives the two finger marks.
 */
package mpp.games.hothands;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import mpp.ads.AdsFrameView;
import mpp.ads.IAdsActivityMethodsExpander;
import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.FPSCounter;
import mpp.games.engine2d.Logger;
import mpp.games.engine2d.Sprite;
import mpp.games.hothands.GameState.HandState;
import mpp.games.hothands.GameState.PlayerState;
import mpp.games.hothands.GameState.TurnState;
import mpp.games.hothands.managers.SoundManager;
import mpp.games.hothands.managers.VibrationManager;
import mpp.games.hothands.menus.ButtonBehaviorsCallback;
import mpp.games.hothands.menus.HighScoresMenu;
import mpp.games.hothands.menus.LevelBoardMenu;
import mpp.games.hothands.menus.PauseMenu;
import mpp.games.hothands.storage.StorageManager;
import mpp.games.hothands.storage.StorageStructure;

/**
 * Game screen. The player's hands sit at the bottom, the opponent's at the top; the ad banner is
 * laid over the panel.
 */
public class GameActivity extends Activity implements IAdsActivityMethodsExpander {
	/**
	 * Created in onCreate; every later lifecycle method reaches the game through it.
	 */
	private GamePanel gamePanel;

	/**
	 * The average angular velocity of the player's strikes, which the opponent's strikes follow.
	 * A new install stores a total of 1 over a count of 0, read as 1.
	 */
	public static double getMaxAngularVelocity() {
		// Within this activity it is only called from showStrike, after onCreate has called
		// StorageManager.getInstance(this).
		StorageStructure storage = StorageManager.getInstance().getStorage();
		// The stored total is divided by the stored count, floored at 1: a total of 12.0 over 4
		// strikes gives 3.0, and a count of 0 returns the total itself.
		return storage.getTotalVelocityAngle() / Math.max(storage.getCountTotalVelocityAngle(), 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on while the game is in front, as the menu's wake lock keeps it there.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The flag decides whether onDraw adds the FPS counter and the state machine widget.
		Logger.IsDebuggable = (0 != (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

		// The managers get a context here, before the panel exists; the panel and the lifecycle
		// methods use getInstance() with no argument.
		StorageManager.getInstance(this);
		SoundManager.getInstance(this);
		VibrationManager.getInstance(this);

		// The panel is the layout's first child, so the ad frame added afterwards is drawn over
		// it.
		gamePanel = new GamePanel(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(gamePanel);
		setContentView(layout);

		// The banner goes over the panel with the manifest's ad settings.
		try {
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// The publisher id and refresh interval have no defaults; only the position keys fall
			// back to right and top.
			AdsFrameView adsFrameView = AdsFrameView.getInstance(this, null, meta.getString("admob_pub_id"), meta.getInt("admob_refresh_interval"), "");
			layout.addView(adsFrameView);
			adsFrameView.setPosition(meta.getString("adposition_x", "right"), meta.getString("adposition_y", "top"));
			adsFrameView.setVisibility(View.VISIBLE);
		} catch (PackageManager.NameNotFoundException e) {
			// Without the package info the game runs with no banner; the failure is only logged.
			Logger.Error("GameActivity", "No ad settings: " + e.getMessage());
		}
	}

	@Override
	public void onPause() {
		// The pause menu opens whenever the activity loses the foreground.
		SoundManager.getInstance().stopMusic();
		gamePanel.pause();

		super.onPause();
	}

	@Override
	public void onResume() {
		// The music only comes back when the stored music setting is on.
		if (StorageManager.getInstance().getStorage().isMusic())
			SoundManager.getInstance().playMusic();

		GoogleAnalyticsTracker.getInstance().trackPageView("/Game");

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back does not close the activity; it opens the pause menu, whose button is what calls
		// finish().
		gamePanel.pause();
	}

	@Override
	protected void onDestroy() {
		// Does nothing if the graphics were never loaded.
		gamePanel.unloadGraphics();

		super.onDestroy();
	}

	// ****************************
	// ******* Game Panel *******
	// ****************************
	class GamePanel extends DrawablePanel implements GameState.PlayerStateChangedEventListener {
		/**
		 * Starting life of both bars.
		 */
		private static final long LIFE = 1000;
		/** Damage points per unit of hand velocity. */
		private static final double DAMAGE_PER_VELOCITY = 25.0;
		/**
		 * At level 1 the AI has 0.5 s to react and 1.2 s per attack; getReactionTime and
		 * getAttackDuration shorten these per level down to these floors.
		 */
		private static final double REACTION_TIME = 0.5;
		private static final double MIN_REACTION_TIME = 0.15;
		private static final float ATTACK_DURATION = 1.2f;
		private static final float MIN_ATTACK_DURATION = 0.3f;

		private Sprite background;
		private FingerMark leftFingerMark;
		private FingerMark rightFingerMark;
		private FingerSocket leftFingerSocket;
		private FingerSocket rightFingerSocket;
		private FingerAlertMark leftFingerAlert;
		private FingerAlertMark rightFingerAlert;
		private PlayerHand leftPlayerHand;
		private PlayerHand rightPlayerHand;
		private OpponentHand leftOpponentHand;
		private OpponentHand rightOpponentHand;
		private LifeBar playerLifeBar;
		private LifeBar opponentLifeBar;
		private ScoreBoard scoreBoard;
		/**
		 * Three slots each, built by createMarks: two MissMarks and a LockedMark.
		 */
		private ICheckable[] playerMarks;
		private ICheckable[] opponentMarks;
		private CloudMessage cloudMessage;
		private HitEffect hitEffect;
		private Line line;
		private ScoreMenu scoreMenu;
		private LevelBoardMenu levelBoardMenu;
		private PauseMenu pauseMenu;
		private HighScoresMenu highScoresMenu;
		private FPSCounter fpsCounter;
		private StateMachineWidget stateMachineWidget;

		/**
		 * Null until the first loadGraphics; loadGraphics and pause treat null as "nothing built
		 * yet".
		 */
		private GameState gameState;
		private GameAI gameAI;

		// States already handled by the listener, which GameState calls on every change.
		private HandState leftHandState;
		/**
		 * All four start as null, so the first call, made at the end of loadGraphics, applies each
		 * state GameState reports.
		 */
		private HandState rightHandState;
		private PlayerState playerState;
		private TurnState turnState;

		/**
		 * Milliseconds; onUpdate turns the difference into seconds.
		 */
		private long lastGameTime = System.currentTimeMillis();

		public GamePanel(Activity activity) {
			super(activity);
		}

		@Override
		public void loadGraphics(DrawablePanel sender) {
			// A game in progress keeps its sprites when the surface comes back; its clock starts again
			// from now, so the time away is not one frame.
			if (gameState != null) {
				lastGameTime = System.currentTimeMillis();
				return;
			}

			// First load only. The order matters: hands are placed from their sockets, opponent
			// hands from the player hands, and GameState and GameAI need all of them.
			Resources res = getResources();
			// One typeface is shared by the cloud message and both framed menus.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/CooperBlackStd.otf");

			background = new Sprite(this, BitmapFactory.decodeResource(res, R.drawable.background));
			background.setAnchor(0.0f, 0.0f);
			background.setPos(0.0f, 0.0f);
			background.setWidth(1.0f);
			background.setHeight(1.0f);

			leftFingerMark = new FingerMark(this);
			rightFingerMark = new FingerMark(this);
			// Both sockets sit at height 0.8, at a quarter and three quarters of the width.
			leftFingerSocket = createSocket(leftFingerMark, 0.25f);
			rightFingerSocket = createSocket(rightFingerMark, 0.75f);

			leftPlayerHand = createPlayerHand(leftFingerSocket, false);
			rightPlayerHand = createPlayerHand(rightFingerSocket, true);
			// Across from each other, as GameState pairs them: the opponent's left hand strikes the
			// player's right hand and the other way round.
			leftOpponentHand = createOpponentHand(rightPlayerHand, false);
			rightOpponentHand = createOpponentHand(leftPlayerHand, true);

			// Each alert shows over its socket while that hand is NotReady.
			leftFingerAlert = new FingerAlertMark(this, leftFingerSocket);
			rightFingerAlert = new FingerAlertMark(this, rightFingerSocket);

			// Opponent's bar in the upper half, the player's inverted in the lower half, each 0.38
			// high.
			opponentLifeBar = createLifeBar(0.05f, false);
			playerLifeBar = createLifeBar(0.55f, true);

			scoreBoard = new ScoreBoard(this);
			scoreBoard.setPos(0.02f, 0.5f);

			// The player's row near the bottom, the opponent's flipped near the top.
			playerMarks = createMarks(0.93f, false);
			opponentMarks = createMarks(0.15f, true);

			cloudMessage = new CloudMessage(this, tf);
			cloudMessage.setAnchor(0.5f, 0.5f);
			cloudMessage.setWidth(0.4f, true);

			hitEffect = new HitEffect(this);
			// Joins the two palms after a strike; hidden until then and again at each new
			// exchange.
			line = new Line(this, Color.WHITE, 3.0f, true, true);
			line.isVisible(false);

			// Shows angle, velocity and damage of the last strike; hidden until one happens.
			scoreMenu = new ScoreMenu(this);
			scoreMenu.setAnchor(1.0f, 0.0f);
			scoreMenu.setPos(0.93f, 0.4f);
			scoreMenu.setWidth(0.25f);
			scoreMenu.setHeight(0.2f);
			scoreMenu.isVisible(false);

			levelBoardMenu = new LevelBoardMenu(this);
			levelBoardMenu.init();

			pauseMenu = new PauseMenu(this, "Paused", BitmapFactory.decodeResource(res, R.drawable.menu_sub_background), tf, "#732A00", new ButtonBehaviorsCallback() {
				@Override
				public void onClick() {
					// Leaving from the pause menu ends the activity.
					finish();
				}
			}) {
				@Override
				public void onMenuHide() {
					// Hiding the pause menu is what resumes the game.
					gameState.resumeGame();
				}
			};
			pauseMenu.setPos(0.5f, 0.5f);
			pauseMenu.setAnchor(0.5f, 0.5f);
			pauseMenu.setWidth(0.6f);
			pauseMenu.setHeight(0.4f);
			pauseMenu.init();

			highScoresMenu = new HighScoresMenu(this, "High Scores", BitmapFactory.decodeResource(res, R.drawable.menu_sub_background), tf, "#732A00") {
				@Override
				public void onMenuHide() {
					// After a loss the high score table is the last screen, so closing it ends the
					// activity.
					if (gameState.getTurnState() == TurnState.PlayerLose)
						finish();
				}
			};
			highScoresMenu.setPos(0.5f, 0.5f);
			highScoresMenu.setAnchor(0.5f, 0.5f);
			highScoresMenu.setWidth(0.89f, true);
			highScoresMenu.init();

			// Built after every widget it receives; it must also be assigned before the next line,
			// since getReactionTime reads its level.
			gameState = new GameState(getXDPI(), getYDPI(), leftFingerSocket, rightFingerSocket, leftFingerMark, rightFingerMark,
					leftPlayerHand, rightPlayerHand, leftOpponentHand, rightOpponentHand, playerLifeBar, opponentLifeBar, scoreBoard);
			gameAI = new GameAI(gameState, leftOpponentHand, rightOpponentHand, getReactionTime(), getAttackDuration());

			// Drawn only when the app is debuggable.
			fpsCounter = new FPSCounter(this, 0.01f, 0.05f, 0.04f);
			stateMachineWidget = new StateMachineWidget(gameState, 0.01f, 0.1f, 0.03f);

			// Both framed menus start hidden; pause() and showGameOver bring them up.
			pauseMenu.hide(true);
			highScoresMenu.hide(true);

			// Registering first and then calling the listener once makes the widgets match the
			// starting state.
			gameState.setOnPlayerStateChangedListener(this);
			onGameStateChanged(gameState);
		}

		private FingerSocket createSocket(FingerMark mark, float x) {
			FingerSocket socket = new FingerSocket(this, mark);
			socket.setAnchor(0.5f, 0.5f);
			socket.setPos(x, 0.8f);
			return socket;
		}

		/**
		 * The hand is anchored at its wrist, below the socket, and follows its finger mark.
		 */
		private PlayerHand createPlayerHand(FingerSocket socket, boolean mirrored) {
			PlayerHand hand = new PlayerHand(this, socket);
			hand.setAnchor(0.5f, 1.0f);
			hand.isVerticallyFliped(mirrored);
			// The wrist sits below the socket by 45% of the hand's height: a socket at y 384 px
			// with a 200 px hand gives 474 px.
			hand.setPosPx(socket.getXPosPx(), Math.round(socket.getYPosPx() + hand.getHeightPx() * 0.45f));
			// Called once the hand is in place.
			hand.calibrateOffset();
			return hand;
		}

		/**
		 * Hangs upside down from the top, its collision boxes over those of the player's hand it
		 * strikes, and strikes down onto them.
		 */
		private OpponentHand createOpponentHand(PlayerHand target, boolean mirrored) {
			OpponentHand hand = new OpponentHand(this);
			hand.setAnchor(0.5f, 1.0f);
			hand.isHorizontallyFliped(true);
			hand.isVerticallyFliped(mirrored);
			// Shifted half its width away from the target: target at x 200, hand 120 px wide, not
			// mirrored, gives 140; mirrored gives 260.
			int x = target.getXPosPx() + (target.isVerticallyFliped() ? 1 : -1) * hand.getWidthPx() / 2;
			hand.setPosPx(x, Math.round(-hand.getHeightPx() * 0.2f));
			// This start position is recorded before the end of the strike is set.
			hand.saveCurrentPositionAsInitial();
			// The strike ends above the target's anchor by 1.3 of its height: a hand anchored at
			// 474 px and 200 px high gives 214 px.
			hand.setFinalPosition(new PointF(x, target.getYPosPx() - target.getHeightPx() * 1.3f));
			return hand;
		}

		private LifeBar createLifeBar(float y, boolean inverted) {
			// Both bars start from LIFE; inverted marks the player's.
			LifeBar lifeBar = new LifeBar(this, LIFE, inverted);
			lifeBar.setPos(0.95f, y);
			lifeBar.setWidth(0.025f);
			lifeBar.setHeight(0.38f);
			// Fills the bars to the new size.
			lifeBar.resetScore();
			return lifeBar;
		}

		/**
		 * Two miss slots and the lock, in a row at the given height; the opponent's are flipped.
		 */
		private ICheckable[] createMarks(float y, boolean flipped) {
			// Placed at x 0.45, 0.50 and 0.55.
			ICheckable[] marks = { new MissMark(this, 1), new MissMark(this, 2), new LockedMark(this) };
			for (int i = 0; i < marks.length; i++) {
				marks[i].setAnchor(0.5f, 0.5f);
				marks[i].setPos(0.45f + i * 0.05f, y);
				marks[i].isHorizontallyFliped(flipped);
			}
			return marks;
		}

		private double getReactionTime() {
			// Falls 0.05 s per level: level 5 gives 0.3 s, and from level 8 it stays at 0.15 s.
			return Math.max(MIN_REACTION_TIME, REACTION_TIME - 0.05 * (gameState.getLevel() - 1));
		}

		private float getAttackDuration() {
			// Falls 0.1 s per level: level 5 gives 0.8 s, and from level 10 it stays at 0.3 s.
			return Math.max(MIN_ATTACK_DURATION, ATTACK_DURATION - 0.1f * (gameState.getLevel() - 1));
		}

		@Override
		public void unloadGraphics() {
			// Every sprite below is created in the same loadGraphics run as the background, so one
			// null check covers them all.
			if (background != null) {
				background.recycleGraphics();
				leftFingerMark.recycleGraphics();
				rightFingerMark.recycleGraphics();
				leftFingerSocket.recycleGraphics();
				rightFingerSocket.recycleGraphics();
				leftFingerAlert.recycleGraphics();
				rightFingerAlert.recycleGraphics();
				leftPlayerHand.recycleGraphics();
				rightPlayerHand.recycleGraphics();
				leftOpponentHand.recycleGraphics();
				rightOpponentHand.recycleGraphics();
				playerLifeBar.recycleGraphics();
				opponentLifeBar.recycleGraphics();
				scoreBoard.recycleGraphics();
				// Both arrays hold three marks, so one loop serves both.
				for (int i = 0; i < playerMarks.length; i++) {
					playerMarks[i].recycleGraphics();
					opponentMarks[i].recycleGraphics();
				}
				cloudMessage.recycleGraphics();
				hitEffect.recycleGraphics();
				scoreMenu.recycleGraphics();
				levelBoardMenu.recycleGraphics();
				pauseMenu.recycleGraphics();
				highScoresMenu.recycleGraphics();
			}
		}

		public void pause() {
			// No game yet or already paused: nothing to do, so the pause menu is not shown twice.
			if (gameState != null && gameState.getTurnState() != TurnState.Pause) {
				gameState.pauseGame();
				pauseMenu.show();
			}
		}

		// ***************************************************
		// *******            Game events               ******
		// ***************************************************
		@Override
		public void onGameStateChanged(GameState state) {
			// Every handled state is stored before acting, since acting may change the state again.
			if (state.getLeftPlayerHandState() != leftHandState) {
				// Each hand gets its new state together with its previous one.
				leftHandState = state.getLeftPlayerHandState();
				leftPlayerHand.setHandState(leftHandState, state.getLastLeftPlayerHandState());
				leftFingerAlert.isVisible(leftHandState == HandState.NotReady);
			}
			if (state.getRightPlayerHandState() != rightHandState) {
				rightHandState = state.getRightPlayerHandState();
				rightPlayerHand.setHandState(rightHandState, state.getLastRightPlayerHandState());
				rightFingerAlert.isVisible(rightHandState == HandState.NotReady);
			}

			// Checks add up: two player misses check slots 0 and 1. The opponent's third slot
			// checks at three misses, while the player's third shows the lock.
			playerMarks[0].isChecked(state.getPlayerMisses() >= 1);
			playerMarks[1].isChecked(state.getPlayerMisses() >= 2);
			opponentMarks[0].isChecked(state.getOpponentMisses() >= 1);
			opponentMarks[1].isChecked(state.getOpponentMisses() >= 2);
			opponentMarks[2].isChecked(state.getOpponentMisses() >= 3);

			// Strike effects run only when the player state changes to Win or Lose, so each strike
			// is shown once.
			if (state.getPlayerState() != playerState) {
				playerState = state.getPlayerState();
				playerMarks[2].isChecked(playerState == PlayerState.Locked);
				if (playerState == PlayerState.Win) {
					onPlayerStrike();
				} else if (playerState == PlayerState.Lose) {
					onOpponentStrike();
				}
			}

			// The turn is stored before onTurnChanged, which may itself change the state and call
			// back in.
			if (state.getTurnState() != turnState) {
				turnState = state.getTurnState();
				onTurnChanged();
			}
		}

		/**
		 * A player's hand struck an opponent's hand. The strike's angular velocity is the one
		 * that, through GameState's hit geometry, gives the hand's own velocity.
		 */
		private void onPlayerStrike() {
			// If the right hand is not in Hit the left one is taken as the striker; each strikes
			// the opponent hand across from it.
			boolean right = gameState.getRightPlayerHandState() == HandState.Hit;
			PlayerHand striker = right ? rightPlayerHand : leftPlayerHand;
			OpponentHand struck = right ? leftOpponentHand : rightOpponentHand;

			Point from = striker.getPalmPosPx();
			Point to = struck.getPalmPosPx();
			double colX = to.x - from.x;
			double colY = to.y - from.y;
			double colLen = Math.sqrt(colX * colX + colY * colY);
			// The angle between the palm line and the horizontal, from 0 to pi/2: palms (100,400)
			// to (300,100) give dx 200, length 360.6 and about 0.98 rad, 56 degrees.
			float angle = (float) Math.acos(Math.abs(colX / colLen));
			double velocity = striker.getVelocity();
			// With velocity 2 that trace gives 2 * 1000 * 0.555 / 360.6, about 3.08.
			double angularVelocity = velocity * 1000 * Math.cos(angle) / colLen;

			// The left opponent hand spins the other way.
			struck.playHitAnimation(struck == leftOpponentHand ? -angularVelocity : angularVelocity);
			StorageManager storage = StorageManager.getInstance();
			// Saved on every strike; getMaxAngularVelocity averages these stored values.
			storage.getStorage().addTotalVelocityAngle(angularVelocity);
			storage.saveData();

			showStrike(striker, struck, opponentLifeBar, velocity, angularVelocity, angle, Color.YELLOW);
			// The damage is already on the opponent's bar here, so a ShowPlayerScore turn can
			// check for an empty bar.
			gameState.showPlayerScore();
		}

		/**
		 * An opponent's hand struck the player; GameState has set the velocities and the angle.
		 */
		private void onOpponentStrike() {
			// The opponent hand in Stop is the striker; otherwise the right one. It struck the
			// player hand across from it.
			boolean left = leftOpponentHand.getCurrentState() == OpponentHand.State.Stop;
			Hand striker = left ? leftOpponentHand : rightOpponentHand;
			Hand struck = left ? rightPlayerHand : leftPlayerHand;
			showStrike(striker, struck, playerLifeBar, gameState.getLinearVelocity(), gameState.getAngularVelocity(), gameState.getAngle(), Color.RED);
		}

		private void showStrike(Hand striker, Hand struck, LifeBar lifeBar, double velocity, double angularVelocity, float angle, int color) {
			// Velocity 2.0 gives 50 points, so 20 such hits empty a bar of 1000.
			long damage = Math.round(velocity * DAMAGE_PER_VELOCITY);
			lifeBar.addDamage(damage);

			double maxAngularVelocity = getMaxAngularVelocity();
			// The pain volume is the strike's share of the average, capped at 1: 3.08 against 4.0
			// gives 0.77.
			SoundManager.getInstance().playPainSound((float) (Math.min(Math.abs(angularVelocity), maxAngularVelocity) / maxAngularVelocity));

			float degrees = (float) Math.toDegrees(angle);
			Point struckPalm = struck.getPalmPosPx();
			hitEffect.show(Long.toString(damage), color, struckPalm, degrees);
			line.setStartPosPx(striker.getPalmPosPx());
			line.setEndPosPx(struckPalm);
			line.isVisible(true);
			scoreMenu.setImpactAngle(degrees);
			scoreMenu.setVelocity((float) velocity);
			scoreMenu.setDamage(damage);
			scoreMenu.isVisible(true);
		}

		private void onTurnChanged() {
			// Reached only when the turn state changes.
			switch (turnState) {
			case Attacking:
			case Defending:
				// A new exchange: hands struck in the last one stand straight again.
				leftOpponentHand.stopAnimation();
				rightOpponentHand.stopAnimation();
				line.isVisible(false);
				scoreMenu.isVisible(false);
				// Red for attacking, blue for defending.
				cloudMessage.show(turnState == TurnState.Attacking ? "You Attack!" : "You Defend!",
						Color.parseColor(turnState == TurnState.Attacking ? "#B30205" : "#0051A8"));
				break;
			case ShowPlayerScore:
				// An empty bar after the player's strike ends the round in the player's favour.
				if (opponentLifeBar.getLife() == 0)
					gameState.playerWin();
				break;
			case ShowOpponentScore:
				// Likewise an empty player bar ends it as a loss.
				if (playerLifeBar.getLife() == 0)
					gameState.playerLose();
				break;
			case PlayerWin:
				// The round's score goes into the total before the board shows both.
				storeAttackTime();
				long levelScore = gameState.calculatePlayerRoundScore();
				gameState.addToTotalScore(levelScore);
				levelBoardMenu.showWon(Long.toString(playerLifeBar.getLife()), Integer.toString(opponentLifeBar.getHitCount()),
						Long.toString(levelScore), Long.toString(gameState.getTotalScore()),
						new ButtonBehaviorsCallback() {
							@Override
							public void onClick() {
								// First button replays the same level; the second moves to the
								// next one.
								startLevel(false);
							}
						}, new ButtonBehaviorsCallback() {
							@Override
							public void onClick() {
								startLevel(true);
							}
						});
				break;
			case PlayerLose:
				storeAttackTime();
				// With retries left the board offers a retry and shows the round score as 0; with
				// none it goes straight to game over.
				if (gameState.getRetries() > 0) {
					levelBoardMenu.showLost(Long.toString(playerLifeBar.getLife()), Integer.toString(opponentLifeBar.getHitCount()),
							"0", Long.toString(gameState.getTotalScore()), gameState.getRetries(),
							new ButtonBehaviorsCallback() {
								@Override
								public void onClick() {
									showGameOver();
								}
							}, new ButtonBehaviorsCallback() {
								@Override
								public void onClick() {
									// A retry refills the player's bar before the level starts
									// again.
									playerLifeBar.resetScore();
									startLevel(false);
								}
							});
				} else {
					showGameOver();
				}
				break;
			default:
				break;
			}
		}

		private void storeAttackTime() {
			// Stores the average time to start an attack at the end of each round, won or lost.
			StorageManager storage = StorageManager.getInstance();
			storage.getStorage().setLastAttackTime(gameState.getAverageTimeToStartAttack());
			storage.saveData();
		}

		private void startLevel(boolean nextLevel) {
			levelBoardMenu.hide();
			// The AI timings are recomputed after startNewGame, since it may change the level they
			// are derived from.
			gameState.startNewGame(nextLevel);
			gameAI.setReactionTimeReference(getReactionTime());
			gameAI.setAttackDuration(getAttackDuration());
		}

		private void showGameOver() {
			levelBoardMenu.showGameOver(Long.toString(gameState.getTotalScore()), new ButtonBehaviorsCallback() {
				@Override
				public void onClick() {
					finish();
				}
			}, new ButtonBehaviorsCallback() {
				@Override
				public void onClick() {
					// The level board closes before the high score table opens; closing the table
					// then ends the activity.
					levelBoardMenu.hide();
					highScoresMenu.show();
				}
			});
		}

		// ***************************************************
		// *******           Touch and frames           ******
		// ***************************************************
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every event reaches the menus and still drives the finger marks below.
			levelBoardMenu.handleCollision(event);
			pauseMenu.handleCollision(event);
			highScoresMenu.handleCollision(event);

			// The action index only names the pointer for the down and up actions; ACTION_MOVE
			// loops over every pointer.
			int index = event.getActionIndex();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// The half of the screen a finger goes down in chooses the hand it drives.
				FingerMark mark = event.getX(index) < getWidth() * 0.5f ? leftFingerMark : rightFingerMark;
				// One finger per mark: a second finger on the same half is ignored until the first
				// lifts.
				if (mark.getPointerId() == -1) {
					mark.setPointerId(event.getPointerId(index));
					mark.setPosPx((int) event.getX(index), (int) event.getY(index));
					mark.isVisible(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++) {
					mark = getFingerMark(event.getPointerId(i));
					if (mark != null)
						mark.setPosPx((int) event.getX(i), (int) event.getY(i));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				mark = getFingerMark(event.getPointerId(index));
				if (mark != null) {
					// -1 frees the mark for the next finger on that half.
					mark.setPointerId(-1);
					mark.isVisible(false);
				}
				break;
			}
			// Returning true keeps the later events of the gesture coming to this view.
			return true;
		}

		private FingerMark getFingerMark(int pointerId) {
			if (leftFingerMark.getPointerId() == pointerId)
				return leftFingerMark;
			if (rightFingerMark.getPointerId() == pointerId)
				return rightFingerMark;
			// Pointer ids are never negative, so a free mark (-1) never matches.
			return null;
		}

		@Override
		public void onUpdate(long gameTime) {
			// Seconds since the last frame: 16 ms gives 0.016.
			float elapsed = (float) (gameTime - lastGameTime) / 1000.0f;
			lastGameTime = gameTime;

			// The state advances first, then the AI, then the sprites with the same elapsed time.
			gameState.update();
			gameAI.update(elapsed);

			background.update(elapsed);
			leftFingerSocket.update(elapsed);
			rightFingerSocket.update(elapsed);
			leftFingerMark.update(elapsed);
			rightFingerMark.update(elapsed);
			leftPlayerHand.update(elapsed);
			rightPlayerHand.update(elapsed);
			leftOpponentHand.update(elapsed);
			rightOpponentHand.update(elapsed);
			leftFingerAlert.update(elapsed);
			rightFingerAlert.update(elapsed);
			playerLifeBar.update(elapsed);
			opponentLifeBar.update(elapsed);
			scoreBoard.update(elapsed);
			for (int i = 0; i < playerMarks.length; i++) {
				playerMarks[i].update(elapsed);
				opponentMarks[i].update(elapsed);
			}
			cloudMessage.update(elapsed);
			hitEffect.update(elapsed);
			scoreMenu.update(elapsed);
			levelBoardMenu.update(elapsed);
			pauseMenu.update(elapsed);
			highScoresMenu.update(elapsed);
		}

		@Override
		public void onDraw(Canvas canvas) {
			// The base class clears to black; everything after is drawn back to front.
			super.onDraw(canvas);

			background.draw(canvas);
			leftFingerSocket.draw(canvas);
			rightFingerSocket.draw(canvas);
			// Opponent hands under the player's, finger marks over the hands, and the menus last
			// so they cover the game.
			leftOpponentHand.draw(canvas);
			rightOpponentHand.draw(canvas);
			leftPlayerHand.draw(canvas);
			rightPlayerHand.draw(canvas);
			leftFingerMark.draw(canvas);
			rightFingerMark.draw(canvas);
			leftFingerAlert.draw(canvas);
			rightFingerAlert.draw(canvas);
			playerLifeBar.draw(canvas);
			opponentLifeBar.draw(canvas);
			scoreBoard.draw(canvas);
			for (int i = 0; i < playerMarks.length; i++) {
				playerMarks[i].draw(canvas);
				opponentMarks[i].draw(canvas);
			}
			line.draw(canvas);
			hitEffect.draw(canvas);
			scoreMenu.draw(canvas);
			cloudMessage.draw(canvas);

			levelBoardMenu.draw(canvas);
			pauseMenu.draw(canvas);
			highScoresMenu.draw(canvas);

			if (Logger.IsDebuggable) {
				fpsCounter.draw(canvas);
				stateMachineWidget.draw(canvas);
			}
		}
	}
}

/*
 * Tracks the rules state of a two-handed slap game: the turn, the combined player state, each
 * player hand's state, miss counters, level, score, retries and the bounce values of a hit. Each
 * update call first ends or locks a turn after three misses. It then derives each hand's next
 * state from its finger socket and finger mark positions via checkHandState. Last, it moves the
 * player state from the two hand states, testing for collisions with the opponent hands during a
 * defending turn. The state setters notify the single registered listener after each actual
 * change, so one update can notify it several times.
 */
package mpp.games.hothands;

import android.graphics.Point;

import java.util.EventListener;
import java.util.Random;

import mpp.games.hothands.managers.SoundManager;
import mpp.games.hothands.managers.VibrationManager;
import mpp.games.hothands.storage.StorageManager;

public class GameState {

	/**
	 * Called through fireGameStateChangedEvent with this instance after any state, turn, hand or
	 * miss change made through the setters.
	 */
	public static interface PlayerStateChangedEventListener extends EventListener {
		void onGameStateChanged(GameState gameState);
	}

	/**
	 * Combined from both hand states in update; Locked is entered after three defending misses and
	 * handled like Ready there.
	 */
	public static enum PlayerState {
		NotReady, Ready, Defending, Attacking, Win, Lose, Locked
	};

	public static enum TurnState {
		Attacking, Defending, ShowPlayerScore, ShowOpponentScore, PlayerWin, PlayerLose, Pause
	};

	/**
	 * Per hand, recomputed on every update by checkHandState from finger socket and finger mark
	 * positions.
	 */
	public static enum HandState {
		NotReady, Ready, Defending, Attacking, Hit, Locked
	};

	// player
	protected PlayerStateChangedEventListener playerStateChangedListener = null;
	/**
	 * Each last* field holds the value before the most recent actual change; update also
	 * overwrites lastPlayerState directly so that an abandoned attack is counted as a miss only
	 * once.
	 */
	private PlayerState playerState = PlayerState.NotReady;
	private PlayerState lastPlayerState = playerState;
	private HandState leftPlayerHandState = HandState.NotReady;
	private HandState lastLeftPlayerHandState = leftPlayerHandState;
	private HandState rightPlayerHandState = HandState.NotReady;
	private HandState lastRightPlayerHandState = rightPlayerHandState;
	private TurnState turnState = TurnState.Attacking;
	private TurnState lastTurnState = turnState;
	/**
	 * Reset to 0 whenever the turn becomes Attacking or Defending; at 3, update ends the player's
	 * attack turn or locks the player in defense.
	 */
	private int playerMisses;
	private int opponentMisses;
	private int level = 0;
	private long totalScore = 0;
	/**
	 * Decremented by playerLose and not restored anywhere in this class.
	 */
	private int retries = 3;
	/**
	 * Toggled by startNewGame, so the constructor's first game makes it true and the player
	 * attacks first; later games alternate.
	 */
	private boolean playerIsFirst = false;
	/**
	 * Set when the player holds the defense while an opponent hand is attacking, so that leaving
	 * the defense afterwards is not counted as a miss; cleared in the Ready/Locked branch of
	 * update.
	 */
	private boolean opponentAttacked = false;
	private Random rand = new Random();

	// hands
	private FingerSocket leftFingerSocket;
	private FingerSocket rightFingerSocket;
	private PlayerHand leftPlayerHand;
	private PlayerHand rightPlayerHand;
	private OpponentHand leftOpponentHand;
	private OpponentHand rightOpponentHand;

	private LifeBar playerLifeBar;
	private LifeBar opponentLifeBar;
	private ScoreBoard scoreBoard;

	// bounce
	private double angularVelocity;
	/**
	 * Set only when the player is hit: the angle comes from calculateLinearVelocity and the two
	 * velocities from update.
	 */
	private float angle;
	private double linearVelocity;

	// analytics
	private double lastTimeToStartAttack;
	/**
	 * The running total and count start out holding the stored value as one sample, so the average
	 * is defined before any attack.
	 */
	private double totalTimeToStartAttack;
	private int lastTimeToStartAttackCount;
	private long readyStartTime;
	/**
	 * Both are saved by pauseGame because switching to Pause overwrites lastTurnState.
	 */
	private TurnState lastTurnStateBeforePause;
	private TurnState currTurnStateBeforePause;

	/**
	 * Stores the collaborators, seeds the attack-timing average and starts the first game at level
	 * 1.
	 */
	public GameState(float xdpi, float ydpi, FingerSocket leftFingerSocket, FingerSocket rightFingerSocket, FingerMark leftFingerMark, FingerMark rightFingerMark,
			PlayerHand leftPlayerHand, PlayerHand rightPlayerHand, OpponentHand leftOpponentHand, OpponentHand rightOpponentHand, LifeBar playerLifeBar,
			LifeBar opponentLifeBar, ScoreBoard scoreBoard) {
		this.leftFingerSocket = leftFingerSocket;
		this.rightFingerSocket = rightFingerSocket;

		this.leftPlayerHand = leftPlayerHand;
		this.rightPlayerHand = rightPlayerHand;
		this.leftOpponentHand = leftOpponentHand;
		this.rightOpponentHand = rightOpponentHand;
		this.playerLifeBar = playerLifeBar;
		this.opponentLifeBar = opponentLifeBar;
		this.scoreBoard = scoreBoard;

		lastTimeToStartAttack = StorageManager.getInstance().getStorage().getLastAttackTime();
		// Keeps the seed at least 0.11 seconds even when the stored value is zero or negative.
		lastTimeToStartAttack = Math.max(lastTimeToStartAttack, 0.11f);
		totalTimeToStartAttack = lastTimeToStartAttack;
		// Makes the count 1, so getAverageTimeToStartAttack never divides by zero and first
		// returns the seed.
		lastTimeToStartAttackCount++;

		// Level goes from 0 to 1 and playerIsFirst from false to true.
		startNewGame(true);
	}
	
	/**
	 * setTurnState ignores a turn equal to the current one, so when the new turn matches the old
	 * one the miss counters are not reset; at construction the turn is already Attacking and the
	 * counters are still 0.
	 */
	public void startNewGame(boolean incrementLevel) {
		// Update level
		if(incrementLevel){
			level++;
			scoreBoard.setLevel(Integer.toString(level));
		}
		
		playerIsFirst = !playerIsFirst;
		if (playerIsFirst) {
			setTurnState(TurnState.Attacking);
		} else {
			setTurnState(TurnState.Defending);
		}
		
		// Both hands go back to NotReady, so the player must put both fingers in the sockets
		// before the round proceeds.
		leftPlayerHand.playNotReadyAnimation();
		rightPlayerHand.playNotReadyAnimation();
		setLeftPlayerHandState(HandState.NotReady);
		setRightPlayerHandState(HandState.NotReady);

		leftOpponentHand.playIdleAnimation();
		rightOpponentHand.playIdleAnimation();

		setPlayerState(PlayerState.NotReady);

		// new level
		opponentLifeBar.resetScore();
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	private void setPlayerState(PlayerState state) {
		// The ready timestamp is renewed on every Ready request in an attacking turn, even when
		// the state does not change.
		if (turnState == TurnState.Attacking && state == PlayerState.Ready) {
			readyStartTime = System.currentTimeMillis();
		}
		if (playerState != state) {
			lastPlayerState = playerState;
			playerState = state;

			// While defending, a return to Ready from any state but NotReady before the opponent
			// attacked counts as a miss.
			if (turnState == TurnState.Defending) {
				if (playerState == PlayerState.Ready && lastPlayerState != PlayerState.NotReady && !opponentAttacked) {
					setPlayerMisses(getPlayerMisses() + 1);
				}

				// Play chicken noise
				if(playerState == PlayerState.Defending){
					// Sound chance rises with misses: 0 misses gives 1/3, 1 gives 1/2, 2 gives 1.
					double chance = 1.0/(3 - playerMisses);
					if(rand.nextDouble()<chance)
						SoundManager.getInstance().playRandomChickenSound();
				}
			} else if (turnState == TurnState.Attacking) {
				if (playerState == PlayerState.Attacking && lastPlayerState == PlayerState.Ready) {
					// Seconds from Ready to Attacking; for example 1500 ms gives 1.5.
					lastTimeToStartAttack = (System.currentTimeMillis() - readyStartTime) / 1000f;
					totalTimeToStartAttack += lastTimeToStartAttack;
					lastTimeToStartAttackCount++;
				}
			}

			fireGameStateChangedEvent();
		}
	}

	public PlayerState getLastPlayerState() {
		return lastPlayerState;
	}

	public TurnState getTurnState() {
		return turnState;
	}

	private void setTurnState(TurnState value) {
		if (value != turnState) {
			lastTurnState = turnState;
			turnState = value;

			// The counters are written directly, so only the single event at the end reports the
			// turn change.
			if (turnState == TurnState.Attacking || turnState == TurnState.Defending) {
				opponentMisses = 0;
				playerMisses = 0;
			}

			if (turnState == TurnState.Defending) {
				leftOpponentHand.playIdleAnimation();
				rightOpponentHand.playIdleAnimation();
			}

			if (turnState == TurnState.Attacking) {
				// Starts timing the player's move from the beginning of the attacking turn.
				readyStartTime = System.currentTimeMillis();
			}

			fireGameStateChangedEvent();
		}
	}

	public TurnState getLastTurnState() {
		return lastTurnState;
	}

	public HandState getLeftPlayerHandState() {
		return leftPlayerHandState;
	}

	private void setLeftPlayerHandState(HandState value) {
		if (value != leftPlayerHandState) {
			lastLeftPlayerHandState = leftPlayerHandState;
			leftPlayerHandState = value;

			fireGameStateChangedEvent();
		}
	}

	public HandState getLastLeftPlayerHandState() {
		return lastLeftPlayerHandState;
	}

	public HandState getRightPlayerHandState() {
		return rightPlayerHandState;
	}

	private void setRightPlayerHandState(HandState value) {
		if (value != rightPlayerHandState) {
			lastRightPlayerHandState = rightPlayerHandState;
			rightPlayerHandState = value;

			fireGameStateChangedEvent();
		}
	}

	public HandState getLastRightPlayerHandState() {
		return lastRightPlayerHandState;
	}

	public int getPlayerMisses() {
		return playerMisses;
	}

	/**
	 * Unlike playerMisses(), this fires the change event even when the value is unchanged.
	 */
	public void setPlayerMisses(int value) {
		playerMisses = value;
		fireGameStateChangedEvent();
	}

	public int getOpponentMisses() {
		return opponentMisses;
	}

	public void setOpponentMisses(int value) {
		opponentMisses = value;
		fireGameStateChangedEvent();
	}

	public OpponentHand.State getLeftOpponentHandState() {
		return leftOpponentHand.getCurrentState();
	}

	public OpponentHand.State getRightOpponentHandState() {
		return rightOpponentHand.getCurrentState();
	}

	public void setOnPlayerStateChangedListener(PlayerStateChangedEventListener listener) {
		playerStateChangedListener = listener;
	}

	public double getAngularVelocity() {
		return angularVelocity;
	}

	public float getAngle() {
		return angle;
	}

	public double getLinearVelocity() {
		return linearVelocity;
	}

	public int getLevel() {
		return level;
	}

	public long getTotalScore() {
		return totalScore;
	}

	public void addToTotalScore(long value) {
		totalScore += value;
		scoreBoard.setScore(Long.toString(totalScore));
	}

	public int getRetries() {
		return retries;
	}

	/**
	 * The count is at least 1 from the constructor.
	 */
	public double getAverageTimeToStartAttack() {
		return totalTimeToStartAttack / lastTimeToStartAttackCount;
	}
	
	/**
	 * Any turn other than Attacking, including score, pause and end turns, switches to Attacking.
	 */
	public void switchTurn() {
		if (turnState == TurnState.Attacking) {
			setTurnState(TurnState.Defending);
		} else {
			setTurnState(TurnState.Attacking);
		}
	}
	
	public void showPlayerScore() {
		setTurnState(TurnState.ShowPlayerScore);
	}

	public void showOpponentScore() {
		setTurnState(TurnState.ShowOpponentScore);
	}

	public void playerWin() {
		setTurnState(TurnState.PlayerWin);
	}

	public void playerLose() {
		retries--;
		setTurnState(TurnState.PlayerLose);
	}

	public void setNotReady() {
		setPlayerState(PlayerState.NotReady);
		setLeftPlayerHandState(HandState.NotReady);
		setRightPlayerHandState(HandState.NotReady);
	}

	public void playerMisses() {
		playerMisses++;
	}

	public void opponentMisses() {
		opponentMisses++;
	}

	/**
	 * A second pause is ignored, so the saved turns are not overwritten with Pause.
	 */
	public void pauseGame() {
		if (turnState != TurnState.Pause) {
			lastTurnStateBeforePause = getLastTurnState();
			currTurnStateBeforePause = getTurnState();
			setTurnState(TurnState.Pause);
			SoundManager.getInstance().playFxSound(SoundManager.HIT_WOOD_SOUND);
		}
	}

	public void resumeGame() {
		if (turnState == TurnState.Pause) {
			setTurnState(currTurnStateBeforePause);
			// Must follow setTurnState, which has just set lastTurnState to Pause; resuming into
			// Attacking or Defending also zeroes both miss counters.
			lastTurnState = lastTurnStateBeforePause;
		}
	}

	public void update() {
		// check the misses of the current turn
		switch (turnState) {
		// Turn-level checks run before the hand states are recomputed; PlayerWin, PlayerLose and
		// Pause return without touching hands or player state.
		case Attacking:
			if (playerMisses >= 3) {
				setTurnState(TurnState.Defending);
			}
			break;
		case Defending:
			// Player misses are tested first, so three misses on both sides lock the player
			// instead of passing the attack.
			if (playerMisses >= 3) {
				setPlayerState(PlayerState.Locked);
				setLeftPlayerHandState(HandState.Locked);
				setRightPlayerHandState(HandState.Locked);
			} else if (opponentMisses >= 3) {
				setTurnState(TurnState.Attacking);
			}
			break;

		case PlayerWin:
		case PlayerLose:
		case Pause:
			return;
		default:
			break;
		}

		// The flag marks the right hand, which decides the side an attack must move toward in
		// checkHandState.
		HandState hs = checkHandState(leftPlayerHandState, leftFingerSocket, false);
		setLeftPlayerHandState(hs);
		hs = checkHandState(rightPlayerHandState, rightFingerSocket, true);
		setRightPlayerHandState(hs);
		boolean playerIsHit;
		OpponentHand.State leftOpponentHandState = leftOpponentHand.getCurrentState();
		OpponentHand.State rightOpponentHandState = rightOpponentHand.getCurrentState();

		switch (playerState) {
		case NotReady:
			leftPlayerHand.setAngle(0);
			rightPlayerHand.setAngle(0);

			// Lifting a finger after an attack that hit nothing counts as a miss; resetting
			// lastPlayerState stops the same attack from being counted again on the next update.
			if (turnState == TurnState.Attacking && lastPlayerState == PlayerState.Attacking) {
				setPlayerMisses(getPlayerMisses() + 1);
				lastPlayerState = PlayerState.NotReady;
			}

			if (leftPlayerHandState == HandState.Ready && rightPlayerHandState == HandState.Ready) {
				setPlayerState(PlayerState.Ready);
			}
			// A hand still in Hit is cleared to NotReady once either hand is NotReady; for example
			// left NotReady and right Hit leaves both NotReady.
			if (leftPlayerHandState == HandState.NotReady || rightPlayerHandState == HandState.NotReady) {
				if (leftPlayerHandState == HandState.Hit) {
					setLeftPlayerHandState(HandState.NotReady);
				}
				if (rightPlayerHandState == HandState.Hit) {
					setRightPlayerHandState(HandState.NotReady);
				}

			}
			break;
		case Ready:
		// Locked shares the Ready handling, so a locked player can still be hit and then leave the
		// lock.
		case Locked:
			opponentAttacked = false;

			// After the opponent scored, resting both fingers in the sockets starts the player's
			// attacking turn.
			if (turnState == TurnState.ShowOpponentScore && leftPlayerHandState == HandState.Ready && rightPlayerHandState == HandState.Ready) {
				setTurnState(TurnState.Attacking);
				setPlayerState(PlayerState.Ready);
			}

			if (turnState == TurnState.Defending) {
				// check for collision
				Hand strikingHand = null;
				Hand struckHand = null;
				playerIsHit = false;

				// Only one attacking opponent hand is checked per update, the left one first, and
				// each is tested first against the player hand facing it; a player hand in
				// Defending cannot be hit.
				if (leftOpponentHandState == OpponentHand.State.Attacking) {
					strikingHand = leftOpponentHand;
					if (rightPlayerHandState != HandState.Defending && rightPlayerHand.collision(leftOpponentHand)) {
						struckHand = rightPlayerHand;
						setRightPlayerHandState(HandState.Hit);
						playerIsHit = true;
					} else if (leftPlayerHandState != HandState.Defending && leftPlayerHand.collision(leftOpponentHand)) {
						struckHand = leftPlayerHand;
						setLeftPlayerHandState(HandState.Hit);
						playerIsHit = true;
					}
				} else if (rightOpponentHandState == OpponentHand.State.Attacking) {
					strikingHand = rightOpponentHand;
					if (leftPlayerHandState != HandState.Defending && leftPlayerHand.collision(rightOpponentHand)) {
						struckHand = leftPlayerHand;
						setLeftPlayerHandState(HandState.Hit);
						playerIsHit = true;
					} else if (rightPlayerHandState != HandState.Defending && rightPlayerHand.collision(rightOpponentHand)) {
						struckHand = rightPlayerHand;
						setRightPlayerHandState(HandState.Hit);
						playerIsHit = true;
					}
				}

				// Once any hand is hit or locked, a left hand in Ready or Locked and a right hand
				// in Ready are also marked Hit, so both hands bounce.
				if (leftPlayerHandState == HandState.Hit || rightPlayerHandState == HandState.Hit || leftPlayerHandState == HandState.Locked || rightPlayerHandState == HandState.Locked) {
					if (leftPlayerHandState == HandState.Ready || leftPlayerHandState == HandState.Locked) {
						setLeftPlayerHandState(HandState.Hit);
					}
					if (rightPlayerHandState == HandState.Ready || rightPlayerHandState == HandState.Hit) {
						setRightPlayerHandState(HandState.Hit);
					}
				}

				if (playerIsHit) {
					double maxAngularVelocity = GameActivity.getMaxAngularVelocity();
					// random angular velocity
					do {
						// Draws around the maximum with a standard deviation of one eighth of it,
						// redrawing until positive; for a maximum of 8 and a draw of -0.5 the
						// value is 7.5.
						angularVelocity = (maxAngularVelocity + rand.nextGaussian() * (maxAngularVelocity / 8));
					} while (angularVelocity <= 0);

					// invert angular velocity
					if ((struckHand == rightPlayerHand && strikingHand == leftOpponentHand) || (struckHand == leftPlayerHand && strikingHand == leftOpponentHand)) {
						// Since a hit always sets the struck hand, the sign is negative whenever
						// the left opponent hand struck and positive for the right one.
						angularVelocity *= -1;
					}

					// linear velocity from the hit geometry
					linearVelocity = calculateLinearVelocity(strikingHand, struckHand);

					leftOpponentHand.stopAttackAnimation();
					rightOpponentHand.stopAttackAnimation();

					// Both player hands get the same spin.
					rightPlayerHand.setHitVelocity(angularVelocity);
					leftPlayerHand.setHitVelocity(angularVelocity);

					// Locked hands are returned to Ready so the next ready check can start the
					// attacking turn.
					setPlayerState(PlayerState.Lose);
					if (leftPlayerHandState == HandState.Locked) {
						setLeftPlayerHandState(HandState.Ready);
					}
					if (rightPlayerHandState == HandState.Locked) {
						setRightPlayerHandState(HandState.Ready);
					}
					setTurnState(TurnState.ShowOpponentScore);

					// Play sound and vibrate
					float normalizedAngularVel = (float) (Math.min(Math.abs(angularVelocity), maxAngularVelocity) / maxAngularVelocity);
					// The magnitude is scaled into 0..1 against the maximum; for example 6 against
					// a maximum of 8 gives 0.75, and anything above the maximum gives 1.
					SoundManager.getInstance().playHitSound(normalizedAngularVel);
					VibrationManager.getInstance().hitVibration(normalizedAngularVel);
				}
			}

			// Same single-count rule as in NotReady: leaving an attack back to Ready without a hit
			// is a miss.
			if (turnState == TurnState.Attacking && lastPlayerState == PlayerState.Attacking) {
				setPlayerMisses(getPlayerMisses() + 1);
				lastPlayerState = PlayerState.Ready;
			}

			if (leftPlayerHandState == HandState.NotReady || rightPlayerHandState == HandState.NotReady) {
				// Lifting a finger while an opponent hand is attacking counts as a miss.
				if (turnState == TurnState.Defending && (leftOpponentHandState == OpponentHand.State.Attacking || rightOpponentHandState == OpponentHand.State.Attacking)) {
					setPlayerMisses(getPlayerMisses() + 1);
				}
				setPlayerState(PlayerState.NotReady);
			} else if (leftPlayerHandState == HandState.Attacking || rightPlayerHandState == HandState.Attacking) {
				setPlayerState(PlayerState.Attacking);
			} else if (leftPlayerHandState == HandState.Defending && rightPlayerHandState == HandState.Defending) {
				setPlayerState(PlayerState.Defending);
			}
			break;
		case Attacking:
			// A Hit hand state here comes from checkHandState's Attacking case, where the player's
			// hand reached an opponent hand.
			if (leftPlayerHandState != HandState.Hit && rightPlayerHandState != HandState.Hit) {
				if (leftPlayerHandState == HandState.NotReady || rightPlayerHandState == HandState.NotReady) {
					setPlayerState(PlayerState.NotReady);
				} else if (leftPlayerHandState == HandState.Ready && rightPlayerHandState == HandState.Ready) {
					setPlayerState(PlayerState.Ready);
				} else if (leftPlayerHandState == HandState.Defending && rightPlayerHandState == HandState.Defending) {
					setPlayerState(PlayerState.Defending);
				}
			} else {
				setPlayerState(PlayerState.Win);
			}
			break;
		case Defending:
			if (leftPlayerHandState == HandState.NotReady || rightPlayerHandState == HandState.NotReady) {
				setPlayerState(PlayerState.NotReady);
				// Leaving the defense before any opponent attack counts as a miss.
				if (turnState == TurnState.Defending && !opponentAttacked) {
					setPlayerMisses(getPlayerMisses() + 1);
				}
			} else if (leftPlayerHandState == HandState.Ready && rightPlayerHandState == HandState.Ready) {
				setPlayerState(PlayerState.Ready);
			} else if (leftPlayerHandState == HandState.Attacking || rightPlayerHandState == HandState.Attacking) {
				setPlayerState(PlayerState.Attacking);
			} else if (turnState == TurnState.Defending && (leftOpponentHandState == OpponentHand.State.Attacking || rightOpponentHandState == OpponentHand.State.Attacking)) {
				// Holding the defense through an opponent attack is recorded so that later leaving
				// the defense is not a miss.
				opponentAttacked = true;
			}

			break;

		case Win:
			// After a win, both fingers back in the sockets hand the turn to the opponent; the
			// explicit resets fire events even though setTurnState has already zeroed the
			// counters.
			if (leftPlayerHandState == HandState.Ready && rightPlayerHandState == HandState.Ready) {
				setPlayerState(PlayerState.Ready);
				setTurnState(TurnState.Defending);
				setOpponentMisses(0);
				setPlayerMisses(0);
				leftOpponentHand.playIdleAnimation();
				rightOpponentHand.playIdleAnimation();
			}
			break;

		case Lose:
			// After a loss, both fingers back in the sockets start the player's attack and
			// straighten both hands.
			if (turnState == TurnState.ShowOpponentScore && leftPlayerHandState == HandState.Ready && rightPlayerHandState == HandState.Ready) {
				setPlayerState(PlayerState.Ready);
				setTurnState(TurnState.Attacking);
				setOpponentMisses(0);
				setPlayerMisses(0);
				leftOpponentHand.playIdleAnimation();
				rightOpponentHand.playIdleAnimation();
				leftPlayerHand.setAngle(0);
				rightPlayerHand.setAngle(0);
			}
			break;
		}
	}

	/**
	 * Damage dealt times remaining player life, divided by the opponent's hit count and multiplied
	 * by the level; for example total 100, life 40, player life 80, 3 hits and level 2 give
	 * 60*80/3 = 1600, then 3200. Long division truncates and expects at least one recorded hit,
	 * since a zero count throws ArithmeticException.
	 */
	public long calculatePlayerRoundScore() {
		long opponentLifeTotal = opponentLifeBar.getTotalLife();
		long playerLife = playerLifeBar.getLife();
		long opponentLife = opponentLifeBar.getLife();
		int opponentHits = opponentLifeBar.getHitCount();
		// fair score
		long playerScore = (opponentLifeTotal - opponentLife) * playerLife / opponentHits;
		// lvl factor
		return level * playerScore;
	}

	/**
	 * Mirror of calculatePlayerRoundScore with the two life bars swapped.
	 */
	public long calculateOpponentRoundScore() {
		long playerLifeTotal = playerLifeBar.getTotalLife();
		long playerLife = playerLifeBar.getLife();
		long opponentLife = opponentLifeBar.getLife();
		int playerHits = playerLifeBar.getHitCount();
		// fair score
		long opponentScore = (playerLifeTotal - playerLife) * opponentLife / playerHits;
		// lvl factor
		return level * opponentScore;
	}

	/**
	 * Returns the next state of one hand; it changes no fields except in the Attacking case, where
	 * a hit also pushes the player hand out of the opponent hand. A pointer id of -1 is treated as
	 * no finger on the mark, and screen y grows downward, so a larger y means below the socket.
	 */
	private HandState checkHandState(HandState handState, FingerSocket fingerSocket, boolean isRight) {
		HandState result;
		FingerMark fingerMark = fingerSocket.getFingerMark();

		switch (handState) {
		case Defending:
			// Returning the finger to the socket wins over every other test; moving above the
			// socket turns a defense into an attack, and the next update drops it to NotReady
			// outside an attacking turn.
			if (fingerSocket.haveFinger()) {
				result = HandState.Ready;
			} else if (fingerMark.getPointerId() == -1) {
				result = HandState.NotReady;
			} else {
				int fingerSocketPosY = fingerSocket.getYPosPx();
				int markYPos = fingerMark.getYPosPx();
				if (markYPos < fingerSocketPosY) {
					result = HandState.Attacking;
				} else {
					result = HandState.Defending;
				}
			}
			break;

		case NotReady:
			result = fingerSocket.haveFinger() ? HandState.Ready : HandState.NotReady;
			break;

		case Ready:
			// A lost pointer is tested before the socket, so it always yields NotReady.
			if (fingerMark.getPointerId() == -1) {
				result = HandState.NotReady;
			} else if (fingerSocket.haveFinger()) {
				result = HandState.Ready;
			} else {
				int fingerSocketPosY = fingerSocket.getYPosPx();
				int markYPos = fingerMark.getYPosPx();
				// In a defending turn only a downward move, into Defending, changes the state.
				if (turnState == TurnState.Defending) {
					if (markYPos > fingerSocketPosY) {
						result = HandState.Defending;
					} else {
						result = HandState.Ready;
					}
					break;
				} else if (turnState == TurnState.Attacking) {
					if (markYPos < fingerSocketPosY) {
						if (turnState == TurnState.Attacking) {
							int xComponent = fingerMark.getXPosPx() - fingerSocket.getXPosPx();
							// An upward attack must move away from the center: the right hand to
							// the right of its socket, the left hand straight up or left; for
							// example a right socket at x 500 and a mark at 480 give -20, which
							// yields NotReady.
							if (isRight && xComponent > 0 || !isRight && xComponent <= 0) {
								result = HandState.Attacking;
							} else {
								result = HandState.NotReady;
							}
							break;
						}
					}
				}
				// Reached only when no branch above left the switch, for example in a score turn or
				// when an attack is not pushed upward.
				result = HandState.Ready;
			}
			break;

		case Attacking:
			// An attack in progress is dropped once the attacking turn ends.
			if (turnState != TurnState.Attacking) {
				result = HandState.NotReady;
			} else if (fingerSocket.haveFinger()) {
				result = HandState.Ready;
			} else if (fingerMark.getPointerId() == -1) {
				result = HandState.NotReady;
			} else {
				int fingerSocketPosY = fingerSocket.getYPosPx();
				int markYPos = fingerMark.getYPosPx();
				// Dragging below the socket turns the attack into a defense.
				if (markYPos > fingerSocketPosY) {
					result = HandState.Defending;
				} else {
					// find the playerHand that belongs to the FingerMark
					PlayerHand playerHand;
					// The hand is matched by reference to the socket's mark; any other mark falls
					// back to the right hand.
					if (leftPlayerHand.getFingerMark() == fingerMark) {
						playerHand = leftPlayerHand;
					} else {
						playerHand = rightPlayerHand;
					}

					// find out if a collision has happened (the opponent's hands are mirrored)
					if (isRight) {
						// An opponent hand in DefendingHold cannot be hit.
						if (leftOpponentHand.getCurrentState() != OpponentHand.State.DefendingHold) {
							if (playerHand.collision(leftOpponentHand)) {
								// The hand is pushed out before Hit is reported, so it does not
								// touch the opponent hand again on the next update.
								uncollideHands(playerHand, leftOpponentHand);
								result = HandState.Hit;
								break;
							}
						}
					} else {
						if (rightOpponentHand.getCurrentState() != OpponentHand.State.DefendingHold) {
							if (playerHand.collision(rightOpponentHand)) {
								uncollideHands(playerHand, rightOpponentHand);
								result = HandState.Hit;
								break;
							}
						}
					}

					result = HandState.Attacking;
				}
			}
			break;

		case Hit:
			// Depends on the turn before the current one: after an attack the hand stays Hit until
			// the finger returns to the socket; after a defense it stays Hit while the finger is
			// in the socket and becomes NotReady once lifted; any other previous turn keeps it
			// Hit.
			if (lastTurnState == TurnState.Attacking) {
				if (fingerSocket.haveFinger()) {
					result = HandState.Ready;
				} else {
					result = HandState.Hit;
				}
			} else if (lastTurnState == TurnState.Defending) {
				if (fingerSocket.haveFinger()) {
					result = HandState.Hit;
				} else {
					result = HandState.NotReady;
				}
			} else {
				result = HandState.Hit;
			}
			break;

		case Locked:
			// Only update can leave Locked, by setting Ready after a hit.
			result = HandState.Locked;
			break;

		default:
			result = HandState.NotReady;
			break;
		}
		return result;
	}

	private void fireGameStateChangedEvent() {
		if (playerStateChangedListener != null) {
			playerStateChangedListener.onGameStateChanged(this);
		}
	}

	private void uncollideHands(Hand moveableHand, Hand staticHand) {
		// Unit vector from the current position back toward the last one; for example last
		// (100,200) and current (100,180) give (0,1).
		float x1 = moveableHand.getLastPosPx().x - moveableHand.getXPosPx();
		float y1 = moveableHand.getLastPosPx().y - moveableHand.getYPosPx();
		float len = (float) Math.sqrt(x1 * x1 + y1 * y1);
		x1 /= len;
		y1 /= len;

		float x = moveableHand.getXPosPx();
		float y = moveableHand.getYPosPx();

		// Steps back one pixel at a time; the float accumulators keep the fractional progress that
		// the int position drops.
		while (moveableHand.collision(staticHand)) {
			x += x1 * 1f;
			y += y1 * 1f;
			moveableHand.setPosPx((int) x, (int) y);
			moveableHand.updateMatrix();
		}
	}

	/**
	 * Uses the angularVelocity already chosen in update and stores the angle as a side effect for
	 * getAngle.
	 */
	private double calculateLinearVelocity(Hand strikingHand, Hand struckHand) {
		Point strikingPalmPosPx;
		Point struckPalmPosPx;
		strikingPalmPosPx = strikingHand.getPalmPosPx();
		struckPalmPosPx = struckHand.getPalmPosPx();

		float colX = struckPalmPosPx.x - strikingPalmPosPx.x;
		float colY = struckPalmPosPx.y - strikingPalmPosPx.y;
		float colLen = (float) Math.sqrt(colX * colX + colY * colY);

		// Angle between the palm-to-palm line and the horizontal, in 0..π/2; for colX 30 and colY
		// 40 the length is 50 and the cosine is 0.6.
		angle = (float) Math.acos(Math.abs(colX / colLen));

		// Continuing the example with an angular velocity of 2: 2*50/(1000*0.6) ≈ 0.167; steeper
		// contact lines give larger values.
		return Math.abs(angularVelocity * colLen / (1000 * Math.cos(angle)));
	}
}

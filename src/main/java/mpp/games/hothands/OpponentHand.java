/*
 * Moves the computer-controlled hand through a state machine advanced by update(seconds). An
 * attack follows a cubic Bezier curve from the saved start position to the target, a defense lifts
 * the hand, a reposition lowers it back, idle eases it home, and a loss tilts it with damped
 * rotation. Both positions must be set through saveCurrentPositionAsInitial and setFinalPosition
 * before an attack, because the curve is built only when both exist. setFinalPosition also fixes
 * the defense lift from wherever the hand stands at that moment. Miss, Hit, Stop and DefendingHold
 * have no case in update, so the hand stays put in them.
 */
package mpp.games.hothands;

import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.Random;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.animation.CubicBezierCurveAnimation;
import mpp.games.engine2d.animation.TranslateAnimation;
import mpp.games.hothands.managers.SoundManager;

public class OpponentHand extends Hand {
	// *** Constants ***
	private static final float MIN_ATTACK_X = 0.23f;
	private static final float MAX_ATTACK_X = 0.35f;
	private static final float MIN_ATTACK_Y = 0.0f;
	private static final float MAX_ATTACK_Y = 0.1f;

	/**
	 * Each defense lasts 0.05 s give or take 0.01 s, so between 0.04 and 0.06 s.
	 */
	private static final float DEFENCE_DURATION = 0.05f;
	private static final float DEFENCE_DURATION_JITTER = 0.02f;
	private static final float GOING_TO_IDLE_DURATION = 0.2f;
	
	public enum State { 
		Idle,
		Attacking,
		Defending,
		DefendingHold,
		Reposition,
		Lose,
		Miss,
		Hit,
		Stop
	}
	
	// Variables
	private Random rand = new Random();
	private AccelerateInterpolator accInterpolator = new AccelerateInterpolator(1.0f);
	
	private PointF initialPosition;
	private PointF finalPosition;

	private CubicBezierCurveAnimation animation;
	private TranslateAnimation defenseAnimation;
	private TranslateAnimation repositionAnimation;
	
	private float attackDuration;
	private float defenceDuration;
	
	private float animationTimer;
	private State state = State.Idle;
	/**
	 * Clock time of the last setCurrentState; playIdleAnimation and stopAttackAnimation change
	 * state without updating it.
	 */
	private long currentStateTime;
	
	private boolean playedMissSound;
	
	private double angularVelocity;
	
	// Constructor
	public OpponentHand(DrawablePanel parent) {
		super(parent);
	}
	
	public void setFinalPosition(PointF value) {
		finalPosition = value;
		
		createAttackAnimation();
		createDefenseAnimation();
		createRepositionAnimation();
	}
	
	public State getCurrentState() {
		return state;
	}

	private void setCurrentState(State value)
	{
		state = value;
		currentStateTime = System.currentTimeMillis();
	}
	
	public long getCurrentStateTime() {
		return currentStateTime;
	}
	
	public void saveCurrentPositionAsInitial() {
		initialPosition = new PointF(getXPosPx(), getYPosPx());
		createAttackAnimation();
	}
	
	/**
	 * Rebuilds the curve so each attack gets new random control points; attackDuration is the time
	 * in seconds for the whole path.
	 */
	public void playAttackAnimation(float attackDuration) {
		createAttackAnimation();
		
		this.attackDuration = attackDuration;
		this.playedMissSound = false;
		this.animationTimer = 0.0f;
		setCurrentState(State.Attacking);
	}
	
	public void playDefenseAnimation() {
		// Ignored while the hand is already lifting or holding, so repeated calls don't restart
		// the lift.
		if ((state != State.Defending) && (state != State.DefendingHold)) {
			this.animationTimer = 0.0f;
			this.defenceDuration = DEFENCE_DURATION + (rand.nextFloat() * DEFENCE_DURATION_JITTER - DEFENCE_DURATION_JITTER * 0.5f);
			
			setCurrentState(State.Defending);
		}
	}
	
	public void playRepositionAnimation()
	{
		if ((state == State.DefendingHold) || (state == State.Lose)) {
			// Reposition runs the defense animation backwards, from 1 down to 0. It reuses the
			// defenceDuration chosen by the last playDefenseAnimation.
			this.animationTimer = 1.0f;
			setCurrentState(State.Reposition);
		}
	}
	
	public void playHitAnimation(double angularVelocity)
	{
		this.angularVelocity = angularVelocity;
		setCurrentState(State.Lose);
	}
	
	public void playIdleAnimation()
	{
		// Builds the way home from the current spot; update then eases the hand back to
		// initialPosition over 0.2 s.
		if (state != State.Idle) {
			state = State.Idle;
			createRepositionAnimation();
			this.animationTimer = 0.0f;
		}
	}
	
	public void stopAnimation()
	{
		angularVelocity = 0.0f;
		setAngle(0.0f);
	}
	
	public void stopAttackAnimation()
	{
		if (state == State.Attacking) {
			// Stop has no case in update, so the hand freezes mid-attack.
			state = State.Stop;
		}
	}
	
	public void update(float seconds) {
		super.update(seconds);
		
		switch (state) {
		case Idle:
			animationTimer += (seconds / GOING_TO_IDLE_DURATION);
			if (animationTimer > 1.0f) {
				animationTimer = 1.0f;
			}
			
			PointF currPos = repositionAnimation.getCurrentPosition(animationTimer);
			setPosPx((int)currPos.x, (int)currPos.y);
			break;
		case Attacking:
			// From 70% progress on, each frame has a 50% chance to play the one miss sound, so
			// some attacks end without it.
			if (!playedMissSound && (animationTimer > 0.7) && rand.nextBoolean()) {
				playedMissSound = true;
				SoundManager.getInstance().playRandomMissSound();
			}
			
			// Progress runs from 0 to 1 over attackDuration; AccelerateInterpolator(1.0) squares
			// it, so at half the time the hand is at curve parameter 0.25.
			animationTimer += (seconds / attackDuration);
			
			if (animationTimer > 1.0) {
				// Past the end the attack becomes a miss, and the way home starts from the last
				// drawn position.
				createRepositionAnimation();
				animationTimer = 0.0f;
				setCurrentState(State.Miss);
			} else {
				float accTimer = accInterpolator.getInterpolation(animationTimer);
				PointF pos = animation.getPosition(accTimer);
				
				setPosPx((int)pos.x, (int)pos.y);
			}
			break;
		case Defending:
			// With a 0.05 s defense and 16 ms frames, progress grows by 0.32 per frame and reaches
			// the clamp on the fourth frame.
			animationTimer += (seconds / defenceDuration);
			if (animationTimer > 1.0f) {
				animationTimer = 1.0f;
				setCurrentState(State.DefendingHold);
			}
			
			currPos = defenseAnimation.getCurrentPosition(animationTimer);
			setPosPx((int)currPos.x, (int)currPos.y);
			break;
		case Reposition:
			animationTimer -= (seconds / defenceDuration);
			if (animationTimer < 0.0f) {
				animationTimer = 0.0f;
				createRepositionAnimation();
				setCurrentState(State.Idle);
			}
			currPos = defenseAnimation.getCurrentPosition(animationTimer);
			setPosPx((int)currPos.x, (int)currPos.y);
			break;
		case Lose:
			// Each frame cuts the spin by 5 × velocity × seconds, about 10% per 20 ms frame; the
			// tilt is clamped to ±60 and the spin stops there.
			angularVelocity -= 5.0 * angularVelocity * seconds;
			float angle = (float)(getAngle() + (angularVelocity * seconds));
			if (angle < -60.0f) {
				angle = -60.0f;
				angularVelocity = 0.0f;
			} else if (angle > 60.0f) {
				angle = 60.0f;
				angularVelocity = 0.0f;
			}
			setAngle(angle);
			break;
		}
	}
	
	private void createAttackAnimation()
	{
		if ((initialPosition != null) && (finalPosition != null)) {
			PointF p1 = new PointF(
					initialPosition.x + (parent.getWidth() * (getRandom(MIN_ATTACK_X, MAX_ATTACK_X) * flipX)),
					initialPosition.y + (parent.getHeight() * getRandom(MIN_ATTACK_Y, MAX_ATTACK_Y)));
			PointF p2 = new PointF(
					finalPosition.x + (parent.getWidth() * (getRandom(MIN_ATTACK_X, MAX_ATTACK_X) * flipX)),
					finalPosition.y - (parent.getHeight() * getRandom(MIN_ATTACK_Y, MAX_ATTACK_Y)));
			
			animation = new CubicBezierCurveAnimation(
					new LinearInterpolator(),
					initialPosition,
					p1,
					p2,
					finalPosition);
		}
	}
	
	private void createDefenseAnimation()
	{
		defenseAnimation = new TranslateAnimation(new AccelerateInterpolator(1.0f));
		// The lift goes straight up by 55% of the hand's height from its current spot, for example
		// 110 px for a 200 px tall hand.
		defenseAnimation.setFromPosition(new PointF(getXPosPx(), getYPosPx()));
		defenseAnimation.setToPosition(new PointF(getXPosPx(), getYPosPx() - getHeightPx() * 0.55f));
	}
	
	private void createRepositionAnimation()
	{
		repositionAnimation = new TranslateAnimation(new DecelerateInterpolator(1.1f));
		repositionAnimation.setFromPosition(new PointF(getXPosPx(), getYPosPx()));
		repositionAnimation.setToPosition(initialPosition);
	}
	
	private float getRandom(float min, float max)
	{
		return rand.nextFloat() * (max - min) + min;
	}
}

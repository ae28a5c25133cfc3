/*
 * Drives a player's hand through short animations chosen by pairs of game hand states.
 * setHandState maps a (last, current) pair onto a private State and resets animationTimer. update
 * then advances that timer each frame and moves the hand along the matching TranslateAnimation,
 * measured from the finger mark, from the finger socket, or in absolute panel coordinates.
 * calibrateOffset fills in the animation endpoints from the hand's current position, so it has to
 * run while the hand rests at its ready spot and before these transitions play. A Ready to Hit
 * transition instead turns the hand using the velocity passed to setHitVelocity.
 */
package mpp.games.hothands;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Logger;
import mpp.games.engine2d.animation.TranslateAnimation;

public class PlayerHand extends Hand {
	/**
	 * Each value picks the animation and anchor used in update; Idle has no case there, so the
	 * hand keeps its last position and angle.
	 */
	private enum State {
		Idle,
		ReadyToAttack, 
		AttackToReady,
		ReadyToDefense,
		DefenseToReady,
		AnyToNotReady,
		AnyToReady,
		AnyToLocked,
		ReadyToHit
	};
	
	/**
	 * Seconds per transition: update divides timeStep by it, so at 0.016 s a frame the timer moves
	 * 0.16 and a transition takes about seven frames.
	 */
	public static final float OFFSET_ANIMATION_DURATION = 0.1f;
	
	private State state;
	private FingerSocket fingerSocket;
	private FingerMark fingerMark;
	
	private TranslateAnimation attackAnimation;
	private TranslateAnimation defendAnimation;
	private TranslateAnimation notReadyAnimation;
	private TranslateAnimation readyAnimation;
	
	/**
	 * Last attack or defense offset; setAnyToNotReadyState adds it to the finger mark to find
	 * where the not-ready slide begins.
	 */
	private PointF currOffset;
	
	/**
	 * Kept between 0 and 1: outgoing transitions count up from 0 and return transitions count down
	 * from 1 along the same path.
	 */
	private float animationTimer;
	
	private double angularVelocity;
	
	public PlayerHand(DrawablePanel parent, FingerSocket socket)
	{
		super(parent);
		// Start with the hand hidden (outside parent view bounds)
		currOffset = new PointF();
		// Any value but AnyToNotReady lets the guard in setAnyToNotReadyState pass, and the call
		// below then replaces it.
		state = State.AttackToReady;
		
		fingerSocket = socket;
		fingerMark = socket.getFingerMark();
		attackAnimation = new TranslateAnimation(new LinearInterpolator());
		defendAnimation = new TranslateAnimation(new LinearInterpolator());
		notReadyAnimation = new TranslateAnimation(new LinearInterpolator());
		readyAnimation = new TranslateAnimation(new LinearInterpolator());
		
		// Falls into the NotReady branch, so a new hand starts sliding toward the not-ready target
		// that calibrateOffset sets.
		setHandState(GameState.HandState.NotReady, GameState.HandState.Attacking);
	}
	
	public FingerMark getFingerMark() {
		return fingerMark;
	}
	
	public void calibrateOffset() 
	{
		// The hand's position relative to the socket is the starting offset of both the attack and
		// the defense animations.
		Point offset = new Point(getXPosPx() - fingerSocket.getXPosPx(), getYPosPx() - fingerSocket.getYPosPx());
		
		attackAnimation.setFromPosition(new PointF(offset.x, offset.y));
		// For a 200 by 300 px hand with flipX and flipY of 1 this ends at (20, 150), and defense
		// below at (-80, 255); the casts truncate to whole pixels.
		attackAnimation.setToPosition(new PointF((int) (getWidthPx() * 0.1f * flipX), (int) (getHeightPx() * 0.5f * flipY)));
		
		defendAnimation.setFromPosition(new PointF(offset.x, offset.y));
		defendAnimation.setToPosition(new PointF((int) (getWidthPx() * -0.4f * flipX), (int) (getHeightPx() * 0.85f * flipY)));
		
		// Keeps x and places y past the parent's height, adjusted by the anchor and 5% of the hand
		// height.
		notReadyAnimation.setToPosition(new PointF(getXPosPx(), parent.getHeight() + getYAnchorPx() - getHeightPx() * 0.05f));
		readyAnimation.setToPosition(new PointF(getXPosPx(), getYPosPx()));
	}
	
	public void setHandState(GameState.HandState currState, GameState.HandState lastState)
	{
		// Pairs are tested in order, so the specific pairs must stay above the NotReady and Locked
		// catch-alls; an unmatched pair such as Ready to Ready is only logged and leaves state
		// unchanged.
		if (lastState == GameState.HandState.Ready && currState == GameState.HandState.Attacking) {			
			setReadyToAttackState();
			
		} else if (lastState == GameState.HandState.Attacking && currState == GameState.HandState.Ready) {			
			setAttackToReadyState();

		} else if (lastState == GameState.HandState.Ready && currState == GameState.HandState.Defending) {			
			setReadyToDefenseState();
			
		} else if (lastState == GameState.HandState.Defending && currState == GameState.HandState.Ready) {			
			setDefenseToReadyState();
			
		} else if (lastState == GameState.HandState.NotReady && currState == GameState.HandState.Ready) {
			// Leaving NotReady reuses the defense return, so the timer starts at 1 and
			// defendAnimation runs backwards toward the socket.
			setDefenseToReadyState();
			
		} else if (lastState == GameState.HandState.Defending && currState == GameState.HandState.Attacking) {
			// Direct switch from defending to attacking
			setReadyToAttackState();
			
		} else if (lastState == GameState.HandState.Attacking && currState == GameState.HandState.Defending) {
			// Direct switch from attacking to defending
			setReadyToDefenseState();
			
		} else if (currState == GameState.HandState.NotReady) {
			setAnyToNotReadyState();
			
		} else if ((lastState == GameState.HandState.NotReady && currState == GameState.HandState.Attacking) || 
				   (lastState == GameState.HandState.NotReady && currState == GameState.HandState.Defending)) {			
			// We won't allow the user to attack or defend until his hand is back on the playing area and is ready
			
		} else if (lastState == GameState.HandState.Attacking && currState == GameState.HandState.Hit) {			
			// Attacking then Hit switches to Idle, freezing the hand where it is.
			setAttackToHitState();
		
		} else if (lastState == GameState.HandState.Hit && currState == GameState.HandState.Ready) {
			setAnyToReadyState();
			
		} else if (currState == GameState.HandState.Locked)	{
			setAnyToLocked();
			
		} else if (lastState == GameState.HandState.Ready && currState == GameState.HandState.Hit) {
			// Set directly, without touching the timer; the angle only changes if setHitVelocity
			// gave a nonzero velocity.
			state = State.ReadyToHit;
			
		} else {
			Logger.Error("INVALID STATE!!! (" + lastState + "->" + currState + ")");			
		}
	}
	
	public void setHitVelocity(double velocity)
	{
		angularVelocity = velocity;
	}
	
	public void playNotReadyAnimation() 
	{
		setAnyToNotReadyState();
	}
	
	public void update(float timeStep) 
	{
		super.update(timeStep);
		
		switch (state) {
		case ReadyToAttack:
			// The timer is clamped at 1 so the hand holds the end pose until the next transition.
			animationTimer += timeStep / OFFSET_ANIMATION_DURATION;
			if (animationTimer > 1.0f)
				animationTimer = 1.0f;
			
			currOffset = attackAnimation.getCurrentPosition(animationTimer);
			// Outgoing offsets are added to the finger mark, so the hand follows the mark as it
			// moves.
			setPosPx((int) (fingerMark.getXPosPx() + currOffset.x), (int) (fingerMark.getYPosPx() + currOffset.y));
			break;

		case AttackToReady:
			animationTimer -= timeStep / OFFSET_ANIMATION_DURATION;
			if (animationTimer < 0.0f)
				animationTimer = 0.0f;
			
			currOffset = attackAnimation.getCurrentPosition(animationTimer);
			// Return offsets are added to the finger socket instead.
			setPosPx((int) (fingerSocket.getXPosPx() + currOffset.x), (int) (fingerSocket.getYPosPx() + currOffset.y));
			break;
			
		case ReadyToDefense:
			animationTimer += timeStep / OFFSET_ANIMATION_DURATION;
			if (animationTimer > 1.0f)
				animationTimer = 1.0f;

			currOffset = defendAnimation.getCurrentPosition(animationTimer);
			setPosPx((int) (fingerMark.getXPosPx() + currOffset.x), (int) (fingerMark.getYPosPx() + currOffset.y));
			break;
			
		case DefenseToReady:
			animationTimer -= timeStep / OFFSET_ANIMATION_DURATION;
			if (animationTimer < 0.0f)
				animationTimer = 0.0f;

			currOffset = defendAnimation.getCurrentPosition(animationTimer);
			setPosPx((int) (fingerSocket.getXPosPx() + currOffset.x), (int) (fingerSocket.getYPosPx() + currOffset.y));
			break;
			
		case AnyToNotReady:
			animationTimer += timeStep / OFFSET_ANIMATION_DURATION;
			
			if (animationTimer > 1.0f)
				animationTimer = 1.0f;
			
			// The not-ready, ready and locked slides use absolute positions rather than offsets.
			PointF currPos = notReadyAnimation.getCurrentPosition(animationTimer);
			setPosPx((int) currPos.x, (int) currPos.y);
			break;
			
		case AnyToReady:
			animationTimer += timeStep / OFFSET_ANIMATION_DURATION;
			
			if (animationTimer > 1.0f)
				animationTimer = 1.0f;
			
			currPos = readyAnimation.getCurrentPosition(animationTimer);
			setPosPx((int) currPos.x, (int) currPos.y);
			break;
			
		case AnyToLocked:
			animationTimer += timeStep / OFFSET_ANIMATION_DURATION;
			if (animationTimer > 1.0f)
				animationTimer = 1.0f;
			
			// Locked shares readyAnimation with AnyToReady, so it also ends at the calibrated
			// position.
			currPos = readyAnimation.getCurrentPosition(animationTimer);
			setPosPx((int) currPos.x, (int) currPos.y);
			
			break;
		case ReadyToHit:
			// Each frame multiplies the velocity by (1 - 5·timeStep): at 0.02 s that is ×0.9.
			angularVelocity -= angularVelocity * 5 * timeStep;
			float angle = (float) (getAngle() + angularVelocity * timeStep);
			
			// The angle is held within ±60 and the velocity stopped, so the hand rests at the
			// limit.
			if (angle < -60) {
				angle = -60;
				angularVelocity = 0;
			} else if (angle > 60) {
				angle = 60;
				angularVelocity = 0;
			}

			setAngle(angle);
			break;
		}
	}
	
	private void setReadyToAttackState()
	{
		// The guard keeps a repeated request from restarting a transition that is already running.
		if (state != State.ReadyToAttack) {
			state = State.ReadyToAttack;		
			animationTimer = 0;
		}
	}
	
	private void setAttackToReadyState()
	{
		if (state != State.AttackToReady) {
			state = State.AttackToReady;		
			animationTimer = 1;
		}
	}
	
	private void setReadyToDefenseState()
	{
		if (state != State.ReadyToDefense) {
			state = State.ReadyToDefense;		
			animationTimer = 0;
		}
	}
	
	private void setDefenseToReadyState()
	{
		if (state != State.DefenseToReady) {
			state = State.DefenseToReady;		
			animationTimer = 1;
		}
	}
	
	private void setAnyToNotReadyState()
	{
		if (state != State.AnyToNotReady) {
			state = State.AnyToNotReady;
			animationTimer = 0;
			
			// Starts from the finger mark plus the last attack or defense offset.
			PointF fromPos = new PointF(fingerMark.getXPosPx() + currOffset.x, fingerMark.getYPosPx() + currOffset.y);
			notReadyAnimation.setFromPosition(fromPos);
		}
	}
		
	private void setAttackToHitState()
	{		
		state = State.Idle;
	}
	
	private void setAnyToReadyState()
	{
		if (state != State.AnyToReady) {
			state = State.AnyToReady;
			animationTimer = 0;
			
			// Starts from wherever the hand is now, for example where a hit left it.
			PointF fromPos = new PointF(getXPosPx(), getYPosPx());
			readyAnimation.setFromPosition(fromPos);
		}
	}
	
	private void setAnyToLocked()
	{
		if (state != State.AnyToLocked) {
			state = State.AnyToLocked;
			animationTimer = 0;
			
			PointF fromPos = new PointF(getXPosPx(), getYPosPx());
			readyAnimation.setFromPosition(fromPos);
		}
	}
}

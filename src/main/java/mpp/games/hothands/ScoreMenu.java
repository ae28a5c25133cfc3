/*
 * Shows three lines of impact results (angle, velocity and damage) over a menu background bitmap.
 * The setters only store a value and set isDataInvalidated, while the formatted strings and their
 * positions are rebuilt in createTransformMatrix, which draw depends on.
 */
package mpp.games.hothands;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;

public class ScoreMenu extends Sprite {
	private Paint textPaint;
	private int x1, x2, x3;
	private int y1, y2, y3;
	
	private String angleStr, velocityStr, damageStr;
	private float impactAngle;
	private float velocity;
	private long damage;

	public ScoreMenu(DrawablePanel parent) {
		super(parent, BitmapFactory.decodeResource(parent.getResources(), R.drawable.menu_sub_background), true);
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);

	}

	/**
	 * @return the impactAngle
	 */
	public float getImpactAngle() {
		return impactAngle;
	}

	/**
	 * @param angle
	 *            the impactAngle to set
	 */
	public void setImpactAngle(float angle) {
		impactAngle = angle;
		// draw keeps showing the old text until createTransformMatrix runs again.
		isDataInvalidated = true;
	}

	/**
	 * @return the velocity
	 */
	public float getVelocity() {
		return velocity;
	}

	/**
	 * @param velocity
	 *            the velocity to set
	 */
	public void setVelocity(float velocity) {
		this.velocity = velocity;
		isDataInvalidated = true;
	}

	/**
	 * @return the damage
	 */
	public long getDamage() {
		return damage;
	}

	/**
	 * @param damage
	 *            the damage to set
	 */
	public void setDamage(long damage) {
		this.damage = damage;
		isDataInvalidated = true;
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (isVisible) {
			// The strings stay null until createTransformMatrix has run, so it has to run before a
			// visible draw.
			canvas.drawText(angleStr, x1, y1, textPaint);
			canvas.drawText(velocityStr, x2, y2, textPaint);
			canvas.drawText(damageStr, x3, y3, textPaint);
		}
	}

	@Override
	protected void createTransformMatrix() {
		super.createTransformMatrix();

		// Text is an eighth of the sprite height and lines are a quarter apart.
		textPaint.setTextSize(heightPx / 8f);

		angleStr = String.format("Angle: %.1f\u00BA", impactAngle);
		velocityStr = String.format("Velocity: %.1f Km/s", velocity);
		damageStr = String.format("Damage: %d pts", damage);

		int lineSpacing = getHeightPx() / 4;
		
		// Lines step to the right: for a 400 px wide sprite at x 500, x3 is 160, x2 164 and x1
		// 194.
		x3 = (int) (getXPosPx() - getWidthPx() * 0.85f);
		x2 = (int) (x3 + getWidthPx() * 0.01f);
		x1 = (int) (x2 + getWidthPx() * 0.075f);

		// For a 200 px tall sprite the baselines fall 60, 110 and 160 px below its y.
		y1 = (int) (getYPosPx() + getHeightPx() * 0.3f);
		y2 = y1 + lineSpacing;
		y3 = y2 + lineSpacing;
	}
}

/*
 * Base for menu sprites that slide up from below the panel into its centre and back down, drawing
 * a title label near the top right. show parks the menu below the panel and starts the animation;
 * hide either starts the reverse animation or, when instant, hides at once. update drives both
 * directions from one elapsed-time counter, turning it into a 0 to 1 fraction for a
 * TranslateAnimation with an overshoot curve. Subclasses keep their contents in step through
 * changeContentsVisibility, called on each visibility change, and changeContentsPosition, called
 * each time the transform matrix is rebuilt.
 */
package mpp.games.hothands.menus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.animation.OvershootInterpolator;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;
import mpp.games.engine2d.animation.TranslateAnimation;

/**
 * Base class for menus that slide in and out.
 */
public abstract class AbstractMenu extends Sprite {

	private static final float MENU_ANIMATION_DURATION = 0.7f;

	private boolean showing;
	/**
	 * Seconds into the current slide; reset to 0 by show and hide.
	 */
	private float animInc = 0.0f;
	private boolean playAnimation = false;
	private TranslateAnimation visibilityAnimation;

	/**
	 * Label size and top offset are fractions of the menu's pixel height.
	 */
	private float labelHeight = 0.1f;
	private float labelTopPadding = 0.11f;
	
	protected Paint paint;
	protected String label;

	public AbstractMenu(DrawablePanel parent, String label, Bitmap graphics, Typeface font, String color) {
		super(parent, graphics, true);

		this.label = label;

		visibilityAnimation = new TranslateAnimation(new OvershootInterpolator(2));

		this.paint = new Paint();
		this.paint.setColor(Color.parseColor(color));
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setTextSize(10);
		this.paint.setTextAlign(Paint.Align.RIGHT);
		this.paint.setTypeface(font);
		this.paint.setSubpixelText(true);
		this.paint.setAntiAlias(true);
	}

	// Abstract methods -----------------------------------------------------------------------

	abstract void changeContentsPosition();

	abstract void changeContentsVisibility(boolean value);

	// Overriden methods ----------------------------------------------------------------------

	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if (isVisible) {
			// Example: a 400 px tall menu gets 40 px text whose baseline sits 44 + 18 px below its
			// top edge, ending 5% of the width in from its right edge because of right alignment.
			float textSize = getHeightPx() * labelHeight;
			paint.setTextSize(textSize);
	
			canvas.drawText(label,
					super.getXPosPx() + super.getWidthPx() * 0.5f - super.getWidthPx() * 0.05f,
					super.getYPosPx() - super.getHeightPx() * 0.5f + super.getHeightPx() * labelTopPadding + textSize * 0.45f,
					paint);
		}
	}

	public void update(float secondsElapsed) {
		super.update(secondsElapsed);

		if (playAnimation) {
			animInc += secondsElapsed;

			if (animInc < MENU_ANIMATION_DURATION) {
				float pct = animInc / MENU_ANIMATION_DURATION;

				// Hiding runs the same path backwards, fraction 1 down to 0, so the menu moves
				// from the centre back below the panel.
				if (!showing)
					pct = 1 - pct;

				setPosPx(getXPosPx(), (int) visibilityAnimation.getCurrentPosition(pct).y);
			}
			else {
				// When time runs out a hide finishes by hiding the contents, calling onMenuHide
				// and parking the menu below the panel for the next show.
				playAnimation = false;
				if (!showing) {
					this.isVisible(false);
					onMenuHide();
					setPosPx(getXPosPx(), (int)(parent.getHeight() + getHeightPx() * 0.8f));
				}
			}
		}
	}

	public void isVisible(boolean value) {
		super.isVisible(value);
		changeContentsVisibility(value);
	}
	
	// Public methods -------------------------------------------------------------------------

	public void hide(boolean instant) {
		showing = false;
		animInc = 0;
		// Sets the path from below the panel at the current x to the panel centre.
		resetAnimationPos();
		
		if (instant) {
			this.isVisible(false);
			onMenuHide();
			setPosPx(getXPosPx(), (int)(parent.getHeight() + getHeightPx() * 0.5f));
		}
		else
			playAnimation = true;
	}

	public void hide() {
		hide(false);
	}

	public void show() {
		setPosPx(getXPosPx(), (int)(parent.getHeight() + getHeightPx() * 0.8f));
		showing = true;
		isVisible(true);
		animInc = 0;

		playAnimation = true;
	}

	// Virtual methods

	public void onMenuHide() {}

	// Protected methods ----------------------------------------------------------------------

	@Override
	protected void createTransformMatrix() {
		super.createTransformMatrix();
		
		changeContentsPosition();
	}

	protected float getLabelHeight() {
		return labelHeight;
	}

	protected void setLabelHeight(float labelHeight) {
		this.labelHeight = labelHeight;
	}

	protected float getLabelTopPadding() {
		return labelTopPadding;
	}

	protected void setLabelTopPadding(float labelTopPadding) {
		this.labelTopPadding = labelTopPadding;
	}

	// Private methods ------------------------------------------------------------------------
	
	private void resetAnimationPos() {
		visibilityAnimation.setToPosition(new PointF(parent.getWidth() * 0.5f, parent.getHeight() * 0.5f));
		visibilityAnimation.setFromPosition(new PointF(getXPosPx(), parent.getHeight() + getHeightPx() * 0.8f));
	}
}

/*
 * Draws the score and the current level as text above a blank 1x1 bitmap and plays a short
 * highlight when the level changes. setLevel calls highlightLevel, which starts a timer that
 * update advances. For 1.3 seconds an extra copy of the level grows from the minimum to the
 * maximum text size while fading out, and draw paints it over the fixed-size level. Each level
 * change is also sent to Google Analytics as a page view.
 */
package mpp.games.hothands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;

public class ScoreBoard extends Sprite {
	private static final float MENU_ANIMATION_DISAPPEAR_DURATION = 1.3f;
	/**
	 * Negative, so subtracting canvas height times this in draw moves the score down by 1% of the
	 * canvas height.
	 */
	private static final float MARGIN_BOTTOM = -0.01f;
	private static final float MARGIN_LEFT = 0.01f;
	
	private float animInc = 0;
	private boolean playAnimation = false;
	
	protected String level = "1";
	protected String score = "0000";
	
	protected Paint paint;
	/**
	 * Stays at the minimum size and is never faded, so the resting level text stays steady while
	 * paint grows.
	 */
	protected Paint metricPaint;
	protected Paint scorePaint;
	private float minTextSize;
	private float maxTextSize;
	
	public ScoreBoard(DrawablePanel canvas, float minTextSize, float maxTextSize) {
		super(canvas, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), true);

		this.minTextSize = minTextSize;
		this.maxTextSize = maxTextSize;
		
		setAnchor(0.5f, 0.5f);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(minTextSize);
		paint.setTypeface(Typeface.createFromAsset(canvas.getResources().getAssets(), "fonts/CooperBlackStd.otf"));
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);

		metricPaint = new Paint(paint);
		metricPaint.setTextSize(minTextSize);
		
		scorePaint = new Paint(paint);
		scorePaint.setColor(Color.parseColor("#2A4B06"));
		scorePaint.setTextAlign(Paint.Align.LEFT);
		scorePaint.setTextSize(minTextSize * 0.5f);
		scorePaint.setTypeface(Typeface.createFromAsset(canvas.getResources().getAssets(), "fonts/Sansation_Bold.ttf"));
	}
	
	public ScoreBoard(DrawablePanel canvas) {
		// Sizes follow the panel height: 10% for resting text and 30% at the peak of the
		// highlight, e.g. 48 and 144 px on a 480 px panel.
		this(canvas, canvas.getHeight() * 0.1f, canvas.getHeight() * 0.3f);
	}
	
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if (isVisible) {
			float measuredWidth = metricPaint.measureText(level);
			// The score baseline is the sprite y plus 1% of the canvas height, raised by 45% of
			// the score text size.
			float scoreYPosition = getYPosPx() - (canvas.getHeight() * MARGIN_BOTTOM) - (scorePaint.getTextSize() * 0.45f);
			float scoreXPosition = getXPosPx() + (canvas.getWidth() * MARGIN_LEFT);
			
			if (playAnimation) 
				canvas.drawText(level, scoreXPosition + metricPaint.measureText(level) * 0.5f, scoreYPosition - scorePaint.getTextSize() + (canvas.getHeight() * MARGIN_BOTTOM), paint);
			
			canvas.drawText(score, scoreXPosition, scoreYPosition, scorePaint);
			canvas.drawText(level, scoreXPosition + measuredWidth * 0.5f, scoreYPosition - scorePaint.getTextSize() + (canvas.getHeight() * MARGIN_BOTTOM), metricPaint);
		}
	}
	
	public void update(float timeStep) {
		super.update(timeStep);
		
		if (playAnimation) {
			animInc += timeStep;
			if (animInc < MENU_ANIMATION_DISAPPEAR_DURATION) {
				// At animInc 0.65 s val is 0.5, giving a size halfway between min and max and an
				// alpha of 127.
				float val = animInc / MENU_ANIMATION_DISAPPEAR_DURATION; 
				paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * val);
				setAlpha((int) ((1 - val) * 255));
			} else {
				// After the duration the highlight stops and paint returns to full opacity and
				// minimum size for the next one.
				playAnimation = false;
				setAlpha(255);
				paint.setTextSize(minTextSize);
			}
		}
	}
	
	public void highlightLevel() {
		animInc = 0;
		playAnimation = true;
		setAlpha(255);
	}
	
	/**
	 * Fades the sprite and the animated paint together; metricPaint and scorePaint keep their
	 * alpha.
	 */
	protected void setAlpha(int value) {
		super.setAlpha(value);
		paint.setAlpha(value);
	}
	
	/**
	 * @return the minTextSize
	 */
	public float getMinTextSize() {
		return minTextSize;
	}


	/**
	 * @param minTextSize the minTextSize to set
	 */
	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
	}


	/**
	 * @return the maxTextSize
	 */
	public float getMaxTextSize() {
		return maxTextSize;
	}


	/**
	 * @param maxTextSize the maxTextSize to set
	 */
	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
	}


	/**
	 * @return the level
	 */
	public String getLevel() {
		return level;
	}


	/**
	 * @param level the level to set
	 */
	public void setLevel(String level) {
		this.level = level;
		// Restarts the highlight even when the same level is set again, and each call sends a page
		// view named after the level.
		highlightLevel();
		
		// Send game level start to Google analytics
		GoogleAnalyticsTracker.getInstance().trackPageView("/Level-" + level);
	}


	/**
	 * @return the score
	 */
	public String getScore() {
		return score;
	}


	/**
	 * @param score the score to set
	 */
	public void setScore(String score) {
		this.score = score;
	}
}

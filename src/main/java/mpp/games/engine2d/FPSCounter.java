/*
 * Draws the parent panel's animation-thread average FPS as text, rounded to a whole number,
 * keeping position and text height as fractions of the canvas so they are scaled on each draw.
 */
package mpp.games.engine2d;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

public class FPSCounter {

	private DrawablePanel parent;
	private float xPos;
	private float yPos;
	private float height;
	private Paint paint;
	
	public FPSCounter(DrawablePanel parent, float x, float y, float height) {
		this.parent = parent;
		this.xPos = x;
		this.yPos = y;
		this.height = height;
		
		this.paint = new Paint();
		this.paint.setColor(Color.WHITE);
		this.paint.setStyle(Style.FILL);
		// Placeholder size only; draw sets the real size on each call.
		this.paint.setTextSize(100);
	}
	
	public float getXPos() {
		return xPos;
	}

	public void setXPos(float xPos) {
		this.xPos = xPos;
	}

	public float getYPos() {
		return yPos;
	}

	public void setYPos(float yPos) {
		this.yPos = yPos;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * Text size is height times canvas height; for example, 0.05 on an 800px canvas gives 40px
	 * text.
	 */
	public void draw(Canvas canvas) {
		float canvasHeight = canvas.getHeight();
		paint.setTextSize(this.height * canvasHeight);
		
		canvas.drawText("FPS: " + Math.round(this.parent.getAnimationThread().getAverageFPS()), this.xPos * canvas.getWidth(), this.yPos * canvasHeight, paint);
	}
}

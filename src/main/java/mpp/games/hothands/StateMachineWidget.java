/*
 * Draws a red debug overlay of the live turn, player and hand states, the average time to start an
 * attack and the highest angular velocity. Position and line height are stored as fractions and
 * converted to pixels on every draw, so the text follows the canvas size.
 */
package mpp.games.hothands;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class StateMachineWidget {

	private GameState gameState;
	private float xPos, yPos; 
	private float height;
	private Paint paint;
	
	public StateMachineWidget(GameState gameState, float x, float y, float height) {
		this.gameState = gameState;
		xPos = x;  		// fraction of the panel width
		yPos = y;  		// fraction of the panel height
		this.height = height;	// fraction of the panel height
		
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		// draw replaces this every frame with height times the canvas height.
		paint.setTextSize(100);
	}
	
	public float getXPos() {
		return xPos;
	}
	
	public void setXPos(float value) {
		xPos = value;
	}
	
	public float getYPos() {
		return yPos;
	}
	
	public void setYPos(float value) {
		yPos = value;
	}
	
	public float getHeight() {
		return height;
	}
	
	public void setHeight(float value) {
		height = value;
	}
	
	public void draw(Canvas canvas) {		
		float canvasHeight = canvas.getHeight();

		paint.setTextSize(height * canvasHeight);
		
		float increment = height * canvasHeight;
		float x = xPos * canvas.getWidth();
		float y = yPos * canvasHeight;
		
		// The game state is read again on every draw, so the overlay needs no update call when the
		// state changes.
		canvas.drawText("TurnState: " + gameState.getTurnState(), x, y, paint); y += increment;
		canvas.drawText("PlayerState: " + gameState.getPlayerState(), x, y, paint); y += increment;
		canvas.drawText("P-Hand: " + gameState.getLeftPlayerHandState() + " | " + gameState.getRightPlayerHandState(), x, y, paint); y += increment;
		canvas.drawText("O-Hand: " + gameState.getLeftOpponentHandState() + " | " + gameState.getRightOpponentHandState(), x, y, paint); y += increment;
		canvas.drawText("Avg. Time to Att: " + gameState.getAverageTimeToStartAttack(), x, y, paint); y += increment;
		canvas.drawText("Max Angular Vel: " + GameActivity.getMaxAngularVelocity(), x, y, paint);
	}	
}

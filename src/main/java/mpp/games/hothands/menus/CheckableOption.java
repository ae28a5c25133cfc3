/*
 * Option row that draws a left-aligned title and one or more check boxes lined up from its right
 * end toward the left. With no names it holds one unnamed auto-toggle box; with names it holds one
 * box per name acting as a radio group, since checkboxClicked unchecks every other box when the
 * clicked one is not auto-toggle. Touches, updates and drawing are forwarded to every box, and
 * height or vertical position changes resize the boxes and call rebuildGraphics to lay them out
 * again.
 */
package mpp.games.hothands.menus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;

public class CheckableOption extends Sprite {
	
	private static final float PADDING_BETWEEN_CHECKBOXES = 0.02f;
	
	private CheckBoxControl[] checkboxes;
	private Paint paint;
	private String label;

	public CheckableOption(DrawablePanel parent, String text, String[] checkboxNames, boolean multiSelectException, Typeface font) {
		// Transparent placeholder bitmap
		super(parent, Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), true);
		
		// Create checkboxes
		if (checkboxNames == null || checkboxNames.length == 0) {
			checkboxes = new CheckBoxControl[1];
			checkboxes[0] = new CheckBoxControl(parent, null, true, font) {
				@Override
				public void onCheckedStateChanged(boolean checked, String label) {
					checkboxClicked(this);
				}
			};
			checkboxes[0].setAnchor(1.0f, 0.5f);
		}
		else {
			checkboxes = new CheckBoxControl[checkboxNames.length];
			for (int i = 0; i < checkboxes.length; i++) {
				// Names go in reverse because index 0 is placed rightmost: names {A, B, C} put C
				// at the right end and A at the left, so the row reads in the given order.
				checkboxes[i] = new CheckBoxControl(parent, checkboxNames[checkboxNames.length - i - 1], false, font) {
					@Override
					public void onCheckedStateChanged(boolean checked, String label) {
						checkboxClicked(this);
					}
				};
				checkboxes[i].setAnchor(1.0f, 0.5f);
			}
		}
	
		this.paint = new Paint();
		this.paint.setColor(Color.parseColor("#FFFFFF"));
		this.paint.setStyle(Paint.Style.FILL);
		// Initial size only; setHeight and setHeightPx later reset it to 45% of the box height
		// without its label.
		this.paint.setTextSize(checkboxes[0].getHeightPx() * 0.5f);
		this.paint.setTextAlign(Paint.Align.LEFT);
		this.paint.setTypeface(font);
		this.paint.setSubpixelText(true);
		this.paint.setAntiAlias(true);

		this.label = text;

		// Writes the size fields directly rather than through the setters, so no layout pass runs
		// here.
		widthPx = (int) (parent.getWidth() * 0.7f);
		heightPx = (int) (parent.getHeight() * 0.1f);
	}

	public CheckableOption(DrawablePanel parent, String text, Typeface font) {
		this(parent, text, null, false, font);
	}
	
	@Override
	public void recycleGraphics() {
		super.recycleGraphics();
		for (CheckBoxControl checkbox : checkboxes) checkbox.recycleGraphics();
	}

	// Overriden methods ----------------------------------------------------------------------

	protected void checkboxClicked(CheckBoxControl checkbox) {
		// The auto-toggle test sits in the loop condition, so for an auto-toggle box the body
		// never runs.
		for (int i = 0; !checkbox.isAutoToggle() && i < checkboxes.length; i++) {
			if (checkboxes[i] != checkbox)
				checkboxes[i].setChecked(false);
		}
	}
	
	public void handleCollision(MotionEvent event) {
		for (int i = 0; i < checkboxes.length; i++)
			checkboxes[i].handleCollision(event);
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (isVisible) {
			for (int i = 0; i < checkboxes.length; i++)
				checkboxes[i].draw(canvas);
			
			canvas.drawText(label,
					super.getXPosPx() - super.getWidthPx() * 0.5f,
					super.getYPosPx() + paint.getTextSize() * 0.35f,
					paint);
		}
	}
	
	@Override
	public void update(float secondsElapsed) {
		super.update(secondsElapsed);
		
		for (int i = 0; i < checkboxes.length; i++)
			checkboxes[i].update(secondsElapsed);
	}

	@Override
	public void setWidth(float value) {
		super.setWidth(value);
		rebuildGraphics();
	}

	@Override
	public void setHeight(float value) {
		super.setHeight(value);

		for (int i = 0; i < checkboxes.length; i++)
			checkboxes[i].setHeight(value, true);
		
		rebuildGraphics();
		paint.setTextSize(checkboxes[0].getHeightWithoutLabel() * 0.45f);
	}

	@Override
	public void setHeightPx(int value) {
		super.setHeightPx(value);
		
		for (int i = 0; i < checkboxes.length; i++)
			checkboxes[i].setHeightPx(value, true);
		
		rebuildGraphics();
		paint.setTextSize(checkboxes[0].getHeightWithoutLabel() * 0.45f);
	}
	
	@Override
	public void setYPosPx(int value) {
		super.setYPosPx(value);
		rebuildGraphics();
	}
	
	@Override
	public void setYPos(float value) {
		super.setYPos(value);
		rebuildGraphics();
	}
	
	public void rebuildGraphics() {
		// Box i sits at the option's x plus half its width, moved left i times by a box width plus
		// 2% of the option width. Example: x 500, width 700, box 60 px gives box 0 at 850 and box
		// 1 at 776.
		for (int i = 0; i < checkboxes.length; i++)
			checkboxes[i].setPosPx((int)(super.getXPosPx() + super.getWidthPx() * 0.5 - i * (checkboxes[i].getWidthPx() + getWidthPx() * PADDING_BETWEEN_CHECKBOXES)), getYPosPx());
	}
	
	// Public methods -------------------------------------------------------------------------

	public void setChecked(boolean value) {
		// Affects only the first box, the single unnamed one when no names were given.
		checkboxes[0].setChecked(value);
	}

	public void setChecked(String checkboxName) {
		for (int i = 0; i < checkboxes.length; i++) {
			// Exactly the boxes whose label equals checkboxName end up checked; with no match all
			// are unchecked.
			boolean checked = (checkboxes[i].getLabel().compareTo(checkboxName) == 0);
			checkboxes[i].setChecked(checked);
		}
	}
	
}

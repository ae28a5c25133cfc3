/*
 * Check box sprite that swaps between a checked and an unchecked bitmap and can draw a label above
 * itself. A touch released inside its bounds either toggles it or, with autoToggle off, always
 * checks it, then calls the overridable onCheckedStateChanged, which CheckableOption uses to group
 * boxes. Reported height includes 30% extra whenever a label is set, and each height change
 * resizes the label text.
 */
package mpp.games.hothands.menus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Logger;
import mpp.games.engine2d.Sprite;
import mpp.games.hothands.R;

public class CheckBoxControl extends Sprite {

	public static final float LABEL_HEIGHT = 0.3f;
	
	/**
	 * Field initializers run after super(), so this captures whatever the Sprite constructor left
	 * in bitmap from uncheckedState.
	 */
	private Bitmap uncheckedBmp = bitmap;
	private Bitmap checkedBmp;
	private Paint paint;
	private String label;
	private boolean autoToggle;
	private boolean checked;

	public CheckBoxControl(DrawablePanel parent, String label, Bitmap uncheckedState, Bitmap checkedState, boolean autoToggle, Typeface font) {
		super(parent, uncheckedState, true);

		this.checkedBmp = checkedState;
		
		this.paint = new Paint();
		this.paint.setColor(Color.parseColor("#9b5107"));
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setTextSize(100);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setTypeface(font);
		this.paint.setSubpixelText(true);
		this.paint.setAntiAlias(true);
		
		this.label = label;
		this.autoToggle = autoToggle;
	}

	public CheckBoxControl(DrawablePanel parent, String label, boolean autoToggle, Typeface font) {
		this(parent, label, 
				BitmapFactory.decodeResource(parent.getResources(), R.drawable.controls_checkbox_unchecked),
				BitmapFactory.decodeResource(parent.getResources(), R.drawable.controls_checkbox_checked), autoToggle, font);
	}

	@Override
	public void recycleGraphics() {
		super.recycleGraphics();
		checkedBmp.recycle();
		uncheckedBmp.recycle();
	}
	
	// Overriden methods ----------------------------------------------------------------------
	
	public void handleCollision(MotionEvent event) {
		if (collisionPx((int) event.getX(), (int) event.getY())) {
			int action = event.getAction();
			
			// Only the release acts, so one tap changes state once; a box without auto-toggle
			// stays checked on repeated taps.
			if (action == MotionEvent.ACTION_UP) {
				if (autoToggle)
					setChecked(!checked);
				else
					setChecked(true);

				onCheckedStateChanged(checked, label);
			}
		}
	}
	
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if (isVisible && label != null) {
			// Text is centred half the box width left of its x position and about 0.6 of the
			// unlabelled box height above it.
			canvas.drawText(label,
					super.getXPosPx() - super.getWidthPx() * 0.5f,
					super.getYPosPx() - super.getHeightPx() * 0.6f + paint.getTextSize() * 0.35f,
					paint);
		}
	}
	
	@Override
	public void setHeight(float value) {
		super.setHeight(value);
		rebuildGraphics();
	}

	@Override
	public void setHeightPx(int value) {
		super.setHeightPx(value);
		rebuildGraphics();
	}

	@Override
	public void setHeight(float value, boolean keepAspectRatio) {
		super.setHeight(value, keepAspectRatio);
		rebuildGraphics();
	}

	@Override
	public void setHeightPx(int value, boolean keepAspectRatio) {
		super.setHeightPx(value, keepAspectRatio);
		rebuildGraphics();
	}
	
	@Override
	public float getHeight() {
		float normalHeight = super.getHeight();
		// Example: a 0.1 high box with a label reports 0.13, without one 0.1.
		return normalHeight + normalHeight * (label != null ? LABEL_HEIGHT : 0);
	}

	public int getHeightWithoutLabel() {
		return super.getHeightPx();
	}
	
	@Override
	public int getHeightPx() {
		float normalHeight = super.getHeightPx();
		// The cast truncates: 100 px with a label gives 130, 45 px gives 58.
		return (int)(normalHeight + normalHeight * (label != null ? LABEL_HEIGHT : 0));
	}
	
	// Public overridable methods -------------------------------------------------------------
	
	public void onCheckedStateChanged(boolean checked, String label) {}
	
	// Public methods -------------------------------------------------------------------------
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isAutoToggle() {
		return autoToggle;
	}
	
	/**
	 * Reads the shown bitmap, which setChecked keeps in step with the checked field.
	 */
	public boolean isChecked() {
		return this.bitmap == checkedBmp;
	}
	
	public void setChecked(boolean value) {
		this.checked = value;
		
		if (value) this.bitmap = checkedBmp;
		else this.bitmap = uncheckedBmp;
	}

	// Private methods ------------------------------------------------------------------------

	private void rebuildGraphics() {
		Logger.Write("GFX CheckBox (" + label + ") REBUILD GRAPHICS");
		// Uses the labelled height, so a 100 px box gets 130 * 0.3 = 39 px text.
		paint.setTextSize(getHeightPx() * 0.3f);
	}
}

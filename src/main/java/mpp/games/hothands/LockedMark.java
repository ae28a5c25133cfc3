/*
 * Shows a lock checkbox as a sprite that switches between two bitmaps, reading its checked state
 * back from whichever bitmap is current and playing a sound when it becomes checked.
 */
package mpp.games.hothands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;
import mpp.games.hothands.managers.SoundManager;

public class LockedMark extends Sprite implements ICheckable {

	/** Ultimo stato impostato della casella */
	private boolean lastCheckedValue = false;
	/** Immagini relative alla casella checked e unchecked */
	private Bitmap uncheckedBmp, checkedBmp;

	public LockedMark(DrawablePanel parent) {
		super(parent,
			BitmapFactory.decodeResource(parent.getResources(), R.drawable.lock_unchecked));
		// The bitmap decoded by the superclass constructor doubles as the unchecked image.
		uncheckedBmp = bitmap;
		checkedBmp = BitmapFactory.decodeResource(parent.getResources(),R.drawable.lock_checked);
	}

	@Override
	public void recycleGraphics() {
		super.recycleGraphics();
		uncheckedBmp.recycle();
		checkedBmp.recycle();
	}
	
	@Override
	public boolean isChecked() {
		return bitmap == checkedBmp;
	}

	@Override
	public void isChecked(boolean value) {
		// The sound plays only on a false-to-true change, so repeated isChecked(true) calls stay
		// silent.
		if (value && !lastCheckedValue) SoundManager.getInstance().playFxSound(SoundManager.MISS_SLOT_LOCK);
		bitmap = value ? checkedBmp : uncheckedBmp;
		lastCheckedValue = value;
	}
}

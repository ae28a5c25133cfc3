/*
 * Shows one miss slot as a sprite that swaps between an unchecked and a checked bitmap, and plays
 * a slot sound when slot 1 or 2 becomes checked.
 */
package mpp.games.hothands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;
import mpp.games.hothands.managers.SoundManager;

public class MissMark extends Sprite implements ICheckable {
	private int index;
	
	private Bitmap uncheckedBmp;
	private Bitmap checkedBmp;

	private boolean lastCheckedValue = false;
	
	public MissMark(DrawablePanel parent, int index) {
		super(parent, BitmapFactory.decodeResource(parent.getResources(), R.drawable.miss_slot_unchecked));
		
		this.index = index;
		this.uncheckedBmp = this.bitmap;
		this.checkedBmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.miss_slot_checked);
	}
	
	@Override
	public void recycleGraphics() {
		super.recycleGraphics();
		uncheckedBmp.recycle();
		checkedBmp.recycle();
	}
	
	@Override
	public boolean isChecked() {
		// The checked state is read back from which bitmap is currently shown.
		return (bitmap == checkedBmp);
	}

	@Override
	public void isChecked(boolean value) {
		// The sound plays only on a change from unchecked to checked, so repeated true calls stay
		// silent; other indices never play one.
		if (value && (value != lastCheckedValue)) {
			switch (index) {
				case 1:
					SoundManager.getInstance().playFxSound(SoundManager.MISS_SLOT_1);
					break;
				case 2:
					SoundManager.getInstance().playFxSound(SoundManager.MISS_SLOT_2);
					break;
			}
		}
		
		bitmap = value ? checkedBmp : uncheckedBmp;
		
		lastCheckedValue = value;
	}
}

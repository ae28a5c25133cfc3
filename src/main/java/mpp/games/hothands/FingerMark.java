/*
 * Hidden, centre-anchored touch marker that records which pointer id it follows.
 */
package mpp.games.hothands;

import android.graphics.BitmapFactory;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;

/**
 * Finger mark.
 */
public class FingerMark
    extends Sprite
{
    /**
     * -1 means no pointer is tracked; FingerSocket checks for this before measuring the distance
     * to the mark.
     */
    private int pointerId = -1;

    public FingerMark(DrawablePanel parent)
    {
        super(parent,
                BitmapFactory.decodeResource(
                        parent.getResources(),
                        R.drawable.touch_mark));

        super.isVisible(false);
        super.setXAnchor(0.5f);
        super.setYAnchor(0.5f);
        super.setPos(0.5f, 3.0f);
    }

    public int getPointerId() {
        return pointerId;
    }

    public void setPointerId(int value) {
        this.pointerId = value;
    }
}

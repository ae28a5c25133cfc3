/*
 * Socket image that switches to its highlighted bitmap when its finger mark comes close and
 * switches back when the mark moves away, with a sound and a vibration at each switch. Whichever
 * bitmap is shown is the socket's finger state.
 */
package mpp.games.hothands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;
import mpp.games.hothands.managers.SoundManager;
import mpp.games.hothands.managers.VibrationManager;

/**
 * Finger socket.
 */
public class FingerSocket
    extends Sprite
{
    /**
     * The lock and unlock radii form a hysteresis band: for a 90 px wide mark, the socket locks
     * below 45 px, unlocks above 60 px, and does not change in between.
     */
    private static final float DIST_TO_UNLOCK_MULTIPLIER = 4.0f / 3.0f;
    /**
     * These radii are static, so every socket uses the radii derived from the mark of the most
     * recently constructed socket.
     */
    private static float distanceToLock;
    private static float distanceToUnlock;

    /**
     * Field initialisers run after the super constructor, so this holds the decoded socket image.
     */
    private Bitmap normalBmp = bitmap;
    private Bitmap highlightedBmp;
    private FingerMark fingerMark;

    public FingerSocket(DrawablePanel parent,
                        FingerMark fingerMark)
    {
        super(parent,
                BitmapFactory.decodeResource(
                        parent.getResources(),
                        R.drawable.touch_socket));
        highlightedBmp = BitmapFactory.decodeResource(
                parent.getResources(),
                R.drawable.touch_socket_highlighted);

        this.fingerMark = fingerMark;
        distanceToLock = fingerMark.getWidthPx() * 0.5f;
        distanceToUnlock = distanceToLock * DIST_TO_UNLOCK_MULTIPLIER;
    }

    @Override
    public void recycleGraphics()
    {
    	super.recycleGraphics();

        normalBmp.recycle();
        highlightedBmp.recycle();
    }

    public FingerMark getFingerMark() {
        return fingerMark;
    }

    public boolean haveFinger() {
        return bitmap == highlightedBmp;
    }

    // Overridden methods
    @Override
    public void update(float elapsed)
    {
        super.update(elapsed);
        if (fingerMark.getPointerId() != -1) {
            float distPx = fingerMark.getDistancePx(this);
            if (distPx < distanceToLock) {
                // Sound and vibration fire only on the transition, not on every frame the finger
                // stays locked.
                if (bitmap == normalBmp) {
                    SoundManager.getInstance().playFxSound(SoundManager.FINGER_SLOT_IN);
                    VibrationManager.getInstance().fingerSocketVibration();
                }
                bitmap = highlightedBmp;
            }
            else if (distPx > distanceToUnlock) {
                if (bitmap == highlightedBmp) {
                    SoundManager.getInstance().playFxSound(SoundManager.FINGER_SLOT_OUT);
                    VibrationManager.getInstance().fingerSocketVibration();
                }
                bitmap = normalBmp;
            }
        }
        else {
            // Without a tracked pointer, the socket reverts to normal silently.
            bitmap = normalBmp;
        }
    }
}

package mpp.games.engine2d.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * This class represents an animation based in an interpolated position
 * between two points.
 */
public class TranslateAnimation extends Animation
{

    private PointF fromPos;
    private PointF toPos;

    public TranslateAnimation(Interpolator interpolator)
    {
        super(interpolator);
        // Both points start at the origin, so positions stay at (0,0) until the setters are
        // called.
        fromPos = new PointF();
        toPos = new PointF();
    }

    public PointF getFromPosition() {
        return fromPos;
    }

    /**
     * The given point is stored by reference, so later changes to it move this animation's
     * endpoint.
     */
    public void setFromPosition(PointF value) {
        fromPos = value;
    }

    public PointF getToPosition() {
        return toPos;
    }

    public void setToPosition(PointF value) {
        toPos = value;
    }

    /**
     * Returns the current position in the time of the animation being updated
     * for the current frame.
     * 
     * @param percent is the current completed fraction (0.0 to 1.0) of the
     *   current animation execution.
     * @return the current position of the animation for the current
     *   completed fraction.
     */
    public PointF getCurrentPosition(float percent)
    {
        float interpolation = interpolator.getInterpolation(percent);
        // Linear blend of the two endpoints: at interpolation 0.25 with x going from 100 to 200, x
        // is 100*0.75 + 200*0.25 = 125.
        float invInterpolation = (1.0f - interpolation);
        float x = (fromPos.x * invInterpolation) +
                (toPos.x * interpolation);
        float y = (fromPos.y * invInterpolation) +
                (toPos.y * interpolation);

        return new PointF(x, y);
    }
}

package mpp.games.engine2d.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * This class represents an animation based in an interpolated position with a
 * cubic bezier curve.
 */
public class CubicBezierCurveAnimation extends Animation
{
    /**
     * The curve starts exactly at p0 and ends exactly at p3; p1 and p2 shape it but are generally
     * not passed through.
     */
    private PointF p0;      // Initial point
    private PointF p1;      // First control point
    private PointF p2;      // Second control point
    private PointF p3;      // Final point

    public CubicBezierCurveAnimation(Interpolator interpolator, PointF p0,
                                     PointF p1, PointF p2, PointF p3)
    {
        super(interpolator);

        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    public PointF getP0() {
        return p0;
    }

    public void setP0(PointF p0) {
        this.p0 = p0;
    }

    public PointF getP1() {
        return p1;
    }

    public void setP1(PointF p1) {
        this.p1 = p1;
    }

    public PointF getP2() {
        return p2;
    }

    public void setP2(PointF p2) {
        this.p2 = p2;
    }

    public PointF getP3() {
        return p3;
    }

    public void setP3(PointF p3) {
        this.p3 = p3;
    }

    /**
     * Returns the position at a given time following the cubic bezier curve
     * with the initial point (p0), the two control points ((p1 and p2)) and the
     * final position (p3) of the animation.
     * 
     * @param time a float value between [0.0f and 1.0f]
     * @return the position at given time
     */
    public PointF getPosition(float time)
    {
        // The interpolator reshapes time before the curve is evaluated, so the speed along the
        // path follows the interpolator's easing.
        float timeInter = interpolator.getInterpolation(time);
        float timeInterP2 = timeInter * timeInter;
        float timeInterP3 = timeInterP2 * timeInter;
        // Bernstein weights (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3 always sum to 1, e.g. at t=0.5
        // they are 0.125, 0.375, 0.375, 0.125.
        float oneMinusTimeInter = 1.0f - timeInter;
        float oneMinusTimeInterP2 = oneMinusTimeInter * oneMinusTimeInter;
        float oneMinusTimeInterP3 = oneMinusTimeInterP2 * oneMinusTimeInter;

        float x = oneMinusTimeInterP3 * p0.x +
                  3.0f * oneMinusTimeInterP2 * timeInter * p1.x +
                  3.0f * oneMinusTimeInter * timeInterP2 * p2.x +
                  timeInterP3 * p3.x;

        float y = oneMinusTimeInterP3 * p0.y +
                  3.0f * oneMinusTimeInterP2 * timeInter * p1.y +
                  3.0f * oneMinusTimeInter * timeInterP2 * p2.y +
                  timeInterP3 * p3.y;

        // A new PointF is returned on every call, so callers may keep or change it without
        // touching the control points.
        return new PointF(x, y);
    }
}

/*
 * Base for engine animations; it holds the Interpolator that subclasses apply to a time fraction
 * before computing positions.
 */
package mpp.games.engine2d.animation;

import android.view.animation.Interpolator;

public abstract class Animation
{
    protected Interpolator interpolator;

    public Animation(Interpolator interpolator)
    {
        this.interpolator = interpolator;
    }

    public Interpolator getInterpolator()
    {
        return interpolator;
    }
}

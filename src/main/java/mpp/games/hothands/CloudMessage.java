/*
 * Shows a text message drawn over a cloud sprite and then animates it away. show() stores the
 * label, colour, positions and autoHide flag, places the cloud at the start point and restarts the
 * timer. update() then holds the cloud at full opacity for the appear duration; with autoHide on,
 * it next slides the cloud toward the end point's y while fading it, and finally hides it and
 * calls onHid(). Start and end points passed to show() are kept, so the shorter show() overloads
 * reuse the last ones. Every size setter recomputes the text size so the label fits the cloud.
 */
package mpp.games.hothands;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.animation.AccelerateInterpolator;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;
import mpp.games.engine2d.animation.TranslateAnimation;

public class CloudMessage
    extends Sprite
{
    /**
     * Durations use the same units as update's elapsed value, so a full auto-hide cycle lasts 0.5
     * + 0.8 = 1.3.
     */
    private static final float MENU_ANIMATION_APPEAR_DURATION = 0.5f;
    private static final float MENU_ANIMATION_DISAPPEAR_DURATION = 0.8f;

    private float animInc = 0.0f;
    private boolean playAnimation = false;

    protected String label = "";
    private boolean autoHide = true;

    private TranslateAnimation visibilityAnimation = null;
    private PointF startPosition;
    private PointF endPosition;

    protected Paint paint;

    public CloudMessage(DrawablePanel parent, Typeface face)
    {
        super(parent,
                BitmapFactory.decodeResource(
                        parent.getResources(),
                        R.drawable.cloud),
                true);

        visibilityAnimation =
            new TranslateAnimation(new AccelerateInterpolator(0.5f));
        // The default path is horizontally centred and moves up from 40% to 10% of the panel
        // height; any show() call given explicit points replaces it.
        startPosition = new PointF(
                parent.getWidth() * 0.5f,
                parent.getHeight() * 0.4f);
        endPosition = new PointF(
                parent.getWidth() * 0.5f,
                parent.getHeight() * 0.1f);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(face);
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);

        // The cloud starts hidden, at alpha 0 and at the start position.
        hide(true);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        if (isVisible) {
            // The baseline is lowered by 35% of the text size so the label sits roughly centred on
            // the sprite's position.
            canvas.drawText(label, super.getXPosPx(),
                    super.getYPosPx() + paint.getTextSize() * 0.35f,
                    paint);
        }
    }

    @Override
    public void update(float elapsed)
    {
        super.update(elapsed);
        if (playAnimation) {
            animInc += elapsed;
            // This first phase keeps full opacity. When autoHide is off, the final else branch
            // does nothing, so the cloud stays shown until hide() is called.
            if (animInc < MENU_ANIMATION_APPEAR_DURATION) {
                setAlpha(255);
            }
            else if (autoHide &&
                     animInc >= MENU_ANIMATION_APPEAR_DURATION &&
                     animInc < MENU_ANIMATION_APPEAR_DURATION +
                               MENU_ANIMATION_DISAPPEAR_DURATION) {
                // Fraction of the fade phase: at animInc 0.9, val = (0.9 - 0.5) / 0.8 = 0.5, so y
                // is halfway along the interpolated path and alpha is (int)127.5 = 127.
                float val = (animInc - MENU_ANIMATION_APPEAR_DURATION) /
                        MENU_ANIMATION_DISAPPEAR_DURATION;
                // Only y follows the animation; x stays where show() placed the cloud.
                setPosPx(
                        getXPosPx(),
                        (int)visibilityAnimation.getCurrentPosition(val).y);
                setAlpha((int)((1.0f - val) * 255));
            }
            else {
                if (autoHide) {
                    playAnimation = false;
                    isVisible(false);
                    onHid();
                }
            }
        }
    }

    public void hide(boolean now)
    {
        // Resetting the timer and path means a delayed hide replays the whole appear-and-fade
        // sequence from the start point.
        animInc = 0.0f;
        resetAnimationPos();
        setAlpha(0);
        if (now) {
            isVisible(false);
            onHid();
        }
        else {
            playAnimation = true;
        }
        setPosPx((int)startPosition.x, (int)startPosition.y);
    }

    public void show(String message, int color, PointF startPosition,
                        PointF endPosition, boolean autoHide)
    {
        label = message;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.autoHide  = autoHide;
        setPosPx((int)startPosition.x, (int)startPosition.y);
        paint.setColor(color);
        isVisible(true);
        animInc = 0.0f;
        resetAnimationPos();
        playAnimation = true;
    }

    public void show(String message, int color, PointF startPosition,
                     PointF endPosition)
    {
        show(message, color, startPosition, endPosition, true);
    }

    public void show(String message, int color, boolean autoHide)
    {
        show(message, color, startPosition, endPosition, autoHide);
    }

    public void show(String message, int color)
    {
        show(message, color, startPosition, endPosition, true);
    }

    public void onHid()
    {
    }

    /**
     * Hands the current point objects to the animation, so this must run after startPosition and
     * endPosition are assigned.
     */
    private void resetAnimationPos()
    {
        visibilityAnimation.setFromPosition(startPosition);
        visibilityAnimation.setToPosition(endPosition);
    }

    private void setTextSize()
    {
        final String testString = "888888888888";

        // Text size starts at half the sprite height and shrinks in steps of 2 until a
        // twelve-character sample fits within 90% of the sprite width.
        paint.setTextSize(heightPx * 0.5f);
        while (paint.measureText(testString) > getWidthPx() * 0.90) {
            paint.setTextSize(paint.getTextSize() - 2);
        }
    }

    // ----------------------------------------------------------------------
    // ----------------- Wrapper methods to update text size -----------------
    // ----------------------------------------------------------------------

    @Override
    protected void setAlpha(int value)
    {
        // Keeps the label's opacity in step with the cloud, so the text fades along with it.
        super.setAlpha(value);
        paint.setAlpha(value);
    }

    @Override
    public void setWidth(float value)
    {
        super.setWidth(value);
        setTextSize();
    }

    @Override
    public void setWidth(float value, boolean keepAspectRatio)
    {
        super.setWidth(value, keepAspectRatio);
        setTextSize();
    }

    @Override
    public void setHeight(float value)
    {
        super.setHeight(value);
        setTextSize();
    }

    @Override
    public void setHeight(float value, boolean keepAspectRatio)
    {
        super.setHeight(value, keepAspectRatio);
        setTextSize();
    }

    @Override
    public void setWidthPx(int value, boolean keepAspectRatio)
    {
        super.setWidthPx(value, keepAspectRatio);
        setTextSize();
    }

    @Override
    public void setHeightPx(int value)
    {
        super.setHeightPx(value);
        setTextSize();
    }

    @Override
    public void setHeightPx(int value, boolean keepAspectRatio)
    {
        super.setHeightPx(value, keepAspectRatio);
        setTextSize();
    }
}

/*
 * Bouncing "Finger Here" marker shown above a finger socket. The constructor anchors the sprite at
 * its bottom centre on the socket. For the first instance only, it also builds a down path and an
 * up path that share the same two points. While the mark is visible, update() alternates between
 * the two paths every 0.7 of elapsed time, and draw() writes the label over the image.
 */
package mpp.games.hothands;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;
import mpp.games.engine2d.animation.TranslateAnimation;

/**
 * Finger alert.
 */
public class FingerAlertMark
    extends Sprite
{
    private final static float ANIMATION_DURATION = 0.7f;

    /**
     * Each mark keeps its own timer and direction, so it bounces at the same speed however many
     * are shown. The animations are static: every mark bounces along the path made for the first
     * instance.
     */
    private float animationTimer = 0.0f;
    private boolean goingDown = true;

    private static TranslateAnimation downAnimation = null;
    private static TranslateAnimation upAnimation = null;

    private Paint textPaint;
    private String text;

    public FingerAlertMark(DrawablePanel parent, FingerSocket socket)
    {
        super(parent,
                BitmapFactory.decodeResource(
                        parent.getResources(),
                        R.drawable.finger_here_alert));

        // Uses a bottom-centre anchor, with y set half the socket's height above the socket's
        // position.
        super.setAnchor(0.5f, 1.0f);
        super.setPosPx(
                socket.getXPosPx(),
                socket.getYPosPx() - socket.getHeightPx() / 2);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setSubpixelText(true);
        textPaint.setAntiAlias(true);

        text = "Finger Here";

        if (downAnimation == null) {
            downAnimation = new TranslateAnimation(
                    new AccelerateDecelerateInterpolator());
            // The path runs from 20% of the mark's height above its rest position down to the rest
            // position.
            downAnimation.setFromPosition(
                    new PointF(
                        getXPosPx(),
                        getYPosPx() - getHeightPx() * 0.2f));
            downAnimation.setToPosition(
                    new PointF(
                        getXPosPx(),
                        getYPosPx()));

            upAnimation = new TranslateAnimation(
                    new AccelerateDecelerateInterpolator());
            // Reuses the down path's point objects in reverse order, so both paths stay between
            // the same two points.
            upAnimation.setFromPosition(downAnimation.getToPosition());
            upAnimation.setToPosition(downAnimation.getFromPosition());
            animationTimer = 0.0f;
        }
    }

    @Override
    public void update(float elapsed)
    {
        if (isVisible) {
            super.update(elapsed);
            if (goingDown) {
                // Dividing by the duration turns elapsed time into a path fraction; for example,
                // 0.35 elapsed advances it by 0.5.
                animationTimer += elapsed / ANIMATION_DURATION;
                int y = (int)downAnimation.getCurrentPosition(
                        animationTimer).y;
                setYPosPx(y);
                // The direction switches only after the fraction passes 1, and the timer then
                // restarts at 0 for the other direction.
                if (animationTimer > 1.0f) {
                    animationTimer = 0.0f;
                    goingDown = false;
                }
            }
            else {
                animationTimer += elapsed / ANIMATION_DURATION;
                int y = (int)upAnimation.getCurrentPosition(
                        animationTimer).y;
                setYPosPx(y);
                if (animationTimer > 1.0f) {
                    animationTimer = 0.0f;
                    goingDown = true;
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (isVisible) {
            super.draw(canvas);

            // Text size tracks 27% of the sprite height, so the label scales with the image.
            float textSize = super.getHeightPx() * 0.27f;
            textPaint.setTextSize(textSize);

            // x is the left edge plus half the width, which is the sprite's centre. y is the top
            // edge plus one text height plus 10% of the sprite height, giving the first baseline
            // inside the image.
            canvas.drawText(
                    text,
                    super.getXPosPx() - super.getXAnchorPx() +
                    super.getWidthPx() / 2,
                    super.getYPosPx() - super.getYAnchorPx() +
                    textSize + super.getHeightPx() * 0.1f,
                    textPaint);
        }
    }
}

/*
 * Shows a short tip as a sprite: a white rounded bar with a tip icon at its left and grey centred
 * text. show() builds a bitmap sized to fit the text and fades the panel in over half a second. A
 * tap or hide(false) fades it out, and when the fade ends the panel turns invisible and onHid()
 * runs. update() drives both fades from the summed frame time. Overriding setAlpha keeps the
 * text's alpha in step with the sprite's.
 */
package mpp.games.hothands.menus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;
import mpp.games.hothands.R;

/**
 * This class is used for displaying 'tips' to the player.
 */
public class TipPanel extends Sprite {
    /*
     *  Creates tip panel gui.
     */

    private static final float TIP_PANEL_ANIMATION_DURATION = 0.5f;
    /**
     * Share of the panel height the background bar covers, centred vertically.
     */
    private static final float BACKGROUND_HEIGHT = 0.65f;
    /**
     * Seconds elapsed in the current fade.
     */
    private float animInc = 0.0f;
    private boolean playAnimation = false;
    private boolean pressed = false;
    /**
     * Direction of the current fade: true fades in, false fades out.
     */
    private boolean show = false;
    protected String label;
    protected Paint paint;

    public TipPanel(DrawablePanel canvas) {
        super(canvas, Bitmap.createBitmap(50, 1, Bitmap.Config.ARGB_8888));

        // Height fraction. The text size below is 0.6 of it, but rebuildPanel() lowers that to
        // 0.5.
        setHeight(0.085f);

        label = "";
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#8F8F8F"));
        paint.setTextSize(getHeightPx() * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/Sansation_Bold.ttf"));
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isVisible) {
            // x is the left edge (position minus anchor offset) plus half the width, so the text
            // is centred on the whole panel. Because width is text width plus two icon widths, the
            // text clears the icon. The baseline is lowered by 0.35 of the text size so the glyphs
            // look centred.
            canvas.drawText(label, super.getXPosPx() - super.getXAnchorPx() + super.getWidthPx() * 0.5f, super.getYPosPx() - super.getYAnchorPx() + super.getHeightPx() * 0.5f + paint.getTextSize() * 0.35f, paint);
        }
    }

    @Override
    public void update(float elapsed) {
        super.update(elapsed);
        if (playAnimation) {
            // With frames of 0.1 s, after 0.25 s val is 0.5 and alpha is 127 whichever way it is
            // fading.
            animInc += elapsed;
            if (animInc < TIP_PANEL_ANIMATION_DURATION) {
                float val = animInc / TIP_PANEL_ANIMATION_DURATION;
                if (!show)
                    val = 1.0f - val;
                setAlpha((int) (val * 255.0f));
            } else {
                // Once the duration is reached, alpha snaps to 255 or 0. Only a fade-out also
                // hides the panel and calls onHid().
                playAnimation = false;
                setAlpha(show ? 255 : 0);
                if (!show) {
                    isVisible(false);
                    onHid();
                }
            }
        }
    }

    @Override
    public void handleCollision(MotionEvent event) {
        // A click needs both the press and the release inside the panel; any event outside the
        // panel or while it is hidden clears the press.
        if (isVisible() && collisionPx((int) event.getX(), (int) event.getY())) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: // press
                    pressed = true;
                    break;

                case MotionEvent.ACTION_UP: // release
                    if (pressed) // click
                    {
                        pressed = false;
                        hide(false);
                    }
                    break;
            }
        } else {
            pressed = false;
        }
    }

    /**
     * Hides the panel, at once when fast, otherwise by fading it out.
     */
    public void hide(boolean fast) {
        // When fast, the panel is hidden at once and any fade stops, so onHid runs once.
        playAnimation = false;
        if (fast) {
            isVisible(false);
            setAlpha(0);
            onHid();
        } else {
            // The fade-out restarts from full alpha (val = 1 - 0) even if a fade-in was part way
            // through.
            animInc = 0;
            playAnimation = true;
            show = false;
        }
    }

    /**
     * Shows the panel with the given caption, fading it in.
     */
    public void show(String caption) {
        // Alpha is zeroed before the panel becomes visible so it cannot flash at full opacity.
        // Anchor (0, 1) makes the position the bottom-left corner.
        setAlpha(0);
        setAnchor(0.0f, 1.0f);

        rebuildPanel(caption);

        isVisible(true);
        animInc = 0;
        show = true;
        playAnimation = true;
    }

    /**
     * Called once the panel has been hidden.
     */
    public void onHid() {
    }

    /**
     * Rebuilds the panel bitmap: a rounded background with the tip icon at the left.
     */
    private void rebuildPanel(String text) {
        // The text size is set before measureText, because the panel width depends on the measured
        // text.
        paint.setTextSize(getHeightPx() * 0.5f);
        label = text;

        Bitmap icon = BitmapFactory.decodeResource(parent.getResources(), R.drawable.tip);

        int iconHeight = getHeightPx();
        // For a square icon, iconWidth equals the panel height. With a height of 80 and text 300
        // px wide, the panel width is 80 × 2 + 300 = 460.
        int iconWidth = (int) (iconHeight * ((float) icon.getHeight() / icon.getWidth()));
        float width = iconWidth * 2 + paint.measureText(text);

        setWidthPx((int) width);
        bitmap = Bitmap.createBitmap((int) width, getHeightPx(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FFFFFF"));

        // The bar runs from half an icon width in on the left to half an icon width in on the
        // right, so the icon overlaps its left end. At a height of 80 it spans 14 to 66
        // vertically, with 12 px corners.
        RectF rect = new RectF(iconWidth * 0.5f, (1.0f - BACKGROUND_HEIGHT) * getHeightPx() * 0.5f, width - iconWidth * 0.5f, getHeightPx() * (BACKGROUND_HEIGHT + (1.0f - BACKGROUND_HEIGHT) * 0.5f));
        canvas.drawRoundRect(rect, getHeightPx() * 0.15f, getHeightPx() * 0.15f, paint);
        // The icon is drawn after the bar so it appears on top. The paint here is the local one,
        // not the text paint field.
        canvas.drawBitmap(Bitmap.createScaledBitmap(icon, iconWidth, iconHeight, true), 0.0f, 0.0f, paint);
    }

    @Override
    protected void setAlpha(int value) {
        // Also applies the value to the text paint, so the label fades along with the bitmap.
        super.setAlpha(value);
        paint.setAlpha(value);
    }
}

/*
 * Builds the pause dialog: a caption with Continue and Quit buttons side by side beneath it. The
 * base class gets an empty caption, and draw() paints the real one itself, centred in the space
 * between the top padding and the buttons. Quit runs the caller's callback, and Continue hides the
 * menu. init() sizes and places the buttons from the menu's current size, so it must run after
 * that size is set.
 */
package mpp.games.hothands.menus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.hothands.R;

/**
 * This class is used for displaying pause menu.
 */
public class PauseMenu extends AbstractMenu {
    /*
     *  Creates pause gui.
     */

    private static final float MENU_BOTTOM_PADDING = 0.10f;
    /**
     * Right-hand button; its click behaviour comes from the caller.
     */
    private MainMenuButton quitButton;
    private MainMenuButton continueButton;

    /**
     * Real caption, kept here because the base class was given an empty one.
     */
    private String pauseMenuCaption;

    public PauseMenu(DrawablePanel canvas, String caption, Bitmap background, Typeface typeface, String captionColor, ButtonBehaviorsCallback exitButtonClickedCallback) {
        super(canvas, "", background, typeface, captionColor);
        this.pauseMenuCaption = caption;

        // With centre alignment, the x passed to drawText in draw() is the middle of the text,
        // which is the menu centre.
        paint.setTextAlign(Paint.Align.CENTER);

        quitButton = new MainMenuButton(canvas, "Quit", BitmapFactory.decodeResource(canvas.getResources(), R.drawable.menu_alternative_button), BitmapFactory.decodeResource(canvas.getResources(), R.drawable.menu_alternative_button_highlight),
                "#FFFFFF", typeface, exitButtonClickedCallback);

        continueButton = new MainMenuButton(canvas, "Continue", BitmapFactory.decodeResource(canvas.getResources(), R.drawable.menu_alternative_button), BitmapFactory.decodeResource(canvas.getResources(), R.drawable.menu_alternative_button_highlight),
                "#FFFFFF", typeface, new ButtonBehaviorsCallback() {
            @Override
            public void onClick() {
                hide(false);
            }
        });
    }

    public void init() {
        quitButton.setAnchor(0.5f, 0.5f);
        // Both buttons are 40% of the menu height.
        quitButton.setHeightPx((int) (getHeightPx() * 0.4f), true);
        // Quit goes right of centre and Continue left, each by 0.6 of its width. At a width of 200
        // px the centres are 120 px either side, leaving a 40 px gap between the buttons.
        quitButton.setXPosPx((int) (getXPosPx() + quitButton.getWidthPx() * 0.6f));
        continueButton.setAnchor(0.5f, 0.5f);
        continueButton.setHeightPx((int) (getHeightPx() * 0.4f), true);
        continueButton.setXPosPx((int) (getXPosPx() - continueButton.getWidthPx() * 0.6f));

        changeContentsPosition();
    }

    @Override
    public void recycleGraphics() {
        super.recycleGraphics();

        quitButton.recycleGraphics();
        continueButton.recycleGraphics();
    }

    @Override
    void changeContentsPosition() {
        // Both buttons share one centre line. With centre 500, height 1000 and 400 px buttons: 500
        // + 400 - 200 = 700, so the buttons span 500 to 900, which is 10% above the bottom.
        int yPos = (int) (getYPosPx() + getHeightPx() * (1.0 - MENU_BOTTOM_PADDING - 0.5) - (quitButton.getHeightPx() * 0.5));
        quitButton.setYPosPx(yPos);
        continueButton.setYPosPx(yPos);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (isVisible) {
            quitButton.draw(canvas);
            continueButton.draw(canvas);

            // draw caption manually, for easier control of the spacings
            int startPos = (int) (super.getYPosPx() - super.getHeightPx() * 0.5f + super.getHeightPx() * getLabelTopPadding());
            int endPos = (int) (quitButton.getYPosPx() - (quitButton.getHeightPx() * 0.5f));

            // Text size is reset on every frame so it tracks the current menu height.
            paint.setTextSize(getHeightPx() * 0.2f);
            // The baseline sits at the midpoint plus 0.45 of the text size so the glyphs look
            // centred. With start 50, end 500 and size 200, the baseline is at 365.
            canvas.drawText(pauseMenuCaption, getXPosPx(), startPos + (endPos - startPos) * 0.5f + paint.getTextSize() * 0.45f, paint);
        }
    }

    @Override
    public void handleCollision(MotionEvent event) {
        super.handleCollision(event);
        quitButton.handleCollision(event);
        continueButton.handleCollision(event);
    }

    @Override
    public void update(float elapsed) {
        super.update(elapsed);
        quitButton.update(elapsed);
        continueButton.update(elapsed);
    }

    @Override
    void changeContentsVisibility(boolean visible) {
        quitButton.isVisible(visible);
        continueButton.isVisible(visible);
    }
}

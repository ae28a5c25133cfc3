/*
 * Builds the request-to-rate prompt: a title, a "don't show again" checkbox and Rate It / Not Now
 * buttons. Ticking the checkbox saves the inverse setting at once. Rate It runs the caller's
 * callback, and Not Now just hides the menu. init() changes the caption sizes, sizes the buttons
 * and checkbox from the menu height, then changeContentsPosition() puts the buttons near the
 * bottom and centres the checkbox between the caption and the buttons.
 */
package mpp.games.hothands.menus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.MotionEvent;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.hothands.R;
import mpp.games.hothands.storage.StorageManager;

/**
 * This class is used to display the 'please rate game menu'.
 */
public class RateMenu extends AbstractMenu {
    /*
     *  Creates rate game menu gui.
     */

    private static final float MENU_BOTTOM_PADDING = 0.10f;
    /**
     * Checkbox height as a fraction of menu height.
     */
    private static final float OPTIONS_HEIGHT = 0.2f;
    /**
     * Checkbox width fraction, passed to setWidth().
     */
    private static final float OPTIONS_WIDTH = 0.6f;

    private CheckableOption showAgainCheckbox;
    private MainMenuButton rateItButton;
    private MainMenuButton notNowButton;

    private StorageManager storageManager;

    public RateMenu(DrawablePanel canvas, Bitmap background, Typeface typeface, String captionColor, ButtonBehaviorsCallback rateItButtonCallback) {
        super(canvas, "Rate Hot Hands!", background, typeface, captionColor);

        storageManager = StorageManager.getInstance(parent.getContext());

        // The same two bitmaps are shared by both buttons.
        Bitmap buttonBmp = BitmapFactory.decodeResource(canvas.getResources(), R.drawable.menu_alternative_button);
        Bitmap highlightButtonBmp = BitmapFactory.decodeResource(canvas.getResources(), R.drawable.menu_alternative_button_highlight);

        rateItButton = new MainMenuButton(canvas, "Rate It!", buttonBmp, highlightButtonBmp, "#FFFFFF", typeface, rateItButtonCallback);
        notNowButton = new MainMenuButton(canvas, "Not Now :(", buttonBmp, highlightButtonBmp, "#FFFFFF", typeface, new ButtonBehaviorsCallback() {
            @Override
            public void onClick() {
                hide();
            }
        });

        showAgainCheckbox = new CheckableOption(canvas, "Don't show this again.", typeface) {
            @Override
            protected void checkboxClicked(CheckBoxControl checkbox) {
                super.checkboxClicked(checkbox);
                // The saved flag is the inverse of the box: a ticked box means the player should
                // not be asked again.
                storageManager.getStorage().setRequestRateGame(!checkbox.isChecked());
                storageManager.saveData();
            }
        };
    }

    public void init() {
        // These must be set before changeContentsPosition(), which uses them to find where the
        // checkbox area starts.
        setLabelHeight(0.15f);
        setLabelTopPadding(0.13f);

        notNowButton.setAnchor(0.5f, 0.5f);
        // Same layout as the pause menu at 30% height: Not Now sits right of centre and Rate It
        // left, each offset by 0.6 of its width.
        notNowButton.setHeightPx((int) (getHeightPx() * 0.3f), true);
        notNowButton.setXPosPx((int) (getXPosPx() + notNowButton.getWidthPx() * 0.6f));
        rateItButton.setAnchor(0.5f, 0.5f);
        rateItButton.setHeightPx((int) (getHeightPx() * 0.3f), true);
        rateItButton.setXPosPx((int) (getXPosPx() - rateItButton.getWidthPx() * 0.6f));

        showAgainCheckbox.setAnchor(0.5f, 0.5f);
        showAgainCheckbox.setXPos(0.5f);
        showAgainCheckbox.setWidth(OPTIONS_WIDTH);
        showAgainCheckbox.setHeightPx((int) (getHeightPx() * OPTIONS_HEIGHT));
        // The box starts unticked on every init(), whatever is saved.
        showAgainCheckbox.setChecked(false);

        changeContentsPosition();

        // Rebuilt after its size, position and state are final.
        showAgainCheckbox.rebuildGraphics();
    }

    @Override
    public void recycleGraphics() {
        super.recycleGraphics();
        rateItButton.recycleGraphics();
        notNowButton.recycleGraphics();
        showAgainCheckbox.recycleGraphics();
    }

    @Override
    public void update(float elapsed) {
        super.update(elapsed);
        showAgainCheckbox.update(elapsed);
        rateItButton.update(elapsed);
        notNowButton.update(elapsed);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isVisible) {
            showAgainCheckbox.draw(canvas);
            rateItButton.draw(canvas);
            notNowButton.draw(canvas);
        }
    }

    @Override
    public void handleCollision(MotionEvent event) {
        super.handleCollision(event);
        showAgainCheckbox.handleCollision(event);
        rateItButton.handleCollision(event);
        notNowButton.handleCollision(event);
    }

    @Override
    void changeContentsVisibility(boolean visible) {
        showAgainCheckbox.isVisible(visible);
        rateItButton.isVisible(visible);
        notNowButton.isVisible(visible);
    }

    @Override
    void changeContentsPosition() {
        // Buttons are centred 10% of the height above the bottom. With centre 500, height 1000 and
        // 300 px buttons: 500 + 400 - 150 = 750, so their top edge is at 600.
        int yPos = (int) (getYPosPx() + getHeightPx() * (1.0 - MENU_BOTTOM_PADDING - 0.5) - (rateItButton.getHeightPx() * 0.5));
        rateItButton.setYPosPx(yPos);
        notNowButton.setYPosPx(yPos);

        int startPos, endPos;
        // startPos is just below the caption: with a top of 0 and height 1000, that is (0.13 +
        // 0.15) × 1000 = 280. endPos is 600, so the centre-anchored checkbox lands at 440.
        startPos = (int) (super.getYPosPx() - super.getHeightPx() * 0.5f + super.getHeightPx() * (getLabelTopPadding() + getLabelHeight()));
        endPos = (int) (rateItButton.getYPosPx() - (rateItButton.getHeightPx() * 0.5f));
        showAgainCheckbox.setYPosPx((int) (startPos + (endPos - startPos) * 0.5f));
    }
}

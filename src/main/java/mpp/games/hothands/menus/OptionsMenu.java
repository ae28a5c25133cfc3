/*
 * Builds the settings panel: four option rows (graphics quality, music, sound effects, vibration)
 * and a Back button. Each option's click handler writes the new value into the object from
 * StorageManager and saves it at once. The music option also starts or stops playback straight
 * away. init() must run once the menu has its size: it sizes every row from the menu height, loads
 * the saved values into the rows, places them with changeContentsPosition() and then rebuilds
 * their graphics. draw, update and handleCollision call the base class first, then pass the call
 * to every child in the same fixed order.
 */
package mpp.games.hothands.menus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.MotionEvent;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.hothands.R;
import mpp.games.hothands.managers.SoundManager;
import mpp.games.hothands.storage.StorageManager;

/**
 * This class is used to display game options menu.
 */
public class OptionsMenu extends AbstractMenu {
    /*
     *  Creates an Options gui.
     */

    private static final float MENU_BOTTOM_PADDING = 0.06f;
    /**
     * Gap between rows as a fraction of menu height; at zero the rows touch.
     */
    private static final float OPTIONS_NORMAL_SPACING = 0.0f;
    /**
     * Row height as a fraction of menu height, turned into pixels in init(): a 1000 px menu gives
     * 140 px rows.
     */
    private static final float OPTIONS_HEIGHT = 0.14f;
    /**
     * Passed to setWidth() as a fraction, unlike the heights, which are set in pixels.
     */
    private static final float OPTIONS_WIDTH = 0.7f;

    private CheckableOption soundEffectsCheckbox;
    private CheckableOption gfxQualityCheckbox;
    private CheckableOption musicCheckbox;
    private CheckableOption vibrationCheckbox;
    private MainMenuButton backButton;

    private StorageManager storageManager;

    public OptionsMenu(DrawablePanel canvas, String caption, Bitmap background, Typeface typeface, String captionColor) {
        super(canvas, caption, background, typeface, captionColor);

        // Uses parent, which is readable only once the super constructor has run; the click
        // handlers below share this reference.
        storageManager = StorageManager.getInstance(parent.getContext());

        //create checkboxes
        String[] gfx = {"Low", "Med", "High"};
        // The label of the clicked choice is what gets stored, so the saved quality is one of
        // these three strings, and init() passes it back to setChecked().
        gfxQualityCheckbox = new CheckableOption(canvas, "Graphics Quality", gfx, true, typeface) {
            @Override
            protected void checkboxClicked(CheckBoxControl checkbox) {
                // The base handler runs before the new state is read from the checkbox.
                super.checkboxClicked(checkbox);
                storageManager.getStorage().setGfxQuality(checkbox.getLabel());
                storageManager.saveData();
            }
        };

        musicCheckbox = new CheckableOption(canvas, "Music", typeface) {
            @Override
            protected void checkboxClicked(CheckBoxControl checkbox) {
                super.checkboxClicked(checkbox);
                storageManager.getStorage().setMusic(checkbox.isChecked());
                storageManager.saveData();

                // Unlike the other options, music takes effect straight away as well as being
                // saved.
                if (checkbox.isChecked()) {
                    SoundManager.getInstance().playMusic();
                } else {
                    SoundManager.getInstance().stopMusic();
                }
            }
        };

        soundEffectsCheckbox = new CheckableOption(canvas, "Sound Effects", typeface) {
            @Override
            protected void checkboxClicked(CheckBoxControl checkbox) {
                super.checkboxClicked(checkbox);
                storageManager.getStorage().setSoundFx(checkbox.isChecked());
                storageManager.saveData();
            }
        };

        vibrationCheckbox = new CheckableOption(canvas, "Vibration", typeface) {
            @Override
            protected void checkboxClicked(CheckBoxControl checkbox) {
                super.checkboxClicked(checkbox);
                storageManager.getStorage().setVibration(checkbox.isChecked());
                storageManager.saveData();
            }
        };

        //create button
        backButton = new MainMenuButton(canvas, "Back", BitmapFactory.decodeResource(canvas.getResources(), R.drawable.menu_alternative_button), BitmapFactory.decodeResource(canvas.getResources(), R.drawable.menu_alternative_button_highlight),
                "#FFFFFF", typeface, new ButtonBehaviorsCallback() {

            @Override
            public void onClick() {
                // Back only hides this menu; every change was already saved when it was clicked.
                hide(false);
            }


        });
    }

    public void init() {
        // This row is anchored at its vertical centre, but the rows below are anchored at their
        // top. The stacking in changeContentsPosition() therefore leaves half a row of space below
        // this row.
        gfxQualityCheckbox.setAnchor(0.5f, 0.5f);
        gfxQualityCheckbox.setXPos(0.5f);
        gfxQualityCheckbox.setWidth(OPTIONS_WIDTH);
        // Each row's height is recomputed from the current menu height whenever init() runs.
        gfxQualityCheckbox.setHeightPx((int) (getHeightPx() * OPTIONS_HEIGHT));
        // Loads the saved values so the rows match what is stored.
        gfxQualityCheckbox.setChecked(storageManager.getStorage().getGfxQuality());

        musicCheckbox.setAnchor(0.5f, 0.0f);
        musicCheckbox.setXPos(0.5f);
        musicCheckbox.setWidth(OPTIONS_WIDTH);
        musicCheckbox.setHeightPx((int) (getHeightPx() * OPTIONS_HEIGHT));
        musicCheckbox.setChecked(storageManager.getStorage().isMusic());

        soundEffectsCheckbox.setAnchor(0.5f, 0.0f);
        soundEffectsCheckbox.setXPos(0.5f);
        soundEffectsCheckbox.setWidth(OPTIONS_WIDTH);
        soundEffectsCheckbox.setHeightPx((int) (getHeightPx() * OPTIONS_HEIGHT));
        soundEffectsCheckbox.setChecked(storageManager.getStorage().isSoundFx());

        vibrationCheckbox.setAnchor(0.5f, 0.0f);
        vibrationCheckbox.setXPos(0.5f);
        vibrationCheckbox.setWidth(OPTIONS_WIDTH);
        vibrationCheckbox.setHeightPx((int) (getHeightPx() * OPTIONS_HEIGHT));
        vibrationCheckbox.setChecked(storageManager.getStorage().isVibration());

        backButton.setAnchor(0.5f, 0.5f);
        backButton.setXPos(0.5f);
        // Back button height is 17% of the menu height, or 170 px for a 1000 px menu.
        backButton.setHeightPx((int) (getHeightPx() * 0.17f), true);

        // Positions depend on the heights just set, so layout has to come after sizing.
        changeContentsPosition();

        // Graphics are rebuilt last, after size, position and checked state are all final.
        gfxQualityCheckbox.rebuildGraphics();
        musicCheckbox.rebuildGraphics();
        soundEffectsCheckbox.rebuildGraphics();
        vibrationCheckbox.rebuildGraphics();
    }

    @Override
    public void recycleGraphics() {
        super.recycleGraphics();

        backButton.recycleGraphics();
        vibrationCheckbox.recycleGraphics();
        gfxQualityCheckbox.recycleGraphics();
        musicCheckbox.recycleGraphics();
        soundEffectsCheckbox.recycleGraphics();
    }

    @Override
    void changeContentsPosition() {
        // Top edge of the menu, plus the caption's padding and height, plus a gap of 0.8 of a row
        // (0.112 of the height). With a top at 0, a height of 1000 and label fractions 0.1 and
        // 0.05, this gives 262.
        int startPoint = (int) ((getYPosPx() - 0.5f * getHeightPx()) + getHeightPx() * (getLabelHeight() + getLabelTopPadding() + 0.8 * OPTIONS_HEIGHT));

        // Because of its 0.5 anchor, startPoint is the centre of the graphics row, not its top.
        gfxQualityCheckbox.setYPosPx(startPoint);
        // Each row starts at the previous row's y plus its height. With startPoint 262 and 140 px
        // rows, music starts at 402, sound effects at 542 and vibration at 682. The spacing term
        // adds 0.
        musicCheckbox.setYPosPx((int) ((gfxQualityCheckbox.getYPosPx() + gfxQualityCheckbox.getHeightPx() + getHeightPx() * OPTIONS_NORMAL_SPACING)));
        soundEffectsCheckbox.setYPosPx((musicCheckbox.getYPosPx() + musicCheckbox.getHeightPx()));
        vibrationCheckbox.setYPosPx((int) ((soundEffectsCheckbox.getYPosPx() + soundEffectsCheckbox.getHeightPx() + getHeightPx() * OPTIONS_NORMAL_SPACING)));

        // getYPosPx() is the menu centre. With centre 500, height 1000 and a 170 px button: 500 +
        // 440 - 85 = 855, so the button's bottom edge is at 940, 6% above the menu's bottom.
        backButton.setYPosPx((int) (getYPosPx() + getHeightPx() * (1.0 - MENU_BOTTOM_PADDING - 0.5) - (backButton.getHeightPx() * 0.5)));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The base class draws first, so the children are painted over the menu background.
        if (isVisible) {
            gfxQualityCheckbox.draw(canvas);
            musicCheckbox.draw(canvas);
            soundEffectsCheckbox.draw(canvas);
            vibrationCheckbox.draw(canvas);

            backButton.draw(canvas);
        }
    }

    @Override
    public void handleCollision(MotionEvent event) {
        // Every event goes to each child in turn; this method does no filtering of its own.
        super.handleCollision(event);
        gfxQualityCheckbox.handleCollision(event);
        musicCheckbox.handleCollision(event);
        soundEffectsCheckbox.handleCollision(event);
        vibrationCheckbox.handleCollision(event);

        backButton.handleCollision(event);
    }

    @Override
    public void update(float elapsed) {
        super.update(elapsed);
        gfxQualityCheckbox.update(elapsed);
        musicCheckbox.update(elapsed);
        soundEffectsCheckbox.update(elapsed);
        vibrationCheckbox.update(elapsed);

        backButton.update(elapsed);
    }

    @Override
    void changeContentsVisibility(boolean visible) {
        // Each child's visibility follows the menu's.
        gfxQualityCheckbox.isVisible(visible);
        musicCheckbox.isVisible(visible);
        soundEffectsCheckbox.isVisible(visible);
        vibrationCheckbox.isVisible(visible);

        backButton.isVisible(visible);
    }
}

/*
 * Draws a bitmap button with a centred text label whose size is 32% of the button height. On press
 * it shows the highlighted bitmap. On release inside its bounds it fires the callback, plays a
 * sound and returns to the normal bitmap. A touch that falls outside the bounds while the button
 * is highlighted resets it without clicking, so dragging off cancels the press. Every height
 * setter rescales the label text.
 */
package mpp.games.hothands.menus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;
import mpp.games.hothands.R;
import mpp.games.hothands.managers.SoundManager;

public class MainMenuButton extends Sprite {

    private String label;
    private Bitmap normalBmp;
    private Bitmap highlightedBmp;
    private boolean pressed;
    private ButtonBehaviorsCallback buttonBehaviorsCallback;
    /**
     * Set during the callback so that a release arriving while onClick runs cannot fire a second
     * click.
     */
    private boolean disableClicking = false;
    
    private Paint paint;

    public MainMenuButton(DrawablePanel parent,
            String label,
            Bitmap normal,
            Bitmap highlighted,
            String color,
            Typeface font,
            ButtonBehaviorsCallback buttonBehaviorsCallback) {

        super(parent, normal, true);
        this.buttonBehaviorsCallback = buttonBehaviorsCallback;
        // normalBmp is read back from the bitmap field that the Sprite constructor filled with the
        // normal bitmap.
        normalBmp = this.bitmap;
        highlightedBmp = highlighted;
        
        paint = new Paint();
        paint.setColor(Color.parseColor(color));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(100f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(font);
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        
        this.label = label;
    }
    
    public MainMenuButton(DrawablePanel parent,
            String label,
            Typeface font,
            ButtonBehaviorsCallback buttonBehaviorsCallback) {
    
        // Uses the default option bitmaps and label colour for buttons that give only a label and
        // typeface.
        this(parent,
                label,
                BitmapFactory.decodeResource(parent.getResources(), R.drawable.menu_option_background),
                BitmapFactory.decodeResource(parent.getResources(), R.drawable.menu_option_background_highlighted),
                "#732A00",
                font,
                buttonBehaviorsCallback);
    }

    @Override
    public void recycleGraphics() {
        super.recycleGraphics();
        // Recycles both bitmaps, so the button cannot be drawn again after this call.
        normalBmp.recycle();
        highlightedBmp.recycle();
    }

    @Override
    public void handleCollision(MotionEvent e) {
        // Movement events inside the bounds fall to the default case and leave the state
        // unchanged.
        if (isVisible() && collisionPx((int) e.getX(), (int) e.getY())) { // This button is colliding with a touch event?
            final int action = e.getAction();
            switch (action) {
                
                case MotionEvent.ACTION_DOWN: // pressed and maintained
                    this.bitmap = this.highlightedBmp;
                    pressed = true;
                    break;
                    
                case MotionEvent.ACTION_UP: // released
                    // Requires pressed so that a touch that went down elsewhere and was released
                    // here does not click.
                    if (!disableClicking && pressed) {
                        disableClicking = true;
                        this.pressed = false;
                        if (buttonBehaviorsCallback != null) buttonBehaviorsCallback.onClick();
                        SoundManager.getInstance().playFxSound(SoundManager.HIT_WOOD_SOUND);
                        // The normal bitmap is restored after the callback and sound, so a
                        // callback that hides the menu leaves the button ready for its next
                        // showing.
                        setNormalState();
                        disableClicking = false;
                    }
                    break;
                    
                default:
                    break;
            }
        } else if (this.bitmap == this.highlightedBmp) { // if previously was pressed
            this.bitmap = normalBmp;
            this.pressed = false;
        }
    }
    
    
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isVisible) {
            // Example: a button 100 px tall draws 32 px text with its baseline 14.4 px below the
            // centre, which roughly centres the label vertically.
            paint.setTextSize(getHeightPx() * 0.32f);
            canvas.drawText(label, getXPosPx(), getYPosPx() + (paint.getTextSize() * 0.45f), paint);
        }
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        rebuildGraphics();
    }

    @Override
    public void setHeightPx(int pixels) {
        super.setHeightPx(pixels);
        rebuildGraphics();
    }

    @Override
    public void setHeight(float height, boolean keepAspectRatio) {
        super.setHeight(height, keepAspectRatio);
        rebuildGraphics();
    }

    @Override
    public void setHeightPx(int pixels, boolean keepAspectRatio) {
        super.setHeightPx(pixels, keepAspectRatio);
        rebuildGraphics();
    }
    
    /**
     * Keeps the label size in step with each height change.
     */
    private void rebuildGraphics() {
        paint.setTextSize(getHeightPx() * 0.32f);
    }

    public void setNormalState() {
        bitmap = normalBmp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ButtonBehaviorsCallback getButtonBehaviorsCallback() {
        return buttonBehaviorsCallback;
    }

    public void setButtonBehaviorsCallback(ButtonBehaviorsCallback buttonBehaviorsCallback) {
        this.buttonBehaviorsCallback = buttonBehaviorsCallback;
    }
}

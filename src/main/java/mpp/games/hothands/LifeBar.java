package mpp.games.hothands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;
import mpp.games.engine2d.animation.TranslateAnimation;

/**
 * Vertical life bar with a framed background. The yellow bar shows remaining life and the red bar
 * shows the last damage; both animate to their new heights.
 */
public class LifeBar extends Sprite {

    /** Larghezza in pixel predefinita della barra */
    private static final int DEFAULT_BAR_WIDTH = 20;
    /** Altezza in pixel predefinita della barra */
    private static final int DEFAULT_BAR_HEIGHT = 170;

    /** Colore bordo barra della vita (AARRGGBB) */
    private static final String BAR_BORDER_COLOR = "#FFFFFFFF";
    /** Durata dell'animazione della barra rossa */
    private static final float RED_ANIMATION_DURATION = 1;
    /** Durata dell'animazione di decremento del remainingLife */
    private static final float YELLOW_ANIMATION_DURATION = 1;

    /** Valore totale del remainingLife */
    private long lifeAmount;
    /** Ultimo danno subito */
    private long lastDamageAmount;
    /** Punti vita rimanenti */
    private long remainingLife;
    /** Numero di colpi subti */
    private int hitCount = 0;
    /** Indica se la barra è in modalità inversa */
    private boolean isInverted;
    /** Spessore bordo */
    private int borderThickness;
    /** Barra delle vite */
    private Sprite yellowBar;
    /** Indica se è in corso l'animazione della barra di decremento del remainingLife */
    private boolean yellowBarAnimating;
    /** Barra dei danni */
    private Sprite redBar;
    /** Indica se è in corso l'animazione della barra rossa */
    private boolean redBarAnimating;
    /** Animazione del decremento del remainingLife */
    private TranslateAnimation yellowBarAnimation;
    /** Animazione della barra rossa */
    private TranslateAnimation redBarAnimation;
    /** Tempo dell'animazione della barra rossa */
    private float redBarAnimationTime;
    /** Tempo dell'animazione di decremento del remainingLife */
    private float yellowBarAnimationTime;

    /**
     * Crea una nuova barra della vita.
     *
     * @param parent Riferimento a {@link DrawablePanel} a cui associare la barra della vita
     * @param maxLife Quantità totale di vita
     * @param isInverted {@code true} le barre interne partono dal basso,
     * {@code false} partono dall'alto
     */
    public LifeBar(DrawablePanel parent, long maxLife, boolean isInverted) {
        super(parent, Bitmap.createBitmap(DEFAULT_BAR_WIDTH, DEFAULT_BAR_HEIGHT, Bitmap.Config.ARGB_8888));
        this.isInverted = isInverted;
        borderThickness = 2;
        redBarAnimating = false;
        yellowBarAnimating = false;
        redBarAnimationTime = 0;
        yellowBarAnimationTime = 0;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // An inSampleSize of 0 or less is treated as 1, and inScaled=false keeps the textures from
        // being scaled by density.
        op.inSampleSize = 0;
        op.inScaled = false;
        yellowBar = new Sprite(parent, BitmapFactory.decodeResource(parent.getResources(),
                R.drawable.life_bar_yellow_texture, op));
        yellowBar.setAnchor(0, 0);
        redBar = new Sprite(parent, BitmapFactory.decodeResource(parent.getResources(),
                R.drawable.life_bar_red_texture, op));
        redBar.setAnchor(0, 0);
        yellowBarAnimation = new TranslateAnimation(new AccelerateDecelerateInterpolator());
        redBarAnimation = new TranslateAnimation(new AccelerateDecelerateInterpolator());
        // Must run after both animations exist, because resetScore calls addDamage, which uses
        // them.
        resetScore(maxLife);
        rebuildBar();
    }

    /**
     * Libera le risorse associate alla barra della vita.
     */
    @Override
    public void recycleGraphics() {
        super.recycleGraphics();
        yellowBar.recycleGraphics();
        redBar.recycleGraphics();
    }

    /** Quantità numerica di vita rimanente */
    public long getLife() {
        return remainingLife;
    }

    /** Imposta il valore di vita rimanente e aggiorna le barre */
    public void setLife(long value) {
        // Capped at the total. addDamage(0) then rebuilds the animations without counting a hit.
        remainingLife = Math.min(value, lifeAmount);
        addDamage(0l);
    }

    /** Quantità numerica di vita totale */
    public long getTotalLife() {
        return lifeAmount;
    }

    /** Indica il numero di volte che la barra della vita è stata colpita */
    public int getHitCount() {
        return hitCount;
    }

    /** Effettua il decremento della barra della vita di {@code damage} dal {@code remainingLife} rimanente */
    public void addDamage(long damage) {
        if (damage > 0) hitCount++;
        lastDamageAmount = damage;
        remainingLife -= damage;
        // Once life is exhausted, the red bar shrinks to zero instead of showing the killing blow.
        if (remainingLife <= 0) {
            lastDamageAmount = 0;
            remainingLife = 0;
        }
        int mySize = getHeightPx() - 2 * borderThickness;
        // Heights are proportional to the inner height. Example: 170 - 4 = 166 px inner, 50 of 100
        // life gives 83 px. A lifeAmount of 0 divides by zero in double, giving NaN, and the int
        // cast turns that into 0.
        int yellowBarHeight = (int) (mySize * ((double) remainingLife / lifeAmount));
        int redBarHeight = (int) (mySize * ((double) lastDamageAmount / lifeAmount));
        // Animations start from the bars' current heights. Only the y component is used as height;
        // the x values are not read here.
        yellowBarAnimation.setFromPosition(new PointF(getWidthPx(), yellowBar.getHeightPx()));
        yellowBarAnimation.setToPosition(new PointF(DEFAULT_BAR_WIDTH / 2, yellowBarHeight));
        redBarAnimation.setFromPosition(new PointF(getWidthPx(), redBar.getHeightPx()));
        redBarAnimation.setToPosition(new PointF(DEFAULT_BAR_WIDTH / 2, redBarHeight));
        yellowBarAnimationTime = 0;
        yellowBarAnimating = true;
        redBarAnimationTime = 0;
        redBarAnimating = true;
        refreshBarsPosition();
    }

    /** Resetta il conteggio delle colpi subite e ripristina la barra della vita */
    public void resetScore() {
        resetScore(lifeAmount);
    }

    /**
     * Resetta il conteggio delle colpi subite e ripristina la barra della vita con nuovo massimale vita
     * @param newLifeAmount Quantità di vita disponibile
     */
    public void resetScore(long newLifeAmount) {
        hitCount = 0;
        remainingLife = newLifeAmount;
        lifeAmount = newLifeAmount;
        lastDamageAmount = 0;
        // The yellow bar is set to full height first, so the addDamage(0) below animates from a
        // full bar.
        yellowBar.setHeightPx(getHeightPx() - 2 * borderThickness);
        redBar.setHeightPx(0);
        addDamage(0);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isVisible) {
            redBar.draw(canvas);
            yellowBar.draw(canvas);
        }
    }

    @Override
    public void update(float elapsed) {
        super.update(elapsed);
        // Both times advance only while both flags are set. Once either one finishes, neither
        // advances until the next addDamage.
        if (yellowBarAnimating && redBarAnimating) {
            yellowBarAnimationTime += elapsed;
            redBarAnimationTime += elapsed;
            if (yellowBarAnimationTime >= YELLOW_ANIMATION_DURATION) {
                yellowBarAnimationTime = YELLOW_ANIMATION_DURATION;
                yellowBarAnimating = false;
            }
            if (redBarAnimationTime >= RED_ANIMATION_DURATION) {
                redBarAnimationTime = RED_ANIMATION_DURATION;
                redBarAnimating = false;
            }
            // Placed once, from both clamped times.
            refreshBarsPosition();
        }
        redBar.update(elapsed);
        yellowBar.update(elapsed);
    }

    @Override
    public void setHeight(float value) {
        super.setHeight(value);
        rebuildBar();
    }

    @Override
    public void setWidth(float value) {
        super.setWidth(value);
        rebuildBar();
    }

    @Override
    public void setHeightPx(int value) {
        super.setHeightPx(value);
        rebuildBar();
    }

    @Override
    public void setWidthPx(int value) {
        super.setWidthPx(value);
        rebuildBar();
    }

    @Override
    protected void createTransformMatrix() {
        super.createTransformMatrix();
        // The inner bars are sprites of their own and do not follow this matrix, so they are
        // repositioned every time it is rebuilt.
        refreshBarsPosition();
    }

    /**
     * Ricostruisce l'immagine della barra della vita.
     */
    private void rebuildBar() {
        int halfBorderThickness = (int)(borderThickness * 0.5);
        // Replaces the bitmap on every resize; the old one is not recycled here. The background is
        // drawn first, then the border on top.
        bitmap = Bitmap.createBitmap(getWidthPx(), getHeightPx(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#5CFF0000"));
        canvas.drawRect(new Rect(halfBorderThickness, halfBorderThickness, getWidthPx() - halfBorderThickness,
                getHeightPx() - halfBorderThickness), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderThickness);
        paint.setColor(Color.parseColor(BAR_BORDER_COLOR));
        canvas.drawRoundRect(new RectF(halfBorderThickness, halfBorderThickness, getWidthPx() - halfBorderThickness,
                getHeightPx() - halfBorderThickness), borderThickness, borderThickness, paint);
        refreshBarsPosition();
    }

    /** Ricostruisce la posizione delle barre interne a quella della vita */
    private void refreshBarsPosition() {
        yellowBar.setHeightPx((int) yellowBarAnimation.getCurrentPosition(yellowBarAnimationTime / YELLOW_ANIMATION_DURATION).y);
        redBar.setHeightPx((int) redBarAnimation.getCurrentPosition(redBarAnimationTime / RED_ANIMATION_DURATION).y);
        yellowBar.setXPosPx(getXPosPx() + borderThickness);
        yellowBar.setWidthPx(getWidthPx() - 2 * borderThickness);
        redBar.setXPosPx(getXPosPx() + borderThickness);
        redBar.setWidthPx(getWidthPx() - 2 * borderThickness);
        if (isInverted) {
            // Inverted: yellow grows up from the bottom border and red stacks directly above it.
            int bottom = getYPosPx() + getHeightPx() - borderThickness;
            yellowBar.setYPosPx(bottom - yellowBar.getHeightPx());
            redBar.setYPosPx(yellowBar.getYPosPx() - redBar.getHeightPx());
        } else {
            // Red sits directly below yellow, which hangs from the top border.
            redBar.setYPosPx(getYPosPx() + borderThickness + yellowBar.getHeightPx() - 1);
            yellowBar.setYPosPx(getYPosPx() + borderThickness);
        }
    }
}

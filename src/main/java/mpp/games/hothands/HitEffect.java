package mpp.games.hothands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;

/**
 * Classe di un effetto speciale.
 *
 */
public class HitEffect extends Sprite {

	/** Durata in secondi dell'animazione di disattivazione dell'effetto */
	private static final float MENU_ANIMATION_DISAPPEAR_DURATION = 0.8f;

	/** Tempo in secondi trascorso dall'inizio dell'animazione */
	private float animInc = 0;
	/** true se l'animazione di questo effetto speciale è in corso, false altrimenti */
	private boolean playAnimation = false;
        /** Dimensione in pixel del testo allo stato iniziale */
	private float minTextSize;
        /** Dimensione in pixel del testo allo stato finale */
	private float maxTextSize;
	/** Paint che controlla l'aspetto della scritta */
	protected Paint paint;
	/** Testo da visualizzare */
	protected String label = "";
	/** Larghezza in pixel del percorso dove disegnare il testo */
	private float pathWidth;
	/** Percorso dove disegnare il testo */
	private Path textPath;
	/** Matrice di trasformazione del percorso dove disegnare il testo */
	private Matrix pathMatrix;

        /**
         * Costruisce un nuovo effetto di tipo scritta con parametri predefiniti
         * (colore della scritta, posizione, testo).
         *
         * @param canvas Riferimento a {@link DrawablePanel} a cui associare l'effetto
         */
	public HitEffect(DrawablePanel canvas) {
                // Default text grows from 10% to 20% of the panel height.
                this(canvas, 0.10f * canvas.getHeight(), 0.20f * canvas.getHeight());
	}

        /**
         * Costruisce un nuovo effetto di tipo scritta.
         *
         * @param canvas Riferimento a {@link DrawablePanel} a cui associare l'effetto
         * @param minTextSize Dimensione in pixel del testo allo stato iniziale
         * @param maxTextSize Dimensione in pixel del testo allo stato finale
         */
        public HitEffect(DrawablePanel canvas, float minTextSize, float maxTextSize) {
		// A transparent 1x1 bitmap stands in for the sprite image. Only the text is drawn.
		super(canvas, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), true);
                this.minTextSize = minTextSize;
                this.maxTextSize = maxTextSize;
                paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(Typeface.createFromAsset(canvas.getResources().getAssets(),
                        "fonts/Batman.ttf"));
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
                paint.setFakeBoldText(true);
                // This is the square root of width² times height², i.e. width*height, not the
                // diagonal. That is long enough for any label on the path.
                pathWidth = (float) Math.sqrt(Math.pow(canvas.getWidth(), 2) * Math.pow(canvas.getHeight(), 2));
		textPath = new Path();
		pathMatrix = new Matrix();
		// Starts hidden and not animating until show() is called.
		hide(true);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (isVisible) {
			// The path is shifted left by half the text width before rotation, so the text is
			// centered on the position.
			float labelWidthBy2 = paint.measureText(label) / 2;
			pathMatrix.reset();
			pathMatrix.setTranslate(-labelWidthBy2, 0);
			pathMatrix.postRotate(angle);
			pathMatrix.postTranslate(xPosPx, yPosPx);
			textPath.reset();
			textPath.lineTo(pathWidth, 0);
			textPath.transform(pathMatrix);
			canvas.drawTextOnPath(label, textPath, 0, 0, paint);
		}
	}

	@Override
	public void update(float elapsed) {
        super.update(elapsed);
        if (playAnimation) {
        	animInc += elapsed;
        	// val runs from 0 to 1 over the duration. Size grows from min to max while alpha falls
        	// from 255 to 0. Example: at 0.4 s, val = 0.5 and alpha is 127.
        	if (animInc < MENU_ANIMATION_DISAPPEAR_DURATION) {
            	float val = animInc / MENU_ANIMATION_DISAPPEAR_DURATION;
    			paint.setTextSize((maxTextSize - minTextSize) * val + minTextSize);
    			setAlpha((int) (255.0f * (1.0f - val)));
        	} else {
            	playAnimation = false;
            	isVisible(false);
            }
        }
	}

	/**
	 * Nasconde l'effetto speciale.
         *
         * @param fast true se non si vuole l'animazione di disattivazione
	 */
        public void hide(boolean fast) {
		// Alpha is set to 0 right away even when not fast, so the fade animation then only changes
		// text size.
		animInc = 0;
                setAlpha(0);
                if (fast) isVisible(false);
                else playAnimation = true;
		paint.setTextSize(minTextSize);
	}

        /**
         * Mostra l'effetto speciale.
         *
         * @param caption Testo da visualizzare
         * @param color Colore della scritta
         * @param position Punto centrale della scritta
         * @param angle Angolatura della scritta (in gradi)
         */
	public void show(String caption, int color, Point position, float angle) {
		label = caption;
		setPosPx(position.x, position.y);
		setAngle(angle);
		paint.setColor(color);
		paint.setTextSize(minTextSize);
		isVisible(true);
		animInc = 0;
		playAnimation = true;
	}

	@Override
	protected void setAlpha(int alpha) {
		super.setAlpha(alpha);
		paint.setAlpha(alpha);
	}

	/** Controlla la dimensione in pixel del testo allo stato iniziale */
        public float getMinTextSize() {
                return minTextSize;
        }

        public void setMinTextSize(float minTextSize) {
                this.minTextSize = minTextSize;
        }

        /** Controlla la dimensione in pixel del testo allo stato finale */
        public float getMaxTextSize() {
                return maxTextSize;
        }

        public void setMaxTextSize(float maxTextSize) {
                this.maxTextSize = maxTextSize;
        }
}

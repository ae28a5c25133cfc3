package mpp.games.hothands;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Sprite;

/**
 * Classe che rappresenta le mani del gioco.
 *
 */
public abstract class Hand extends Sprite {

	/** Raggio massimo di rotazione dell'immagine della mano */
	protected static final float MAX_AMPLITUDE_ANGLE = 60;
	/**
	 * Numero di step che,ad ogni aggiornamento logico del gioco,è necessario
	 * effettuare per ogni mano tra la posizione precedente e quella attuale al
	 * fine di calcolare le collisioni
	 */
	private static final int BETWEEN_COLLISION_STEPS = 3;
	/** Indica se disegnare o meno i rettangoli di collisione */
	private static final boolean DRAW_COLLISION_BOXES = false;

	/** Rettangoli di collisione (relativi a xPosPx,yPosPx) di questa mano */
	private RectF[] collisionBoxes = new RectF[2];
	/**
	 * Rettangoli di collisione (relativi a xPosPx,yPosPx) di questa mano dopo
	 * le trasformazioni della matrice
	 */
	private RectF[] transformedCollisionBoxes;
	/** Posizione dell'ultimo aggiornamento */
	private int lastXPosPx, lastYPosPx;
	/** Velocità della mano */
	private double velocity;
	/** Timestamp dell'ultimo aggiornamento della posizione */
	private long lastPosTime;

	/** Oggetto per disegnare i rettangoli di collisione solo in fase di debug */
	private Paint collisionBoxPaint;

	/**
	 * Costruttore di default.
	 *
	 * @param parent  Riferimento a {@link DrawablePanel} a cui associare la mano.
	 */
	public Hand(DrawablePanel parent) {
		// Collision boxes are fractions of widthPx and heightPx, so they are fixed at construction
		// and do not follow later resizes of the sprite.
		super(parent, BitmapFactory.decodeResource(parent.getResources(), R.drawable.hand));
		// Imposta le dimensioni relative dei rettangoli di collisione
		collisionBoxes[0] = new RectF(0.05f * widthPx, 0.23f * heightPx, 0.43f * widthPx, 0.6f * heightPx);
		// Box 1 sits above box 0: its bottom (0.23 of height) is box 0's top, so together they
		// cover one continuous shape.
		collisionBoxes[1] = new RectF(0.15f * widthPx, 0.08f * heightPx, 0.3f * widthPx, 0.23f * heightPx);
		// Instanzia gli array dedicati ai rettangoli di collisione trasformati
		transformedCollisionBoxes = new RectF[collisionBoxes.length];
		// The transformed boxes are allocated once and refilled in place by
		// getTransformedCollisionBoxes, so no RectF is created per frame.
		for (int i = 0; i < transformedCollisionBoxes.length; i++)
			transformedCollisionBoxes[i] = new RectF();
		collisionBoxPaint = new Paint();
		collisionBoxPaint.setColor(Color.RED);
		collisionBoxPaint.setAlpha(128);
	}

	@Override
	public void setXPos(float XPos) {
		// Each setter records the previous position and the velocity before the base class moves
		// the sprite, so lastXPosPx/lastYPosPx hold the position before this move.
		updateLastPos();
		super.setXPos(XPos);
	}

	@Override
	public void setYPos(float YPos) {
		updateLastPos();
		super.setYPos(YPos);
	}

	@Override
	public void setXPosPx(int XPos) {
		updateLastPos();
		super.setXPosPx(XPos);
	}

	@Override
	public void setYPosPx(int YPos) {
		updateLastPos();
		super.setYPosPx(YPos);
	}

	@Override
	public void setPos(float XPos, float YPos) {
		updateLastPos();
		super.setPos(XPos, YPos);
	}

	@Override
	public void setPosPx(int XPos, int YPos) {
		updateLastPos();
		super.setPosPx(XPos, YPos);
	}

	/**
	 * Restituisce la posizione della mano al penultimo aggiornamento.
	 *
	 * @return	Ultima posizione in pixel della mano
	 */
	public Point getLastPosPx() {
		return new Point(lastXPosPx, lastYPosPx);
	}

        /**
        * Returns the position of the palm in pixels.
        *
        * @return The special point position
        */
        public Point getPalmPosPx() {
                // The palm point is given in bitmap coordinates (40% of width, 31% of height) and
                // is mapped through the current matrix, so it follows rotation and flipping.
                float points[] = new float[] {0.40f * bitmap.getWidth(), 0.31f * bitmap.getHeight()};
                matrix.mapPoints(points);
                return new Point((int)points[0], (int)points[1]);
        }

	/**
	 * Restituisce la velocità della mano (calcolata come
	 * differenza/diff(tempo)).
	 *
	 * @return	Velocità della mano
	 */
	public double getVelocity() {
		return velocity;
    }

	/**
	 * Verifica se questa mano è in collisione con quella passata come
	 * argomento.
	 *
	 * @param hand	Mano da verificare per collisione
	 * @return	true in caso di collisione, false altrimenti
	 */
	public boolean collision(Hand hand) {
		// Sweeps this hand from its last position to its current one in BETWEEN_COLLISION_STEPS
		// steps, so a fast move cannot jump past the other hand between frames. Example: a 30 px
		// move in X is tested at +10, +20 and +30 px.
		Point currPosPx = new Point(this.getXPosPx(), this.getYPosPx());
		Point lastPosPx = this.getLastPosPx();
		int distX = currPosPx.x - lastPosPx.x;
		int distY = currPosPx.y - lastPosPx.y;
        // Calcola il valore di incremento sulla posizione per ciascuno step
		double incX = distX / (double) BETWEEN_COLLISION_STEPS;
		double incY = distY / (double) BETWEEN_COLLISION_STEPS;
		for (int incStep = 1; incStep <= BETWEEN_COLLISION_STEPS; incStep++) {
            // Spostati dalla posizione precedente a quella attuale
            // passando per le posizioni intermedie
            super.setPosPx((int) (lastPosPx.x + incStep * incX), (int) (lastPosPx.y + incStep * incY));
            // Crea la matrice di trasformazione per la posizione intermedia
            createTransformMatrix();
            //Ricava il rettangolo di collisione trasformato
            RectF[] myTransfCollBoxes = getTransformedCollisionBoxes();
            // Ricava il rettangolo di collisione trasformato dell'altra mano
            RectF[] otherTransfCollBoxes = hand.getTransformedCollisionBoxes();
            // Itera su tutti i rettangoli di collisione di questa mano
            for (int i = 0; i < myTransfCollBoxes.length; i++) {
                // Itera su tutti i rettangoli di collisione dell'altra mano
                for (int j = 0; j < otherTransfCollBoxes.length; j++) {
                    // Controlla l'intersezione tra i due rettangoli
                    if (myTransfCollBoxes[i].intersect(otherTransfCollBoxes[j])
                            || myTransfCollBoxes[i].contains(otherTransfCollBoxes[j])) return true;
                }
            }
		}
		// No box pair overlapped at any step. This hand stays at the last step's position, which
		// is its current position truncated to whole pixels.
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	/**
	 * Rebuilds the matrix that getPalmPosPx and collision() read, so it must be called after the
	 * position or angle changes.
	 */
	public void updateMatrix() {
		createTransformMatrix();
	}
	
	/**
	 * Restituisce i rettangoli di collisione di questa mano con la matrice di
	 * trasformazione applicata sulla posizione attuale.
	 *
	 * @return Rettangoli di collisione trasformati
	 */
	private RectF[] getTransformedCollisionBoxes() {
		// Boxes are mapped with the current matrix, so the result is only up to date after
		// createTransformMatrix. mapRect returns the bounding box of the rotated rectangle.
		for (int i = 0; i < collisionBoxes.length; i++)
			matrix.mapRect(transformedCollisionBoxes[i], collisionBoxes[i]);
		return transformedCollisionBoxes;
	}

	/** Aggiorna la posizione precedente allo spostamento */
	private void updateLastPos() {
		// Velocity is updated only if time has passed and the position changed, so a zero elapsed
		// time never divides by zero. Repeated calls at the same position keep the old velocity.
		long currTime = System.currentTimeMillis();
		if (currTime > lastPosTime && (lastXPosPx != xPosPx || lastYPosPx != yPosPx)) {
			// Ricava la differenza di posizione in pixel
                        // (Negli assi X e Y i DPI sono invertiti)
			double distX = (xPosPx - lastXPosPx) * parent.getYDPI() * 0.0000254;
			double distY = (yPosPx - lastYPosPx) * parent.getXDPI() * 0.0000254;
                        double dist = Math.sqrt(distX * distX + distY * distY);
                        double elapsed = (currTime - lastPosTime) / 1000d;
			// Velocity is distance per second. Example: 1.016 over 0.05 s gives about 20.3.
			velocity = dist / elapsed;
			lastXPosPx = xPosPx;
			lastYPosPx = yPosPx;
			lastPosTime = currTime;
		}
	}
}

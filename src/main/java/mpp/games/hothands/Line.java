package mpp.games.hothands;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import mpp.games.engine2d.DrawablePanel;

/**
 * Linea tra due mani.
 *
 */
public class Line {

	/** RIferimento a {@link DrawablePanel} a cui associare l'elemento */
	protected DrawablePanel parent;

	/** Controlla la visibilità della linea */
	private boolean isVisible = true;
	/** <code>true</code> per disegnare la linea con un arco, <code>false</code> altrimenti */
	private boolean drawArc = false;
	/** Paint che si occuperà di disegnare la linea */
	private Paint paint;
	/** Paint che si occuperà di disegnare l'arco negli estremi della linea */
	private Paint arcPaint;
	/** Punto di inizio */
	private Point startPos;
	/** Punto finale */
	private Point endPos;
	/** Area di disegno dell'arco */
	private RectF oval = new RectF();
	/** Ampiezza dell'arco in gradi */
	private float arcAngle = 0;

        /**
         * Costruisce una nuova linea.
         *
         * @param parent Riferimento a {@link DrawablePanel} a cui associare la linea
         * @param color Colore della linea (ARGB)
         * @param width Larghezza della linea (in px)
         * @param dashed {@code true} per una linea tratteggiata, {@code false} per non tratteggiata
         * @param drawArc {@code true} per un arco nell'origine della linea, {@code false} per non utilizzare l'arco
         */
        public Line(DrawablePanel parent, int color, float width, boolean dashed, boolean drawArc) {
		this.parent = parent;
		startPos = new Point();
		endPos = new Point();
		this.drawArc = drawArc;
		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(width);

		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStrokeWidth(width);
		arcPaint.setColor(Color.BLUE);
		arcPaint.setStyle(Paint.Style.STROKE);

		if (dashed) {
			// Dash and gap are each 1% of the panel width.
			int dashLength = parent.getWidth() / 100;
			paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
		}
	}

        /**
         * Restituisce il punto di inizio della linea.
         *
         * @return Punto di inizio della linea
         */
	public Point getStartPosPx() {
		return startPos;
	}

	/**
         * Imposta il punto di inizio della linea in pixel.
         *
         * @param startPos Punto di inizio della linea
         */
        public void setStartPosPx(Point startPos) {
		// Stores the caller's Point itself, so later changes to that Point move the line. The arc
		// oval is only recomputed here or in getAngle.
		this.startPos = startPos;
		updateArcOval();
	}

        /**
         * Restituisce il punto finale della linea.
         *
         * @return Punto finale della linea
         */
        public Point getEndPosPx() {
		return endPos;
	}

	/**
         * Imposta il punto finale della linea in pixel.
         *
         * @param endPos Coordinata finale della linea
         */
        public void setEndPosPx(Point endPos) {
		this.endPos = endPos;
		updateArcOval();
	}

        /**
         * Restituisce il punto di inizio della linea.
         *
         * @return Punto di inizio della linea in percentuale di
         * {@link DrawablePanel#getWidth()} e {@link DrawablePanel#getHeight()}.
         */
	public PointF getStartPos() {
		return new PointF((float) startPos.x / parent.getWidth(), (float) startPos.y / parent.getHeight());
	}

        /**
         * Imposta il punto di inizio della linea in percentuale. {@code value.x=1} rappresenta il punto
         * più a destra della larghezza della schermo; {@code value.y=1} rappresenta il punto più
         * giù relativamente all'altezza dello schermo; {@code value.x=0, value.y=0} rappresenta
         * il punto più a sinistra e più in alto.
         *
         * @param value Coordinata iniziale della linea
         */
        public void setStartPos(PointF value) {
		// Changes the shared Point in place, so a Point passed to setStartPosPx also changes.
		startPos.x = (int) (value.x * parent.getWidth());
		startPos.y = (int) (value.y * parent.getHeight());
		updateArcOval();
	}

        /**
         * Restituisce il punto finale della linea.
         *
         * @return Punto finale della linea in percentuale di
         * {@link DrawablePanel#getWidth()} e {@link DrawablePanel#getHeight()}.
         */
        public PointF getEndPos() {
		return new PointF((float) endPos.x / parent.getWidth(), (float) endPos.y / parent.getHeight());
	}

        /**
         * Imposta il punto finale della linea in percentuale. {@code value.x=1} rappresenta il punto
         * più a destra della larghezza della schermo; {@code value.y=1} rappresenta il punto più
         * giù relativamente all'altezza dello schermo; {@code value.x=0, value.y=0} rappresenta
         * il punto più a sinistra e più in alto.
         *
         * @param value Coordinata finale della linea
         */
        public void setEndPos(PointF value) {
		endPos.x = (int) (value.x * parent.getWidth());
		endPos.y = (int) (value.y * parent.getHeight());
		updateArcOval();
	}

        /** Restituisce il colore della linea (ARGB). */
        public int getColor() {
		return paint.getColor();
	}

	/** Imposta il colore della linea (ARGB). */
	public void setColor(int value) {
		paint.setColor(value);
	}

        /** Restituisce lo spessore della linea. */
        public float getWidthPx() {
		return paint.getStrokeWidth();
	}

        /** Imposta lo spessore della linea. */
        public void setWidthPx(float value) {
                paint.setStrokeWidth(value);
        }

        /** Indica se la linea è visibile. */
        public boolean isVisible() {
		return isVisible;
	}

        /** Indica se la linea deve essere visibile. */
        public void isVisible(boolean value) {
                isVisible = value;
        }

        /**
         * Restituisce l'angolo in gradi dell'arco.
         *
         * @return Angolo in gradi dell'arco
         */
	public float getAngle() {
		// Recomputed on every read because the points may have been changed directly through the
		// returned Point.
		updateArcOval();
		return Math.abs(arcAngle);
	}

	/**
	 * Disegna la linea.
	 *
	 * @param canvas Oggetto grafico su cui disegnare la linea
	 */
	public void draw(Canvas canvas) {
		if (isVisible) {
			if (drawArc) {
                // Arc starts at 0° when the line goes right, 180° when it goes left, and sweeps by
                // the signed arcAngle.
                if (startPos.x < endPos.x)
                    canvas.drawArc(oval, 0, arcAngle, false, arcPaint);
                else
                    canvas.drawArc(oval, 180, arcAngle, false, arcPaint);
			}
			// Disegna la linea
			canvas.drawLine(startPos.x, startPos.y, endPos.x, endPos.y, paint);
		}
	}

	/**
	 * Ottiene l'angolo dell'arco in base alla distanza tra {@link #startPos} e
	 * {@link #endPos} e sposta l'area dell'arco sul punto di inizio della
	 * linea.
	 */
	private void updateArcOval() {
		// With start equal to end, dist is 0 and the divisions give NaN, so arcAngle becomes NaN.
		float distX = endPos.x - startPos.x;
		float distY = endPos.y - startPos.y;
		float dist = (float) Math.sqrt(distX * distX + distY * distY);
		// Arc radius is 30% of the line length, centered on the start point.
		float arcRadius = 0.3f * dist;
		oval.left = startPos.x - arcRadius;
		oval.right = startPos.x + arcRadius;
		oval.top = startPos.y - arcRadius;
		oval.bottom = startPos.y + arcRadius;
                if (startPos.x < endPos.x) {
                    // Negative angle between the +X axis and the line direction. Example: a line
                    // going down-right at 45° gives arcAngle = 45.
                    arcAngle = -(float) Math.toDegrees(Math.atan2(0, 1) - Math.atan2(distY / dist, distX / dist));
                } else {
                    // Measured from the -X axis. It is wrapped into (-180, 180] so the arc takes
                    // the short way.
                    arcAngle = -(float) Math.toDegrees(Math.atan2(0, -1) - Math.atan2(distY / dist, distX / dist));
                    if (arcAngle < -180)
                        arcAngle += 360;
                }
	}
}

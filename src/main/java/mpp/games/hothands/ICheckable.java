package mpp.games.hothands;

import android.graphics.Canvas;

import mpp.games.engine2d.IPositionable;

/**
 * Interfaccia base per gli oggetti posizionabili nella schermata e interagibili.
 *
 */
public interface ICheckable extends IPositionable {

	/** Aggiorna dopo <code>elapsed</code> secondi */
	void update(float elapsed);

	/** Disegna l'elemento sull'oggetto grafico <code>canvas</code> */
	void draw(Canvas canvas);

	/**
	 * Indica se visualizzare l'elemento in maniera capovolta.
	 *
	 * @param value	true se capovolto orizzontalmente, false altrimenti
	 */
	void isHorizontallyFliped(boolean value);

	/** Libera le risorse associate al controllo */
	void recycleGraphics();

	/** Indica se la casella è stata cliccata */
	boolean isChecked();

	/** Indica se disegnare la casella come cliccata in base al valore <code>value</code> */
	void isChecked(boolean value);
}

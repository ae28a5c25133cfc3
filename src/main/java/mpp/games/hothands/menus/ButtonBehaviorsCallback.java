/*
 * Single-method callback run when a button is clicked.
 */
package mpp.games.hothands.menus;

public interface ButtonBehaviorsCallback {
	public void onClick();
}

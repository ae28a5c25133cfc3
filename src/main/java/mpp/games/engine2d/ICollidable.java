package mpp.games.engine2d;

import android.view.MotionEvent;

/**
 * Engine2D object colliding interface.
 *
 */
public interface ICollidable
{
    /**
     * Methode de jeu pour la gestion d'une collision.
     * @param event
     */
    void handleCollision(MotionEvent event);
    
    /**
     * Methode de jeu pour la detection d'une collision.
     * @param x
     * @param y
     */
    boolean collisionPx(int x, int y);
}

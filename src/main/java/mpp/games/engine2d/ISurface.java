package mpp.games.engine2d;

import android.graphics.Canvas;

/**
 * Engine 2D objects can be drawn on.
 *
 */
public interface ISurface
{
    /**
     * Appelé pour permettre à la fenêtre d'initialiser ses éléments.
     */
    void onInitialize();
    
    /**
     * Appelé par le AnimationThread pour dessiner la surface.
     * @param canvas
     */
    void onDraw(Canvas canvas);
    
    /**
     * Appelé par le AnimationThread pour mettre à jour la surface.
     * @param timeMs
     */
    void onUpdate(long timeMs);
    
}

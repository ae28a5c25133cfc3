package mpp.games.engine2d;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface on which every {@link Sprite} is drawn. An {@link AnimationThread} updates and draws it
 * while the surface exists.
 */
public abstract class DrawablePanel extends SurfaceView implements ISurface, SurfaceHolder.Callback
{
    private Activity activity;
    private AnimationThread animationThread;

    public DrawablePanel(Activity activity)
    {
        super(activity);
        this.activity = activity;
        // The panel registers itself here, so surfaceCreated and surfaceDestroyed start and stop
        // its animation thread.
        getHolder().addCallback(this);
        setFocusable(true);
    }

    public Activity getActivity()
    {
        return activity;
    }

    public AnimationThread getAnimationThread()
    {
        return animationThread;
    }

    public float getXDPI()
    {
        return getResources().getDisplayMetrics().xdpi;
    }

    public float getYDPI()
    {
        return getResources().getDisplayMetrics().ydpi;
    }

    /**
     * Charge les graphiques du panel; appele a chaque creation de la surface.
     */
    public abstract void loadGraphics(DrawablePanel sender);

    /**
     * Libere les graphiques du panel.
     */
    public abstract void unloadGraphics();

    @Override
    public void onInitialize()
    {
        loadGraphics(this);
    }

    /**
     * Efface l'image precedente; les sous-classes dessinent ensuite.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.BLACK);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // A new thread is made each time the surface is created, because a Java thread cannot be
        // started again once it has ended.
        animationThread = new AnimationThread(holder, this);
        animationThread.setRunning(true);
        animationThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The running flag is cleared first so the thread's loop can end. The join is then retried
        // after each interrupt, so this method returns only once the thread has stopped and no
        // longer touches the surface.
        animationThread.setRunning(false);
        boolean retry = true;
        while (retry)
        {
            try
            {
                animationThread.join();
                retry = false;
            }
            catch (InterruptedException e) {}
        }
    }
}

package mpp.games.engine2d;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

/**
 * Animation et rendu du jeu. Ce thread utilise activement le Canvas pour
 * dessiner.
 * 
 */
public class AnimationThread extends Thread
{
	/**
	 * 0.016666 sec = 60 FPS
	 */
	private static final int FRAME_PERIOD = 16;

	@SuppressWarnings("unused")
	private static final int MAX_FPS = 60;
	/**
	 * At most five extra updates run per frame when late, so a long stall never turns into an
	 * unbounded catch-up loop.
	 */
	private static final int MAX_FRAME_SKIPS = 5;

	/**
	 * Length in ms of one statistics window; the FPS formula divides by STAT_INTERVAL / 1000, so a
	 * value under 1000 makes that an integer division by zero.
	 */
	private static final int STAT_INTERVAL = 1000;
	private static final int FPS_HISTORY_NR = 10;

	private ISurface panel;
	private SurfaceHolder surfaceHolder;

	private boolean isRunning = false;

	// Temp values
	private long beginTimer;
	private long timeDiff;

	// Statistics
	private long lastStatusStore;
	private long statusIntervalTimer;
	/**
	 * 10 intervales de 1000ms
	 */
	private double[] fpsStore;
	private long totalFramesSkipped;
	private long framesSkippedPerStatCycle;

	private int frameCountPerStatCycle;
	private long totalFrameCount;
	private double averageFps;
	private long statsCount;

	private Paint bgColor;

	/**
	 * Constructeur du thread d'animation.
	 * 
	 * @param surfaceHolder
	 *          Surface holder du jeu.
	 * @param panel
	 *          Surface sur lequel le contenu graphique est dessine.
	 */
	public AnimationThread(SurfaceHolder surfaceHolder, ISurface panel)
	{
		this.lastStatusStore = 0L;
		this.statusIntervalTimer = 0L;
		this.totalFramesSkipped = 0L;
		this.framesSkippedPerStatCycle = 0L;
		this.frameCountPerStatCycle = 0;
		this.totalFrameCount = 0L;
		this.statsCount = 0L;
		this.averageFps = 0.0;

		this.surfaceHolder = surfaceHolder;
		this.panel = panel;

		this.bgColor = new Paint();
		this.bgColor.setColor(Color.CYAN);
		panel.onInitialize();
	}

	/**
	 * Defini la condition de l'etat du thread.
	 * 
	 * @param value
	 *          Doit etre mis a vrai pour que le thread puisse s'executer.
	 */
	public void setRunning(boolean value)
	{
		this.isRunning = value;
	}

	public double getAverageFPS()
	{
		return this.averageFps;
	}
	
	public long getTotalFramesSkipped() {
		return totalFramesSkipped;
	}
	
	public long getTotalFrameCount() {
		return totalFrameCount;
	}

	/**
	 * Boucle du thread.
	 */
	@Override
	public void run()
	{
		Canvas c;

		this.initTimingElements();
		this.lastStatusStore = System.currentTimeMillis();
		while (this.isRunning)
		{
			c = null;
			synchronized (this.surfaceHolder)
			{
				try
				{
					// Locking the canvas while holding the holder's monitor keeps other code
					// synchronized on the same holder out for the whole frame.
					c = this.surfaceHolder.lockCanvas();
					// A null canvas means the surface is not ready; continue still runs the
					// finally block, and c is null there so nothing is posted.
					if (c == null)
						continue;
					
					this.beginTimer = System.currentTimeMillis();
					int framesSkipped = 0;
					// update game state
					
					this.panel.onUpdate(beginTimer);
					
					// render state to the screen
					this.panel.onDraw(c);

					this.timeDiff = System.currentTimeMillis() - this.beginTimer;
					// Example: a frame that took 10 ms sleeps 6 ms; one that took 40 ms gives -24
					// and sleeps not at all.
					int sleepTime = (int)(FRAME_PERIOD - this.timeDiff);

					if (sleepTime > 0)
					{
						try
						{
							Thread.sleep(sleepTime);
						}
						catch (InterruptedException e) {}
					}

					// Catch up on the game state without rendering when late
					while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS)
					{
						this.panel.onUpdate(System.currentTimeMillis());
						sleepTime += FRAME_PERIOD;
						framesSkipped++;
					}

					// Skips are counted per window and only added to the total when the window
					// closes in storeStats.
					this.framesSkippedPerStatCycle += framesSkipped;

					this.storeStats();
				}
				finally
				{
					// Posting in finally keeps the canvas unlocked even if onUpdate or onDraw
					// throws.
					if (c != null)
						this.surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	/**
	 * Initialise l'historique d'affichage aux FPS.
	 */
	private void initTimingElements()
	{
		// Initialise timing elements
		this.fpsStore = new double[FPS_HISTORY_NR];
		for (int i = 0; i < FPS_HISTORY_NR; i++)
		{
			this.fpsStore[i] = 0.0;
		}
	}

	/**
	 * Enregistre les FPS.
	 */
	private void storeStats()
	{
		this.frameCountPerStatCycle++;
		this.totalFrameCount++;

		// assuming that the sleep works each time
		this.statusIntervalTimer += (System.currentTimeMillis() - this.statusIntervalTimer);

		if (this.statusIntervalTimer >= this.lastStatusStore + STAT_INTERVAL)
		{
			// Calcul la moyenne des FPS sur chaque seconde...
			double actualFps = (double)(this.frameCountPerStatCycle / (STAT_INTERVAL / 1000));
			// Ring buffer of the last ten windows; statsCount picks the slot before it is
			// incremented.
			this.fpsStore[(int)(this.statsCount % FPS_HISTORY_NR)] = actualFps;

			// the last FPS values
			this.statsCount++;
			double totalFps = 0.0;
			for (int i = 0; i < FPS_HISTORY_NR; i++)
			{
				totalFps += this.fpsStore[i];
			}
			// Before the buffer is full, unfilled slots are still 0, so the sum is divided by the
			// windows actually stored.
			if (this.statsCount < FPS_HISTORY_NR)
			{
				// Si le joueur est tout juste en train de commencer une partie.
				this.averageFps = totalFps / this.statsCount;
			}
			else
			{
				this.averageFps = totalFps / FPS_HISTORY_NR;
			}

			this.totalFramesSkipped += this.framesSkippedPerStatCycle;

			this.framesSkippedPerStatCycle = 0;
			this.frameCountPerStatCycle = 0;
			// Window end is taken from the clock again rather than the check above, so time spent
			// here starts the next window.
			this.statusIntervalTimer = System.currentTimeMillis();

			this.lastStatusStore = statusIntervalTimer;
		}
	}
}

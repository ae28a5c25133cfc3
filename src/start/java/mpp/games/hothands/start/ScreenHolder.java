package mpp.games.hothands.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.concurrent.Semaphore;

import mpp.games.engine2d.DrawablePanel;

/**
 * The host's part of a SurfaceView under Robolectric, whose own holder gives no canvas: a surface
 * over a bitmap that the panel's AnimationThread draws on. Stepped, it lets one frame through
 * each time frame() is called; otherwise the thread draws freely.
 */
public class ScreenHolder implements SurfaceHolder {
	private final Bitmap screen;
	private final Semaphore frames;
	/**
	 * Released once for each posted frame. frame() waits on it.
	 */
	private final Semaphore posted = new Semaphore(0);
	/**
	 * Written by the caller's thread and read by the animation thread.
	 */
	private volatile boolean closed;

	public ScreenHolder(int width, int height, boolean stepped) {
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The frames semaphore is null when the holder is not stepped. Only a stepped holder may
		// call frame().
		frames = stepped ? new Semaphore(0) : null;
	}

	public Bitmap getScreen() {
		return screen;
	}

	/** Plays Android's part: the surface is created and given its size. */
	public void open(DrawablePanel panel) {
		panel.surfaceCreated(this);
		panel.surfaceChanged(this, 0, screen.getWidth(), screen.getHeight());
	}

	/** Lets the panel's thread draw one more frame, and waits until it is posted. */
	public void frame() {
		frames.release();
		posted.acquireUninterruptibly();
	}

	/** The surface is destroyed; the panel stops its thread. */
	public void close(DrawablePanel panel) {
		// closed is set before the release, so a thread blocked in lockCanvas wakes up to a null
		// canvas, not to another frame. Without the release, the join in surfaceDestroyed would
		// wait forever.
		closed = true;
		if (frames != null)
			frames.release();
		panel.surfaceDestroyed(this);
	}

	@Override
	public Canvas lockCanvas() {
		if (frames != null && !closed)
			frames.acquireUninterruptibly();
		// After close, the surface gives no canvas.
		return closed ? null : new Canvas(screen);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		// This is released after every post, stepped or not. Unstepped, the permits only pile up.
		posted.release();
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, screen.getWidth(), screen.getHeight());
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}

package es.zalridex.rmcapsremote;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * Draws the controller on the surface while its state is 1 (running); state 3 ends the loop.
 * The context and handler are not needed for drawing.
 */
public class GameThread extends Thread {

	private SurfaceHolder holder;
	private GameSurface surface;
	private volatile int state = 0;

	public GameThread(SurfaceHolder holder, Context context, Handler handler, GameSurface surface) {
		this.holder = holder;
		this.surface = surface;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void run() {
		while (state == 1) {
			Canvas canvas = holder.lockCanvas();
			// No canvas while the surface is not ready: try again on the next pass.
			if (canvas == null)
				continue;
			try {
				synchronized (holder) {
					surface.doDraw(canvas);
				}
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}

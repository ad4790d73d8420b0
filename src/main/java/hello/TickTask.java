/*
 * Dismisses the splash canvas when its timer fires.
 */
package hello;

import java.util.TimerTask;

final class TickTask extends TimerTask {

	private final SplashCanvas canvas;

	TickTask(SplashCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		this.canvas.dismiss();
	}
}

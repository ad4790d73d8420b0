package hello;

import java.util.TimerTask;

/**
 * Timer task that forwards each tick to mid.queueWorker.processQueue().
 */
final class RefreshTask extends TimerTask {
	private final HelloMIDlet mid;

	RefreshTask(final HelloMIDlet mid) {
		this.mid = mid;
	}

	public final void run() {
		mid.queueWorker.processQueue();
	}
}

/*
 * Restarts the scanner's inquiry each time the timer fires.
 */
package hello;

import java.util.TimerTask;

final class ScanTask extends TimerTask {

	private final HelloMIDlet midlet;

	ScanTask(HelloMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		this.midlet.scanner.restartScan();

	}

}

/*
 * Each processQueue call handles only the head of midlet.msgs. It increments the message's attempt
 * count and sends it, removing it once the sender reports success. On the eleventh attempt it
 * drops the message, shows a ticker notice and removes every direct or relayed contact whose route
 * passes through pm.name.
 */
package hello;

final class MessageQueueWorker implements Runnable {

	private final HelloMIDlet midlet;

	MessageQueueWorker(HelloMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {

	}

	public final void processQueue() {

		if (midlet.msgs.size() > 0) {
			PendingMessage pm = null;

			pm = (PendingMessage) midlet.msgs.elementAt(0);
			pm.attempts++;

			// Attempts 1 to 10 send; a message that reaches 11 is given up.
			if (pm.attempts < 11) {
				midlet.sender.send(pm.address, pm.message);

				if (midlet.sender.failed == false) {
					midlet.msgs.removeElementAt(0);
				}
			} else {
				// give up and drop every contact routed through the unreachable device
				midlet.msgs.removeElementAt(0);
				midlet.newer = true;
				midlet.ticker.setString(midlet.strings[53]
						+ HelloMIDlet.split(pm.message, "\b6")[0] + midlet.strings[54]);
				for (int i = 0; i < midlet.scanner.entries.size(); i++) {
					DeviceEntry entry = (DeviceEntry) midlet.scanner.entries
							.elementAt(i);

					String[] routeStrings = HelloMIDlet.split(
							entry.route, "\b5");

					for (int j = 0; j < routeStrings.length; j++) {
						if (routeStrings[j].compareTo(pm.name) == 0) {
							midlet.scanner.entries.removeElementAt(i);
							// Stepping back rechecks the element that shifted into slot i; break
							// stops scanning the removed entry's route.
							i--;
							midlet.listRefresher.refreshList();
							break;
						}
					}
				}
				for (int i = 0; i < midlet.relayedEntries.size(); i++) {
					DeviceEntry entry = (DeviceEntry) midlet.relayedEntries
							.elementAt(i);

					String[] routeStrings = HelloMIDlet.split(
							entry.route, "\b5");

					for (int j = 0; j < routeStrings.length; j++) {
						if (routeStrings[j].compareTo(pm.name) == 0) {
							midlet.relayedEntries.removeElementAt(i);
							i--;
							midlet.listRefresher.refreshList();
							break;
						}
					}
				}

			}
		}

	}

}

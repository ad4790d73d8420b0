/*
 * Dispatches each incoming message from source, but only when source equals the name of a direct
 * entry; other sources are ignored. The prefix picks the action: "\b]" is a tip, "((" replaces the
 * sender's data, any "\b7" means a contact list for parseContacts, "\b§" is routed, and anything
 * else goes to addthosethings without its first two characters. onMessage is synchronized, so
 * deliveries are handled one at a time. A NullPointerException is swallowed and ends handling of
 * that message.
 */
package hello;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

public final class MessageReceiver implements Runnable {
	private HelloMIDlet midlet;

	public MessageReceiver(HelloMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {

	}

	public final synchronized void onMessage(String source, String message) {
		try {
			for (int i = 0; i < midlet.scanner.entries.size(); i++) {
				DeviceEntry entry = (DeviceEntry) midlet.scanner.entries
						.elementAt(i);

				if (source.compareTo(entry.name) == 0) {

					// Tips are only accepted from entries whose fifth "\b1" field is "9"; the text
					// after the two-character prefix is added to markets and shown.
					if (message.startsWith("\b]")) {
						String[] dataFields = split(entry.data, "\b1");
						if (dataFields.length > 4
								&& dataFields[4].compareTo("9") == 0) {
							midlet.markets.addElement(message.substring(2));
							Alert uhh = null;
							try {
								uhh = new Alert("Tip", message.substring(2),
										Image
												.createImage("/200px-Gnome-stock_person.svg.png"),
										AlertType.INFO);
							} catch (IOException ioe) {

								ioe.printStackTrace();
							}
							uhh.setTimeout(Alert.FOREVER);
							midlet.display.setCurrent(uhh,
									midlet.display.getCurrent());
							midlet.display.vibrate(1000);
						}

					} else if (message.startsWith("((")) {
						entry.data = message;
						midlet.scanner.entries.setElementAt(entry, i);
					}

					else if (split(message, "\b7").length > 1) {
						parseContacts(message);
					}
					// routed message: forward it or take it if addressed to this device
					else if (message.startsWith("\b§")) {
						// Element 0 is "\b§" plus the originator's name. For
						// "\b§Alice\b5Me\b5\b:hiMe", the match at "Me" yields substring(2, 6 - 2)
						// = "hi" from Alice. A next hop without "\b:" is forwarded instead.
						String[] addressees = split(message, "\b5");
						String newMessage = "";
						for (int j = 0; j + 1 < addressees.length; j++) {
							if (addressees[j]
									.compareTo(midlet.friendlyName) == 0) {
								if (addressees[j + 1].startsWith("\b:")) {
									if (addressees[j + 1]
											.endsWith(midlet.friendlyName)) {
										newMessage = addressees[j + 1]
												.substring(
														2,
														addressees[j + 1]
																.length()
																- midlet.friendlyName
																		.length());
										midlet.addthosethings(
												newMessage,
												false,
												addressees[0].substring(2));
									}
								} else {
									midlet.sendtorightone(addressees[j + 1],
											message, false);
								}
							}
						}

					} else {

						midlet.addthosethings(message.substring(2), false,
								entry.name);
					}
				}
			}
		}

		catch (NullPointerException npe) {

		}

	}

	/**
	 * Splits on a literal separator and keeps empty pieces, so "a\b1\b1b" gives ["a", "", "b"].
	 * The result always has at least one element, unless original is null, in which case the
	 * caught NullPointerException makes it return null. Each piece is also printed to System.out.
	 */
	private static String[] split(String original, String separator) {
		String[] arrayok = null;

		try {
			Vector nodes = new Vector();
			// Parse nodes into vector
			int index = original.indexOf(separator);
			while (index >= 0) {
				nodes.addElement(original.substring(0, index));
				original = original.substring(index + separator.length());
				index = original.indexOf(separator);
			}
			// Get the last node
			nodes.addElement(original);

			arrayok = new String[nodes.size()];

			if (nodes.size() > 0) {
				for (int loop = 0; loop < nodes.size(); loop++) {
					arrayok[loop] = (String) nodes.elementAt(loop);
					System.out.println(arrayok[loop]);
				}
			}

		} catch (NullPointerException npe) {

		}

		return arrayok;
	}

	private void parseContacts(String string) {
		try {

			String[] betweenNodes = split(string, "\b_");
			// The groups come from splitting on "\b_", but only group 0, the sender's direct
			// contacts, is processed, because the body runs only when i is 0.
			for (int i = 0; i < 3 && i < betweenNodes.length; i++) {
				String[] entriesInString = split(betweenNodes[i], "\b8");
				for (int j = 0; j < entriesInString.length; j++) {
					boolean match = false;
					if (i == 0) {
						for (int k = 0; k < midlet.scanner.entries.size(); k++) {
							DeviceEntry entry = (DeviceEntry) midlet.scanner.entries
									.elementAt(k);
							if (split(entriesInString[j], "\b7")[0]
									.compareTo(entry.name) == 0) {
								match = true;
							}

						}
						for (int k = 0; k < midlet.relayedEntries.size(); k++) {
							DeviceEntry entry = (DeviceEntry) midlet.relayedEntries
									.elementAt(k);
							if (split(entriesInString[j], "\b7")[0]
									.compareTo(entry.name) == 0) {
								match = true;
							}

						}
						// Takes only unknown names with at least three "\b7" fields, non-empty
						// data other than "null", and a route not ending in "(())".
						if (match == false
								&& split(entriesInString[j], "\b7").length > 2
								&& split(entriesInString[j], "\b7")[1]
										.compareTo("null") != 0
								&& split(entriesInString[j], "\b7")[1]
										.compareTo("") != 0 &&
										!split(entriesInString[j], "\b7")[2].endsWith("(())")) {
							DeviceEntry entry = new DeviceEntry();
							entry.data = split(entriesInString[j], "\b7")[1];
							// The route is prefixed with this device. For example,
							// "Bob\b7((…))\b7Ann\b5Bob" received by "Me" gives route
							// "Me\b5Ann\b5Bob" and name "Bob"; the name comes from the last hop,
							// not field 0.
							entry.route = midlet.friendlyName
									+ "\b5"
									+ split(entriesInString[j], "\b7")[2];
							entry.name = split(entry.route, "\b5")[split(
									entry.route, "\b5").length - 1];
							String[] route = split(split(entriesInString[j],
									"\b7")[2], "\b5");
							// skip routes that already pass through this device
							boolean isLoop = false;
							for (int k = 0; k < route.length; k++) {

								if (route[k].compareTo(midlet.friendlyName) == 0) {
									isLoop = true;
								}
							}

							if (entry.name.endsWith("))") == false
									&& entry.route.endsWith("))") == false
									&& entry.data.endsWith("))") && isLoop == false) {
								midlet.relayedEntries.addElement(entry);
								midlet.newer = true;
								midlet.notificate(entry.data, entry);
								midlet.listRefresher.refreshList();

							}

						}

					}
				}

			}
		}

		catch (NullPointerException npe) {

		}

	}

}

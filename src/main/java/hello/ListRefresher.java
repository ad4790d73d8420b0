/*
 * Rebuilds the two UI lists, profile_nearby and comboBox, from midlet.markets, the scanner's
 * direct entries and midlet.relayedEntries, then serializes every contact into
 * midlet.contactstring. It runs synchronously whenever a caller invokes refreshList, because run()
 * does nothing. It first checks that the local friendly name still equals midlet.btname and shows
 * midlet.problem if it does not. It also drives midlet.newer through a counter so that every sixth
 * call marks the data as new.
 */
package hello;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Image;

final class ListRefresher implements Runnable {
	private final HelloMIDlet midlet;

	ListRefresher(HelloMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {

	}

	public final void refreshList() {
		LocalDevice chouser = null;
		try {
			chouser = LocalDevice.getLocalDevice();

			if (midlet.btname.compareTo(chouser.getFriendlyName()) != 0) {
				midlet.display.setCurrent(midlet.problem);
			}
		} catch (BluetoothStateException bse) {

			bse.printStackTrace();
		}

		// Saved before deleteAll so the selection can be restored below if the rebuilt list is
		// still long enough.
		int selectedIndexer = midlet.comboBox.getSelectedIndex();

		midlet.profile_nearby.deleteAll();
		midlet.comboBox.deleteAll();
		// Each market gets the money icon; if the image fails to load, it is listed without one.
		for (int q = 0; q < midlet.markets.size(); q++) {
			String mark = (String) midlet.markets.elementAt(q);
			try {
				String path = "/Crystal_Project_money.png";

				midlet.profile_nearby
						.append(mark, Image.createImage(path));
			} catch (IOException error) {
				midlet.profile_nearby.append(mark, null);
			}

		}

		for (int i = 0; i < midlet.scanner.entries.size(); i++) {
			DeviceEntry entry = (DeviceEntry) midlet.scanner.entries
					.elementAt(i);
			String listedName = "";
			boolean match = false;

			// skip names already listed or overlapping a listed name
			for (int q = 0; q < midlet.comboBox.size(); q++) {
				listedName = midlet.comboBox.getString(q);
				if (entry.name.compareTo(midlet.comboBox.getString(q)) == 0) {
					match = true;
				} else if (listedName.startsWith(entry.name)) {
					match = true;
				} else if (entry.name.startsWith(listedName)) {
					match = true;

				}

			}

			if (match == false) {
				// Only data that starts with "((" and has a fifth "\b1" field other than "9" is
				// listed; MessageReceiver takes "\b]" tips only from entries whose field is "9".
				if (HelloMIDlet.split(entry.data, "\b1").length > 4
						&& HelloMIDlet.split(entry.data, "\b1")[4]
						.compareTo("9") != 0
						&& entry.data.startsWith("((")) {

					try {
						
						String path = "/200px-Face-smile.svg.png";
						midlet.profile_nearby
								.append(entry.name, Image.createImage(path));
						String path_second = "/200px-Face-smile_2.png";
						midlet.comboBox
								.append(entry.name, Image.createImage(path_second));
					} catch (IOException error) {
						midlet.profile_nearby.append(entry.name, null);
						midlet.comboBox.append(entry.name, null);
					}

				}

			}

		}

		// Direct entries are listed first, so a relayed entry whose name overlaps one of them is
		// hidden.
		for (int i = 0; i < midlet.relayedEntries.size(); i++) {
			DeviceEntry entry = (DeviceEntry) midlet.relayedEntries
					.elementAt(i);
			String listedName = "";
			boolean match = false;

			for (int q = 0; q < midlet.comboBox.size(); q++) {
				listedName = midlet.comboBox.getString(q);
				if (entry.name.compareTo(midlet.comboBox.getString(q)) == 0) {
					match = true;
				} else if (listedName.startsWith(entry.name)) {
					match = true;
				} else if (entry.name.startsWith(listedName)) {
					match = true;
				}

			}
			if (match == false) {
				// Relayed entries must also have no "(" in their name, meaning splitting on it
				// yields a single piece.
				if (HelloMIDlet.split(entry.data, "\b1").length > 4
						&& HelloMIDlet.split(entry.data, "\b1")[4]
						.compareTo("9") != 0
						&& HelloMIDlet.split(entry.name, "(").length == 1
						&& entry.data.startsWith("((")) {

					try {
						String path = "/200px-Face-smile.svg.png";

						midlet.profile_nearby
								.append(entry.name, Image.createImage(path));
						String path_second = "/200px-Face-smile_2.png";
						midlet.comboBox
								.append(entry.name, Image.createImage(path_second));
						
					} catch (IOException error) {
						midlet.comboBox.append(entry.name, null);
						midlet.profile_nearby.append(entry.name, null);
					}

				}

			}

		}

		// With no contacts, a placeholder is listed in both lists and the ticker changes.
		if (midlet.comboBox.size() == 0) {
			midlet.comboBox.append(midlet.strings[51], null);
			midlet.profile_nearby.append(midlet.strings[78], null);
			midlet.ticker.setString(midlet.strings[55]);
		}
		if (midlet.comboBox.size() > selectedIndexer) {
			midlet.comboBox.setSelectedIndex(selectedIndexer, true);
		}
		// entries are "name\b7data\b7route", joined by "\b8"; direct and
		// indirect contacts are separated by "\b_"
		String contactstring = "";

		// Becomes true once a direct entry is written, so the "\b_" separator only appears when
		// both groups are non-empty. For example, direct A and B with relayed C give
		// "A…\b8B…\b_C…".
		boolean glueNodes = false;
		for (int i = 0; i < midlet.scanner.entries.size(); i++) {
			DeviceEntry entry = (DeviceEntry) midlet.scanner.entries
					.elementAt(i);

			contactstring += entry.name + "\b7" + entry.data + "\b7"
					+ entry.route;
			glueNodes = true;
			if (i + 1 != midlet.scanner.entries.size()) {
				contactstring += "\b8";
			}
		}
		if (midlet.relayedEntries.isEmpty() == false && glueNodes == true) {
			contactstring += "\b_";
		}
		for (int i = 0; i < midlet.relayedEntries.size(); i++) {
			DeviceEntry entry = (DeviceEntry) midlet.relayedEntries
					.elementAt(i);

			contactstring += entry.name + "\b7" + entry.data + "\b7"
					+ entry.route;
			if (i + 1 != midlet.relayedEntries.size()) {
				contactstring += "\b8";
			}
		}
		midlet.contactstring = contactstring;
		// Calls made while counter is 0 to 4 leave newer false and increment it; the next call,
		// which finds 5, sets newer true and resets the counter, so this happens once in six
		// calls.
		midlet.newer = false;

		if (midlet.counter < 5) {
			midlet.counter++;
		} else {
			midlet.newer = true;
			midlet.counter = 0;
		}

	}
}

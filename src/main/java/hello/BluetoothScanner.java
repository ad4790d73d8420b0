/*
 * Finds nearby Bluetooth devices and turns them into contacts. run() must be called first, because
 * it fetches the local device, makes it discoverable, keeps its discovery agent and starts a
 * general inquiry. The inquiry sets midlet.searching, and inquiryCompleted clears it. Each service
 * record whose host is not yet in entries gets the midlet's description string sent to its URL,
 * and the reply becomes a new DeviceEntry. startScan and restartScan begin an inquiry only while
 * searching is false. entries is shared with the list refresher, the message receiver and the
 * queue worker.
 */
package hello;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class BluetoothScanner implements Runnable, DiscoveryListener {
	private HelloMIDlet midlet;
	/**
	 * Assigned only in run(), as is localDevice; startScan and restartScan dereference both.
	 */
	DiscoveryAgent agent;
	String uuid = "A55665EE9F9146109085C2055C888B39"; // 32 hex characters
	/**
	 * Holds inquiry results whose address is not in entries; the check ignores this vector, so a
	 * device seen in several inquiries is added each time.
	 */
	public Vector discoveredDevices = new Vector();
	/**
	 * Scratch flag for the address checks below; each check resets it to false so the next
	 * callback starts clean.
	 */
	private boolean known = false;
	private LocalDevice localDevice;
	/**
	 * DeviceEntry objects for directly reached devices, in the order their replies arrived.
	 */
	Vector entries = new Vector();
	private String response;

	public BluetoothScanner(HelloMIDlet midlet) {
		this.midlet = midlet;

		this.midlet.finalscreen();
	}

	// DiscoveryListener interface

	public final void deviceDiscovered(RemoteDevice remoteDevice,
			DeviceClass deviceClass) {
		String address = remoteDevice.getBluetoothAddress();
		for (int i = 0; i < entries.size(); i++) {
			DeviceEntry device = (DeviceEntry) entries.elementAt(i);

			// compareTo returning 0 means the two address strings are equal.
			if (device.device.getBluetoothAddress().compareTo(address) == 0) {
				known = true;

			}

		}

		if (known == false) {
			discoveredDevices.addElement(remoteDevice);

		}
		known = false;
	}

	public final void inquiryCompleted(int discType) {
		midlet.ticker.setString(midlet.strings[56]);
		midlet.searching = false;
		midlet.listRefresher.refreshList();
	}

	public final void serviceSearchCompleted(int transID, int respCode) {

	}

	public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		for (int i = 0; i < servRecord.length; i++) {
			String url;

			for (int k = 0; k < entries.size(); k++) {
				DeviceEntry device = (DeviceEntry) entries.elementAt(k);

				if (device.device.getBluetoothAddress().compareTo(
						servRecord[i].getHostDevice().getBluetoothAddress()) == 0) {
					known = true;

				}

			}

			if (known == false) {

				DeviceEntry device = new DeviceEntry();
				try {
					// Requests no authentication or encryption and does not require the master
					// role.
					url = servRecord[i].getConnectionURL(0, false);

					// exchange profile descriptions with the new device
					response = midlet.sender.send(url,
							midlet.DescriptionString);
					midlet.ticker.setString(midlet.strings[57]);

					device.device = servRecord[i].getHostDevice();
					device.name = device.device.getFriendlyName(false);
					// A route lists hop names separated by "\b5", starting with this device, so a
					// direct contact has exactly two hops.
					device.route = midlet.friendlyName + "\b5" + device.name;
					device.data = response.trim();
					device.url = url;
					entries.addElement(device);
					midlet.listRefresher.refreshList();

					midlet.notificate(response.trim(), device);
					midlet.somethingtotell = true;
					midlet.newer = true;
				} catch (IOException ioe) {

					ioe.printStackTrace();
				} finally {

					// Runs even when the exchange threw, so the lists are rebuilt either way.
					midlet.listRefresher.refreshList();

				}
			}
			known = false;
		}
	}

	public final void startScan() {
		try {
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);
		} catch (BluetoothStateException error) {

			error.printStackTrace();
		}
		if (midlet.searching == false) {
			// BluetoothStateException is an IOException, so a failed startInquiry lands in the
			// catch below with searching still false.
			try {
				midlet.ticker.setString(midlet.strings[58]);
				agent.startInquiry(DiscoveryAgent.GIAC, this);

				midlet.searching = true;
				Alert uhh = null;
				uhh = new Alert(midlet.strings[59],
						midlet.strings[60], null,
						AlertType.INFO);
				// The alert stays until dismissed and then returns to the screen that was showing.
				uhh.setTimeout(Alert.FOREVER);
				midlet.display.setCurrent(uhh, midlet.display.getCurrent());

			} catch (IOException ioe) {

				Alert uhh = null;
				uhh = new Alert(midlet.strings[59],
						midlet.strings[61],
						null, AlertType.INFO);
				uhh.setTimeout(Alert.FOREVER);
				midlet.display.setCurrent(uhh, midlet.display.getCurrent());

			}
		} else {
			// An inquiry is already running, so only an alert is shown.
			Alert uhh = null;
			uhh = new Alert(midlet.strings[59],
					midlet.strings[62], null,
					AlertType.INFO);
			uhh.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(uhh, midlet.display.getCurrent());
		}

	}

	/**
	 * Works like startScan but reports only through the ticker; ScanTask calls it from a timer.
	 */
	public final void restartScan() {
		try {
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);
		} catch (BluetoothStateException error) {

			error.printStackTrace();
		}
		if (midlet.searching == false) {
			try {
				midlet.ticker.setString(midlet.strings[58]);
				agent.startInquiry(DiscoveryAgent.GIAC, this);

				midlet.searching = true;
			} catch (IOException ioe) {
				midlet.ticker.setString(midlet.strings[61]);
			}
		}

	}

	public final void run() {
		try {

			localDevice = LocalDevice.getLocalDevice();
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);
			agent = localDevice.getDiscoveryAgent();

			// Set before the inquiry starts so a timer-driven restartScan will not start a second
			// one.
			midlet.searching = true;
			agent.startInquiry(DiscoveryAgent.GIAC, this);

		} catch (BluetoothStateException e) {

			e.printStackTrace();
		}

	}
}

package hello;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * A second phone on an emulated radio of its own in the test JVM. It offers the MIDlet's service,
 * keeps each packet it receives and answers with its profile, as BluetoothServer does; it sends
 * with the project's MessageSender.
 */
final class Peer {
	final String profile;
	final Vector<String> received = new Vector<String>();
	volatile String name;
	private volatile Object stack;

	Peer(String profile) throws Exception {
		this.profile = profile;
		EmulatorTestsHelper.runNewEmulatorStack(() -> {
			try {
				LocalDevice local = LocalDevice.getLocalDevice();
				local.setDiscoverable(DiscoveryAgent.GIAC);
				L2CAPConnectionNotifier notifier = (L2CAPConnectionNotifier) Connector.open("btl2cap://localhost:"
						+ "A55665EE9F9146109085C2055C888B39;name=peer");
				stack = BlueCoveImpl.getThreadBluetoothStackID();
				name = local.getFriendlyName();
				while (true) {
					L2CAPConnection connection = notifier.acceptAndOpen();
					byte[] packet = new byte[10000];
					received.add(new String(packet, 0, connection.receive(packet)));
					connection.send(profile.getBytes());
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		Phone.waitFor(() -> name != null);
	}

	/** Sends a packet as MessageSender does for the MIDlet, and returns the answer. */
	String send(String url, String packet) throws Exception {
		String[] answer = new String[1];
		Thread thread = new Thread(() -> {
			BlueCoveImpl.setThreadBluetoothStackID(stack);
			answer[0] = new MessageSender(null).send(url, packet);
		});
		thread.start();
		thread.join();
		return answer[0];
	}

	/** The URL of the MIDlet's service on the phone with this address, found by a service search. */
	String urlOf(String address) throws Exception {
		String[] url = new String[1];
		Thread thread = new Thread(() -> {
			try {
				BlueCoveImpl.setThreadBluetoothStackID(stack);
				DiscoveryListener listener = new DiscoveryListener() {
					public void servicesDiscovered(int transID, ServiceRecord[] records) {
						url[0] = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
					}

					public void serviceSearchCompleted(int transID, int respCode) {
						synchronized (this) {
							notifyAll();
						}
					}

					public void deviceDiscovered(RemoteDevice device, DeviceClass type) {
					}

					public void inquiryCompleted(int discType) {
					}
				};
				synchronized (listener) {
					LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(null,
							new UUID[] { new UUID("A55665EE9F9146109085C2055C888B39", false) },
							new RemoteDevice(address) {
							}, listener);
					listener.wait(20000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.start();
		thread.join();
		return url[0];
	}
}

/*
 * Opens an L2CAP connection to the given URL, sends the message bytes, polls ready() until a reply
 * arrives, receives it into a 10000-byte buffer and closes the connection. failed records whether
 * the last call threw, and MessageQueueWorker reads it. On failure, the returned string is the
 * previous reply, which is empty before any succeeds.
 */
package hello;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connector;

public final class MessageSender implements Runnable {

	private String response = "";

	public boolean failed = false;

	public MessageSender(HelloMIDlet help) {

	}

	public final void run() {

	}

	public final String send(String address, String message) {

		boolean waiting = true;
		L2CAPConnection conn = null;
		try {
			RemoteDevice.getRemoteDevice(conn = (L2CAPConnection) Connector
					.open(address));
			conn.send(message.getBytes());

			// poll until the reply arrives
			while (waiting == true) {
				if (conn.ready()) {
					waiting = false;

					byte[] inputBuffer = new byte[10000];
					conn.receive(inputBuffer);

					response = new String(inputBuffer);

				}
			}

			conn.close();
			failed = false;

		} catch (IOException ioe) {
			failed = true;
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException e) {
				}
			}
		}
		// trim() also removes the NUL padding that fills the rest of the buffer.
		return response.trim();
	}
}

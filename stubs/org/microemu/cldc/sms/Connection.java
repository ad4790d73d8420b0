/*
 * Stand-in for the phone's SMS service (JSR-120): MicroEmulator's Connector opens "sms://<number>"
 * through this class. There is no phone network here, so each sent text message is written to
 * standard output with its number.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		Connection connection = new Connection();
		connection.number = name.substring("sms://".length());
		return connection;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		if (number == null) {
			throw new IOException("closed");
		}
		System.out.println("SMS to " + number + ": " + ((Text) msg).text);
	}

	public void close() {
		number = null;
	}

	static final class Text implements TextMessage {
		String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}

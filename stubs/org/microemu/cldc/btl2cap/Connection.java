/*
 * Adapter between MicroEmulator's Connector and BlueCove for "btl2cap:" URLs. BlueCove's emulated
 * radio (bluecove-emu) cannot send on an L2CAP server connection whose URL names no TransmitMTU,
 * which a real phone's stack accepts; so a server URL without one gets the L2CAP default of 672
 * bytes. Every URL is then opened by BlueCove.
 */
package org.microemu.cldc.btl2cap;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ConnectionImplementation {

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (name.startsWith("btl2cap://localhost:") && name.indexOf(";TransmitMTU=") < 0) {
			name += ";TransmitMTU=672";
		}
		return MicroeditionConnector.open(name, mode, timeouts);
	}
}

/*
 * Holds one contact: its device, name, received data, relay route, connection URL and block flag.
 */
package hello;

import javax.bluetooth.RemoteDevice;

public final class DeviceEntry {

	public RemoteDevice device;
	public String name;
	public String data = "((00|000|0|0|0|0|0|Interessen*Hab|Such*00|000|0|0|0|0|0*0|0))";
	public String route;
	public String url = " ";

	public boolean blocked = false;

}

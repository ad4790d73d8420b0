/*
 * Runs an L2CAP server that takes one connection at a time, reads a single message, answers with
 * the midlet's description string and closes the link. If the sender's friendly name matches a
 * scanner entry, the packet is split on "\b6" and its parts go to the midlet's receiver. Otherwise
 * the sender's name and raw message are stored in senders by address, and a service search for the
 * same UUID is started on it. When that search finds services, servicesDiscovered builds a new
 * DeviceEntry from the stored pair and notifies the midlet. run loops until stop sets stopped and
 * closes the notifier.
 */
package hello;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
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

public final class BluetoothServer
implements Runnable, DiscoveryListener {
  private L2CAPConnectionNotifier notifier;
  private HelloMIDlet midlet;
  /**
   * Read by the accept loop in run; set by stop or when the server cannot be opened.
   */
  private boolean stopped = false;
  private String received;
  private L2CAPConnection connection;
  private RemoteDevice remoteDevice;
  private LocalDevice localDevice;
  private DiscoveryAgent discoveryAgent;
  private String remoteName = " ";
  /**
   * Serves both as the advertised server UUID in run and as the UUID searched for on unknown
   * senders.
   */
  private String serviceUuid = "A55665EE9F9146109085C2055C888B39";
  // name and packet of each unknown sender, by address, for its service search results
  private Hashtable senders = new Hashtable();

/**
 * If the stack is unavailable, localDevice and discoveryAgent stay null, so a later searchServices
 * throws inside run's loop, where the exception is swallowed.
 */
public BluetoothServer(HelloMIDlet mid)	  {
	  try {
		  midlet = mid;
		  this.localDevice = LocalDevice.getLocalDevice();
		  this.discoveryAgent = localDevice.getDiscoveryAgent();
	  } catch (BluetoothStateException e) {
		  e.printStackTrace();
	  }
  }

  /**
   * Example: split("a\b6b\b6c", "\b6") gives {"a","b","c"}; no separator gives one element; a
   * trailing separator gives an empty last element; a null argument returns null.
   */
  private static String[] split(String original, String separator) {
	  String[] Array = null;
	   try
	   {
	      Vector nodes = new Vector();

	      int index = original.indexOf(separator);
	      while ( index >= 0 )
	      {
	         nodes.addElement( original.substring( 0, index ) );
	         original = original.substring( index + separator.length() );
	         index = original.indexOf(separator);
	      }
	      nodes.addElement( original );
	      Array = new String[nodes.size()];
	      if ( nodes.size() > 0) for (int loop = 0; loop < nodes.size(); loop++)
	      {
	         Array[loop] = (String)nodes.elementAt(loop);
	         System.out.println(Array[loop] );
	      }

	   }
	   catch (  NullPointerException e) {}
	   return Array;
   }


  /**
   * The flag is set before closing, so a failing or null notifier still stops the loop.
   */
  public final void stop() {
	  try {
		  stopped = true;
		  notifier.close();
	  } catch (Exception e) { }
  }

  public final void run() {
	  // Local L2CAP server URL carrying the service UUID, no authentication and a service name.
	  String url = "btl2cap://localhost:" + serviceUuid;
	  url += ";authenticate=false";
	  url += ";name=" + "funkschleuder";
	  try {
		  notifier = (L2CAPConnectionNotifier) Connector.open(url);
	  }
	  catch (IOException e)            {//Bluetooth nicht an
		  midlet.ticker.setString("Bluetooth Error");
		  stopped = true;
	  }
	  catch (SecurityException e)      {
		  stopped = true;
	  }
	  while ( !stopped ) {
		  try {
			  midlet.newer = true; midlet.somethingtotell = true;
			  connection = notifier.acceptAndOpen();
			  remoteDevice = RemoteDevice.getRemoteDevice(connection);
			  remoteName = (remoteDevice.getFriendlyName(false));
			  boolean notNew = true;
			  // Polls ready until data arrives, then reads exactly one message.
			  while(notNew) {
				  if(connection.ready()) {
					  notNew = false;
					  byte[] message = new byte[10000];
					  connection.receive(message);
					  // The String spans the whole 10000-byte buffer, so unused trailing zero
					  // bytes are included until trim removes them.
					  received = new String(message);
				  }
			  }
			  String packet = received.trim();
			  // trim also strips a leading "\b" because it is below space, so it is put back here.
			  if(received.startsWith("\b")){
				  packet = "\b" + received.trim();
			  }
			  String s = midlet.DescriptionString;
			  byte[] returnedmessage = s.getBytes();
			  connection.send(returnedmessage);
			  connection.close();
			  boolean old = false;
			  for (int i = 0; i < midlet.scanner.entries.size(); i++) {
					  DeviceEntry d = (DeviceEntry) midlet.scanner.entries.elementAt(i);
					  if (d.name.compareTo(remoteName) == 0) {
						  old = true;
						  String[] parts = split(packet, "\b6");
						  // Needs at least two parts; the first three parts are delivered, any
						  // further parts are dropped.
						  if (parts.length > 1) {midlet.receiver.onMessage(d.name,parts[0]);midlet.receiver.onMessage(d.name,parts[1]);if (parts.length > 2) midlet.receiver.onMessage(d.name,parts[2]);}
					  }
			  }
			  if(!old) {
				  midlet.newer = true;
				  UUID[] uuids = new UUID[1];
				  uuids[0] = new UUID(serviceUuid, false);
				  // Results arrive in servicesDiscovered on this object, which takes the found
				  // host's name and packet from senders.
				  senders.put(remoteDevice.getBluetoothAddress(), new String[] {remoteName, received});
				  // The search is asynchronous; this object receives its results.
				  discoveryAgent.searchServices(null, uuids, remoteDevice, this);
				  midlet.listRefresher.refreshList();
			  }
		  } catch (Exception e) { 
		  }
	  }
  }

  public final void deviceDiscovered(RemoteDevice rd, DeviceClass dc) {

  }
  public final void inquiryCompleted(int discType) {
  }
  public final void serviceSearchCompleted(int transID, int respCode) {
  }
  public final void servicesDiscovered(int transID, ServiceRecord [] sr) {
	  boolean old = false;
	  for (int i=0; i<sr.length; i++) {
		  for(int u = 0; u < midlet.scanner.entries.size(); u++) {
		  	  DeviceEntry o = (DeviceEntry) midlet.scanner.entries.elementAt(u);
		  	  String string = o.device.getBluetoothAddress();
		  	  String str = sr[i].getHostDevice().getBluetoothAddress();
		  	  if(string.compareTo(str)==0) {
		  		  old = true;
		  		}
		  }
		  if(!old) {
			  String connectionURL = sr[i].getConnectionURL(0,false);
			  DeviceEntry l2capEntry = new DeviceEntry();
			  // Present when the search was started by run for this host.
			  String[] sender = (String[]) senders.get(sr[i].getHostDevice().getBluetoothAddress());
			  l2capEntry.device = sr[i].getHostDevice();
			  l2capEntry.name =  sender[0];
			  // Route is this device's friendly name, "\b5", then the sender's name.
			  l2capEntry.route = midlet.friendlyName + "\b5" + l2capEntry.name;
			  l2capEntry.data = sender[1].trim();
			  l2capEntry.url = connectionURL;
			  midlet.scanner.entries.addElement(l2capEntry);
			  midlet.notificate(sender[1].trim(), l2capEntry);
			  midlet.somethingtotell = true;
			  midlet.newer = true;
			  midlet.listRefresher.refreshList();
		  }
	  }

  }

}

/*
 * Timer task that refreshes the list when a scanner entry's name, or strings[51], appears more
 * than once in the combo box. It then starts a service search on the first queued discovered
 * device, with the scanner as listener, handling at most one device per run.
 */
package hello;

import java.util.TimerTask;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;

final class ServiceSearchTask extends TimerTask {
    private final HelloMIDlet mid;

    ServiceSearchTask(final HelloMIDlet mid) {
    	this.mid = mid;
    }

    public final void run() {
      // refresh when a name shows up more than once in the combo box
      int count = 0;
    	// count is reset after each entry, so it counts matches for one name only.
    	for (int i = 0; i < mid.scanner.entries.size(); i++) {
    		DeviceEntry u = (DeviceEntry) mid.scanner.entries.elementAt(i);
    		for (int j = 0; j < mid.comboBox.size(); j++) {
    			if (u.name.compareTo(mid.comboBox.getString(j))==0) {
    			    count++;
    		    }
	    	}
    		if (count > 1) {
    			// May run once for every duplicated entry in the same tick.
    			mid.listRefresher.refreshList();
	        }
    		count = 0;
	    }
	    for (int i = 0; i < mid.comboBox.size(); i++) {
	    	// Applies the same duplicate check to strings[51].
	    	if (mid.strings[51].compareTo(mid.comboBox.getString(i)) == 0) {
	    		count++;
	    	}
	    }
  		if (count > 1) {
  			mid.listRefresher.refreshList();
  		}

  	    if(mid.scanner.discoveredDevices.size() > 0){

  	        RemoteDevice rmdevice = (RemoteDevice)mid.scanner.discoveredDevices.elementAt(0);
  		 
  		UUID[] arsearchUUID = new UUID[1];
  		arsearchUUID[0] = new UUID(mid.scanner.uuid, false);

  		try {
  			mid.scanner.agent.searchServices(null, arsearchUUID, rmdevice, mid.scanner);
  			// Removed only once the search was accepted; on BluetoothStateException the device
  			// stays first and is retried next run.
  			mid.scanner.discoveredDevices.removeElementAt(0);
  		} catch (BluetoothStateException e) {
  		}
     }
  	    
    }
}

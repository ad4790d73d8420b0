/*
 * Starts the MIDlet with its radio pointed at an empty port and checks that it still reaches the
 * main list, shows a Bluetooth error in the ticker, and that Exit ends it.
 */
package hello;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** A phone whose Bluetooth is off: its emulated radio points at a port where nothing answers. */
public class NoBluetoothTest {

	@Test
	public void withoutBluetoothTheScreensComeUpAndExitEndsTheApp() throws Exception {
		// Port 0 picks a free port, and closing the socket at once leaves a port where no RMI
		// registry listens.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("bluecove.emu.rmiRegistryPort", Integer.toString(closed.getLocalPort()));
		}
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		Thread thread = new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "hello.HelloMIDlet" }));
		// Daemon, so the emulator thread cannot keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof HelloMIDlet);
		// Phone.start is not used because it sets up an emulated radio, so Phone.midlet is set by
		// hand for Phone's helpers.
		Phone.midlet = (HelloMIDlet) MIDletBridge.getCurrentMIDlet();
		Phone.waitFor(() -> Phone.midlet.display != null && !(Phone.current() instanceof SplashCanvas));
		HelloMIDlet midlet = Phone.accept();
		assertEquals("Bluetooth Error", midlet.ticker.getString());
		Phone.press("Exit");
		StartTest.ends(midlet);
	}
}

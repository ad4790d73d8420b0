package hello;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Runs hello.HelloMIDlet in MicroEmulator's headless device inside the test JVM, as
 * org.microemu.app.Headless does (memory RMS), on BlueCove's in-JVM emulated radio, and works its
 * screens through the emulator as a user does.
 */
final class Phone {
	static HelloMIDlet midlet;

	/** Starts the MIDlet, or starts it again on the same record store; startApp does not return. */
	static HelloMIDlet start() {
		final HelloMIDlet old = midlet;
		if (old == null) {
			try {
				// the MIDlet's radio is the default for every thread; Peer gives each other phone a radio of its own
				EmulatorTestsHelper.runNewEmulatorStack(() -> {
					try {
						BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
					} catch (BluetoothStateException e) {
						throw new AssertionError(e);
					}
					Headless.main(new String[] { "--appclassloader", "system", "hello.HelloMIDlet" });
				});
			} catch (BluetoothStateException e) {
				throw new AssertionError(e);
			}
		} else {
			Thread thread = new Thread(() -> ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true));
			thread.setDaemon(true);
			thread.start();
		}
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != old && MIDletBridge.getCurrentMIDlet() instanceof HelloMIDlet
				&& ((HelloMIDlet) MIDletBridge.getCurrentMIDlet()).listRefresher != null);
		midlet = (HelloMIDlet) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> !(current() instanceof SplashCanvas));
		return midlet;
	}

	/** A new user's way from the licence screen to the main list. */
	static HelloMIDlet startAndAccept() {
		start();
		return accept();
	}

	/** From the licence screen to the main list. */
	static HelloMIDlet accept() {
		press(midlet.accept);
		showing(midlet.languages);
		press(midlet.ok);
		waitFor(() -> "Check age".equals(current().getTitle()));
		press(midlet.yes);
		return showing(midlet.main_list);
	}

	static Displayable current() {
		return midlet.display.getCurrent();
	}

	/** The labels of the current screen's soft keys, as the device shows them. */
	static java.util.List<String> softKeys() {
		java.util.List<String> labels = new java.util.ArrayList<String>();
		for (Object key : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI()) {
			labels.add(((CommandUI) key).getCommand().getLabel());
		}
		return labels;
	}

	/** A soft key on the current screen, handled on the device's event thread. */
	static void press(Command command) {
		CountDownLatch done = new CountDownLatch(1);
		midlet.display.callSerially(() -> {
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, current());
			done.countDown();
		});
		waitFor(() -> done.getCount() == 0);
	}

	/** The soft key with this label on the current screen. */
	static void press(String label) {
		for (Object key : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI()) {
			if (((CommandUI) key).getCommand().getLabel().equals(label)) {
				press(((CommandUI) key).getCommand());
				return;
			}
		}
		throw new AssertionError("no soft key " + label + " in " + softKeys());
	}

	/** Waits until the screen is shown: the device changes screens after the command returns. */
	static HelloMIDlet showing(Displayable screen) {
		waitFor(() -> current() == screen);
		return midlet;
	}

	/** Picks an entry of a list once the list is shown. */
	static void select(List list, int index) {
		showing(list);
		list.setSelectedIndex(index, true);
		press(List.SELECT_COMMAND);
	}

	/** A phone in range whose profile was exchanged, listed under "Around me" and as a recipient. */
	static DeviceEntry contact(String name, String data) {
		DeviceEntry entry = new DeviceEntry();
		entry.device = new RemoteDevice(String.format("%012X", midlet.scanner.entries.size() + 0xA0)) {
		};
		entry.name = name;
		entry.data = data;
		entry.route = midlet.friendlyName + "\b5" + name;
		midlet.scanner.entries.addElement(entry);
		midlet.listRefresher.refreshList();
		return entry;
	}

	/** The text of the chat form's items, one item a line. */
	static String chat() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < midlet.f1.size(); i++) {
			if (midlet.f1.get(i) instanceof StringItem) {
				text.append(((StringItem) midlet.f1.get(i)).getText()).append('\n');
			}
		}
		return text.toString();
	}

	/** How often a timer task runs, in milliseconds (java.util.Timer keeps it negative for fixed delays). */
	static long period(TimerTask task) {
		try {
			Field period = TimerTask.class.getDeclaredField("period");
			period.setAccessible(true);
			return Math.abs(period.getLong(task));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether an action prints this text to standard output, also from a thread it starts. */
	static boolean prints(String text, Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
			waitFor(() -> printed.toString().contains(text));
			return true;
		} catch (AssertionError timedOut) {
			return false;
		} finally {
			System.setOut(out);
		}
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on the screen " + current() + " " + (current() == null ? "" : current().getTitle()));
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

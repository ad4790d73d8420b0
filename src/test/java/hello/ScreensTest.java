/*
 * Works the screens reached from soft keys on one MIDlet, started once for the class: help and
 * about alerts, inserting smileys and clearing the chat, the auto search timer around the chat,
 * and the screen shown when the device name changes. The tests do not run in a fixed order, so
 * each sets the screen it needs first.
 */
package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Help, About, Report Abuse, smileys, the auto search around the chat, and the name guard. */
public class ScreensTest {
	static HelloMIDlet midlet;

	@BeforeClass
	public static void newUser() {
		midlet = Phone.startAndAccept();
	}

	/**
	 * Shows the screen, presses the soft key with this label and returns the alert's text.
	 */
	static String alertOn(Displayable screen, String key) {
		midlet.display.setCurrent(screen);
		Phone.showing(screen);
		Phone.press(key);
		Phone.waitFor(() -> Phone.current() instanceof Alert);
		return ((Alert) Phone.current()).getString();
	}

	@Test
	public void helpOnEachScreenTellsWhatItDoes() {
		String main = alertOn(midlet.main_list, "Help");
		String chat = alertOn(midlet.f1, "Help");
		String around = alertOn(midlet.profile_nearby, "Help");
		String form = alertOn(midlet.frm_test_me, "Help");
		assertTrue(main.startsWith("Chat with people near you"));
		assertTrue(chat.startsWith("Choose a person"));
		assertTrue(around.startsWith("Select a person"));
		assertTrue(form.startsWith("Change things"));
		// MicroEmulator's Menu list is current while a command picked from it runs
		midlet.display.setCurrent(new List("Menu", List.IMPLICIT));
		Phone.waitFor(() -> Phone.current() instanceof List && Phone.current() != midlet.main_list);
		// Calls commandAction from the event thread while a Menu list is current; help must still
		// show the main list's text, strings[74].
		midlet.display.callSerially(() -> midlet.commandAction(midlet.help, midlet.main_list));
		Phone.waitFor(() -> Phone.current() instanceof Alert);
		assertEquals(midlet.strings[74], ((Alert) Phone.current()).getString());
	}

	@Test
	public void aboutAndReportAbuse() {
		assertEquals(midlet.strings[73], alertOn(midlet.main_list, "About"));
		midlet.display.setCurrent(midlet.main_list);
		Phone.showing(midlet.main_list);
		assertTrue(Phone.prints("mailto:abuse@radiochat.example?subject=Report Abuse", () -> Phone.press("Report Abuse")));
	}

	@Test
	public void smileysGoIntoTheMessageAndClearEmptiesTheChat() {
		midlet.display.setCurrent(midlet.f1);
		midlet.tf2.setString("");
		// Picking entries 5, 7 and 0 of the smileys list adds ":-D", "B-)" and ":-)" to the
		// message field, in that order.
		for (int smiley : new int[] { 5, 7, 0 }) {
			Phone.showing(midlet.f1);
			Phone.press("Smileys");
			Phone.select(midlet.smileys_ok, smiley);
		}
		assertEquals(":-DB-):-)", midlet.tf2.getString());
		// Adds a received line so that Clear has something to remove; afterwards the form keeps
		// its first two items and the label count is zero.
		midlet.addthosethings("hello7", false, "bob");
		assertTrue(midlet.f1.size() > 2);
		Phone.showing(midlet.f1);
		Phone.press("Clear");
		assertEquals(2, midlet.f1.size());
		assertEquals(0, midlet.labels);
	}

	@Test
	public void theAutoSearchPausesInTheChatAndResumesOnBack() throws Exception {
		TimerTask before = midlet.scanTask;
		midlet.display.setCurrent(midlet.main_list);
		Phone.select(midlet.main_list, 0);
		Phone.showing(midlet.f1);
		// Opening the chat has already cancelled the auto search task.
		assertFalse(before.cancel());
		Phone.press("Back");
		Phone.showing(midlet.main_list);
		assertNotEquals(before, midlet.scanTask);
		// On Back a new task is scheduled with the default 4-minute period; cancel() returning
		// true shows it was still scheduled.
		assertEquals(4 * 60 * 1000L, Phone.period(midlet.scanTask));
		assertTrue(midlet.scanTask.cancel());
	}

	@Test
	public void aChangedBluetoothNameShowsTheProblemScreen() {
		String name = midlet.btname;
		midlet.btname = "someone else";
		midlet.listRefresher.refreshList();
		// The name is restored right after the refresh, yet the problem screen stays, with Exit as
		// its only key.
		midlet.btname = name;
		Phone.showing(midlet.problem);
		assertEquals("[Exit]", Phone.softKeys().toString());
	}
}

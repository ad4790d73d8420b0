/*
 * Runs the chat and discovery paths end to end: the MIDlet sits on its emulated radio while two
 * Peer phones, each on a radio of its own, answer it or send to it. Setup runs once for the class.
 * The MIDlet's search finds one peer, then the other peer finds the MIDlet's service by address
 * and sends its profile, so both are in the scanner's entries before any test runs. Tests share
 * that MIDlet, its send queue and its relayed list, so each waits on a condition rather than
 * assuming a fresh phone. Packets are cut into sections by \b6, contacts by \b8, a contact's name,
 * profile and route by \b7, and route hops by \b5.
 */
package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ImageItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet beside two more phones on the emulated radio: Bob, whom it finds, and a tip sender who finds it. */
public class ChatTest {
	static HelloMIDlet midlet;
	static Peer bob;
	static Peer tipster;
	/**
	 * The connection URL of the MIDlet's service, as the tipster's service search finds it; every
	 * packet a peer sends to the MIDlet goes here.
	 */
	static String url;
	/**
	 * The start alert is read in setup because later screens replace it.
	 */
	static String searchAlert;

	/**
	 * The peers' profiles differ only in this one field; ProfileTest.profile turns the spaces into
	 * field separators.
	 */
	static String profile(String personality) {
		return ProfileTest.profile("25 180 0 0 " + personality + " 0 2 0123", "\b3", "chess bikes 0 0 1 1 1 1 1 1 0");
	}

	@BeforeClass
	public static void phonesNearby() throws Exception {
		midlet = Phone.startAndAccept();
		bob = new Peer(profile("1"));
		// Lets the search begun at start finish before main list entry 3 starts one by hand.
		Phone.waitFor(() -> !midlet.searching);
		Phone.select(midlet.main_list, 3);
		searchAlert = Phone.current().getTitle() + ": " + ((Alert) Phone.current()).getString();
		// Requires the peer to be listed and the search to be over, so the profile exchange is
		// complete before tests read the entry.
		Phone.waitFor(() -> entry(bob.name) != null && !midlet.searching);
		tipster = new Peer(profile("9"));
		url = tipster.urlOf(LocalDevice.getLocalDevice().getBluetoothAddress());
		// The MIDlet answers an incoming packet with its own profile, and that answer is what send
		// returns.
		assertEquals(midlet.DescriptionString, tipster.send(url, tipster.profile));
		Phone.waitFor(() -> entry(tipster.name) != null);
	}

	/**
	 * Linear search by name that returns the first match, or null, which the waits in setup read
	 * as "not found yet".
	 */
	static DeviceEntry entry(String name) {
		for (int i = 0; i < midlet.scanner.entries.size(); i++) {
			if (((DeviceEntry) midlet.scanner.entries.elementAt(i)).name.equals(name)) {
				return (DeviceEntry) midlet.scanner.entries.elementAt(i);
			}
		}
		return null;
	}

	@Test
	public void searchExchangesProfilesAndListsThePhoneFound() {
		assertEquals("Information: Search started", searchAlert);
		assertEquals(bob.profile, entry(bob.name).data);
		assertTrue(bob.received.contains(midlet.DescriptionString));
		// The lists are refreshed apart from the exchange, so this polls instead of asserting
		// once.
		Phone.waitFor(() -> lists(midlet.comboBox, bob.name) && lists(midlet.profile_nearby, bob.name));
	}

	@Test
	public void anIncomingPhoneGetsTheProfileAndIsAddedAfterAServiceSearch() {
		assertEquals(tipster.profile, entry(tipster.name).data);
	}

	/** Opens the chat from the main list and picks the recipient. */
	static void chatWith(String name) {
		// Sets the main list first because an earlier test may have left another screen current;
		// entry 0 opens the chat form f1.
		midlet.display.setCurrent(midlet.main_list);
		Phone.select(midlet.main_list, 0);
		Phone.showing(midlet.f1);
		// If the name is missing, the selection stays as it was and the assert below reports the
		// name that is selected.
		for (int i = 0; i < midlet.comboBox.size(); i++) {
			if (midlet.comboBox.getString(i).equals(name)) {
				midlet.comboBox.setSelectedIndex(i, true);
			}
		}
		assertEquals(name, midlet.comboBox.getString(midlet.comboBox.getSelectedIndex()));
	}

	static boolean lists(Choice choice, String name) {
		for (int i = 0; i < choice.size(); i++) {
			if (choice.getString(i).equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits up to Phone.waitFor's limit. Received packets are never removed, so a prefix seen
	 * before returns the earliest match.
	 */
	static String packetTo(Peer peer, String start) {
		Phone.waitFor(() -> peer.received.stream().anyMatch(packet -> packet.startsWith(start)));
		return peer.received.stream().filter(packet -> packet.startsWith(start)).findFirst().get();
	}

	/**
	 * Smileys in a shown line appear as ImageItems, so this count shows whether they were drawn.
	 */
	static int images() {
		int images = 0;
		for (int i = 0; i < midlet.f1.size(); i++) {
			images += midlet.f1.get(i) instanceof ImageItem ? 1 : 0;
		}
		return images;
	}

	@Test
	public void aChatLineIsShownQueuedAndSentWithProfileAndContacts() {
		chatWith(bob.name);
		midlet.tf2.setString("hello");
		Phone.press(midlet.sendit);
		assertTrue(Phone.chat().contains("Me to " + bob.name + ": \nhello "));
		assertEquals("", midlet.tf2.getString());
		// Bob's packet has three sections: the line followed by a digit, the MIDlet's profile,
		// then its contact list.
		String[] parts = packetTo(bob, "\b:hello").split("\b6");
		assertTrue(parts[0].matches("\b:hello[0-9]"));
		assertEquals(midlet.DescriptionString, parts[1]);
		// Each contact is written as name, profile and route; here the route runs from the
		// MIDlet's friendly name to bob.
		assertTrue(parts[2].contains(bob.name + "\b7" + bob.profile + "\b7" + midlet.friendlyName + "\b5" + bob.name));
	}

	@Test
	public void anEmptyMessageIsRefused() {
		chatWith(bob.name);
		// Waits until the queue is empty so that no line left by an earlier test reaches bob while
		// the count is compared.
		Phone.waitFor(() -> midlet.msgs.isEmpty());
		int queued = bob.received.size();
		midlet.tf2.setString("");
		Phone.press(midlet.sendit);
		assertEquals("You cannot send a message without content.", ((Alert) Phone.current()).getString());
		assertTrue(midlet.msgs.isEmpty());
		assertEquals(queued, bob.received.size());
	}

	@Test
	public void aReceivedLineIsShownUnderTheSendersNameWithSmileysOnce() throws Exception {
		int images = images();
		bob.send(url, "\b:see you :-) B-)5\b6" + bob.profile + "\b6");
		// The image count is compared with the count taken before, so images left by earlier tests
		// do not matter.
		Phone.waitFor(() -> Phone.chat().contains(bob.name + ": \nsee you \n \n") && images() == images + 3);
		String chat = Phone.chat();
		// The same line is sent again; the exact assert below shows it adds nothing, and only the
		// bye line follows.
		bob.send(url, "\b:see you :-) B-)5\b6" + bob.profile + "\b6");
		bob.send(url, "\b:bye3\b6" + bob.profile + "\b6");
		Phone.waitFor(() -> Phone.chat().contains("bye"));
		assertEquals(chat + bob.name + ": \nbye    \n", Phone.chat());
	}

	@Test
	public void contactListsTravelAndLinesGoAlongTheirRoutes() throws Exception {
		String me = midlet.friendlyName;
		String carol = "carol\b7" + profile("0") + "\b7" + bob.name + "\b5carol";
		// Dave's route already passes through this phone, while carol's does not.
		String dave = "dave\b7" + profile("0") + "\b7" + bob.name + "\b5" + me + "\b5dave";
		bob.send(url, "\b:news1\b6" + bob.profile + "\b6" + dave + "\b8" + carol);
		Phone.waitFor(() -> midlet.relayedEntries.size() > 0);
		// One entry means only carol was relayed.
		assertEquals(1, midlet.relayedEntries.size());
		// The relayed route is the MIDlet's name put in front of the route carol came with.
		assertEquals(me + "\b5" + bob.name + "\b5carol", ((DeviceEntry) midlet.relayedEntries.elementAt(0)).route);

		chatWith("carol");
		midlet.tf2.setString("via bob");
		Phone.press(midlet.sendit);
		// A line to a relayed contact goes to the first hop as a \b§ packet: the hops, each ending
		// in \b5, then the line with the recipient's name.
		assertTrue(packetTo(bob, "\b\u00a7").matches("\b\u00a7" + me + "\b5" + bob.name + "\b5carol\b5\b:via bob[0-9]carol\b6.*"));

		// The hop after the MIDlet is the tipster, and the test expects the MIDlet to pass the
		// first section on unchanged.
		String onward = "\b\u00a7" + bob.name + "\b5" + me + "\b5" + tipster.name + "\b5\b:pass on7" + tipster.name;
		bob.send(url, onward + "\b6" + bob.profile + "\b6");
		assertEquals(onward, packetTo(tipster, "\b\u00a7").split("\b6")[0]);

		// A routed line that ends at the MIDlet is shown under the name of its first hop, carol.
		bob.send(url, "\b\u00a7carol\b5" + bob.name + "\b5" + me + "\b5\b:hi from carol3" + me + "\b6" + bob.profile + "\b6");
		Phone.waitFor(() -> Phone.chat().contains("carol: \nhi from carol "));
	}

	@Test
	public void aLineThatFailsTenTimesIsDroppedWithThePhonesRoutedThroughIt() {
		DeviceEntry lost = Phone.contact("lost", profile("0"));
		// No phone answers at this address, so every send to lost fails.
		lost.url = "btl2cap://0000000000A1:1001";
		DeviceEntry far = new DeviceEntry();
		far.name = "far";
		// Far can only be reached through lost.
		far.route = midlet.friendlyName + "\b5lost\b5far";
		midlet.relayedEntries.addElement(far);
		midlet.send(lost.url, "gone\b6" + midlet.DescriptionString, "lost");
		PendingMessage pending = (PendingMessage) midlet.msgs.lastElement();
		// After a retry the line is still in the queue.
		Phone.waitFor(() -> pending.attempts > 1);
		assertTrue(midlet.msgs.contains(pending));
		// Dropping the line also removes phones routed through its recipient, so far's removal
		// marks the drop.
		Phone.waitFor(() -> !midlet.relayedEntries.contains(far));
		assertFalse(midlet.msgs.contains(pending));
		assertEquals(11, pending.attempts);
		assertEquals("The message 'gone' was not sent.", midlet.ticker.getString());
		assertFalse(midlet.scanner.entries.contains(lost));
	}

	@Test
	public void aBlockedContactIsToldAndItsLinesAreHidden() throws Exception {
		chatWith(bob.name);
		Phone.press(midlet.block);
		assertTrue(entry(bob.name).blocked);
		assertEquals("Blocked - You don't get any messages of him/her", ((Alert) Phone.current()).getString());
		// Blocking sends bob a notice line, and unblocking sends another one below.
		packetTo(bob, "\b:I blocked you");
		bob.send(url, "\b:secret5\b6" + bob.profile + "\b6");
		bob.send(url, "\b:secret5\b6" + bob.profile + "\b6");
		// Both sends return only after the MIDlet has answered, and still no secret line is shown.
		assertFalse(Phone.chat().contains("secret"));
		chatWith(bob.name);
		midlet.tf2.setString("still mine");
		Phone.press(midlet.sendit);
		assertTrue(Phone.chat().contains("Me to " + bob.name + ": \nstill mine "));
		Phone.press(midlet.block);
		assertFalse(entry(bob.name).blocked);
		packetTo(bob, "\b:I don't block you anymore");
	}

	@Test
	public void aTipIsListedAndAlerted() throws Exception {
		// A \b] packet carries a tip, which the MIDlet shows as an alert and keeps in markets.
		tipster.send(url, "\b]Cheap bikes\b6" + tipster.profile + "\b6");
		Phone.waitFor(() -> Phone.current() instanceof Alert && "Cheap bikes".equals(((Alert) Phone.current()).getString()));
		assertTrue(midlet.markets.contains("Cheap bikes"));
		// Refreshes the lists so the tip is listed under Around me, where entry 0 shows it again.
		midlet.listRefresher.refreshList();
		midlet.display.setCurrent(midlet.profile_nearby);
		Phone.select(midlet.profile_nearby, 0);
		assertEquals("Cheap bikes", ((Alert) Phone.current()).getString());
	}
}

/*
 * Checks that each My Data form saves into the profile string DescriptionString and reads back
 * after Phone.start restarts the MIDlet on the same in-memory record store. It also checks that a
 * contact's profile reads as a sentence under Around me. Profiles are built with profile(), which
 * joins the about-me, exchange and search parts and turns each part's spaces into that part's
 * field separator. Tests share one MIDlet and its store, so a test can see values that earlier
 * ones saved, and each assert reads only the fields its own test set.
 */
package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** My Data's four forms over memory RMS, and the profile text of a contact under "Around me". */
public class ProfileTest {

	@BeforeClass
	public static void newUser() {
		HelloMIDlet midlet = Phone.startAndAccept();
		// A fresh store gives this default profile.
		assertEquals("((00\b1000\b10\b10\b10\b10\b10\b1\b2\b3\b2\b2\b4\b40\b40\b41\b41\b41\b41\b41\b41\b40))", midlet.DescriptionString);
	}

	/** Opens a form of My Data, lets the user fill it, saves it and starts the phone again. */
	private static Form saveAndRestart(int item, Form form, Runnable fill) {
		HelloMIDlet midlet = Phone.midlet;
		midlet.display.setCurrent(midlet.main_list);
		// Main list entry 2 opens My Data's list, where the item index picks the form.
		Phone.select(midlet.main_list, 2);
		Phone.select(midlet.profile_list, item);
		Phone.showing(form);
		fill.run();
		Phone.press(midlet.save);
		// Save returns to the main list; callers call Phone.start themselves to read the stored
		// values back.
		Phone.showing(midlet.main_list);
		return form;
	}

	@Test
	public void aboutMeIsReadBackAfterARestart() {
		Form form = saveAndRestart(0, Phone.midlet.frm_test_me, () -> {
			Form me = Phone.midlet.frm_test_me;
			((Gauge) me.get(0)).setValue(25);
			((Gauge) me.get(1)).setValue(180);
			((ChoiceGroup) me.get(2)).setSelectedIndex(1, true);
			((ChoiceGroup) me.get(3)).setSelectedIndex(2, true);
			((ChoiceGroup) me.get(5)).setSelectedIndex(1, true);
			((TextField) me.get(7)).setString("0123");
		});
		// Only the about-me part is checked: its fields are joined by \b1 and the part ends at
		// \b2.
		assertTrue(Phone.midlet.DescriptionString.startsWith("((25\b1180\b10\b11\b11\b10\b12\b10123\b2"));
		form = Phone.start().frm_test_me;
		assertEquals(25, ((Gauge) form.get(0)).getValue());
		assertEquals(180, ((Gauge) form.get(1)).getValue());
		assertEquals(1, ((ChoiceGroup) form.get(2)).getSelectedIndex());
		assertEquals(2, ((ChoiceGroup) form.get(3)).getSelectedIndex());
		assertEquals(1, ((ChoiceGroup) form.get(5)).getSelectedIndex());
		assertEquals("0123", ((TextField) form.get(7)).getString());
	}

	@Test
	public void aHeightUnder100IsStoredAsZeros() {
		saveAndRestart(0, Phone.midlet.frm_test_me, () -> ((Gauge) Phone.midlet.frm_test_me.get(1)).setValue(99));
		// A height of 99 is stored as 000, not 99.
		assertEquals("000", HelloMIDlet.split(Phone.midlet.DescriptionString, "\b1")[1]);
	}

	@Test
	public void exchangeIsReadBackAfterARestart() {
		saveAndRestart(1, Phone.midlet.frm_test_change, () -> {
			((TextField) Phone.midlet.frm_test_change.get(0)).setString("chess lessons");
			((TextField) Phone.midlet.frm_test_change.get(1)).setString("a bike");
		});
		Form form = Phone.start().frm_test_change;
		assertEquals("chess lessons", ((TextField) form.get(0)).getString());
		assertEquals("a bike", ((TextField) form.get(1)).getString());
	}

	@Test
	public void freeSearchDropsSpacesAndIsReadBackAfterARestart() {
		saveAndRestart(2, Phone.midlet.frm_test_free, () -> {
			((TextField) Phone.midlet.frm_test_free.get(0)).setString("Chess, Go Club");
			((TextField) Phone.midlet.frm_test_free.get(1)).setString("Bikes");
		});
		Form form = Phone.start().frm_test_free;
		// Saving removes spaces and lowercases the text, so "Chess, Go Club" becomes
		// "chess,goclub".
		assertEquals("chess,goclub", ((TextField) form.get(0)).getString());
		assertEquals("bikes", ((TextField) form.get(1)).getString());
	}

	@Test
	public void optionsStoreTickedBoxesAndRetimeTheAutoSearch() throws Exception {
		// The old timer task is kept so the test can show it was cancelled when the options were
		// saved.
		final TimerTask before = Phone.midlet.scanTask;
		saveAndRestart(3, Phone.midlet.frm_test_options, () -> {
			((ChoiceGroup) Phone.midlet.frm_test_options.get(0)).setSelectedIndex(0, true);
			((ChoiceGroup) Phone.midlet.frm_test_options.get(3)).setSelectedIndex(1, true);
		});
		// Takes the search part, the fourth \b2 section, and splits it by \b4; entries 2 to 10 are
		// the nine option flags, and the last one still carries "))".
		String[] search = HelloMIDlet.split(HelloMIDlet.split(Phone.midlet.DescriptionString, "\b2")[3], "\b4");
		assertEquals("1 0 0 1 1 1 1 1 0))", String.join(" ", java.util.Arrays.copyOfRange(search, 2, 11)));
		// The option picked on item 3 makes the auto search run every 8 minutes.
		assertEquals(8 * 60 * 1000L, Phone.period(Phone.midlet.scanTask));
		// cancel() returns false because the task was already cancelled.
		assertEquals(false, before.cancel());
		Form form = Phone.start().frm_test_options;
		assertTrue(((ChoiceGroup) form.get(0)).isSelected(0));
		assertEquals(false, ((ChoiceGroup) form.get(0)).isSelected(1));
		assertEquals(1, ((ChoiceGroup) form.get(3)).getSelectedIndex());
	}

	/** A contact's profile: about me, exchange, then the search part from its keywords on. */
	static String profile(String about, String exchange, String search) {
		// For example, profile("25 180", "x", "a b") gives "((25\b1180\b2x\b2\b2a\b4b))", where
		// the third part is left empty.
		return "((" + about.replace(" ", "\b1") + "\b2" + exchange + "\b2\b2" + search.replace(" ", "\b4") + "))";
	}

	/** Selects a contact under "Around me" and returns the text of the alert that shows its profile. */
	static String aroundMe(String name, String data) {
		Phone.contact(name, data);
		Phone.midlet.display.setCurrent(Phone.midlet.profile_nearby);
		// Phone.contact appends the entry, so the last list index is the contact just added.
		Phone.select(Phone.midlet.profile_nearby, Phone.midlet.profile_nearby.size() - 1);
		String text = ((Alert) Phone.current()).getString();
		Phone.press(Alert.DISMISS_COMMAND);
		// Waits until the alert is gone, so the next call starts from the Around me list.
		Phone.waitFor(() -> !(Phone.current() instanceof Alert));
		return text;
	}

	@Test
	public void aContactsProfileReadsAsASentence() {
		// The exchange's \b3 separator is expected to read as " for " in the sentence.
		assertEquals("Bob is 25 years old, 180 cm, trained and has brown hair. He is realist and  particularly funny."
				+ "Bob wants to exchange chess\b3go. His keywords are bob. phone number: 0123".replace("chess\b3go", "chess for go"),
				aroundMe("Bob", profile("25 180 0 0 1 0 2 0123", "chess\b3go", "bob  0 0 1 1 1 1 1 1 0")));
		assertTrue(aroundMe("Eve", profile("31 165 1 1 2 7 0 ", "\b3", "  0 0 1 1 1 1 1 1 0"))
				.startsWith("Eve is 31 years old, 165 cm, slim and has blond hair. She is pessimist and  particularly sensitive."));
	}

	@Test
	public void hiddenPartsOfAProfileAreLeftOut() {
		String search = "bob  0 0 %s %s %s 1 1 1 0";
		String about = "25 180 0 0 1 0 2 0123";
		// With all three flags at 0, only the keywords remain.
		assertEquals(" His keywords are bob.", aroundMe("Ann", profile(about, "chess\b3go", String.format(search, "0", "0", "0"))));
		// With the first flag at 0 the phone number is hidden, with the second at 0 the exchange
		// is hidden, and with the third at 0 the about-me sentence is hidden.
		assertFalse(aroundMe("Tom", profile(about, "chess\b3go", String.format(search, "0", "1", "1"))).contains("0123"));
		assertFalse(aroundMe("Joe", profile(about, "chess\b3go", String.format(search, "1", "0", "1"))).contains("exchange"));
		assertFalse(aroundMe("Kim", profile(about, "chess\b3go", String.format(search, "1", "1", "0"))).contains("years"));
	}

	@Test
	public void aShownNumberLeadsToTheSmsFormWhoseSendTextsIt() {
		HelloMIDlet midlet = Phone.midlet;
		String about = "25 180 0 0 1 0 2 0123";
		// Nia's number is hidden by the same flag that hid Tom's, so the list stays current and no
		// SMS form opens.
		aroundMe("Nia", profile(about, "\b3", "  0 0 0 1 1 1 1 1 0"));
		assertEquals(midlet.profile_nearby, Phone.current());
		// An empty number is shown as text but does not open the SMS form.
		assertTrue(aroundMe("Pia", profile("25 180 0 0 1 0 2 ", "\b3", "  0 0 1 1 1 1 1 1 0")).endsWith("phone number: "));
		assertEquals(midlet.profile_nearby, Phone.current());
		aroundMe("Ola", profile(about, "\b3", "  0 0 1 1 1 1 1 1 0"));
		// Ola's number is shown, so dismissing her alert leads to the SMS form.
		Phone.showing(midlet.sms);
		((TextField) midlet.sms.get(0)).setString("see you at 8");
		assertTrue(Phone.prints("SMS to 0123: see you at 8", () -> Phone.press("Send")));
		Phone.showing(midlet.main_list);
	}

	@Test
	public void aPersonLookingForMyKeywordIsAnnounced() {
		HelloMIDlet midlet = Phone.midlet;
		String mine = midlet.DescriptionString;
		// The test swaps in a profile that searches for go and chess, and the finally block
		// restores the original because later tests share this MIDlet.
		midlet.DescriptionString = profile("25 180 0 0 1 0 2 ", "\b3", "go,chess  0 1 1 1 1 1 1 1 0");
		try {
			DeviceEntry entry = Phone.contact("Uma", profile("25 180 0 0 1 0 2 ", "\b3", " chess 0 0 1 1 1 1 1 1 0"));
			// notificate is called directly with the entry's profile instead of waiting for a
			// search.
			midlet.notificate(entry.data, entry);
			assertEquals("Person with keyword 'chess' is found", midlet.ticker.getString());
			assertEquals("'chess' was found", Phone.current().getTitle());
		} finally {
			midlet.DescriptionString = mine;
		}
	}

	@Test
	public void theChatCommandUnderAroundMeOpensTheChat() {
		Phone.midlet.display.setCurrent(Phone.midlet.profile_nearby);
		Phone.showing(Phone.midlet.profile_nearby);
		Phone.press("Chat");
		Phone.showing(Phone.midlet.f1);
	}
}

/*
 * Walks a new user's first screens in name order, a_ to e_, and most tests restart the MIDlet on
 * the record store left by the test before. A fresh store shows the licence; Decline, or No at the
 * age check, ends the app. The licence and language accepted in c_ are kept, so d_ opens straight
 * at the main list, which e_ uses without restarting.
 */
package hello;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The first screens, in the order a new user meets them; the record store is kept between the tests. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	/**
	 * Ends once the emulator no longer reports this MIDlet as current.
	 */
	static void ends(HelloMIDlet midlet) {
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void a_firstRunShowsTheLicenceWithAcceptAndDecline() {
		HelloMIDlet midlet = Phone.start();
		// The licence title is the first word of the About text followed by " - License".
		assertEquals(midlet.strings[73].split(" ")[0] + " - License", Phone.current().getTitle());
		assertEquals(Arrays.asList("Accept", "Decline"), Phone.softKeys());
	}

	@Test
	public void b_declineEndsTheApp() {
		Phone.start();
		Phone.press("Decline");
		ends(Phone.midlet);
	}

	@Test
	public void c_noAtTheAgeCheckEndsTheApp() {
		HelloMIDlet midlet = Phone.start();
		Phone.press("Accept");
		Phone.showing(midlet.languages);
		assertEquals(Arrays.asList("OK"), Phone.softKeys());
		Phone.press("OK");
		Phone.waitFor(() -> "Check age".equals(Phone.current().getTitle()));
		assertEquals(Arrays.asList("No", "Yes"), Phone.softKeys());
		Phone.press("No");
		ends(midlet);
	}

	@Test
	public void d_aReturningUserGetsTheMainList() {
		HelloMIDlet midlet = Phone.start();
		Phone.showing(midlet.main_list);
	}

	@Test
	public void e_exitEndsTheApp() {
		// Relies on d_ having left the main list showing.
		HelloMIDlet midlet = Phone.showing(Phone.midlet.main_list);
		Phone.press("Exit");
		ends(midlet);
	}
}

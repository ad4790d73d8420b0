package hello;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

	@Test
	public void firstRunShowsTheLicenceWithAcceptAndDecline() {
		Phone.start();
		assertEquals("Funkschleuder - License", Phone.current().getTitle());
		assertEquals(Arrays.asList("Accept", "Decline"), Phone.softKeys());
	}
}

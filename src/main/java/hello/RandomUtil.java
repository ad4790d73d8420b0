/*
 * Returns a random integer from min to max inclusive; for 1 and 6, nextInt(6) + 1 gives 1 to 6.
 */
package hello;

import java.util.Random;

public final class RandomUtil {
	public static int randomDigit(int min, int max) {
		try {
			// The pause moves the millisecond clock, so calls in quick succession get different
			// seeds.
			Thread.sleep(2L);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		Random randomGenerator = new Random(System.currentTimeMillis());
		return randomGenerator.nextInt(max - min + 1) + min;

	}

}

package hello;

import java.util.Random;

public final class RandomUtil {
	public static int randomDigit(int min, int max) {
		try {
			Thread.sleep(2L);
		} catch (InterruptedException uhohh) {

			uhohh.printStackTrace();
		}

		Random randomGenerator = new Random(System.currentTimeMillis());
		int randomInt = randomGenerator.nextInt(max - min + 1) + min;
		return randomInt;

	}

}

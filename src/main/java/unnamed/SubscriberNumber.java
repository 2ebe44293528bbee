/*
 * Reads the subscriber number system property once at class load, using an empty string when it is
 * absent.
 */
package unnamed;

public final class SubscriberNumber {

	public static final String number;

	static {
		String subscriberNumber = System.getProperty("com.sonyericsson.sim.subscribernumber");
		if (subscriberNumber == null) {
			subscriberNumber = "";
		}
		number = subscriberNumber;
	}

}

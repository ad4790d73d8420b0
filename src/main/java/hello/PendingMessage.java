/*
 * Holds a queued message with its URL, attempt count and route name.
 */
package hello;

public final class PendingMessage {

	public String address;
	public String message;
	public int attempts = 0;
	public String name = "";

}

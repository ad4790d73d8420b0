/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface, which no package registry serves.
 * Only what HelloMIDlet uses is declared.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);
}

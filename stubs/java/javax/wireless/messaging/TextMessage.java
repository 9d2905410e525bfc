// Stand-in for the phone's Wireless Messaging API (JSR 120), which MicroEmulator 2.0.4 lacks:
// only the members the app calls.
package javax.wireless.messaging;

/**
 * Declares only setPayloadText; the JSR 120 interface also has getPayloadText.
 */
public interface TextMessage extends Message {
	void setPayloadText(String text);
}

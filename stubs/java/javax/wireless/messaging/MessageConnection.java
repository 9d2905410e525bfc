// Stand-in for the phone's Wireless Messaging API (JSR 120), which MicroEmulator 2.0.4 lacks:
// only the members the app calls. Connector.open("sms://...") gives org.microemu.cldc.sms.Connection.
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}

// Stand-in for the phone's SMS centre. MicroEmulator's Connector opens "sms://..." with this class
// (it looks for org.microemu.cldc.<protocol>.Connection). Nothing leaves the machine: each message
// sent is kept in SENT and printed on stdout.
package org.microemu.cldc.sms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Keeps each sent message in SENT and prints it instead of sending it. newMessage ignores its type
 * and always returns a text message, unlike JSR 120, which gives a binary message for the binary
 * type.
 */
public class Connection implements ClosedConnection, MessageConnection {
	/** Every message sent, oldest first, as {address, text}; the address as set on the message, e.g. "sms://+62812". */
	public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

	public javax.microedition.io.Connection open(String name) {
		return new Connection();
	}

	public Message newMessage(String type) {
		return new Sms();
	}

	/** With -Dstandin.sms.fail=true sending fails, as with no network or no credit. */
	public void send(Message message) throws java.io.IOException {
		if (Boolean.getBoolean("standin.sms.fail")) {
			throw new java.io.IOException("no credit");
		}
		Sms sms = (Sms) message;
		SENT.add(new String[] { sms.address, sms.text });
		System.out.println("SMS to " + sms.address + ": " + sms.text);
	}

	public void close() {
	}

	static final class Sms implements TextMessage {
		String address, text;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}

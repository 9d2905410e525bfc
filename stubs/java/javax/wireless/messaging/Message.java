// Stand-in for the phone's Wireless Messaging API (JSR 120), which MicroEmulator 2.0.4 lacks:
// only the members the app calls. The SMS centre itself is org.microemu.cldc.sms.Connection.
package javax.wireless.messaging;

public interface Message {
	void setAddress(String address);
}

/*
 * Callbacks through which an XMPP stream reader hands over stanzas, its opening header and its
 * end, the last through reconnect.
 */
package unnamed;

/**
 * Receives the XMPP stream's stanzas, its header (on the reading thread) and its end.
 */
public interface StreamListener {
	void handlePacket(XmlNode node);
	void sendLogin(XmlNode node);
	void reconnect();
}

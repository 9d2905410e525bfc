package unnamed;

/**
 * Receives parsed XML nodes for a list, then a completion call.
 */
public interface ListListener {
	void handlePacket(XmlNode node);
	void sendLogin(XmlNode node);
	void reconnect();
}

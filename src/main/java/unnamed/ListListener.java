package unnamed;

/**
 * Receives parsed XML nodes for a list, then a completion call.
 */
public interface ListListener {
	void handleStanza(XmlNode node);
	void handleResult(XmlNode node);
	void onFinished();
}

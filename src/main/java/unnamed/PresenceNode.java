/*
 * An XmlNode for presence stanzas: it has the fixed name "presence", caches its status child for
 * writing, and looks up the text of the status and show children.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A presence stanza whose "status" child is cached in the status field, as IqQuery caches its
 * query.
 */
public final class PresenceNode extends XmlNode {
	private XmlNode status;

	public PresenceNode() {
	}

	public PresenceNode(XmlNode parent, Hashtable attributes) {
		super(parent, attributes);
	}

	/**
	 * The status child is created only once. Later calls reuse it and only replace its text.
	 */
	public final void setStatus(String text) {
		if (status == null) {
			status = createChild("status");
		}
		status.setText(text);
	}

	public final String getStatus() {
		// The lookup is by child name, so it also finds a status child that was parsed from input,
		// which the cached field never holds.
		return getChildText("status");
	}

	public final String getShow() {
		return getChildText("show");
	}

	public final String getName() {
		return "presence";
	}
}

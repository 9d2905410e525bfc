package unnamed;

/**
 * An IQ "get" sent to the buzz subdomain. The page node carries the tab title and the URL.
 */
public final class OutgoingMessage extends IqQuery {
	public XmlNode node;

	public OutgoingMessage() {
		super("iq", "get", "tykom:iq:buzzme:page");
		setTo("buzz." + id.wind.buzzme.XmppClient.domain);
		node = query.createChild("pg");
	}

	public OutgoingMessage(String title, String url) {
		this();
		setFrom(title, url);
	}

	public final void setFrom(String title, String url) {
		node.setAttribute("tab", title);
		node.setAttribute("burl", url);
	}
}

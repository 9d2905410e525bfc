/*
 * Opens an XMPP client stream over a Transport and turns the incoming XML into stanza objects. The
 * constructor sends the opening stream tag at once; setListener then starts a reader thread that
 * runs the markup parser, and its callbacks use the nesting depth to tell the stream header,
 * top-level stanzas and their children apart.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * The XMPP stream over a transport. The reader thread parses what the server sends: the stream
 * header goes straight to the listener's sendLogin, each complete stanza (iq, message and presence
 * as IqQuery, MessageNode and PresenceNode) is queued for its handlePacket, and the end of the stream
 * calls its reconnect.
 */
public final class XmppStream implements MarkupHandler, Runnable {
	private Transport transport;
	private OutputStream out;
	private EventDispatcher dispatcher = new EventDispatcher();
	private XmlNode header;
	private XmlNode current;
	// 0 before the stream header, 1 between stanzas, more inside a stanza
	private int depth;

	public XmppStream(Transport transport) throws IOException {
		this.transport = transport;
		out = transport.getOutputStream();
		write("<stream:stream to=\"" + id.wind.buzzme.XmppClient.domain
				+ "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\">");
	}

	/**
	 * Reading starts here, so the stream header finds the listener set.
	 */
	public final void setListener(StreamListener listener) {
		dispatcher.setListener(listener);
		new Thread(this).start();
	}

	public final void send(XmlNode node) {
		try {
			write(node.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so stanzas sent from several threads never mix their bytes; each one is flushed
	 * at once.
	 */
	private synchronized void write(String xml) throws IOException {
		out.write(xml.getBytes("UTF-8"));
		out.flush();
	}

	public final void run() {
		try {
			new MarkupParser(this).parse(new InputStreamReader(transport.getInputStream(), "UTF-8"));
			// A parse that returns means the input ended, so it becomes an IOException and the
			// dispatcher hears a clean close and a failure the same way.
			throw new IOException("stream closed");
		} catch (IOException e) {
			dispatcher.onError(e);
		}
	}

	public final void onStartTag(String name, Hashtable attributes) {
		if (depth == 0) {
			current = header = new XmlNode(name, null, attributes);
		} else if (depth > 1) {
			current = new XmlNode(name, current, attributes);
		} else if ("iq".equals(name)) {
			current = new IqQuery(null, attributes);
		} else if ("message".equals(name)) {
			current = new MessageNode(null, attributes);
		} else if ("presence".equals(name)) {
			current = new PresenceNode(null, attributes);
		} else {
			current = new XmlNode(name, null, attributes);
		}
		// The header is dispatched as soon as its start tag arrives, because its end tag only
		// comes when the stream closes.
		if (depth++ == 0) {
			dispatcher.dispatch(header);
		}
	}

	public final void onText(String text) {
		// Text between stanzas, and empty text, is dropped.
		if (depth > 1 && text.length() > 0) {
			current.appendText(text);
		}
	}

	public final void onEndTag() {
		// Back at depth 1 the stanza is complete and is posted whole; a deeper element joins its
		// parent only now, so a posted stanza never holds a half-read child.
		if (--depth == 1) {
			dispatcher.post(current);
		} else if (depth > 1) {
			current.parent.addChild(current);
		}
		// After a stanza, current returns to the header, because top-level stanzas were built with
		// no parent.
		current = depth == 1 ? header : current.parent;
	}
}

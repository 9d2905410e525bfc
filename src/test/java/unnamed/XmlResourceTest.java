/*
 * Writes a message stanza to text and checks the escaping, then feeds a stream through XmppStream
 * until its listener has received two stanzas. Also checks how Resource splits a burl into its
 * kind, segments and parameters.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.junit.Test;

/** XML written and read on the stream, and the parsed form of burls. */
public class XmlResourceTest {
	@Test
	public void writesAndReadsStanzas() throws Exception {
		MessageNode sent = new MessageNode();
		sent.setAttribute("from", "x@y/r");
		sent.createChild("body").appendText("it's \"1 < 2\" & <b>");
		sent.createChild("x").setAttribute("a", "A <B> & 'C' \"D\" E");
		// Text and attribute values escape &, <, >, ' and ", and an element with no children is
		// written as an empty tag.
		assertEquals("<message from=\"x@y/r\"><body>it&apos;s &quot;1 &lt; 2&quot; &amp; &lt;b&gt;</body>"
				+ "<x a=\"A &lt;B&gt; &amp; &apos;C&apos; &quot;D&quot; E\"/></message>", sent.toString());

		final Vector got = new Vector();
		final XmlNode[] header = new XmlNode[1];
		final boolean[] ended = new boolean[1];
		// The input mixes single and double quotes, an &amp; and an &#65; reference, a
		// self-closing tag with a space, and the written message appended as the second stanza.
		String xml = "<?xml version='1.0'?><stream:stream from='a.chat.example' id='s1d'>"
				+ "<iq type=\"result\" id='a&amp;b'><query xmlns='q'><item jid='x@y' name='n 1'/><item jid=\"z@y\">t &#65;</item><item jid='w@y' /><item url='http://h/'>u</item></query></iq>"
				+ sent;
		final ByteArrayInputStream data = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmppStream stream = new XmppStream(new Transport("test") {
			public InputStream getInputStream() {
				// the stream ends once both stanzas are handled
				return new InputStream() {
					public int read() {
						return data.read();
					}

					public int read(byte[] b, int off, int len) {
						int n = data.read(b, off, len);
						// Once the data runs out, read blocks by yielding until both stanzas are
						// collected, and only then returns -1, which ends the stream. The one-byte
						// read does not wait.
						while (n < 0 && got.size() < 2) {
							Thread.yield();
						}
						return n;
					}
				};
			}

			public OutputStream getOutputStream() {
				return out;
			}
		});
		// handlePacket collects stanzas, sendLogin receives the stream header, and reconnect marks
		// the end of the input.
		stream.setListener(new StreamListener() {
			public void handlePacket(XmlNode node) {
				got.addElement(node);
			}

			public void sendLogin(XmlNode node) {
				header[0] = node;
			}

			public void reconnect() {
				ended[0] = true;
			}
		});
		Harness.waitFor("stream end", new Harness.Condition() {
			public boolean holds() {
				return ended[0];
			}
		});
		// The client writes its own stream header, addressed to a.chat.example.
		assertTrue(out.toString("UTF-8").startsWith("<stream:stream to=\"a.chat.example\""));
		assertEquals("s1d", header[0].getAttribute("id"));
		IqQuery iq = (IqQuery) got.elementAt(0);
		// The entity in the id is decoded, so a&amp;b reads back as a&b.
		assertEquals("a&b", iq.getId());
		assertEquals("q", iq.getXmlns());
		assertEquals(4, iq.query.getChildCount());
		assertEquals("n 1", iq.query.getChildAt(0).getAttribute("name"));
		// The &#65; reference becomes the letter A in the text.
		assertEquals("t A", iq.query.getChildAt(1).getText());
		assertEquals("w@y", iq.query.getChildAt(2).getAttribute("jid"));
		assertEquals("http://h/ u", iq.query.getChildAt(3).getAttribute("url") + " " + iq.query.getChildAt(3).getText());
		MessageNode message = (MessageNode) got.elementAt(1);
		assertEquals("it's \"1 < 2\" & <b>", message.getBody());
		assertEquals("A <B> & 'C' \"D\" E", message.findChild("x").getAttribute("a"));
		// The resource is the part of from after '/': r in x@y/r.
		assertEquals("r", message.getFrom().resource);
	}

	@Test
	public void parsesBurls() {
		// The letter before the first ':' sets the kind (f 0, n 1, p 2, s 3). ':' separates
		// segments up to the first '#', and each '#' piece is key:value.
		Resource r = new Resource("f:a:b#x:1#y:%d%k%p%t%z");
		assertEquals(0, r.getKind());
		assertEquals("a", r.segment(0));
		assertEquals("b", r.segment(1));
		assertNull(r.segment(2));
		assertEquals("1", r.getParam("x"));
		// The escaped value reads back as :#%?, while toString gives the burl back exactly as
		// written.
		assertEquals(":#%?", r.getParam("y"));
		assertEquals("f:a:b#x:1#y:%d%k%p%t%z", r.toString());
		assertEquals(1, new Resource("n:chat#jid:a@b").getKind());
		assertEquals(2, new Resource("p:menu").getKind());
		assertEquals(3, new Resource("s:x").getKind());
		assertNull(new Resource("p:menu").getParam("x"));
		// a '#' piece with no ':' is skipped, not read up to a later piece's ':'
		r = new Resource("p:a#x#y:1");
		assertEquals("a", r.segment(0));
		assertNull(r.getParam("x"));
		assertEquals("1", r.getParam("y"));
	}
}

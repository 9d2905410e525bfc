/*
 * Mutable XML element tree used both for parsed input and for stanzas built to send: attributes
 * live in a lazily created Hashtable, text in one string that appendText grows piece by piece, and
 * children in a lazily created Vector. Parsers create a node with its parent and attach it later
 * through addChild, which also resets the child's parent link. toString serializes the whole
 * subtree recursively for sending.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import id.wind.buzzme.Jid;

/**
 * An XML element: name, attributes, text and child elements. toString writes it back as XML with
 * the text and attribute values escaped.
 */
public class XmlNode {
	public XmlNode parent;
	public String name;
	public Hashtable attributes;
	public String text;
	public Vector children;

	public XmlNode() {
	}

	public XmlNode(String name) {
		this(name, null, null);
	}

	/**
	 * Used by the stream reader for stanzas, whose subclasses give the name.
	 */
	public XmlNode(XmlNode parent, Hashtable attributes) {
		this(null, parent, attributes);
	}

	/**
	 * The parent is only recorded: the node joins its parent's children through addChild.
	 */
	public XmlNode(String name, XmlNode parent, Hashtable attributes) {
		this.name = name;
		this.parent = parent;
		this.attributes = attributes;
	}

	public final XmlNode getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public final String getAttribute(String key) {
		// A node built without attributes answers null for every key.
		return attributes == null ? null : (String) attributes.get(key);
	}

	public final void setAttribute(String key, String value) {
		if (attributes == null) {
			attributes = new Hashtable();
		}
		// A null value removes the key, so it also drops out of toString's output.
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	/**
	 * A missing or non-decimal value reads as 0.
	 */
	public final int getIntAttribute(String key) {
		try {
			// A missing key gives parseInt a null, which throws and lands in the catch; "12" gives
			// 12, while "0x10" or "x" gives 0.
			return Integer.parseInt(getAttribute(key));
		} catch (Exception e) {
			return 0;
		}
	}

	public final void setIntAttribute(String key, int value) {
		setAttribute(key, String.valueOf(value));
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void appendText(String more) {
		// The first piece replaces null instead of being appended to it, so no "null" prefix
		// appears.
		text = text == null ? more : text + more;
	}

	public final void addChild(XmlNode child) {
		if (children == null) {
			children = new Vector();
		}
		// The child's parent is overwritten with this node, whatever its constructor recorded.
		child.parent = this;
		children.addElement(child);
	}

	public final XmlNode createChild(String childName) {
		XmlNode child = new XmlNode(childName);
		addChild(child);
		return child;
	}

	public final Vector getChildren() {
		return children;
	}

	public final int getChildCount() {
		return children == null ? 0 : children.size();
	}

	public final XmlNode getChildAt(int index) {
		return (XmlNode) children.elementAt(index);
	}

	/**
	 * The first child with the given name, or null.
	 */
	public final XmlNode findChild(String childName) {
		for (int i = 0; i < getChildCount(); i++) {
			// Names are compared case-sensitively, and the scan stops at the first match.
			if (childName.equals(getChildAt(i).getName())) {
				return getChildAt(i);
			}
		}
		return null;
	}

	public final String getChildText(String childName) {
		XmlNode child = findChild(childName);
		return child == null ? null : child.getText();
	}

	public final String getId() {
		return getAttribute("id");
	}

	public final void setId(String id) {
		setAttribute("id", id);
	}

	public final void setType(String type) {
		setAttribute("type", type);
	}

	public final void setTo(String to) {
		setAttribute("to", to);
	}

	public final void setFrom(String from) {
		setAttribute("from", from);
	}

	public final Jid getFrom() {
		String from = getAttribute("from");
		// Only a present from attribute is turned into a Jid.
		return from == null ? null : new Jid(from);
	}

	/**
	 * Each of the five XML special characters becomes its entity, so a<b&c becomes a&lt;b&amp;c.
	 */
	public static String escape(String s) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				buf.append("&amp;");
			} else if (c == '<') {
				buf.append("&lt;");
			} else if (c == '>') {
				buf.append("&gt;");
			} else if (c == '"') {
				buf.append("&quot;");
			} else if (c == '\'') {
				buf.append("&apos;");
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("<").append(getName());
		if (attributes != null) {
			// Attributes come out in Hashtable enumeration order, which need not match the order
			// they were set in.
			for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				buf.append(' ').append(key).append("=\"").append(escape((String) attributes.get(key))).append('"');
			}
		}
		// With no text and no children the element closes itself, as in <presence/>.
		if (text == null && getChildCount() == 0) {
			return buf.append("/>").toString();
		}
		buf.append('>');
		if (text != null) {
			// Text is written before all children, whatever order they were parsed in.
			buf.append(escape(text));
		}
		for (int i = 0; i < getChildCount(); i++) {
			buf.append(getChildAt(i).toString());
		}
		return buf.append("</").append(getName()).append('>').toString();
	}
}

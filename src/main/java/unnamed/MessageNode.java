/*
 * An XmlNode subtype for message stanzas, whose name is always "message", with a helper that reads
 * the text of the first body child.
 */
package unnamed;

import java.util.Hashtable;

public final class MessageNode extends XmlNode {
  
  private MessageNode(String to, XmlNode parent) {
    if (to != null) {
      setAttribute("to", to);
    }
  }
  
  /**
   * Every public no-argument construction reaches here with null, so no "to" attribute is set.
   */
  private MessageNode(String to) {
    this((String) null, null);
  }
  
  public MessageNode() {
    this(null);
  }
  
  public MessageNode(XmlNode parent, Hashtable attr) {
    super(parent, attr);
  }
  
	/**
	 * Returns the text of the first "body" child, or null when there are no children or none
	 * match.
	 */
	public final String getBody() {
    if (children == null) {
      return null;
    }
    for (int i = 0; i < children.size(); i++) {
      XmlNode child = (XmlNode) children.elementAt(i);
      // Children are checked by name in order, so a second body child is never read.
      if (child.getName().equals("body")) {
        return child.getText();
      }
    }
    return null;
	}
  
  public final String getName() {
    // The name is fixed and does not depend on how the node was constructed.
    return "message";
  }
  
}

/*
 * Builds an iq stanza whose namespace is held on a child query element. setXmlns creates that
 * child the first time it is needed, and getXmlns searches the children for it. Both keep the
 * child they find in the shared query field. The no-argument constructor makes a get request.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IqQuery extends XmlNode {
    /**
     * The cached query child. getXmlns changes it while scanning and sets it to null when no query
     * child exists.
     */
    public XmlNode query;

    public IqQuery(XmlNode parent, Hashtable attributes) {
        super(parent, attributes);
    }

    public IqQuery() {
        super("iq", null, null);
        this.setType("get");
    }

    public IqQuery(String id, String type, String namespace) {
        this.setId(id);
        this.setType(type);
        this.setXmlns(namespace);
    }

    public final XmlNode setXmlns(String namespace) {
        if(this.query == null) {
            this.query = this.createChild("query");
        }

        this.query.setAttribute("xmlns", namespace);
        return this.query;
    }

    public final String getXmlns() {
        Vector children = this.getChildren();
        if(children != null) {
            Enumeration elements = children.elements();

            // Each child visited is stored in query, so on a match the field holds the query
            // element.
            while(elements.hasMoreElements()) {
                this.query = (XmlNode)elements.nextElement();
                if(this.query.getName().equals("query")) {
                    return this.query.getAttribute("xmlns");
                }
            }

            this.query = null;
        }

        return null;
    }

    public final String getName() {
        return "iq";
    }
}

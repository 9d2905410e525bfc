/*
 * Parser callbacks for tags and text. onEndTag carries no tag name, so each implementer must track
 * its own open elements, as HttpPageLoader does with its current node.
 */
package unnamed;

import java.util.Hashtable;

/**
 * What MarkupParser reports: each opening tag, each text run and each closing tag. HttpPageLoader,
 * Theme and XmppStream implement it.
 */
public interface MarkupHandler {
    public void onStartTag(String name, Hashtable attributes);

    public void onText(String text);

    public void onEndTag();
}

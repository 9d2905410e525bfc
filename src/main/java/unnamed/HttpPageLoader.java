/*
 * Fetches a URL over HTTP on a background thread and streams the response through MarkupParser,
 * which builds XmlNode trees from the tag callbacks. Each completed top-level element goes to the
 * DialogScreen through handleStanza as soon as it closes, not after the whole page has loaded. A
 * security or I/O failure calls update instead. Both callbacks run on the loader thread, not the
 * UI thread.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class HttpPageLoader implements Runnable, MarkupHandler {
    private unnamed.DialogScreen pageListener;
    private String url;
    private XmlNode current;

    /**
     * Loading starts at once on its own thread. The parser's callbacks below run on that thread.
     */
    public HttpPageLoader(String url, unnamed.DialogScreen pageListener) {
        this.url = url;
        this.pageListener = pageListener;
        (new Thread(this)).start();
    }

    public final void run() {
        Connection connection = null;
        InputStream stream = null;
        try {
            // When the platform refuses network access this can throw a SecurityException, which
            // is caught below along with IOException.
            connection = (HttpConnection) Connector.open(url);
            stream = ((InputConnection) connection).openInputStream();
            MarkupParser parser = new MarkupParser(this);
            // Parsing calls onStartTag, onText and onEndTag on this thread until the input ends.
            parser.parse(stream);
        } catch (SecurityException e) {
            pageListener.update();
        } catch (IOException e) {
            pageListener.update();
        }
        finally {
            // The stream and the connection are closed whether parsing succeeded or failed, and
            // errors while closing are ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {}
            }
        }
    }

    public final void onStartTag(String name, Hashtable attributes) {
        // The new node's parent is the node still open, so nesting in the input becomes nesting in
        // the tree.
        current = new XmlNode(name, current, attributes);
    }

    public final void onText(String text) {
        // Text arriving while no node is open is dropped.
        if (current != null) {
            current.appendText(text);
        }
    }

    /**
     * Closes the open node. A root goes to the listener through handleStanza, and a nested node
     * joins its parent. A close with nothing open is ignored.
     */
    public final void onEndTag() {
        if (current == null) {
            return;
        }

        XmlNode parent = current.getParent();

        if (parent == null) {
            pageListener.handleStanza(current);
        } else {
            parent.addChild(current);
        }

        current = parent;
    }
}

package unnamed;

import java.util.Hashtable;

/**
 * HttpPageLoader implements this for MarkupParser. onPage opens a nested node, onStatus adds text to
 * it, and onBack closes it.
 */
public interface PageListener {
    public void onPage(String url, Hashtable params);

    public void onStatus(String message);

    public void onBack();
}

/*
 * Builds an IQ get request with a pg child, addressed to a subdomain of the client's domain;
 * setTabAndUrl writes its tab and burl attributes.
 */
package unnamed;

public final class PageQuery extends IqQuery {
	public XmlNode page;

	public PageQuery() {
		super("iq", "get", "tykom:iq:buzzme:page");
		setTo("buzz." + id.wind.buzzme.XmppClient.domain);
		page = query.createChild("pg");
	}

	public PageQuery(String title, String url) {
		this();
		setTabAndUrl(title, url);
	}

	public final void setTabAndUrl(String title, String url) {
		page.setAttribute("tab", title);
		page.setAttribute("burl", url);
	}
}

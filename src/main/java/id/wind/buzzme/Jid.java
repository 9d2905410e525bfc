/*
 * Parses and holds a lowercased XMPP address: user is the text before '@', domain runs up to '/',
 * resource is the text after '/', and address is the text without the resource. equals compares
 * only address.
 */
package id.wind.buzzme;

public final class Jid {
    public String user;
    public String domain;
    public String resource;
    public String address;

    public Jid(String name) {
        name = name.toLowerCase();
        int index = name.indexOf('/');
        int at = name.indexOf('@');
        if (at > 0)
            user = name.substring(0, at);
        if (at < 0)
            if (index > 0)
                domain = name.substring(0, index);
            else
                domain = name;
        else if (index > 0)
            domain = name.substring(at + 1, index);
        else
            domain = name.substring(at + 1);

        // A trailing slash, as in a@b/, gives an empty resource and address a@b; with no slash the
        // whole text is the address and resource is null.
        if (index+1 > name.length() || index < 0) {
            resource = null;
            address = name;
        }
        else {
            resource = name.substring(index + 1);
            address = name.substring(0, index);
        }
    }

    public Jid(String user, String domain, String resource) {
        this.user = user.toLowerCase();
        this.domain = domain.toLowerCase();
        this.resource = resource == null ? null : resource.toLowerCase();
        // The address omits the resource, the same form the parsing constructor produces.
        this.address = this.user + "@" + this.domain;
    }

    /**
     * Only the address is compared. Both constructors build it lowercased and without the
     * resource, so resources of one account compare equal.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Jid))
            return false;

        if (obj == this)
            return true;

        Jid jid = (Jid)obj;
        return address.equals(jid.address);
    }
}

/*
 * A contact row whose jid is rebuilt as a new Resource from its title on every call.
 */
package unnamed;

/**
 * A contact row. Its jid is the link its title holds.
 */
public final class ContactItem extends ItemContainer {
	public ContactItem(String name) {
		super(name);
	}

	public final Resource getJid() {
		return new Resource(getTitle());
	}
}

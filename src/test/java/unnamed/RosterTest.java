/*
 * Builds a roster of three friends, logs in and watches the contact tab's rows re-sort as peers
 * change presence. The order is by status, then by name within a status. Rows read "name Status",
 * for example "teman Busy".
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import id.wind.buzzme.ResourceLoader;
import stubs.server.ChatServer;

/** The roster fills the contact list sorted by status then name; contacts' presence updates and re-sorts it. */
public class RosterTest {
	@Test
	public void rosterSortedByStatusThenName() throws Exception {
		Harness.startServer();
		// Accounts and friendships exist before login, so the roster already holds all three, all
		// Offline and sorted by name.
		for (String u : new String[] { "zaki", "teman", "andi" }) {
			Harness.server.addAccount(u, u);
			Harness.befriend("demo", u);
		}
		Harness.login("demo", "demo");
		final MessageView tab = Harness.openContacts();
		Harness.awaitRows(tab, "andi Offline, teman Offline, zaki Offline");
		Harness.Peer teman = new Harness.Peer("teman", "teman");
		teman.send("<presence/>");
		Harness.awaitRows(tab, "teman Online, andi Offline, zaki Offline");
		// Row 0 is teman's, now online, and its lead icon is bulb.on.
		assertSame(ResourceLoader.getIcon("bulb.on"), Harness.field(tab.body.getComponent(0), "leadIcon"));
		Harness.Peer zaki = new Harness.Peer("zaki", "zaki");
		zaki.send("<presence><show>away</show></presence>");
		// Away sorts between Online and Offline.
		Harness.awaitRows(tab, "teman Online, zaki Away, andi Offline");
		teman.send("<presence><show>dnd</show></presence>");
		// Busy (from dnd) still sorts ahead of Away, and its row shows the alarm icon.
		Harness.awaitRows(tab, "teman Busy, zaki Away, andi Offline");
		assertSame(ResourceLoader.getIcon("alarm"), Harness.field(tab.body.getComponent(0), "leadIcon"));
		// Closing the peer's connection makes teman Offline, so it falls to the end, after andi by
		// name.
		teman.close();
		Harness.awaitRows(tab, "zaki Away, andi Offline, teman Offline");
		assertSame(ResourceLoader.getIcon("bulb"), Harness.field(tab.body.getComponent(2), "leadIcon"));
		// a contact added while two contact tabs are open gets a row of its own in each
		final MessageView second = Harness.openContacts();
		Harness.server.addAccount("budi", "budi");
		// A subscription request from a new account raises the confirmation alert, and leftSoft
		// accepts it.
		new Harness.Peer("budi", "budi").send("<presence to='demo@a.chat.example' type='subscribe'/>");
		Harness.awaitAlert("budi mau");
		Harness.leftSoft();
		Harness.awaitRows(second, "zaki Away, andi Offline, budi Offline, teman Offline");
		Harness.awaitRows(tab, "zaki Away, andi Offline, budi Offline, teman Offline");
		// Each open contact tab gets its own row object for budi, not a shared one.
		assertNotSame(tab.body.getComponent(2), second.body.getComponent(2));
	}
}

/*
 * Walks one account through roster changes in the emulated UI: adding a contact from the list's
 * menu, answering two subscription requests that arrive one over the other, approving at once a
 * request from a contact already in the roster, and removing contacts from their page and by
 * address, including being removed by the other side. Each step checks the stanza the server
 * received and the contact rows that follow.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Add a contact, answer requests, remove a contact (and be removed). */
public class ContactTest {
	/**
	 * Domain suffix appended to every bare user name in the expected stanzas.
	 */
	static final String AT = "@a.chat.example";

	@Test
	public void addAnswerAndRemoveContacts() throws Exception {
		Harness.startServer();
		// Each account's password equals its user name.
		for (String u : new String[] { "teman", "andi", "budi", "zaki" }) {
			Harness.server.addAccount(u, u);
		}
		// Only one contact exists at login, so the list starts with a single offline row.
		Harness.befriend("demo", "andi");
		Harness.login("demo", "demo");
		MessageView list = Harness.openContacts();
		Harness.awaitRows(list, "andi Offline");
		// adding: a nickname already in the roster is refused; roster:add from the menu asks and sends the request
		Harness.server.push("demo", "<svc burl='p:server' tab='" + list.getText() + "' tp='rplc'><l id='x' burl='n:roster:add#name:andi'><lb>andi</lb></l></svc>");
		Harness.select(list, "n:roster:add#name:andi");
		Harness.awaitAlert("sudah ada");
		Harness.leftSoft(); // OK closes the alert, then the tab's menu opens: Tambah teman is its second command
		Harness.leftSoft();
		Harness.game(Canvas.DOWN);
		Harness.fire();
		// The add dialog's two inputs take the nickname and the message sent with the request.
		Harness.fill(Harness.awaitAlert("Tambah Pacar"), new String[] { "teman", "kenalan yuk" });
		Harness.leftSoft();
		Harness.awaitAlert("request telah dikirim ke: teman");
		// The request's message travels as the subscribe presence's status.
		assertTrue(Harness.server.awaitReceived("'subscribe' to='teman" + AT + "'", 5000).contains("<status>kenalan yuk</status>"));
		// The new contact is also written to the roster as an item.
		assertNotNull(Harness.server.awaitReceived("<item jid='teman" + AT + "'/>", 5000));
		Harness.awaitRows(list, "andi Offline, teman Offline");
		Harness.leftSoft();
		// requests: deny a stranger whose request came over another's, accept that one, approve a contact at once
		Harness.Peer budi = new Harness.Peer("budi", "budi");
		budi.send("<presence to='demo" + AT + "' type='subscribe'/>");
		Harness.awaitAlert("budi mau menambahkan kamu");
		// A second request lands over the first; the right soft key denies it.
		new Harness.Peer("zaki", "zaki").send("<presence to='demo" + AT + "' type='subscribe'><status>halo</status></presence>");
		Harness.awaitAlert("Pesan: halo");
		Harness.rightSoft();
		assertNotNull(Harness.server.awaitReceived("'unsubscribed' to='zaki" + AT + "'", 5000));
		Harness.awaitAlert("budi mau menambahkan kamu");
		// The left soft key accepts the first request.
		Harness.leftSoft(); // closing the revealed request brings back no closed one
		assertTrue(Harness.screen() instanceof TabScreen);
		assertNotNull(Harness.server.awaitReceived("'subscribed' to='budi" + AT + "'", 5000));
		Harness.awaitRows(list, "andi Offline, budi Offline, teman Offline");
		Harness.Peer andi = new Harness.Peer("andi", "andi");
		// A request from a contact already in the roster is approved with no dialog, so the tab
		// screen stays on top.
		andi.send("<presence to='demo" + AT + "' type='subscribe'/>");
		assertNotNull(Harness.server.awaitReceived("'subscribed' to='andi" + AT + "'", 5000));
		assertTrue(Harness.screen() instanceof TabScreen);
		// removing: from a contact's page after confirming; a contact removing us drops it with an alert
		MessageView page = Harness.openContacts();
		Harness.select(page, "p:roster#jid:teman" + AT);
		Harness.select(page, "n:roster:delete#name:teman");
		Harness.awaitAlert("Kamu yakin");
		Harness.leftSoft();
		assertTrue(Harness.server.awaitReceived("subscription='remove'", 5000).contains("teman" + AT));
		Harness.awaitRows(list, "andi Offline, budi Offline");
		// After the peer removes this account from its own roster, the client shows an alert and
		// the row disappears.
		andi.send("<iq type='set' id='r'><query xmlns='jabber:iq:roster'><item jid='demo" + AT + "' subscription='remove'/></query></iq>");
		Harness.awaitAlert("andi membuang kamu");
		Harness.awaitRows(list, "budi Offline");
		// removing by address: a roster:delete link with a jid asks too, then removes
		Harness.leftSoft();
		Harness.server.push("demo", "<svc burl='p:server' tab='" + page.getText() + "' tp='add'><l id='y' burl='n:roster:delete#jid:budi" + AT + "'><lb>x</lb></l></svc>");
		Harness.select(page, "n:roster:delete#jid:budi" + AT);
		Harness.awaitAlert("Kamu yakin mau pacaran ma dia budi");
		Harness.leftSoft();
		assertNotNull(Harness.server.awaitReceived("jid='budi" + AT + "' subscription='remove'", 5000));
		// An empty string means no roster rows are left.
		Harness.awaitRows(list, "");
	}
}

/*
 * Creates room kopi from the rooms page and follows the result through the server's log, the
 * server's room owner and the new chat tab. It then exchanges one group message each way with a
 * second peer.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import id.wind.buzzme.XmppClient;

/** The room info sets the room service; creating a room joins it, opens its chat tab and configures it; group messages flow. */
public class RoomTest {
	static final String ROOM = "kopi@conference.a.chat.example";

	@Test
	public void createRoomAndChatInIt() throws Exception {
		Harness.startServer();
		TabScreen tabs = Harness.login("demo", "demo");
		MessageView rooms = Harness.openFromMenu("p:rooms");
		// Opening the rooms page is what sets XmppClient.roomName to the conference service, so
		// isRoom then recognises that host.
		assertEquals("conference.a.chat.example", XmppClient.roomName);
		assertTrue(XmppClient.getInstance().isRoom("conference.a.chat.example"));
		Harness.select(rooms, "n:room:create");
		// The create alert takes the room name first and the nick second, and the nick becomes the
		// resource in the join presence.
		Harness.fill(Harness.awaitAlert("Buat Room"), new String[] { "kopi", "demo1" });
		Harness.leftSoft();
		assertNotNull(Harness.server.awaitReceived("to='" + ROOM + "/demo1'", 5000));
		// The owner configuration request names the room, and the server records demo as its
		// owner.
		assertTrue(Harness.server.awaitReceived("protocol/muc#owner", 5000).contains(ROOM));
		assertEquals("demo", Harness.server.rooms().get(ROOM).owner);
		MessageView chat = tabs.findTab("chat-" + ROOM);
		assertNotNull(chat);
		assertSame(tabs, Harness.screen());
		// Moves right until the room's chat tab is current, so that Fire and the typed text go to
		// that tab.
		while (tabs.currentTab() != chat) {
			Harness.game(Canvas.RIGHT);
		}
		Harness.fire();
		Harness.type("halo semua");
		Harness.Peer teman = new Harness.Peer("teman", "teman");
		teman.send("<presence to='" + ROOM + "/teman'/><message to='" + ROOM + "' type='groupchat'><body>hai juga</body></message>");
		Harness.awaitLines(chat, "teman: hai juga, demo1: halo semua");
		// The server logs a group message as sender jid, '>', room jid, ': ' and body.
		assertTrue(Harness.server.messages().contains("demo@a.chat.example>" + ROOM + ": halo semua"));
	}
}

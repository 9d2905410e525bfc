/*
 * Logs in as demo, opens the rooms page and makes three join attempts through join(), checking
 * each result by the alert text it produces. leftSoft dismisses each alert before the next
 * attempt.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Joining a room with its password; the server's join errors and closing the room show alerts. */
public class RoomJoinTest {
	static final String MUC = "@conference.a.chat.example";

	@Test
	public void joinRoomErrorsAndClose() throws Exception {
		Harness.startServer();
		// Banning demo from lobby before login makes the first join fail with the server's refusal
		// alert.
		Harness.server.rooms().get("lobby" + MUC).banned.add("demo");
		TabScreen tabs = Harness.login("demo", "demo");
		MessageView rooms = Harness.openFromMenu("p:rooms");
		join(rooms, "lobby", "false", new String[] { "demo" });
		Harness.awaitAlert("polsek");
		Harness.leftSoft();
		// With pass true the alert is filled with two values, nick and password, instead of one.
		join(rooms, "rahasia", "true", new String[] { "demo", "salah" });
		Harness.awaitAlert("Konci salah");
		// The stanza that carried the wrong password must also carry the MUC namespace.
		assertTrue(Harness.server.awaitReceived("<password>salah</password>", 5000).contains("http://jabber.org/protocol/muc"));
		Harness.leftSoft();
		join(rooms, "rahasia", "true", new String[] { "demo", "kunci" });
		Harness.waitFor("room tab", new Harness.Condition() {
			public boolean holds() {
				return ((TabScreen) Harness.screen()).findTab("chat-rahasia" + MUC) != null;
			}
		});
		// A server-side close must show its reason in an alert and remove the tab whose id is
		// chat- plus the room jid.
		Harness.server.closeRoom("rahasia" + MUC, "Room ditutup admin");
		Harness.awaitAlert("Room ditutup admin");
		assertNull(tabs.findTab("chat-rahasia" + MUC));
	}

	static void join(MessageView rooms, String room, String pass, String[] fields) throws Exception {
		Harness.select(rooms, "n:room:join#room:" + room + MUC + "#pass:" + pass);
		Harness.fill(Harness.awaitAlert("Join Room"), fields);
		Harness.leftSoft();
	}
}

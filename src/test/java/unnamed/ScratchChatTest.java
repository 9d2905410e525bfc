package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** J18: chat with a contact, both ways, with smileys drawn as icons. */
public class ScratchChatTest {
	@Test
	public void chatWithContact() throws Exception {
		Harness.startServer();
		Harness.befriend("demo", "teman");
		Harness.Peer teman = new Harness.Peer("teman", "teman");
		
		final TabScreen tabs = Harness.login("demo", "demo");
		// contact list -> teman's page -> its Chat link (native chat) adds the chat tab
		MessageView contacts = Harness.openContacts();
		Harness.select(contacts, "p:roster#jid:teman@a.chat.example");
		Harness.select(tabs.currentTab(), "n:chat#jid:teman@a.chat.example");
		Harness.waitFor("chat tab", new Harness.Condition() {
			public boolean holds() {
				return tabs.findTab("chat-teman@a.chat.example") != null;
			}
		});
		final MessageView chat = tabs.findTab("chat-teman@a.chat.example");
		while (tabs.currentTab() != chat) {
			Harness.game(Canvas.RIGHT);
		}
		Harness.waitFor("chat tab shown", new Harness.Condition() {
			public boolean holds() {
				return chat.body.getFocused() instanceof InputField;
			}
		});
		Harness.fire();
		Harness.type("halo :)");
		String sent = Harness.server.awaitReceived("halo :)", 5000);
		assertEquals("demo: <message type='chat' to='teman@a.chat.example'><body>halo :)</body></message>", sent);
		teman.send("<message to='demo@a.chat.example' type='chat'><body>siap ;) nanti</body></message>");
		Harness.waitFor("reply in the chat tab", new Harness.Condition() {
			public boolean holds() {
				return chat.body.getCount() == 3;
			}
		});
		// newest first, below the input; each message draws its smiley as an icon
		assertTrue(chat.body.getComponent(0) instanceof InputField);
		IconText reply = (IconText) chat.body.getComponent(1), own = (IconText) chat.body.getComponent(2);
		assertEquals("teman:", reply.getLabelText());
		assertEquals("demo:", own.getLabelText());
		for (IconText t : new IconText[] { reply, own }) {
			t.markDirty();
			java.lang.reflect.Field icons = IconText.class.getDeclaredField("icons");
			icons.setAccessible(true);
			assertNotNull(((Object[]) icons.get(t))[0]);
			assertNull(((Object[]) icons.get(t))[1]);
		}
		teman.close();
	}
}

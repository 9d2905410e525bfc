/*
 * Logs in with one online friend and waits for the home tab's first entry (own name, avatar,
 * status) and the status input after it. Typing a new status must update the entry and the stored
 * preference, and send presence to that friend.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import id.wind.buzzme.ResourceLoader;

/** The home tab shows own name, avatar and status; a new status is stored and sent to contacts. */
public class StatusTest {
	@Test
	public void homeShowsOwnEntryAndNewStatusReachesContacts() throws Exception {
		Harness.startServer();
		// The friend is online before login, so the server routes demo's new presence to teman.
		Harness.befriend("demo", "teman");
		Harness.Peer teman = new Harness.Peer("teman", "teman");
		teman.send("<presence/>");
		final TabScreen tabs = Harness.login("demo", "demo");
		final ScrollContainer home = tabs.homeTab.body;
		Harness.waitFor("home entry", new Harness.Condition() {
			public boolean holds() {
				return home.getComponent(1) instanceof InputField && home.getFocused() != null;
			}
		});
		ItemContainer me = (ItemContainer) home.getComponent(0);
		assertEquals("demo", me.getLabelText());
		assertNotNull(Harness.field(me, "header"));
		assertSame(ResourceLoader.getIcon("bulb.on"), Harness.field(me, "leadIcon"));
		// Moves down at most five times until the status input has focus.
		for (int i = 0; i < 5 && !(home.getFocused() instanceof InputField); i++) {
			Harness.game(Canvas.DOWN);
		}
		Harness.fire();
		Harness.type("lagi sibuk");
		// The typed status shows at once as the entry's lead text and is stored under status.
		assertEquals("lagi sibuk", Harness.field(me, "leadText"));
		assertEquals("lagi sibuk", PrefStore.getString("status"));
		Harness.waitFor("status at teman", new Harness.Condition() {
			public boolean holds() {
				// The server's sent log holds entries as "recipient: stanza". The match requires a
				// presence from demo to teman whose status is the new text.
				for (String s : Harness.server.sent()) {
					if (s.startsWith("teman: <presence from='demo@") && s.endsWith("<status>lagi sibuk</status></presence>")) {
						return true;
					}
				}
				return false;
			}
		});
	}
}

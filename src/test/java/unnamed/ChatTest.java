/*
 * Drives a full chat through the emulated UI against the local server. It opens a contact's chat
 * tab from the contact's roster page, types a message with a smiley chosen in the picker, and
 * checks the exact stanza the server got. The peer then replies, and the laid-out chat lines are
 * inspected by reflection, covering the limit of ten icons per message and the wrapping of a long
 * unbroken word around an icon.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Chat with a contact both ways, a smiley picked while typing, smileys drawn as icons. */
public class ChatTest {
	@Test
	public void chatWithContact() throws Exception {
		Harness.startServer();
		// Both accounts list each other, so the peer's row is on the contact list.
		Harness.befriend("demo", "teman");
		Harness.Peer teman = new Harness.Peer("teman", "teman");
		teman.send("<presence/>");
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
		// Steps right through the tabs until the new chat tab is current.
		while (tabs.currentTab() != chat) {
			Harness.game(Canvas.RIGHT);
		}
		Harness.paint();
		// the text box's Smiley command opens the picker; the second smiley's code is added
		Harness.fire();
		final Display display = Display.getDisplay(MainCanvas.getInstance().midlet);
		Harness.waitFor("text box", new Harness.Condition() {
			public boolean holds() {
				return display.getCurrent() instanceof TextBox;
			}
		});
		TextBox box = (TextBox) display.getCurrent();
		box.setString("halo ");
		// The Smiley command goes straight to MainCanvas.commandAction with the box as its source,
		// the way the device would deliver it.
		MainCanvas.getInstance().commandAction(new Command("Smiley", Command.SCREEN, 3), box);
		Harness.waitFor("smiley picker", new Harness.Condition() {
			public boolean holds() {
				return display.getCurrent() instanceof SmileyPicker;
			}
		});
		SmileyPicker picker = (SmileyPicker) display.getCurrent();
		picker.keyPressed(picker.getKeyCode(Canvas.RIGHT));
		picker.keyPressed(picker.getKeyCode(Canvas.FIRE));
		Harness.waitFor("text box again", new Harness.Condition() {
			public boolean holds() {
				return display.getCurrent() instanceof TextBox;
			}
		});
		// The picker returns to the same box, with its code appended to the typed text.
		assertSame(box, display.getCurrent());
		assertEquals("halo :(", box.getString());
		MainCanvas.getInstance().commandAction(new Command("OK", Command.OK, 1), box);
		// Pressing OK sends the text; the server's log line puts the sender's name before the
		// stanza.
		String sent = Harness.server.awaitReceived("halo :(", 5000);
		assertEquals("demo: <message type='chat' to='teman@a.chat.example'><body>halo :(</body></message>", sent);
		teman.send("<message to='demo@a.chat.example' type='chat'><body>siap ;) :) :) :) :) :) :) :) :) :) :)</body></message>");
		Harness.waitFor("reply in the chat tab", new Harness.Condition() {
			public boolean holds() {
				// Three blocks: the input field, the reply and the sent message.
				return chat.body.getCount() == 3;
			}
		});
		// newest first, below the input; smileys are drawn as icons, past the tenth as text
		assertTrue(chat.body.getComponent(0) instanceof InputField);
		assertEquals("teman:", chat.body.getComponent(1).getLabelText());
		assertEquals("demo:", chat.body.getComponent(2).getLabelText());
		Harness.paint();
		// The reply carries eleven smileys, one wink and ten others; ten become icons and the last
		// stays text, so the last laid-out code is positive.
		assertEquals(10, icons(chat.body.getComponent(1), 1));
		// The sent message ends in its one smiley icon, so its last code is negative.
		assertEquals(1, icons(chat.body.getComponent(2), -1));
		// a long word wraps with no code lost, and the icon where a line breaks stays in the lines
		String word = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		teman.send("<message to='demo@a.chat.example' type='chat'><body>" + word + ":)" + word + "</body></message>");
		Harness.waitFor("long reply", new Harness.Condition() {
			public boolean holds() {
				return chat.body.getCount() == 4;
			}
		});
		Harness.paint();
		int codes = 0, smileys = 0;
		for (int[] line : (int[][]) Harness.field(chat.body.getComponent(1), "lines")) {
			for (int code : line) {
				codes++;
				smileys += code < 0 ? 1 : 0;
			}
		}
		// Two copies of the 52-letter word plus one icon code give 105.
		assertEquals(105, codes);
		// Exactly one negative code, the icon, survives the wrapping.
		assertEquals(1, smileys);
		teman.close();
	}

	/** The icons an IconText laid out; sign tells whether its laid-out text must end in an icon (-1) or in text (1). */
	private static int icons(Block text, int sign) throws Exception {
		// lines holds the laid-out codes, with icons as negative values, and icons holds one entry
		// per smiley; null entries are not counted.
		java.lang.reflect.Field icons = IconText.class.getDeclaredField("icons"), lines = IconText.class.getDeclaredField("lines");
		icons.setAccessible(true);
		lines.setAccessible(true);
		int[][] laid = (int[][]) lines.get(text);
		int[] last = laid[laid.length - 1];
		// The sign of the last code tells whether the layout ended on an icon or on text.
		assertEquals(sign, Integer.signum(last[last.length - 1]));
		int n = 0;
		for (Object icon : (Object[]) icons.get(text)) {
			n += icon == null ? 0 : 1;
		}
		return n;
	}
}

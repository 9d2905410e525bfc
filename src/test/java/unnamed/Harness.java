/*
 * Runs the MIDlet under MicroEmulator's headless host inside the test JVM and drives it the way a
 * user would: key presses go to MainCanvas.keyPressed, and paint renders into a throwaway image so
 * the screens lay themselves out between presses. Almost every step is a poll through waitFor,
 * since the UI and network threads answer asynchronously, and helpers read private UI fields by
 * reflection to check text. The server and the last confirmed TextBox are static and shared by all
 * helpers.
 */
package unnamed;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Assert;
import org.microemu.app.Headless;

import stubs.server.ChatServer;

/**
 * Test helper: starts the server stand-in and a MIDlet in MicroEmulator's headless host, in this
 * JVM, and presses keys on the program's own canvas. Each test class runs in its own JVM.
 */
public final class Harness {
	/**
	 * A check that waitFor repeats; a RuntimeException from it counts as not yet true, while
	 * checked exceptions and assertion errors end the wait.
	 */
	public interface Condition {
		boolean holds() throws Exception;
	}

	public static ChatServer server;

	public static ChatServer startServer() throws Exception {
		// Listens on 5222 for XMPP, which Peer also connects to, and on 9090, serving pages from
		// the stubs/pages directory.
		server = new ChatServer(5222, 9090, new File("stubs/pages")).start();
		return server;
	}

	/** Starts the MIDlet and waits for the first screen on the main canvas. */
	public static void startMidlet(String midletClass) throws Exception {
		// Record stores are kept in memory, and the MIDlet is loaded by the system class loader,
		// so its classes are the ones the tests reference.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", midletClass });
		waitFor("main canvas", new Condition() {
			public boolean holds() {
				return MainCanvas.getInstance() != null && screen() != null;
			}
		});
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		// Polls every 50 ms for up to 20 seconds, then fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.holds()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			Thread.sleep(50);
		}
		Assert.fail("timed out waiting for " + what);
	}

	/**
	 * Starts BuzzMe and logs in through the login screen: types the username and password into
	 * its fields and selects its Login button, then waits for the tab screen.
	 */
	public static TabScreen login(String user, String password) throws Exception {
		startMidlet("id.wind.buzzme.Starter");
		waitFor("login screen", new Condition() {
			public boolean holds() {
				return screen() instanceof LoginScreen;
			}
		});
		fillLogin(user, password);
		waitFor("tab screen", new Condition() {
			public boolean holds() {
				return screen() instanceof TabScreen;
			}
		});
		return (TabScreen) screen();
	}

	/** Types into the login screen's username and password fields and selects Login. */
	public static void fillLogin(String user, String password) throws Exception {
		// The presses follow the login layout: fire on the username field, DOWN to the password
		// field, then two DOWNs to the Login button.
		paint();
		fire();
		type(user);
		game(Canvas.DOWN);
		fire();
		type(password);
		game(Canvas.DOWN);
		game(Canvas.DOWN);
		fire();
	}

	/** Presses DOWN (then UP), painting before each press as the device does, until the tab focuses a block of kind (or linking to burl). */
	public static Block focus(final MessageView tab, Class kind, String burl) throws Exception {
		// Waits for a loaded, non-empty page before moving the focus.
		waitFor("page", new Condition() {
			public boolean holds() {
				return tab.state != MessageView.STATE_LOADING && tab.body.getCount() > 0;
			}
		});
		// Up to 30 DOWN presses, then 30 UP ones, so a block above the starting focus is reached
		// too.
		for (int i = 0; i < 60; i++) {
			Block b = tab.body.getFocused();
			// burl is compared with the ItemContainer's title, which holds its link.
			if (kind.isInstance(b) && (burl == null || burl.equals(((ItemContainer) b).getTitle()))) {
				return b;
			}
			paint();
			game(i < 30 ? Canvas.DOWN : Canvas.UP);
		}
		throw new AssertionError("no " + kind + " " + burl);
	}

	private static final Class[] KINDS = { ItemContainer.class, CaptionedItem.class, InputField.class, DateField.class,
			DropdownField.class, ToggleButton.class, Marker.class, PhotoField.class, PageNavigator.class, ButtonBlock.class };

	/** The tab's blocks as the page letters that build them (l t i d m o s p g b). */
	public static String kinds(MessageView tab) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < tab.body.getCount(); i++) {
			for (int k = 0; k < KINDS.length; k++) {
				// Letter k of ltidmospgb names KINDS[k], so an input, a date and a button block
				// read idb; the class must match exactly, so a subclass adds no letter.
				if (KINDS[k] == tab.body.getComponent(i).getClass()) {
					b.append("ltidmospgb".charAt(k));
				}
			}
		}
		return b.toString();
	}

	/** Waits until the tab has loaded a page whose blocks read kinds, then paints it. */
	public static void await(final MessageView tab, final String kinds) throws Exception {
		waitFor(kinds, new Condition() {
			public boolean holds() {
				return tab.state != MessageView.STATE_LOADING && kinds.equals(kinds(tab));
			}
		});
		paint();
	}

	/** Paints the canvas into an off-screen image, which also lays out the screens for key moves. */
	public static void paint() {
		// The image is thrown away; only the layout done while drawing matters.
		MainCanvas.getInstance().paint(Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics());
	}

	public static Widget screen() {
		return MainCanvas.getInstance().getCurrentScreen();
	}

	public static void key(int keyCode) {
		MainCanvas.getInstance().keyPressed(keyCode);
	}

	public static void game(int gameAction) {
		// Game actions become the canvas's own key codes, as the device would send them.
		key(MainCanvas.getInstance().getKeyCode(gameAction));
	}

	public static void fire() {
		game(Canvas.FIRE);
	}

	public static void leftSoft() {
		key(MainCanvas.softKeyLeft);
	}

	public static void rightSoft() {
		key(MainCanvas.softKeyRight);
	}

	/** Makes a and b mutual contacts (subscription both) in the server's rosters. */
	public static void befriend(String a, String b) {
		// Pass 0 puts b in a's roster and pass 1 puts a in b's, each with to and from set; both
		// accounts must already exist on the server.
		for (int i = 0; i < 2; i++) {
			ChatServer.Item item = new ChatServer.Item();
			item.to = item.from = true;
			server.accounts().get(i == 0 ? a : b).roster.put((i == 0 ? b : a) + "@" + ChatServer.DOMAIN, item);
		}
	}

	/** From the tab screen: selects the menu tab's item with link burl and returns the new tab once its page is in. */
	public static MessageView openFromMenu(String burl) throws Exception {
		final TabScreen tabs = (TabScreen) screen();
		final MessageView menu = tabs.findTab("menu");
		// From the home tab the loop steps right and from any other tab left, until the menu tab
		// is current.
		while (tabs.currentTab() != menu) {
			game(tabs.currentTab() == tabs.homeTab ? Canvas.RIGHT : Canvas.LEFT);
		}
		select(menu, burl);
		waitFor("page " + burl, new Condition() {
			public boolean holds() {
				// Done once the current tab has moved off the menu and shows blocks.
				return tabs.currentTab() != menu && tabs.currentTab().body.getCount() > 0;
			}
		});
		return tabs.currentTab();
	}

	/** From the tab screen: opens the contact list (menu item p:contact) and returns its tab. */
	public static MessageView openContacts() throws Exception {
		final TabScreen tabs = (TabScreen) screen();
		openFromMenu("p:contact");
		waitFor("contact list", new Condition() {
			public boolean holds() {
				// The first block must be a roster row, whose link begins p:roster#jid:.
				return tabs.currentTab().body.getComponent(0) instanceof ItemContainer
						&& ((ItemContainer) tabs.currentTab().body.getComponent(0)).getTitle().startsWith("p:roster#jid:");
			}
		});
		return tabs.currentTab();
	}

	/** Waits for an alert or dialog on top whose title or message holds text, and returns it. */
	public static BottomBar awaitAlert(final String text) throws Exception {
		waitFor("alert " + text, new Condition() {
			public boolean holds() throws Exception {
				// The cast to BottomBar throws until a dialog is on top, which waitFor takes as
				// not yet.
				Block first = ((BottomBar) screen()).container.getComponent(0);
				// The searched text is the screen's label plus, when the first block is a
				// CaptionedItem, its description, joined by a newline.
				return (((TextLabel) field(screen(), "label")).getTextValue() + "\n"
						+ (first instanceof CaptionedItem ? ((TextLabel) field(first, "description")).getTextValue() : "")).indexOf(text) >= 0;
			}
		});
		return (BottomBar) screen();
	}

	/** Types texts into the dialog's first input fields, in order. */
	public static void fill(BottomBar dialog, String[] texts) throws Exception {
		// Painting first lays out the dialog, so fire reaches its first field.
		paint();
		for (int i = 0; i < texts.length; i++) {
			if (i > 0) {
				// DOWN moves to the next field, and fire opens its TextBox.
				game(Canvas.DOWN);
			}
			fire();
			type(texts[i]);
		}
	}

	/** Waits until the chat tab's messages read lines ("sender: text, ...", newest first). */
	public static void awaitLines(final MessageView tab, final String lines) throws Exception {
		// The last text built is kept outside the condition so that a timeout can report it.
		final String[] last = new String[1];
		try {
			waitFor("chat lines " + lines, new Condition() {
				public boolean holds() throws Exception {
					StringBuffer b = new StringBuffer();
					for (int i = 0; i < tab.body.getCount(); i++) {
						// Only IconText blocks count as messages, each read as its label, a space
						// and its text field.
						if (tab.body.getComponent(i) instanceof IconText) {
							b.append(b.length() > 0 ? ", " : "").append(tab.body.getComponent(i).getLabelText()).append(' ')
									.append(field(tab.body.getComponent(i), "text"));
						}
					}
					last[0] = b.toString();
					return lines.equals(last[0]);
				}
			});
		} catch (AssertionError e) {
			// Replaces the bare timeout with an expected-versus-actual failure that shows the last
			// rows seen.
			Assert.assertEquals(lines, last[0]);
		}
	}

	/** Waits for the tab's item whose link is burl, moves the focus down to it and selects it. */
	public static void select(final MessageView tab, final String burl) throws Exception {
		waitFor("item " + burl, new Condition() {
			public boolean holds() {
				for (int i = 0; i < tab.body.getCount(); i++) {
					Block b = tab.body.getComponent(i);
					if (b instanceof ItemContainer && burl.equals(((ItemContainer) b).getTitle())) {
						return true;
					}
				}
				return false;
			}
		});
		focus(tab, ItemContainer.class, burl);
		fire();
	}

	/** Waits until the tab's contact rows read rows ("name Status, ..."). */
	public static void awaitRows(final MessageView tab, final String rows) throws Exception {
		final String[] last = new String[1];
		try {
			waitFor("contact rows " + rows, new Condition() {
				public boolean holds() throws Exception {
					StringBuffer b = new StringBuffer();
					for (int i = 0; i < tab.body.getCount(); i++) {
						Block row = tab.body.getComponent(i);
						// String.valueOf lets a row without a title through the check; only roster
						// rows count, read as label and leadText, so a row labelled x with
						// leadText Offline gives "x Offline".
						if (row instanceof ItemContainer && String.valueOf(((ItemContainer) row).getTitle()).startsWith("p:roster#jid:")) {
							b.append(b.length() > 0 ? ", " : "").append(row.getLabelText()).append(' ').append(field(row, "leadText"));
						}
					}
					last[0] = b.toString();
					return rows.equals(last[0]);
				}
			});
		} catch (AssertionError e) {
			// Replaces the bare timeout with an expected-versus-actual failure that shows the last
			// rows seen.
			Assert.assertEquals(rows, last[0]);
		}
	}

	/** A private field of o's class or its superclasses (a row's status text and icon, an alert's text). */
	public static Object field(Object o, String name) throws Exception {
		// Starts at the runtime class and climbs until some class declares the field.
		for (Class c = o.getClass();; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
	}

	/** Another user on a raw XMPP socket, logged in with its plain password; what it receives is dropped. */
	public static final class Peer {
		private final java.net.Socket socket;
		private final java.io.Writer out;

		public Peer(String user, String password) throws Exception {
			socket = new java.net.Socket("localhost", 5222);
			out = new java.io.OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			final java.io.InputStream in = socket.getInputStream();
			// The drain thread keeps reading so the server's writes to this socket never back up;
			// as a daemon it does not keep the JVM alive.
			Thread drain = new Thread() {
				public void run() {
					try {
						while (in.read() >= 0) { }
					} catch (java.io.IOException e) { }
				}
			};
			drain.setDaemon(true);
			drain.start();
			// The stream header and the login go in one write with no wait for replies; the
			// jabber:iq:auth query carries the password in plain text with the resource peer.
			send("<stream:stream to='a.chat.example' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>"
					+ "<iq type='set' id='auth'><query xmlns='jabber:iq:auth'><username>" + user + "</username><password>"
					+ password + "</password><resource>peer</resource></query></iq>");
		}

		public void send(String xml) throws java.io.IOException {
			out.write(xml);
			out.flush();
		}

		public void close() throws java.io.IOException {
			socket.close();
		}
	}

	/** The text of a label that addLabel put in a container (an alert's message, a dialog's text). */
	public static String label(ScrollContainer body, int index) throws Exception {
		// Reads the description label of the CaptionedItem at index.
		java.lang.reflect.Field f = CaptionedItem.class.getDeclaredField("description");
		f.setAccessible(true);
		return ((TextLabel) f.get(body.getComponent(index))).getText();
	}

	/**
	 * Presses down (or up) on a dialog screen until its item at index has the focus, then fire. The
	 * pause lets a paint lay the scrolled items out, as between a user's key presses.
	 */
	public static void select(int index) throws Exception {
		ScrollContainer body = ((DialogScreen) screen()).menu;
		Block target = body.getComponent(index);
		// At most 100 moves; each round finds the focused index and steps toward the target.
		for (int i = 0; i < 100 && body.getFocused() != target; i++) {
			int at = 0;
			while (at < body.getCount() && body.getComponent(at) != body.getFocused()) {
				at++;
			}
			game(at < index ? Canvas.DOWN : Canvas.UP);
			Thread.sleep(50);
		}
		fire();
	}

	/** Waits for an alert and returns its message. */
	public static String awaitAlert() throws Exception {
		waitFor("alert", new Condition() {
			public boolean holds() {
				return screen() instanceof AlertScreen;
			}
		});
		return label(((AlertScreen) screen()).container, 0);
	}

	/**
	 * The TextBox confirmed last; type waits for a different one, because the old box may still be
	 * current right after OK.
	 */
	private static TextBox lastBox;

	/** Types into the TextBox that an input field opened, and presses its OK command. */
	public static void type(String text) throws Exception {
		final Display display = Display.getDisplay(MainCanvas.getInstance().midlet);
		waitFor("text box", new Condition() {
			public boolean holds() {
				return display.getCurrent() instanceof TextBox && display.getCurrent() != lastBox;
			}
		});
		lastBox = (TextBox) display.getCurrent();
		lastBox.setString(text);
		// OK goes straight to commandAction, as the box's own OK command would deliver it, and the
		// canvas must then be current again.
		MainCanvas.getInstance().commandAction(new Command("OK", Command.OK, 1), lastBox);
		waitFor("canvas back", new Condition() {
			public boolean holds() {
				return display.getCurrent() == MainCanvas.getInstance();
			}
		});
	}
}

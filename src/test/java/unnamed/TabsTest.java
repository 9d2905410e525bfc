/*
 * Checks, in one session, tab switching by game keys, a tab's command menu, a bare CommandMenu fed
 * keys directly, and the loading state. It also opens the debug Form through a key sequence and
 * closes it again.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Tab navigation and the debug log screen. */
public class TabsTest {
	@Test
	public void movesBetweenTabsAndItemsAndShowsTheDebugLog() throws Exception {
		Harness.startServer();
		final TabScreen tabs = Harness.login("demo", "demo");
		// The first three tabs are home, menu and online: two Rights reach online and one Left
		// comes back to menu.
		assertEquals("home", tabs.currentTab().getText());
		Harness.game(Canvas.RIGHT);
		Harness.game(Canvas.RIGHT);
		assertEquals("online", tabs.currentTab().getText());
		Harness.game(Canvas.LEFT);
		final MessageView menu = tabs.currentTab();
		assertEquals("menu", menu.getText());
		Harness.waitFor("menu page", new Harness.Condition() {
			public boolean holds() {
				return menu.body.getCount() > 10;
			}
		});
		Harness.paint();
		Harness.game(Canvas.DOWN);
		// Down moves focus from the first body item to the second.
		assertSame(menu.body.getComponent(1), menu.body.getFocused());
		// the soft keys open and close the tab's command menu
		Harness.leftSoft();
		assertTrue(menu.body.scrollBar.expanded);
		Harness.rightSoft();
		assertFalse(menu.body.scrollBar.expanded);
		// a menu cleared and refilled with fewer items fires its first item
		final Tab[] fired = new Tab[1];
		CommandMenu cm = new CommandMenu();
		cm.setListener(new ChatOwner() {
			public void onCommand(Tab cmd) {
				fired[0] = cmd;
			}
		});
		cm.addOption("a", "a");
		cm.addOption("b", "b");
		cm.addOption("c", "c");
		// Each pair is {key code, game action}: open with left soft, Down twice to c, close with
		// right soft.
		int[][] menuKeys = { { MainCanvas.softKeyLeft, 0 }, { 0, Canvas.DOWN }, { 0, Canvas.DOWN }, { MainCanvas.softKeyRight, 0 } };
		for (int i = 0; i < menuKeys.length; i++) {
			cm.handleKey(menuKeys[i][0], menuKeys[i][1]);
		}
		// After d and e replace the items, reopening and Fire deliver e, the last entry added.
		cm.clearItems();
		cm.addOption("d", "d");
		cm.addOption("e", "e");
		cm.handleKey(MainCanvas.softKeyLeft, 0);
		cm.handleKey(0, Canvas.FIRE);
		assertEquals("e", fired[0].getId());
		// a widget's layout point reads back the offsets it was given
		Point p = new Point();
		p.setOffset(3, 7);
		assertEquals(3, p.getOffsetX());
		assertEquals(7, p.getOffsetY());
		// a tab that is loading blinks: the server holds the reply while its lock is held
		final MessageView news;
		// Holding the server's lock keeps the news reply from being handled, so the tab is still
		// loading and animate() reports a frame to draw.
		synchronized (Harness.server) {
			Harness.focus(menu, ItemContainer.class, "p:news");
			Harness.fire();
			news = tabs.currentTab();
			assertNotSame(menu, news);
			assertEquals(MessageView.STATE_LOADING, news.state);
			assertTrue(tabs.animate());
		}
		Harness.waitFor("news page", new Harness.Condition() {
			public boolean holds() {
				// The news page has arrived once the tab leaves loading state and holds four
				// blocks.
				return news.state != MessageView.STATE_LOADING && news.body.getCount() == 4;
			}
		});
		// keys reach the focused item: RIGHT moves inside the page navigator, not to another tab
		Harness.focus(news, PageNavigator.class, null);
		Harness.game(Canvas.RIGHT);
		assertSame(news, tabs.currentTab());

		// the keys * 9 4 6 3 9 # show the debug record store
		final Display display = Display.getDisplay(MainCanvas.getInstance().midlet);
		// These seven keys, pressed in this order, replace the canvas with the debug Form.
		int[] keys = { Canvas.KEY_STAR, Canvas.KEY_NUM9, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_POUND };
		for (int i = 0; i < keys.length; i++) {
			Harness.key(keys[i]);
		}
		Harness.waitFor("debug screen", new Harness.Condition() {
			public boolean holds() {
				return display.getCurrent() instanceof Form;
			}
		});
		Displayable log = display.getCurrent();
		assertTrue(log instanceof Form);
		assertEquals("Debug", log.getTitle());
		// getCommands is not public on Displayable, so it is reached by reflection to read the
		// Form's commands.
		java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		java.util.Vector commands = (java.util.Vector) m.invoke(log);
		// There are three commands: Exit at 0, Next 20 at 2, and the one at 1 closes the log.
		assertEquals(3, commands.size());
		assertEquals("Exit", ((Command) commands.elementAt(0)).getLabel());
		assertEquals("Next 20", ((Command) commands.elementAt(2)).getLabel());
		assertTrue(((Form) log).size() > 20);
		// Invoking the middle command returns the display to the canvas and leaves no record store
		// named debug.
		DebugLog.getInstance().commandAction((Command) commands.elementAt(1), log);
		Harness.waitFor("canvas back", new Harness.Condition() {
			public boolean holds() {
				return display.getCurrent() == MainCanvas.getInstance();
			}
		});
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			assertFalse("debug".equals(stores[i]));
		}
	}
}

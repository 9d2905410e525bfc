/*
 * Follows the menu tab's links in a logged-in session. A menu command and a list item each open a
 * new tab, while the page navigator and Back reload the same tab. Back on the first page closes
 * the tab, a platform link reaches the emulator's message listener instead of opening a tab, and
 * an online link loads into the menu tab. Tab counts, read from the screen's private list, check
 * that no tab is added or lost along the way.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Following links (new tab, same tab, page navigator, Back, close) and the native platform link. */
public class LinkTest {
	/**
	 * Written by the listener on the emulator's side and polled by the test; static so the
	 * anonymous listener can set it.
	 */
	static String url;

	static int count(TabScreen tabs) throws Exception {
		return ((ObjectList) Harness.field(tabs, "tabs")).size();
	}

	/**
	 * Waits until the tab has finished loading and shows the title, then paints so the new page's
	 * layout is run too.
	 */
	static void title(final MessageView tab, final String title) throws Exception {
		Harness.waitFor(title, new Harness.Condition() {
			public boolean holds() {
				return tab.state != MessageView.STATE_LOADING && title.equals(tab.frame.title.getText());
			}
		});
		Harness.paint();
	}

	static void toMenu(TabScreen tabs, MessageView menu) {
		while (tabs.currentTab() != menu) {
			Harness.game(Canvas.LEFT);
		}
	}

	@Test
	public void followsLinksAndGoesBack() throws Exception {
		Harness.startServer();
		final TabScreen tabs = Harness.login("demo", "demo");
		Harness.game(Canvas.RIGHT);
		final MessageView menu = tabs.currentTab();
		title(menu, "Halo demo");
		// a menu command with a burl opens a new tab
		Harness.leftSoft();
		Harness.fire();
		MessageView rooms = tabs.currentTab();
		assertNotSame(menu, rooms);
		title(rooms, "Room");
		// The tab's text must appear after the start of the received p:rooms stanza, tying the
		// request to this tab.
		assertTrue(Harness.server.awaitReceived("p:rooms", 5000).indexOf(rooms.getText()) > 0);
		// a list item opens a new tab; the page navigator loads its page into the same tab
		toMenu(tabs, menu);
		Harness.focus(menu, ItemContainer.class, "p:news");
		Harness.fire();
		MessageView news = tabs.currentTab();
		title(news, "Berita halaman 1");
		// Remembered so later steps can check that the navigator loads in place and that closing
		// removes exactly this one tab.
		int open = count(tabs);
		Harness.focus(news, PageNavigator.class, null);
		Harness.game(Canvas.RIGHT);
		Harness.fire();
		title(news, "Berita halaman 2");
		assertTrue(Harness.server.awaitReceived("p:news#pg:2", 5000).indexOf(news.getText()) > 0);
		assertEquals(open, count(tabs));
		// of six pages, page 2 lists 1-5 and >>; >> opens page 6, which lists none past it
		for (int i = 0; i < 4; i++) {
			Harness.game(Canvas.RIGHT);
		}
		Harness.fire();
		title(news, "Berita halaman 6");
		TabEntry[] pages = (TabEntry[]) Harness.field(Harness.focus(news, PageNavigator.class, null), "items");
		assertEquals(6, pages[pages.length - 1].page);
		// Back from page 6 returns to page 2, the page shown before it in this tab, not to page 5.
		Harness.rightSoft();
		title(news, "Berita halaman 2");
		// Back returns to the previous page, then the close command removes the tab
		Harness.rightSoft();
		title(news, "Berita halaman 1");
		Harness.rightSoft();
		assertNull(tabs.findTab(news.getText()));
		assertEquals(open - 1, count(tabs));
		// a native platform link asks the device to open its url (and opens no tab)
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable e) {
				url = text;
			}
		});
		toMenu(tabs, menu);
		// In the link, %d takes the place of the colon, as the listener text ending in the plain
		// url shows.
		Harness.focus(menu, ItemContainer.class, "n:platform#url:http%d//help.chat.example");
		Harness.fire();
		Harness.waitFor("platform request", new Harness.Condition() {
			public boolean holds() {
				return url != null && url.endsWith(": http://help.chat.example");
			}
		});
		assertEquals(open - 1, count(tabs));
		// "online" loads into the current tab
		Harness.focus(menu, ItemContainer.class, "p:online");
		Harness.fire();
		title(menu, "Online: 0");
		assertEquals(open - 1, count(tabs));
	}
}

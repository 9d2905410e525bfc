/*
 * Starts the tester midlet and walks right through the tab screen. The first three tabs are
 * skipped, and the next seven are checked for their icon, title and caption.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import id.wind.buzzme.ResourceLoader;

/** The tester shows the tab screen that MainMenu builds, after the three standard tabs. */
public class TesterTest {
	@Test
	public void showsSevenTabsWithIconsAndCaptions() throws Exception {
		Harness.startMidlet("tester.Tester");
		assertTrue(Harness.screen() instanceof TabScreen);
		TabScreen tabs = (TabScreen) Harness.screen();
		java.lang.reflect.Field list = TabScreen.class.getDeclaredField("tabs");
		list.setAccessible(true);
		ObjectList all = (ObjectList) list.get(tabs);
		// There are 10 tabs in all: the three standard ones plus the seven MainMenu builds.
		assertEquals(10, all.size());
		assertEquals(MessageView.STATE_NEW, ((MessageView) all.get(5)).state);
		String[] icons = { "home", "photo", "book", "love", "write", "box", "flag.red" };
		for (int i = 0; i < 3 + icons.length; i++) {
			MessageView tab = tabs.currentTab();
			// From i = 3 on, each tab's title is Love love. Only the fifth tab (i = 4) has a
			// caption, Ini statusku lho.
			if (i >= 3) {
				assertNotNull(ResourceLoader.getIcon(icons[i - 3]));
				assertEquals("Love love", tab.frame.title.getText());
				assertEquals(i == 4 ? "Ini statusku lho" : null, tab.frame.caption == null ? null : tab.frame.caption.getText());
			}
			Harness.game(Canvas.RIGHT);
		}
	}
}

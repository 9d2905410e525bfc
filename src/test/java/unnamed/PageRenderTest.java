/*
 * Logs in and opens several server pages from the menu tab. For each page it checks the kinds in
 * its body, given as a string of one-letter codes, and the values that reached titles, fields and
 * the frame. It also feeds buildHeader a hand-made header, squeezes long captions into two lines,
 * and follows the redirect, confirm and back pages. Finally it builds and paints single blocks
 * outside any tab.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Server pages fill their tabs with every item kind PageLoader builds, and paint. */
public class PageRenderTest {
	/** Selects the menu tab's item linking to burl and returns the new tab once it shows kinds. */
	static MessageView open(TabScreen tabs, String burl, String kinds) throws Exception {
		// Moves right from the home tab and left from any other, so the menu is expected right of
		// home and left of the rest.
		while (!"menu".equals(tabs.currentTab().getText())) {
			Harness.game(tabs.currentTab() == tabs.homeTab ? Canvas.RIGHT : Canvas.LEFT);
		}
		Harness.focus(tabs.currentTab(), ItemContainer.class, burl);
		Harness.fire();
		MessageView tab = tabs.currentTab();
		// Waits on the kinds rather than a title, so the body has been built before the tab is
		// returned.
		Harness.await(tab, kinds);
		return tab;
	}

	@Test
	public void buildsEveryItemKind() throws Exception {
		Harness.startServer();
		TabScreen tabs = Harness.login("demo", "demo");
		// l, s, css, hd with a status image, c
		MessageView menu = tabs.findTab("menu");
		Harness.await(menu, "lllsllllsllll");
		assertEquals("Teman", menu.body.getComponent(0).getLabelText());
		assertEquals("Halo demo", menu.frame.title.getText());
		assertEquals("0 online", menu.frame.caption.getText());
		assertNotNull(menu.body.background);
		assertEquals(2400511, menu.frame.highlightColor);
		// a status image wider than tall (24x12): the caption starts 4 px after its width
		XmlNode hd = new XmlNode("hd");
		hd.createChild("st").setText("iVBORw0KGgoAAAANSUhEUgAAABgAAAAMCAIAAAD3UuoiAAAAF0lEQVR42mNQaPhPFcQwatCoQaMG4UMAAo7S8D6tEM4AAAAASUVORK5CYII");
		hd.findChild("st").setAttribute("lb", "0 online");
		menu.loader.buildHeader(hd);
		while (tabs.currentTab() != menu) {
			Harness.game(Canvas.RIGHT);
		}
		Harness.paint();
		// The 24 px width, not the 12 px height, enters the offset, followed by the 4 px gap.
		assertEquals(6 + 24 + 4, menu.frame.caption.getLayoutHelper().getX());
		// i, d, m, o, p, h, s, b
		MessageView form = open(tabs, "p:form", "idmopsb");
		assertEquals("profil", form.body.getProperties().get("form"));
		InputField name = (InputField) form.body.getComponent(0);
		// getValue gives the field's name and getFieldValue its content.
		assertEquals("name", name.getValue());
		assertEquals("demo", name.getFieldValue());
		assertEquals("lahir", form.body.getComponent(1).getValue());
		assertEquals("jkt", ((DropdownField) form.body.getComponent(2)).getFieldValue());
		assertTrue(((ToggleButton) form.body.getComponent(3)).isSelected());
		assertEquals("foto", form.body.getComponent(4).getText());
		// the dropdown opens its picker; FIRE there picks and closes it
		Harness.focus(form, DropdownField.class, null);
		Harness.fire();
		assertTrue(Harness.screen() instanceof PickerScreen);
		Harness.paint();
		// The picker is painted once, then FIRE picks the focused entry and the tab screen is
		// shown again.
		Harness.fire();
		assertSame(tabs, Harness.screen());
		// t and g
		MessageView news = open(tabs, "p:news", "tttg");
		assertEquals("Berita halaman 1", news.frame.title.getText());
		// a caption past two lines keeps two, with "..." inside the box: over the end of a full second line, after a short one
		String[] captions = { "Halo MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM", "Sedang makan nasi goreng di ab Pojokkanansebelahstasiunkota" };
		for (int i = 0; i < captions.length; i++) {
			news.setImageAndCaption(null, captions[i]);
			Harness.paint();
			TextLabel caption = news.frame.caption;
			BitmapFont font = ((Dimension) Harness.field(caption, "style")).kind;
			// lines holds glyph indexes per line, so the last index of the second line is compared
			// with the font's index of '.'.
			int[][] lines = (int[][]) Harness.field(caption, "lines");
			assertEquals(2, lines.length);
			assertEquals(font.indexOf('.'), lines[1][lines[1].length - 1]);
			// Each caption is set without an image and painted to build its lines. Two lines must
			// remain, and the second must measure no more than the value the layout helper
			// reports.
			assertTrue(font.measure(lines[1]) <= caption.getLayoutHelper().getOffsetY());
		}
		// osub redirect: its dialog shows and the tab asks for the news page instead
		open(tabs, "p:redir", "tttg");
		Harness.awaitAlert("Kamu dialihkan");
		Harness.leftSoft();
		assertSame(tabs, Harness.screen());
		// conf and sc: the dialog's bck link loads the menu into the tab
		final MessageView about = open(tabs, "p:about", "t");
		assertEquals("p:menu", about.menu.getSv().toString());
		Harness.awaitAlert("Buka halaman berita?");
		Harness.paint();
		// The right soft key answers the confirm dialog, after which the tab shows the menu page's
		// kinds.
		Harness.rightSoft();
		assertSame(tabs, Harness.screen());
		Harness.await(about, "lllsllllsllll");
		// osub back: the tab goes back one page
		Harness.focus(about, ItemContainer.class, "p:back");
		Harness.fire();
		Harness.await(about, "t");
		// i and o blocks on their own: editable again, password strength, empty text, focused with no host
		InputField field = new InputField("Nama:", "demo", null, null, 127, "any");
		field.setEditable(false);
		// Turning editing off and back on must restore EDIT_CMD as the field's command.
		field.setEditable(true);
		assertSame(CommandMenu.EDIT_CMD, field.getCommand());
		InputField password = new InputField("Password:", null, null, null, 127, "psw");
		// In validation mode 2, the three-letter value sets the error label to the password.weak
		// text.
		password.setValidationMode(2);
		password.setValue("abc");
		assertEquals(Strings.get("password.weak"), ((TextLabel) Harness.field(password, "errorLabel")).getText());
		// An off-screen 240x100 image supplies a Graphics, so blocks paint with no display.
		Graphics g = Image.createImage(240, 100).getGraphics();
		ToggleButton empty = new ToggleButton("", false);
		empty.setWidth(200);
		empty.markDirty();
		empty.paint(g);
		Block[] alone = { field, new ToggleButton("Publik", true) };
		for (int i = 0; i < alone.length; i++) {
			// Each block gets a width and is marked dirty, so paint lays it out afresh without a
			// host container.
			alone[i].setWidth(200);
			alone[i].markDirty();
			alone[i].setExpanded(true);
			alone[i].paint(g);
		}
	}
}

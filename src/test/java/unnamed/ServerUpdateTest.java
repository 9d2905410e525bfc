/*
 * Runs one session through each kind of server push, svc elements with burls p:name, p:avt,
 * p:server and p:contact, checking how each changes the open tab's blocks. It then logs out and
 * back in. Harness.await and Harness.kinds describe a tab's blocks as one letter per block, so the
 * length of the string tracks how many blocks the tab holds.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Server updates to the open tabs (home sections, name, avatar, server items, contact), and logout
 * (and logging in again). */
public class ServerUpdateTest {
	@Test
	public void updatesTheOpenTabsThenLogsOut() throws Exception {
		Harness.startServer();
		final TabScreen tabs = Harness.login("demo", "demo");
		// homepg: the home sections hold the home page's items, each up to its max size
		final MessageView home = tabs.homeTab;
		Harness.await(home, "litsltsl");
		// a section's caption takes the style its own ts names
		assertEquals(2263842, ((Dimension) Harness.field(Harness.field(home.body.getComponent(2), "description"), "style")).value);
		// the home body scrolls: Down to the room row brings it into view
		final Block lobby = Harness.focus(home, ItemContainer.class, "p:rooms");
		Harness.paint();
		Harness.game(Canvas.DOWN);
		Harness.paint();
		// After one Down, the bottom of the lobby row lies at or above the scroll bar helper's y,
		// which shows the body scrolled.
		assertTrue(lobby.getY() + lobby.getHeight() <= home.body.scrollBar.layoutHelper.getY());
		// Six NUM0 presses take the home body from 8 to 12 blocks. Rows 7 to 11 then run newest
		// first, from Tambahan 6 down to Tambahan 2.
		for (int i = 1; i <= 6; i++) {
			Harness.key(Canvas.KEY_NUM0);
		}
		assertEquals("litsltslllll", Harness.kinds(home));
		assertEquals("Tambahan 6", home.body.getComponent(7).getLabelText());
		assertEquals("Tambahan 2", home.body.getComponent(11).getLabelText());
		// name and avt
		final Block me = home.body.getComponent(0);
		Harness.server.push("demo", "<svc burl='p:name'>Budi</svc>");
		byte[] jpg = Files.readAllBytes(new File("src/main/resources/unknown.jpg").toPath());
		// The avatar is pushed as Base64 text of unknown.jpg. assertArrayEquals below checks that
		// the stored avt bytes decode back to the same file.
		final String b64 = new String(Base64Codec.encode(jpg));
		Harness.server.push("demo", "<svc burl='p:avt' avtid='demo'>" + b64 + "</svc>");
		// Name and avatar arrive in separate pushes, so the test waits until both the name row's
		// lead text and the avtid preference are set.
		Harness.waitFor("name and avatar", new Harness.Condition() {
			public boolean holds() throws Exception {
				return "Budi".equals(Harness.field(me, "leadText")) && "demo".equals(PrefStore.getString("avtid"));
			}
		});
		assertArrayEquals(jpg, PrefStore.getBytes("avt"));
		// server: replace the block with a matching id, insert next to it, add when none matches
		Harness.game(Canvas.RIGHT);
		Harness.focus(tabs.currentTab(), ItemContainer.class, "p:form");
		Harness.fire();
		final MessageView form = tabs.currentTab();
		Harness.await(form, "idmopsb");
		Block photo = form.body.getComponent(4);
		// rplc swaps block 4 (id foto) for a new picture block, so the form still has 7 blocks.
		Harness.server.push("demo", "<svc burl='p:server' tab='" + form.getText() + "' tp='rplc'><p id='foto' n='avatar' w='48' h='48'>" + b64 + "</p></svc>");
		// In tp add, the first t matches id foto and goes in right after it, at index 5. The
		// second t matches no id and is added last, giving 9 blocks.
		Harness.server.push("demo", "<svc burl='p:server' tab='" + form.getText() + "' tp='add'><t id='foto'><txt>Sisip</txt></t><t id='baru'><txt>Tambah</txt></t></svc>");
		Harness.await(form, "idmoptsbt");
		assertNotSame(photo, form.body.getComponent(4));
		// an element that builds no block (h) is skipped, also with a matching id; the rest follows
		Harness.server.push("demo", "<svc burl='p:server' tab='" + form.getText() + "' tp='add'><h id='foto' n='kunci'>nilai</h><t id='foto'><txt>Lagi</txt></t></svc>");
		Harness.await(form, "idmopttsbt");
		// The skipped h element still stores its text as the body property named by its n
		// attribute.
		assertEquals("nilai", form.body.getProperties().get("kunci"));
		// contact: items go into the contact list tab the menu's Teman command opened
		while (tabs.currentTab() != tabs.findTab("menu")) {
			Harness.game(Canvas.LEFT);
		}
		// Left soft opens the menu tab's command menu, and Down then Fire picks its second entry.
		Harness.leftSoft();
		Harness.game(Canvas.DOWN);
		Harness.fire();
		final MessageView contact = tabs.currentTab();
		Harness.await(contact, "t");
		assertEquals("contact", contact.getText());
		Harness.server.push("demo", "<svc burl='p:contact' tab='contact'><t><txt>Catatan</txt></t></svc>");
		Harness.await(contact, "tt");

		// logout: the home tab's Logout asks first; OK goes offline and shows the login screen
		while (tabs.currentTab() != home) {
			Harness.game(Canvas.LEFT);
		}
		// On the home tab the right soft key asks for Logout, and a second right soft press
		// confirms it.
		Harness.rightSoft();
		Harness.awaitAlert("Logout");
		Harness.rightSoft();
		assertTrue(Harness.screen() instanceof LoginScreen);
		assertNotNull(Harness.server.awaitReceived("unavailable", 5000));
		// Logout empties the tab screen's list of tabs and sends unavailable presence.
		assertEquals(0, ((ObjectList) Harness.field(tabs, "tabs")).size());
		// logging in again from there reaches a new tab screen
		Harness.fillLogin("demo", "demo");
		Harness.waitFor("second tab screen", new Harness.Condition() {
			public boolean holds() {
				return Harness.screen() instanceof TabScreen && Harness.screen() != tabs;
			}
		});
		// The pause checks that the second tab screen is still current a moment after it first
		// appears.
		Thread.sleep(1500);
		assertTrue(Harness.screen() instanceof TabScreen);
	}
}

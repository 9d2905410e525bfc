/*
 * Steps through the login screen's checks in order: empty username, empty password, then a name
 * with a dot. Each shows an alert before anything is stored or sent. A valid name with the wrong
 * password gets the server's reply over a fresh login screen, with the typed password still kept.
 * The corrected password logs in, requests the roster and sends presence, and the account must
 * equal Jids built from a string and from three parts.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import id.wind.buzzme.Jid;
import id.wind.buzzme.XmppClient;

/** Logging in, with the checked errors (empty fields, bad characters, wrong password). */
public class LoginTest {
	@Test
	public void checksInputThenLogsIn() throws Exception {
		Harness.startServer();
		Harness.startMidlet("id.wind.buzzme.Starter");
		// Submitting with nothing typed gives the empty username alert first.
		Harness.leftSoft();
		assertEquals("Username tidak boleh kosong", Harness.awaitAlert());
		Harness.leftSoft();
		Harness.fire();
		Harness.type("a.b");
		Harness.leftSoft();
		assertEquals("Password tidak boleh kosong", Harness.awaitAlert());
		Harness.leftSoft();
		Harness.game(Canvas.DOWN);
		Harness.fire();
		Harness.type("salah");
		Harness.leftSoft();
		assertEquals("Username hanya boleh dengan huruf, angka dan garis bawah", Harness.awaitAlert());
		// Nothing is saved and no stanza is sent, because the character check runs before storing
		// and connecting.
		assertNull(PrefStore.getString("username"));
		assertTrue(Harness.server.received().isEmpty());
		// a valid name with the wrong password: the server's message over a new login screen
		Harness.leftSoft();
		Harness.game(Canvas.UP);
		Harness.fire();
		Harness.type("demo_1");
		// The account is added before submitting, so the server knows demo_1 but with another
		// password.
		Harness.server.addAccount("demo_1", "benar");
		Harness.leftSoft();
		assertEquals("Password salah", Harness.awaitAlert());
		// The wrong password is stored anyway, which is why the editor below opens on it.
		assertEquals("salah", PrefStore.getString("password"));
		Harness.leftSoft();
		assertTrue(Harness.screen() instanceof LoginScreen);
		Harness.game(Canvas.DOWN);
		Harness.fire();
		// the editor opens on the stored password, not on the stars the field shows
		assertEquals("salah", ((TextBox) Harness.field(MainCanvas.getInstance(), "textBox")).getString());
		Harness.type("benar");
		Harness.leftSoft();
		Harness.waitFor("tab screen", new Harness.Condition() {
			public boolean holds() {
				return Harness.screen() instanceof TabScreen;
			}
		});
		assertNotNull(Harness.server.awaitReceived("jabber:iq:roster", 5000));
		assertNotNull(Harness.server.awaitReceived("demo_1: <presence", 5000));
		assertEquals("benar", PrefStore.getString("password"));
		// the logged-in account equals its parsed address, whatever the case or resource
		assertEquals(new Jid("demo_1@a.chat.example"), XmppClient.account);
		assertEquals(XmppClient.account, new Jid("Demo_1", "a.chat.example", "chat.example"));
	}
}

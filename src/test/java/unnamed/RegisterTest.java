/*
 * Opens the register form from the login screen and fills in username, password and repeat. The
 * server rejects a taken name and then accepts a new one, and the client stores the name and the
 * activation SMS text. Confirming sends that SMS through the emulator's SMS connection and clears
 * the stored text, and with the server stopped the form reports the network error. Last, it checks
 * that PrefStore overwrites old values and removes a value when given null.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Registering over HTTP (server error, success with the registration SMS, no network); stored settings. */
public class RegisterTest {
	@Test
	public void registersOverHttp() throws Exception {
		Harness.startServer();
		Harness.startMidlet("id.wind.buzzme.Starter");
		openRegisterForm();
		// Indexes 0 to 2 select the username, password and repeat fields.
		Harness.select(0);
		Harness.type("demo");
		Harness.select(1);
		Harness.type("rahasia");
		Harness.select(2);
		Harness.type("rahasia");
		Harness.leftSoft();
		// the server's error reply shows over the form again
		assertEquals("Username demo sudah dipakai", Harness.awaitAlert());
		Harness.leftSoft();
		assertTrue(Harness.screen() instanceof RegisterForm);
		Harness.select(0);
		Harness.type("baru");
		Harness.leftSoft();
		assertEquals("Registrasi baru berhasil. Kirim SMS aktivasi ke 838, lalu login.", Harness.awaitAlert());
		// The account exists on the server with the typed password, and the client has kept the
		// username and the SMS to send.
		assertEquals("rahasia", Harness.server.accounts().get("baru").password);
		assertEquals("baru", PrefStore.getString("username"));
		assertEquals("REG baru", PrefStore.getString("sms"));
		// OK sends the registration SMS, which clears the stored registration
		Harness.fire();
		Harness.waitFor("registration SMS", new Harness.Condition() {
			public boolean holds() {
				// Waits for both effects: one message sent and the stored SMS text removed.
				return org.microemu.cldc.sms.Connection.SENT.size() == 1 && PrefStore.getString("sms") == null;
			}
		});
		// Each SENT entry pairs the address with the message body.
		assertArrayEquals(new String[] { "sms://838", "REG baru" }, org.microemu.cldc.sms.Connection.SENT.get(0));
		Harness.awaitAlert();
		Harness.leftSoft();
		Harness.server.stop();
		openRegisterForm();
		// Submitting right away with the server stopped gives the network error alert.
		Harness.leftSoft();
		assertEquals("Error mengakses jaringan internet", Harness.awaitAlert());

		// stored settings: a value overwrites the old one, null removes it
		PrefStore.putString("k", "a");
		PrefStore.putString("k", "b");
		assertEquals("b", PrefStore.getString("k"));
		PrefStore.putString("k", null);
		assertNull(PrefStore.getString("k"));
	}

	/**
	 * Waits for the login screen, whose item 4 opens the register form at once.
	 */
	private static void openRegisterForm() throws Exception {
		Harness.waitFor("login screen", new Harness.Condition() {
			public boolean holds() {
				return Harness.screen() instanceof LoginScreen;
			}
		});
		Harness.select(4);
		assertTrue(Harness.screen() instanceof RegisterForm);
	}
}

/*
 * Opens help from the login screen and checks its text. Back must return to the very same login
 * widget. Then the server is stopped, so a fired request ends in the network error alert, whose OK
 * also returns to that widget.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The help page from the server's HTTP plugin, Back, and the error alert without a network. */
public class HelpTest {
	@Test
	public void showsHelpPage() throws Exception {
		Harness.startServer();
		Harness.startMidlet("id.wind.buzzme.Starter");
		// Kept so both returns can be compared by identity, which proves the existing login screen
		// is reused and not rebuilt.
		final Widget login = Harness.screen();
		Harness.select(8);
		Harness.waitFor("help screen", new Harness.Condition() {
			public boolean holds() {
				return Harness.screen() instanceof HelpScreen;
			}
		});
		assertTrue(Harness.label(((HelpScreen) Harness.screen()).menu, 0).startsWith("Login dengan username dan password akunmu. Belum punya akun?"));
		Harness.rightSoft();
		assertSame(login, Harness.screen());
		Harness.server.stop();
		Harness.fire();
		assertEquals("Error mengakses jaringan internet, kunjungi http://help.example", Harness.awaitAlert());
		Harness.leftSoft();
		assertSame(login, Harness.screen());
	}
}

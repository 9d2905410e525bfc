/*
 * Tests keep-alive and reconnect through reflection. It back-dates the private lastActivity time
 * and interrupts the ping thread to cut its sleep short, checking that a ping goes out only past
 * the idle limit. It then closes every server session and waits for a second authentication, with
 * the same tab screen, no second menu request and the old dispatcher thread ended. Finally it
 * checks that logout and a new login leave exactly one ping thread.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import id.wind.buzzme.XmppClient;
import stubs.server.Session;

/** A ping after a minute without traffic, its reply dropped; after a broken stream the client logs in again and keeps its tabs. */
public class KeepAliveTest {
	@Test
	public void pingsWhenIdleAndReconnects() throws Exception {
		Harness.startServer();
		final TabScreen tabs = Harness.login("demo", "demo");
		final Field lastActivity = XmppClient.class.getDeclaredField("lastActivity");
		lastActivity.setAccessible(true);
		// get(0) relies on a ping thread existing right after login. Threads are found by their
		// stack, see pingers.
		Thread pinger = pingers().get(0);
		// the ping loop wakes (as after its 30 s sleep): quiet for 50 s is not idle yet, 61 s is
		lastActivity.setLong(XmppClient.getInstance(), System.currentTimeMillis() - 50000);
		pinger.interrupt();
		assertNull(Harness.server.awaitReceived("urn:xmpp:ping", 500));
		lastActivity.setLong(XmppClient.getInstance(), System.currentTimeMillis() - 61000);
		// Taken before the wake-up, so a handled ping reply must move lastActivity to at least
		// this time.
		final long woken = System.currentTimeMillis();
		pinger.interrupt();
		assertNotNull(Harness.server.awaitReceived("urn:xmpp:ping", 5000));
		// the reply counts as traffic and goes no further
		Harness.waitFor("ping reply", new Harness.Condition() {
			public boolean holds() throws Exception {
				return lastActivity.getLong(XmppClient.getInstance()) >= woken;
			}
		});
		assertSame(tabs, Harness.screen());

		// the broken stream's dispatcher thread ends
		Field dispatcher = XmppStream.class.getDeclaredField("dispatcher");
		dispatcher.setAccessible(true);
		// Read before the sessions close, because the reconnect may install a new dispatcher.
		final Thread old = (Thread) dispatcher.get(XmppClient.getInstance().connection);
		for (Session s : Harness.server.sessions()) {
			s.close();
		}
		Harness.waitFor("second login", new Harness.Condition() {
			public boolean holds() {
				// Two auth requests means the original login plus the automatic one. The name in
				// online() shows the session is bound again.
				return count("jabber:iq:auth") == 2 && Harness.server.online().contains("demo");
			}
		});
		assertSame(tabs, Harness.screen());
		// A single menu request shows the reconnect kept the open tabs instead of loading the menu
		// page again.
		assertEquals(1, count("p:menu"));
		Harness.waitFor("old dispatcher ends", new Harness.Condition() {
			public boolean holds() {
				return !old.isAlive();
			}
		});
		Thread.sleep(500);
		assertEquals(1, pingers().size());
		// after logout and a new login only the new client's ping thread runs on
		Harness.rightSoft();
		Harness.awaitAlert("Logout");
		Harness.rightSoft();
		Harness.fillLogin("demo", "demo");
		Harness.waitFor("login after logout", new Harness.Condition() {
			public boolean holds() {
				return count("jabber:iq:auth") == 3 && Harness.server.online().contains("demo");
			}
		});
		Thread.sleep(500);
		Harness.waitFor("one ping thread", new Harness.Condition() {
			public boolean holds() throws Exception {
				// Every ping thread is interrupted on each try, so an old client's loop wakes from
				// its sleep and gets a chance to end. The condition is retried until only one
				// thread remains.
				for (Thread t : pingers()) {
					t.interrupt();
				}
				Thread.sleep(100);
				return pingers().size() == 1;
			}
		});
	}

	/**
	 * Ping threads are recognised as threads with an XmppClient.run frame anywhere on their stack.
	 */
	private static List<Thread> pingers() {
		List<Thread> pingers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(XmppClient.class.getName()) && e.getMethodName().equals("run")) {
					pingers.add(t);
				}
			}
		}
		return pingers;
	}

	/**
	 * Counts received stanzas that contain the fragment, one per stanza however often it appears
	 * in it.
	 */
	private static int count(String fragment) {
		int n = 0;
		for (String s : Harness.server.received()) {
			n += s.contains(fragment) ? 1 : 0;
		}
		return n;
	}
}

/*
 * Starts the midlet without a server and runs five account actions from the login screen's list,
 * entries 5, 6, 7, 9 and 10. Each action fills its fields by index, confirms with leftSoft, and is
 * checked by sent(). Entry 7 (unregister) has no fields, only a confirmation.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The login screen's SMS account actions (activation, invite, unregister after its confirmation,
 * change number, extend). */
public class SmsActionsTest {
	@Test
	public void sendsAccountSms() throws Exception {
		Harness.startMidlet("id.wind.buzzme.Starter");
		Harness.select(5);
		Harness.select(0);
		Harness.type("demo");
		Harness.select(1);
		Harness.type("rahasia");
		Harness.leftSoft();
		// The activation SMS joins the keyword, user and password with spaces, as in
		// HOTCHATACTIVATION demo rahasia.
		assertTrue(sent(1, "sms://838", "HOTCHATACTIVATION demo rahasia").endsWith("Silahkan menuggu sms konfirmasi By: operator01"));
		Harness.select(6);
		Harness.select(0);
		Harness.type("0812");
		Harness.leftSoft();
		assertTrue(sent(2, "sms://838", "HOTCHATINVITE 0812").endsWith("sms-service.example."));
		Harness.select(7);
		assertEquals("Apakah kamu yakin mau berhenti dari layanan ini?", Harness.awaitAlert());
		// While the confirmation is open no third SMS has gone out. Only leftSoft sends it.
		assertEquals(2, Connection.SENT.size());
		Harness.leftSoft();
		sent(3, "sms://838", "UNREG HOTCHAT");
		Harness.select(9);
		Harness.select(0);
		Harness.type("demo");
		Harness.select(1);
		Harness.type("0813");
		Harness.leftSoft();
		sent(4, "sms://838", "REGMSISDN demo 0813");
		Harness.select(10);
		Harness.select(0);
		Harness.type("demo");
		Harness.select(1);
		Harness.type("rahasia");
		Harness.leftSoft();
		sent(5, "sms://9386", "BUZZME EXP demo rahasia");
	}

	/** Waits for the n-th SMS, checks it, and returns the result alert's text, back at the login screen. */
	private static String sent(final int n, String to, String text) throws Exception {
		// The count must be exactly n and an alert must be shown, so an extra or missing SMS fails
		// the wait. Entry n-1 of SENT is {address, text}.
		Harness.waitFor("SMS " + n, new Harness.Condition() {
			public boolean holds() {
				return Connection.SENT.size() == n && Harness.screen() instanceof AlertScreen;
			}
		});
		assertArrayEquals(new String[] { to, text }, Connection.SENT.get(n - 1));
		String alert = Harness.awaitAlert();
		Harness.leftSoft();
		assertTrue(Harness.screen() instanceof LoginScreen);
		return alert;
	}
}

/*
 * Selects a native sms burl on the menu tab whose text is longer than one SMS. It then checks the
 * parts the SMS centre received, the alert, and the page request that follows, and repeats the
 * send with sending made to fail.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Native sms from a page sends the text in 160-character parts, then the alert and the follow-up page request. */
public class SmsPageTest {
	@Test
	public void smsFromPage() throws Exception {
		Harness.startServer();
		final TabScreen tabs = Harness.login("demo", "demo");
		Harness.game(Canvas.RIGHT);
		Harness.select(tabs.currentTab(), "p:sms");
		String text = "INVITE demo Hai, aku sudah pakai aplikasi chat ini dan pengen ngobrol sama kamu. Balas SMS ini dengan kata YA"
				+ " untuk ikut daftar, gratis dan tanpa ribet. Sampai ketemu di sana ya, ditunggu kabarnya!";
		Harness.select(tabs.currentTab(), "n:sms:online#sc:838#sms:" + text);
		assertEquals("SMS Terkirim", Harness.awaitAlert());
		assertEquals(2, org.microemu.cldc.sms.Connection.SENT.size());
		String[] first = org.microemu.cldc.sms.Connection.SENT.get(0);
		String[] second = org.microemu.cldc.sms.Connection.SENT.get(1);
		assertEquals("sms://838", first[0]);
		// The text splits at 160 characters: the first part is exactly chars 0 to 159 and the
		// second is the rest.
		assertEquals(text.substring(0, 160), first[1]);
		assertEquals("sms://838", second[0]);
		assertEquals(text.substring(160), second[1]);
		// The follow-up requests the page online, with an empty tab attribute.
		assertNotNull(Harness.server.awaitReceived("<pg tab='' burl='online'/>", 5000));
		// a failed send shows the error alert
		Harness.leftSoft();
		// With this property set, the same send ends in the error alert instead of a sent message.
		System.setProperty("standin.sms.fail", "true");
		Harness.select(tabs.currentTab(), "n:sms:online#sc:838#sms:" + text);
		assertEquals("Tidak bisa mengirim sms, cek pulsa kamu.", Harness.awaitAlert());
	}
}

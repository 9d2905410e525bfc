/*
 * Starts the midlet, checks that its resources loaded, and exits from the login screen. It then
 * starts it again through Headless on the same record store, where a stored registration SMS
 * raises an alert whose OK sends that SMS.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import id.wind.buzzme.ResourceLoader;

/** BuzzMe starts to the login screen with its resources, and exits from it. */
public class StartTest {
	@Test
	public void startsToLoginScreenAndExits() throws Exception {
		Harness.startMidlet("id.wind.buzzme.Starter");
		Harness.waitFor("login screen", new Harness.Condition() {
			public boolean holds() {
				return Harness.screen() instanceof LoginScreen;
			}
		});
		assertNotNull(ResourceLoader.getIcon("attention"));
		assertNotNull(ResourceLoader.getInstance().getSmileys());
		assertNotNull(ResourceLoader.getInstance().getSkinImage());
		final javax.microedition.midlet.MIDlet midlet = MainCanvas.getInstance().midlet;
		// These preferences are written before exit, so they must survive into the second start
		// through the record store.
		PrefStore.putString("sms", "REG demo");
		PrefStore.putString("reg.msg", "Kirim SMS registrasi");
		Harness.rightSoft();
		Harness.waitFor("exit", new Harness.Condition() {
			public boolean holds() {
				// A null MIDlet context means the first midlet has been destroyed.
				return MIDletBridge.getMIDletContext(midlet) == null;
			}
		});
		// started again, on the same record store, with a pending registration: the Registration
		// alert sits on the login screen
		org.microemu.RecordStoreManager store = MIDletBridge.getRecordStoreManager();
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "id.wind.buzzme.Starter" });
		((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(store);
		Harness.waitFor("registration alert", new Harness.Condition() {
			public boolean holds() {
				// A different midlet instance proves the alert comes from the second start.
				return Harness.screen() instanceof AlertScreen && MainCanvas.getInstance().midlet != midlet;
			}
		});
		PrefStore.putString("sc", "838");
		// the left soft key opens no empty menu, so FIRE still runs the alert's OK
		Harness.leftSoft();
		Harness.fire();
		Harness.waitFor("registration SMS", new Harness.Condition() {
			public boolean holds() {
				return org.microemu.cldc.sms.Connection.SENT.size() == 1;
			}
		});
		String[] sms = org.microemu.cldc.sms.Connection.SENT.get(0);
		assertEquals("sms://838", sms[0]);
		assertEquals("REG demo", sms[1]);
		assertTrue(Harness.awaitAlert().startsWith("Sms berhasil terkirim"));
	}
}

/*
 * Fills a form page in the emulated UI and checks what its commands send: a native chat call opens
 * a tab while the form stays current, and the save button sends one page query whose iq must
 * contain every field, after which the reply page replaces the form. It ends with a DateField
 * check that needs no UI.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A form's commands send its fields in one page query, or as a native call. */
public class FormTest {
	@Test
	public void submitsTheFormFields() throws Exception {
		Harness.startServer();
		final TabScreen tabs = Harness.login("demo", "demo");
		final MessageView form = Harness.openFromMenu("p:form");
		// idmopsb is the Harness.kinds code for an input, date, dropdown, toggle, photo, marker
		// and button block.
		Harness.await(form, "idmopsb");
		Harness.fire();
		Harness.type("teman");
		// f:native:chat: the chat call gets the typed name
		Harness.leftSoft();
		Harness.game(Canvas.DOWN);
		Harness.fire();
		Harness.waitFor("chat tab", new Harness.Condition() {
			public boolean holds() {
				return tabs.findTab("chat-teman@a.chat.example") != null;
			}
		});
		assertSame(form, tabs.currentTab());
		// date digits: day 17, month 01, then 1 on the month's first digit gives 11
		Harness.focus(form, DateField.class, null);
		Harness.key('1');
		Harness.key('7');
		Harness.game(Canvas.RIGHT);
		Harness.key('1');
		Harness.game(Canvas.LEFT);
		Harness.game(Canvas.LEFT);
		Harness.key('1');
		// f:profile:save from the form's button: every field and the hidden value go in one page query
		Harness.focus(form, ButtonBlock.class, null);
		Harness.fire();
		String iq = Harness.server.awaitReceived("f:profile:save", 5000);
		String[] fields = { "name>teman<", "lahir>17-11-1990<", "kota>jkt<", "publik>true<", "form>profil<", "avatar" };
		for (int i = 0; i < fields.length; i++) {
			assertTrue(iq, iq.indexOf(fields[i]) > 0);
		}
		// the reply page shows what the server received
		Harness.await(form, "tttttt");
		assertEquals("Diterima 6 isian", form.frame.title.getText());
		// a year after one two-digit field takes the digits from its first one
		DateField date = new DateField("Bulan:", "m-y", "08-1990", false);
		// Six digit keys go straight to handleKey, with no canvas involved.
		for (int i = 0; i < 6; i++) {
			date.handleKey("082024".charAt(i), 0);
		}
		assertEquals("8-2024", date.getFieldValue());
	}
}

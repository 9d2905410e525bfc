/*
 * Opens the profile form, focuses its photo field and fires twice: once to show the field as the
 * viewfinder screen, and once to capture. Capturing returns to the tab screen with one snapshot
 * recorded by Camera. Submitting the form sends a save request whose avatar element is decoded
 * back into a 48x48 image.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import standin.Camera;

/** A capturable photo field takes a camera snapshot and the form sends it Base64-encoded. */
public class PhotoTest {
	@Test
	public void photoSentWithForm() throws Exception {
		Harness.startServer();
		final TabScreen tabs = Harness.login("demo", "demo");
		final MessageView form = Harness.openFromMenu("p:form");
		Harness.await(form, "idmopsb");
		// fire on the photo field opens the viewfinder; its capture command takes the snapshot
		final PhotoField photo = (PhotoField) Harness.focus(form, PhotoField.class, null);
		Harness.fire();
		assertSame(photo, Harness.screen());
		Harness.fire();
		Harness.waitFor("snapshot taken", new Harness.Condition() {
			public boolean holds() {
				return Harness.screen() == tabs && Camera.SNAPSHOTS.size() == 1;
			}
		});
		// The snapshot is requested as a 48x48 JPEG, matching the size decoded below.
		assertEquals("encoding=jpg&width=48&height=48", Camera.SNAPSHOTS.get(0));
		Harness.paint();
		Harness.leftSoft();
		Harness.fire();
		String iq = Harness.server.awaitReceived("f:profile:save", 5000);
		String avatar = iq.substring(iq.indexOf("<avatar>") + 8, iq.indexOf("</avatar>"));
		// The client writes '_' where standard Base64 has '/', so it is swapped back before
		// decoding.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(java.util.Base64.getDecoder().decode(avatar.replace('_', '/'))));
		assertEquals(48, image.getWidth());
		assertEquals(48, image.getHeight());
	}
}

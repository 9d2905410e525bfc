/*
 * After login, the server pushes Base64 resources in svc stanzas. Each must be stored byte for
 * byte under its PrefStore key, and icons and data also trigger a reload that is visible through
 * ResourceLoader. Then bad payloads for the same services must clear the stored copies, and the
 * packaged resources are used again.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

import id.wind.buzzme.ResourceLoader;

/** Pushed smileys, icons, data, adv and theme are stored and reloaded; bad data falls back to the packaged ones. */
public class PushTest {
	@Test
	public void storesPushedResources() throws Exception {
		Harness.startServer();
		Harness.login("demo", "demo");
		// the theme pushed after login is stored as its XML
		Harness.waitFor("stored theme", new Harness.Condition() {
			public boolean holds() {
				return new String(PrefStore.getBytes("theme")).startsWith("<theme");
			}
		});
		// the packaged icons with the first tag renamed: stored, and reloaded under the new tag
		DataInputStream in = new DataInputStream(PushTest.class.getResourceAsStream("/icons"));
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		byte[] image = new byte[in.readInt()];
		in.readFully(image);
		out.writeInt(image.length);
		out.write(image);
		int count = in.readInt();
		out.writeInt(count);
		for (int i = 0; i < count; i++) {
			String tag = in.readUTF();
			out.writeUTF(i == 0 ? "pushed" : tag);
		}
		push("icon", "icons", buf.toByteArray());
		// Taken before data is pushed, so the wait can see the skin image object replaced by the
		// reload.
		final Object skin = ResourceLoader.getInstance().getSkinImage();
		push("data", "data", bytes("/data"));
		Harness.waitFor("reloaded", new Harness.Condition() {
			public boolean holds() {
				return ResourceLoader.getIcon("pushed") != null && ResourceLoader.getInstance().getSkinImage() != skin;
			}
		});
		push("smiley", "smiley", bytes("/smileys"));
		// The adv payload is arbitrary bytes, including one with the high bit set, and must be
		// stored as given.
		push("adv", "adv", new byte[] { 1, 2, 3, (byte) 0xff });
		// bad data drops the stored copy, and the packaged resource is loaded again
		for (String key : new String[] { "icon", "data", "smiley" }) {
			// a=b is the bad payload sent to each of the three services.
			Harness.server.push("demo", "<svc burl='p:" + key + "'>a=b</svc>");
		}
		Harness.waitFor("stored copies dropped", new Harness.Condition() {
			public boolean holds() {
				return PrefStore.getBytes("icons") == null && PrefStore.getBytes("data") == null && PrefStore.getBytes("smiley") == null;
			}
		});
		assertNotNull(ResourceLoader.getInstance().getSkinImage());
	}

	/** Pushes data in the client's Base64 and waits until it is stored under key. */
	private static void push(String svc, final String key, final byte[] data) throws Exception {
		// Standard Base64 without padding and with '/' turned into '_', the form the client
		// decodes.
		String text = java.util.Base64.getEncoder().withoutPadding().encodeToString(data).replace('/', '_');
		Harness.server.push("demo", "<svc burl='p:" + svc + "'>" + text + "</svc>");
		Harness.waitFor(key + " stored", new Harness.Condition() {
			public boolean holds() {
				// Stays false while the key is missing, since a null array never equals the data.
				return Arrays.equals(data, PrefStore.getBytes(key));
			}
		});
	}

	private static byte[] bytes(String resource) throws Exception {
		InputStream in = PushTest.class.getResourceAsStream(resource);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads byte by byte until read returns -1 at the end of the resource.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toByteArray();
	}
}

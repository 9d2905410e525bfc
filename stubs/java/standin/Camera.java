// Stand-in for the phone's camera: the player that Manager.createPlayer("capture://image" or
// "capture://video") returns. Its VideoControl draws no viewfinder; getSnapshot returns a real
// JPEG of the size asked ("width=" and "height=" in the image type, else 320x240). Tests read
// Camera.last and Camera.SNAPSHOTS.
package standin;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 * Stores every VideoControl setting and draws nothing. initDisplayMode always returns null, unlike
 * MMAPI, which returns a GUI item for the GUI-primitive mode. getSnapshot reads width and height
 * from the image type; for example, "width=160&height=120" gives a 160x120 image, and the default
 * is 320x240. It paints a gradient, encodes it as JPEG and logs the image type in SNAPSHOTS.
 */
public class Camera extends DevicePlayer implements VideoControl {
	/** The image type of every snapshot taken, oldest first (null when none was given). */
	public static final List<String> SNAPSHOTS = Collections.synchronizedList(new ArrayList<String>());
	/** The camera player made last, or null. */
	public static volatile Camera last;

	public final String locator;
	public volatile int displayMode, displayX, displayY, displayWidth, displayHeight;
	public volatile boolean visible;

	public Camera(String locator) {
		super("image/jpeg");
		this.locator = locator;
		last = this;
	}

	public Object initDisplayMode(int mode, Object arg) {
		displayMode = mode;
		return null;
	}

	public void setDisplayLocation(int x, int y) {
		displayX = x;
		displayY = y;
	}

	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		int width = param(imageType, "width", 320), height = param(imageType, "height", 240);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(new GradientPaint(0, 0, Color.ORANGE, width, height, Color.BLUE));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
		SNAPSHOTS.add(imageType);
		System.out.println("Camera snapshot " + width + "x" + height + " (" + imageType + ")");
		return out.toByteArray();
	}

	// The number after "name=" in an image type such as "encoding=jpg&width=160&height=120".
	private static int param(String imageType, String name, int otherwise) {
		if (imageType != null)
			for (String part : imageType.split("&"))
				if (part.startsWith(name + "="))
					return Integer.parseInt(part.substring(name.length() + 1));
		return otherwise;
	}
}

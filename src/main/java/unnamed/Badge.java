/*
 * Draws either a whole image or one fixed-size frame cut from a sprite sheet; frames are numbered
 * row by row across the sheet, and setFrame replaces the sheet, frame index and frame size
 * together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Badge {
	private Image image;
	private int index;
	int frameWidth;
	int frameHeight;

	public Badge(Image image) {
		this(image, 0, image.getWidth(), image.getHeight());
	}

	public Badge(Image image, int index, int frameWidth, int frameHeight) {
		this.image = image;
		this.index = index;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	public final int getWidth() {
		return frameWidth;
	}

	public final int getHeight() {
		return frameHeight;
	}

	public final void draw(Graphics g, int x, int y) {
		if (frameWidth == image.getWidth() && frameHeight == image.getHeight()) {
			g.drawImage(image, x, y, 0);
		} else {
			// Frames run left to right, then wrap to the next row. For a 64-wide sheet with 16x16
			// frames and index 5, index*frameWidth is 80, so startX is 16 and startY is 80/64*16 =
			// 16.
			int startX = index * frameWidth % image.getWidth();
			int startY = index * frameWidth / image.getWidth() * frameHeight;
			g.drawRegion(image, startX, startY, frameWidth, frameHeight, Sprite.TRANS_NONE, x,
					y, 0);
		}
	}

	public final void setFrame(Image image, int index, int frameWidth,
							   int frameHeight) {
		this.image = image;
		this.index = index;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}
}

/*
 * Plays a frame animation cut from a single sprite sheet. frames is a flat list in which each
 * sheet frame number is followed by its duration in ticks. nextFrame steps through that list, and
 * draw cuts the current frame out of the sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileAnimation {

	private Image sheet;

	private int[] frames;

	private int currentFrame;

	private int frameTick;

	private int frameIndex = 1;

	private int frameWidth, frameHeight;



	/**
	 * Treats the sheet as 16 by 16 frames numbered row by row, each shown for one tick, so a 64 by
	 * 32 sheet gives 8 frames.
	 */
	public TileAnimation(Image sheet, int frameWidth, int frameHeight) {
		int spriteCount = (sheet.getWidth() / 16)
				* (sheet.getHeight() / 16);
		frames = new int[spriteCount << 1];
		int j = 0;
		for (int i = 0; i < frames.length; i += 2) {
			frames[i] = j;
			frames[i + 1] = 1;
			j++;
		}
		this.sheet = sheet;
		this.frameWidth = 16;
		this.frameHeight = 16;
	}

	public TileAnimation(Image sheet, int frameWidth,
			int frameHeight, int[] spriteIndices) {
		// A negative frame width or height means the whole sheet in that direction. An odd-length
		// frames array throws.
		if (spriteIndices.length % 2 != 0) {
			throw new IllegalArgumentException("Indeces error");
		}
		this.sheet = sheet;
		this.frames = spriteIndices;
		this.frameHeight = frameHeight;
		this.frameWidth = frameWidth;
		this.currentFrame = frames[0];
		if (frameWidth < 0)
			this.frameWidth = sheet.getWidth();
		if (frameHeight < 0)
			this.frameHeight = sheet.getHeight();
	}

	public final void draw(Graphics g, int x, int y) {
		// A frame the size of the whole sheet draws the sheet directly.
		if (frameWidth == sheet.getWidth() &&
			frameHeight == sheet.getHeight()) {
			g.drawImage(sheet, x, y, 0);
		} else {
			// Frames are numbered row by row. With a 64-pixel-wide sheet and 16-pixel frames,
			// frame 5 starts 80 % 64 = 16 pixels across and 80 / 64 = 1 row down.
			int imgoffsetX = (currentFrame * frameWidth) % sheet.getWidth();
			int imgoffsetY = ((currentFrame * frameWidth) / sheet.getWidth())
					* frameHeight;
			g.drawRegion(sheet, imgoffsetX, imgoffsetY, frameWidth, frameHeight,
					Sprite.TRANS_NONE, x, y, 0);
		}
	}

	// frames holds pairs of (frame, duration in ticks)
	public final boolean nextFrame() {
		boolean result = false;
		frameTick++;
		// Example: frames 4, 3, 7, 2 shows frame 4 for three calls, then frame 7 for two, then
		// wraps back to 4. true is returned only on the calls that switch frames.
		if (frameTick == frames[frameIndex]) {
			if (frameIndex == frames.length - 1) {
				frameIndex = 1;
			} else {
				frameIndex += 2;
			}
			currentFrame = frames[frameIndex - 1];
			frameTick = 0;
			result = true;
		}
		return result;
	}

	public final TileAnimation copy() {
		// The copy shares the frames array but starts again from the first frame with its own tick
		// count.
		TileAnimation a = new TileAnimation(sheet, frameWidth, frameHeight,
				frames);
		return a;
	}

	public final int getFrameWidth() {
		return this.frameWidth;
	}

	public final int getFrameHeight() {
		return this.frameHeight;
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		StringBuffer i = new StringBuffer();
		for (int j = 0; j < frames.length; j++) {
			i.append(frames[j]).append(',');
		}

		sb.append("image=").append(sheet);
		sb.append(" w=").append(frameWidth);
		sb.append(" h=").append(frameHeight);
		sb.append(" indeces=").append(i.toString());
		sb.append(" indlenght=").append(frames.length);
		return sb.toString();
	}
}

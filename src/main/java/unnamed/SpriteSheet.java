/*
 * Loads a smiley set from a stream into animations and a code table, then answers lookups between
 * the two. load must finish before any getter is used, because the arrays are assigned only at its
 * end, and a failed read leaves the previous arrays in place. Each smiley becomes a TileAnimation
 * over the shared sheet image. codes[i] maps to the smiley counts[i].
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Smiley set. The stream holds: int PNG length, the PNG (cells of frameWidth x frameHeight, counted
 * left to right, then top to bottom), int frameWidth, int frameHeight, int smiley count, for each
 * smiley an int pair count and that many (int cell, int ticks) pairs, then an int code count and
 * for each code a UTF text and the int index of the smiley it draws. Each smiley's main code comes
 * first, in smiley order, so code i is smiley i's main code for i below the smiley count.
 */
public final class SpriteSheet {
	private TileAnimation[] animations;
	private String[] codes;
	private int[] counts;

	public final void load(InputStream in) throws IOException {
		DataInputStream d = new DataInputStream(in);
		byte[] png = new byte[d.readInt()];
		d.readFully(png);
		Image sheet = Image.createImage(png, 0, png.length);
		int w = d.readInt();
		int h = d.readInt();
		TileAnimation[] a = new TileAnimation[d.readInt()];
		for (int i = 0; i < a.length; i++) {
			// The pair count is doubled because each pair is two ints, cell then ticks; for
			// example, 3 pairs read 6 ints.
			int[] frames = new int[d.readInt() * 2];
			for (int j = 0; j < frames.length; j++) {
				frames[j] = d.readInt();
			}
			a[i] = new TileAnimation(sheet, w, h, frames);
		}
		String[] c = new String[d.readInt()];
		int[] n = new int[c.length];
		for (int i = 0; i < c.length; i++) {
			c[i] = d.readUTF();
			n[i] = d.readInt();
		}
		animations = a;
		codes = c;
		counts = n;
	}

	// Each code as the default font's character codes, the way IconText reads its text.
	public final int[][] getCodes() {
		int[][] result = new int[codes.length][];
		for (int i = 0; i < codes.length; i++) {
			// The conversion runs on every call, so each call returns new arrays.
			result[i] = BitmapFont.getDefault().toCodes(codes[i]);
		}
		return result;
	}

	// For each code, the index of the smiley it draws.
	public final int[] getCounts() {
		// For each code this holds its smiley index, parallel to getCodes. The array itself is
		// returned, not a copy.
		return counts;
	}

	public final TileAnimation getAnimation(int index) {
		return animations[index];
	}

	public final TileAnimation[] getAnimations() {
		return animations;
	}

	// The first code that draws the given smiley.
	public final String getCode(int index) {
		for (int i = 0; i < codes.length; i++) {
			// The search goes in code order, so the main code listed first wins; null means no
			// code draws that smiley.
			if (counts[i] == index) {
				return codes[i];
			}
		}
		return null;
	}
}

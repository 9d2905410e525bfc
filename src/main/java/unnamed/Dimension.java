/*
 * Pairs a font with a tint colour; the int constructor resolves the font first and then delegates
 * to the other one.
 */
package unnamed;

/**
 * A text style: the bitmap font (kind) and the colour its glyphs are tinted with (value; 0 keeps
 * the font sheet's own colour).
 */
public final class Dimension {
	BitmapFont kind;
	int value;

	/**
	 * fontSize picks the font as BitmapFont.fontForSize does.
	 */
	public Dimension(int fontSize, int color) {
		this(BitmapFont.fontForSize(fontSize), color);
	}

	public Dimension(BitmapFont font, int color) {
		kind = font;
		value = color;
	}
}

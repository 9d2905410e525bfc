/*
 * Draws one message row: a header tab and, while the owning MessageView is expanded, a bordered
 * body holding an optional image and caption. The owner's state and expanded flag decide what the
 * tab shows: the loading animation, the icon, or three fallback glyphs. getWidth and getHeight
 * derive the tab size that paint draws. MessageView.markDirty fills width, bodyHeight, image and
 * caption before paint runs. The first instance built with an owner fills the static glyph codes,
 * fallback width and default icon that later instances reuse. Static helpers draw corner-clipped
 * frames and build gradient colour ramps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import id.wind.buzzme.ResourceLoader;

public class ItemFrame {

	/**
	 * Full row width, copied from the owner's layout in MessageView.markDirty; the body frame and
	 * its border lines span it.
	 */
	int width;
	Dimension palette;
	
	private BitmapFont font;
	private Badge icon;
	TextLabel caption;
	TextLabel title;
	Image image;
	Decor leftFrame;
	Decor rightFrame;
	/**
	 * Height of the body content: the larger of the image height and the caption height, or zero
	 * when neither is set.
	 */
	int bodyHeight;
	TileAnimation loadingAnimation;
	
	private MessageView owner;
	/**
	 * Glyph codes shared by all instances and filled once by the first constructor; paint reads
	 * entries 0 to 2, so there must be at least three.
	 */
	private static int[] borderTiles;
	private static int defaultWidth;
	private static Badge defaultIcon;
	int highlightColor;
	
	/**
	 * Only the first call fills the static defaults, because borderTiles is null until then; every
	 * frame starts with the shared default icon.
	 */
	public ItemFrame(MessageView owner) {
		this.owner = owner;
		font = BitmapFont.getDefault();
		loadingAnimation = ResourceLoader.getInstance().getIconSheet();

		// XXX reuse defaults
		if (borderTiles == null) {
			borderTiles = font.toCodes("...");
			defaultWidth = font.measure(borderTiles);
			defaultIcon = ResourceLoader.getIcon("box");
		}
		highlightColor = Theme.highlightColor;
		icon = defaultIcon;
	}

	public ItemFrame() {}

	/**
	 * Tab width is a 5 px margin plus the loading frame or icon, then 2 px and the title when
	 * expanded; e.g. icon 16 and title 40 give 5+16+2+40 = 63 expanded, or 21 collapsed.
	 */
	final int getWidth() {
		int size = title == null? 0: title.getWidth();
		if (owner.state == MessageView.STATE_LOADING) {
			if (owner.expanded) {
				size = 5 + loadingAnimation.getFrameWidth() + 2 + size;
			} else {
				size = 5 + loadingAnimation.getFrameWidth();
			}
		} else if (icon != null) {
			if (owner.expanded) {
				size = 5 + icon.getWidth() + 2 + size;
			} else {
				size = 5 + icon.getWidth();
			}
		} else {
			if (owner.expanded) {
				size = 5 + size;
			} else {
				size = 5 + defaultWidth;
			}
		}

		return size;
	}

	/**
	 * The tab is the font height plus 6; expanded adds 6 more plus bodyHeight, e.g. font 12 and
	 * body 20 give 44.
	 */
	final int getHeight() {
		return font.getHeight() + 6 + (owner.expanded ? (6 + bodyHeight):0);
	}

	/**
	 * size begins as the tab's left x and ends as the left edge used for the body's top border gap
	 * below.
	 */
	final void paint(Graphics g, int x, int y) {
		int size = x;
		int titleWidth = getWidth();
		
		if (owner.expanded) {
			// Display a frame having top-left corner shaped borders
			Decor decor = leftFrame == null? Theme.defaultLeftFrame: leftFrame;
			decor.paint(g, x, y, titleWidth, font.getHeight() + 6);
			g.setColor(Theme.borderColor);
			g.drawLine(x, y + 1, x, y + font.getHeight() + 6);
			g.drawLine(x + titleWidth, y + 1, x + titleWidth, y + font.getHeight() + 6);
			g.drawLine(x + 1, y, x + titleWidth - 1, y);
		} else {
			// Display filled capsule frame
			int frameColor = owner.state == MessageView.STATE_NEW ?
				(owner.tabScreen.blinkOn?
						 Theme.frameHighlight:
						 Theme.frameNormal):
				Theme.frameNormal;

			fillFrame(g, x, y + 2, titleWidth, font.getHeight() + 4,
					  Theme.borderColor, frameColor);
		}

		// The top of the tab content sits one pixel lower in a collapsed capsule, because
		// fillFrame starts the capsule at y+2.
		int y2 = owner.expanded ? (y + 3) : (y + 4);

		if (owner.state == MessageView.STATE_LOADING) {
			loadingAnimation.draw(g, x + 3, y2 + (font.getHeight() - loadingAnimation.getFrameHeight()) / 2);
		} else if (icon != null) {
			icon.draw(g, x + 3, y2 + (font.getHeight() - icon.getHeight()) / 2);
		}

		if (owner.expanded && title != null) {
			// The title starts after the 5 px margin and whatever is drawn at the left (loading
			// frame or icon).
			title.paintAt(g, x + 5 + (owner.state == MessageView.STATE_LOADING ? loadingAnimation.getFrameWidth() : icon != null ? icon.getWidth() : 0), y2);
		} else if (icon == null) {
			// Paint the default glyphs
			Image img = font.glyphImage(0);
			// The glyphs are laid out left to right, and each advance of size moves the body's
			// border gap with them.
			size = x + 5 + (owner.state == MessageView.STATE_LOADING ? loadingAnimation.getFrameWidth() : 0);
			for (int i = 0; i < 3; i++) {
				g.drawRegion(img,
					 font.glyphOffset(borderTiles[i]),
					 0, font.glyphWidth(borderTiles[i]), font.getHeight(),
					 Sprite.TRANS_NONE, size, y, 0);
				size += font.glyphWidth(borderTiles[i]);
			}
		}

		if (owner.expanded) {
			// Display a frame having bottom-right corner shaped borders
			y += font.getHeight() + 6;
			Decor decor = rightFrame == null? Theme.defaultRightFrame: rightFrame;
			// The body decor starts 2 px left of the screen edge and is 4 px wider than the row,
			// so its own edges fall outside the visible area.
			decor.paint(g, -2, y, width + 4, bodyHeight + 6);
			g.setColor(Theme.borderColor);
			// The top border stops at size and resumes at size + titleWidth, leaving the tab's
			// width open so the tab joins the body.
			g.drawLine(0, y, size, y);
			g.drawLine(size + titleWidth, y, size + width, y);
			g.drawLine(0, y + bodyHeight + 6, size + width, y + bodyHeight + 6);
			g.setColor(highlightColor);
			// A highlight line one pixel below the top border, with the same gap under the tab.
			g.drawLine(0, y + 1, size, y + 1);
			g.drawLine(size + titleWidth, y + 1, size + width, y + 1);
			
			// Body content starts at x 6; the caption follows the image with a 4 px gap, and each
			// is centred vertically within bodyHeight.
			size = 6;
			if (image != null) {
				g.drawImage(image, 6, y + 3 + (bodyHeight - image.getHeight()) / 2, 0);
				size += 4 + image.getWidth();
			}
			if (caption != null) {
				caption.paintAt(g, size, y + 3 + (bodyHeight - caption.getHeight()) / 2);
			}
		}
	}

	/**
	 * A null icon falls back to the shared default, and a null text leaves the current title
	 * unchanged.
	 */
	public final void setContent(Badge icon, String text) {
		if (icon == null) {
			icon = defaultIcon;
		}
		this.icon = icon;

		if (text != null) {
			// Titles are cut to the first 16 characters; a 20-character contact name keeps only
			// 16.
			if (text.length() > 16) {
				text = text.substring(0, 16);
			}
			title = TextLabel.of(text);
			title.setWidth(MainCanvas.screenWidth);
			title.markDirty();

			Theme.applyStyles(title, Theme.titleStyle, null);
		}
	}
	
	// Non-gradient 
	
	public static void fillFrame(Graphics g, int x, int y,
			int width, int height,
			int frameColor, int background) {
		// The fill is inset by one pixel so the border drawn afterwards sits outside it.
		g.setColor(background);
		g.fillRect(x + 1, y + 1, width - 1, height - 1);
		drawFrame(g, x, y, width, height, frameColor);
	}

	/**
	 * Each edge skips its end pixels, so the four corners stay undrawn and the frame looks clipped
	 * at the corners; the right and bottom edges lie at x+width and y+height.
	 */
	public static void drawFrame(Graphics g, int x, int y, int width, int height, int frameColor) {
		g.setColor(frameColor);
		g.drawLine(x + 1, y, x + width - 1, y);
		g.drawLine(x + 1, y + height, x + width - 1, y + height);
		g.drawLine(x, y + 1, x, y + height - 1);
		g.drawLine(x + width, y + 1, x + width, y + height - 1);
	}
	
	// Gradient

	public static int[] gradientColors(int startHex, int endHex, int length) {
		// Builds length colours from startHex to endHex, each ARGB channel stepped in 8.8 fixed
		// point; length 0 gives an empty array and 1 gives only startHex.
		int colors[] = new int[length];

		switch (colors.length) {
			case 0:
				break;
			case 1:
				colors[0] = startHex;
				break;
			default:
				int colorStartAlpha = startHex >>> 24;
				int colorStartRed   = (startHex >>> 16) & 0xFF;
				int colorStartGreen = (startHex >>> 8) & 0xFF;
				int colorStartBlue  = startHex & 0xFF;

				int colorEndAlpha = endHex >>> 24;
				int colorEndRed   = (endHex >>> 16) & 0xFF;
				int colorEndGreen = (endHex >>> 8) & 0xFF;
				int colorEndBlue  = endHex & 0xFF;

				// Steps use length - 1 intervals; e.g. blue 0 to 255 over 3 entries steps
				// (255<<8)/2 = 32640, giving blue 0, 127, 255.
				int increaseAlpha = ((colorEndAlpha - colorStartAlpha) << 8) / (colors.length - 1);
				int increaseRed   = ((colorEndRed - colorStartRed) << 8) / (colors.length - 1);
				int increaseGreen = ((colorEndGreen - colorStartGreen) << 8) / (colors.length - 1);
				int increaseBlue  = ((colorEndBlue - colorStartBlue) << 8) / (colors.length - 1);

				int tempAlpha = (colorStartAlpha << 8);
				int tempRed   = (colorStartRed << 8);
				int tempGreen = (colorStartGreen << 8);
				int tempBlue  = (colorStartBlue << 8);

				colors[0]     = startHex;

				for (int i = 1; i < colors.length; i++) {
					tempAlpha += increaseAlpha;
					tempRed   += increaseRed;
					tempGreen += increaseGreen;
					tempBlue  += increaseBlue;
					// The fixed-point values are shifted back to whole channel values and masked
					// into place; alpha's 8.8 value shifted by 16 puts its integer part in the top
					// byte.
					colors[i] = ((tempAlpha << 16) & 0xFF000000) |
						((tempRed << 8) & 0x00FF0000) |
						(tempGreen & 0x0000FF00) |
						(tempBlue >>> 8);
				}
		}

		return colors;
	}
	
}

/*
 * Holds the program's look as static fields that any class reads directly: loadStyles fills every
 * colour, background, check box image and default style, and load then lays a theme read from a
 * stream over them. load uses this class as its own MarkupHandler, so the parser's start, text and
 * end callbacks build an XmlNode tree under root, which StyleSheet.parseStyles then reads. The
 * private default styles only leave as copies, so a label that changes its own style never changes
 * the shared one. loadStyles must run before any getter or apply method, because those read the
 * style objects it creates.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The application's shared look: colours, backgrounds and default text styles. loadStyles sets
 * the defaults. load reads a theme stored by the server's "apptheme" reply, which uses the page
 * style format (see StyleSheet.parseStyles): its "c" entry gives the stripe colours and the
 * content (cbg) and selection (sbg) backgrounds, and "t" entries with the reserved ids deflabel,
 * deftext and defchild replace the label, text and toggle description styles.
 */
public final class Theme implements MarkupHandler {
	/**
	 * Among these ints, load only ever replaces defaultEdge and defaultOffset; the rest keep what
	 * loadStyles set.
	 */
	public static int appBackground;
	public static int borderColor;
	public static int flashColor;
	public static int headerColor;
	public static int tabBackground;
	public static int menuBackground;
	public static int frameNormal;
	public static int frameHighlight;
	public static int highlightColor;
	/** Label colours (TextLabel.setColor) for soft keys and menu items. */
	public static int softKeyColor;
	public static int itemColor;
	public static int selectedItemColor;
	/** The two colours of striped container rows. */
	public static int defaultEdge;
	public static int defaultOffset;

	/**
	 * These Decor objects are shared, not copied; load swaps in the sheet's content and selection
	 * backgrounds only when the theme defines them.
	 */
	public static Decor defaultBackground;
	public static Decor focusBackground;
	public static Decor buttonBackground;
	public static Decor submenuHighlight;
	public static Decor tabStrip;
	public static Decor defaultLeftFrame;
	public static Decor defaultRightFrame;

	public static Image checkImage;
	public static Image uncheckImage;

	public static Dimension titleStyle;
	public static Dimension captionStyle;
	private static Dimension textStyle;
	private static Dimension labelStyle;
	private static Dimension checkStyle;

	private XmlNode root;
	private XmlNode current;

	public static void loadStyles() {
		appBackground = 0xFFFFFF;
		borderColor = 0x666666;
		flashColor = 0x24A0FF;
		headerColor = 0x444444;
		tabBackground = 0x222222;
		menuBackground = 0xFFFFCD;
		frameNormal = 0xEEEEEE;
		frameHighlight = 0xFF9900;
		highlightColor = 0x24A0FF;
		softKeyColor = 0xFFFFFF;
		itemColor = 0x333333;
		selectedItemColor = 0xFFFFFF;
		defaultEdge = 0xFFFFFF;
		defaultOffset = 0xF0F0F0;

		defaultBackground = new Decor(0xFFFFFF, -1);
		focusBackground = new Decor(0xC8EFFF, 0x0086BB);
		buttonBackground = new Decor(0x24A0FF, -1);
		submenuHighlight = new Decor(0xC8EFFF, -1);
		tabStrip = new Decor(0xBFE0FF, -1);
		defaultLeftFrame = new Decor(0xFFFFFF, -1);
		defaultRightFrame = new Decor(0xFFFFFF, -1);

		// Each image is drawn once here and shared by every check box.
		checkImage = box(true);
		uncheckImage = box(false);

		// The three private styles are the defaults the getters copy; titleStyle and captionStyle
		// are public and handed out as they are.
		textStyle = new Dimension(0, 0);
		labelStyle = new Dimension(8, 0);
		checkStyle = new Dimension(BitmapFont.FONT_SMALL, 0x666666);
		titleStyle = new Dimension(8, 0);
		captionStyle = new Dimension(BitmapFont.FONT_SMALL, 0x333333);
	}

	// A 10 x 10 check box, ticked or empty.
	private static Image box(boolean checked) {
		Image image = Image.createImage(10, 10);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 10, 10);
		g.setColor(0x333333);
		// drawRect with width and height 9 covers 10 pixels, so the border fills the image's outer
		// row and column.
		g.drawRect(0, 0, 9, 9);
		if (checked) {
			// Two joined strokes, from (2,5) down to (4,7) and up to (7,2), draw the tick.
			g.drawLine(2, 5, 4, 7);
			g.drawLine(4, 7, 7, 2);
		}
		return image;
	}

	/**
	 * The getters hand out copies, because labels change their own style's colour and font.
	 */
	public static Dimension getTextStyle() {
		return new Dimension(textStyle.kind, textStyle.value);
	}

	public static Dimension getLabelStyle() {
		return new Dimension(labelStyle.kind, labelStyle.value);
	}

	public static Dimension getCheckStyle() {
		return new Dimension(checkStyle.kind, checkStyle.value);
	}

	/**
	 * The apply methods do nothing for a null label. A null style gives the default.
	 */
	public static void applyTextStyle(TextLabel label, Dimension style) {
		applyStyles(label, getTextStyle(), style);
	}

	public static void applyLabelStyle(TextLabel label, Dimension style) {
		applyStyles(label, getLabelStyle(), style);
	}

	public static void applyCheckStyle(TextLabel label, Dimension style) {
		applyStyles(label, getCheckStyle(), style);
	}

	public static void applyStyles(TextLabel label, Dimension defaultStyle, Dimension style) {
		if (label != null) {
			// A caller's style is passed on as it is; only the default is a fresh copy.
			label.setStyle(style == null ? defaultStyle : style);
		}
	}

	/**
	 * Applies a stored theme over the current styles. Parts the theme leaves out keep their value.
	 */
	public final void load(InputStream in) throws IOException {
		// Parsing calls back into onStartTag, onText and onEndTag, which fill root; on a fresh
		// instance a stream with no element leaves root null and no style changes.
		new MarkupParser(this).parse(in);
		if (root == null) {
			return;
		}
		StyleSheet sheet = new StyleSheet();
		sheet.parseStyles(root);
		if (sheet.contentBackground != null) {
			defaultBackground = sheet.contentBackground;
		}
		if (sheet.selectionBackground != null) {
			focusBackground = sheet.selectionBackground;
		}
		defaultEdge = sheet.defaultEdge;
		defaultOffset = sheet.defaultOffset;
		// Only direct children of root are scanned, and a t entry with another id, or none, is
		// ignored.
		for (int i = 0; i < root.getChildCount(); i++) {
			XmlNode t = root.getChildAt(i);
			if ("t".equals(t.getName())) {
				// Attribute f becomes the style's kind and c its value, each 0 when missing or not
				// decimal; f='8' c='255' gives Dimension(8, 255).
				Dimension style = new Dimension(t.getIntAttribute("f"), t.getIntAttribute("c"));
				String id = t.getAttribute("id");
				if ("deflabel".equals(id)) {
					labelStyle = style;
				} else if ("deftext".equals(id)) {
					textStyle = style;
				} else if ("defchild".equals(id)) {
					checkStyle = style;
				}
			}
		}
	}

	public final void onStartTag(String name, Hashtable params) {
		// The parent is only recorded here; addChild is what links the node into the tree.
		XmlNode node = new XmlNode(name, current, params);
		if (current != null) {
			current.addChild(node);
		} else if (root == null) {
			root = node;
		}
		current = node;
	}

	public final void onText(String text) {
		if (current != null) {
			current.appendText(text);
		}
	}

	public final void onEndTag() {
		if (current != null) {
			// Closing root sets current back to null.
			current = current.parent;
		}
	}
}

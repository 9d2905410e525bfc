/*
 * Lays out and paints one list row. The setters only store content and set dirty to false. The
 * next paint sees false and calls markDirty, which sizes every label to the width left after the
 * header and side icons, sets the row height and then sets dirty to true. Here, true means the
 * layout is current and false means it must be worked out again. copy rebuilds a row through the
 * same setters, so the copy gets fresh labels that are sized on its own first paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list row: an optional header icon on the left, a label over text entries, and side icons on
 * the right. The title holds the link (burl) that selecting the row follows; the value holds its
 * data. prependSideItem and insertEntry set the leading side icon and entry (a status), and a
 * later call replaces the earlier one.
 */
public class ItemContainer extends Block {
	private String title;
	private Dimension style;
	/**
	 * This icon is drawn at the left, centred vertically, and its width plus 4 is taken from the
	 * text width.
	 */
	private Badge header;
	private Badge leadIcon;
	private ObjectList sideItems = new ObjectList();
	/**
	 * leadText and leadStyle are kept so that copy can rebuild the leading entry.
	 */
	private String leadText;
	private Dimension leadStyle;
	private TextLabel leadEntry;
	private ObjectList entries = new ObjectList();
	/**
	 * This list runs parallel to entries: entryStyles.get(i) is the style of entries.get(i), and
	 * copy depends on that.
	 */
	private ObjectList entryStyles = new ObjectList();

	public ItemContainer(String text) {
		label = TextLabel.ofOrNull(text, true);
		Theme.applyLabelStyle(label, null);
		visible = true;
	}

	public ItemContainer(Badge header, String text) {
		this(text);
		this.header = header;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	public final void setUserData(Object data) {
		setValue(data);
	}

	public final void setStyle(Dimension style) {
		this.style = style;
		Theme.applyLabelStyle(label, style);
		dirty = false;
	}

	public final void setHeader(Badge header) {
		this.header = header;
		dirty = false;
	}

	public final void addSideItem(Badge icon) {
		// A null icon is not added, but the layout is still marked to be worked out again.
		if (icon != null) {
			sideItems.add(icon);
		}
		dirty = false;
	}

	public final void prependSideItem(Badge icon) {
		leadIcon = icon;
		dirty = false;
	}

	public final void addEntry(String text, Dimension style) {
		TextLabel entry = TextLabel.ofOrNull(text, true);
		Theme.applyTextStyle(entry, style);
		entries.add(entry);
		entryStyles.add(style);
		dirty = false;
	}

	public final void insertEntry(String text, Dimension style) {
		leadText = text;
		leadStyle = style;
		leadEntry = TextLabel.ofOrNull(text, true);
		Theme.applyTextStyle(leadEntry, style);
		dirty = false;
	}

	/**
	 * A new row with the same content, for showing one row in several lists.
	 */
	public final ItemContainer copy() {
		// The copy shares the header badge and the side icon objects; only the labels are rebuilt.
		ItemContainer c = new ItemContainer(header, label.getText());
		if (style != null) {
			c.setStyle(style);
		}
		c.title = title;
		c.setValue(getValue());
		c.leadIcon = leadIcon;
		for (int i = 0; i < sideItems.size(); i++) {
			c.sideItems.add(sideItems.get(i));
		}
		// The test is on leadEntry, so a leading entry is copied only if insertEntry has run.
		if (leadEntry != null) {
			c.insertEntry(leadText, leadStyle);
		}
		for (int i = 0; i < entries.size(); i++) {
			c.addEntry(((TextLabel) entries.get(i)).getText(), (Dimension) entryStyles.get(i));
		}
		return c;
	}

	public Tab getCommand() {
		return CommandMenu.SELECT_CMD;
	}

	private int sideWidth() {
		// Each icon counts as its width plus a 2-pixel gap. For example, a 16-pixel lead icon and
		// two 12-pixel side icons give 18 + 14 + 14 = 46.
		int w = leadIcon == null ? 0 : leadIcon.getWidth() + 2;
		for (int i = 0; i < sideItems.size(); i++) {
			w += ((Badge) sideItems.get(i)).getWidth() + 2;
		}
		return w;
	}

	public void markDirty() {
		// For example, an inner width of 200, a side width of 46 and a 30-pixel header give 200 -
		// 46 - 34 = 120 pixels for text.
		int textWidth = getInnerWidth() - sideWidth() - (header == null ? 0 : header.getWidth() + 4);
		label.setWidth(textWidth);
		label.markDirty();
		int h = label.getHeight();
		if (leadEntry != null) {
			leadEntry.setWidth(textWidth);
			leadEntry.markDirty();
			h += leadEntry.getHeight();
		}
		for (int i = 0; i < entries.size(); i++) {
			TextLabel entry = (TextLabel) entries.get(i);
			entry.setWidth(textWidth);
			entry.markDirty();
			h += entry.getHeight();
		}
		// The row is never shorter than the header icon, even when the text is short.
		if (header != null && header.getHeight() > h) {
			h = header.getHeight();
		}
		setInnerHeight(h);
		dirty = true;
	}

	public void paint(Graphics g) {
		// False means the content changed since the last layout, so the layout is redone before
		// drawing.
		if (!dirty) {
			markDirty();
		}
		int x = getInnerX();
		int y = getInnerY();
		int h = getInnerHeight();
		// The focused row is highlighted with the host's selection background, else the theme's.
		if (focused) {
			Decor d = Theme.focusBackground;
			if (host != null && host.background != null && host.background.selectionBackground != null) {
				d = host.background.selectionBackground;
			}
			// The highlight fills the whole box through getX and getWidth, while the content uses
			// the inner area.
			d.paint(g, getX(), getY(), getWidth(), getHeight());
		}
		if (header != null) {
			header.draw(g, x, y + (h - header.getHeight()) / 2);
			x += header.getWidth() + 4;
		}
		label.paintAt(g, x, y);
		y += label.getHeight();
		if (leadEntry != null) {
			leadEntry.paintAt(g, x, y);
			y += leadEntry.getHeight();
		}
		for (int i = 0; i < entries.size(); i++) {
			TextLabel entry = (TextLabel) entries.get(i);
			entry.paintAt(g, x, y);
			y += entry.getHeight();
		}
		// Side icons start at the right edge minus their total width, so the last one ends 2
		// pixels short of the inner right edge.
		int sx = getInnerX() + getInnerWidth() - sideWidth();
		if (leadIcon != null) {
			leadIcon.draw(g, sx, getInnerY() + (h - leadIcon.getHeight()) / 2);
			sx += leadIcon.getWidth() + 2;
		}
		for (int i = 0; i < sideItems.size(); i++) {
			Badge icon = (Badge) sideItems.get(i);
			icon.draw(g, sx, getInnerY() + (h - icon.getHeight()) / 2);
			sx += icon.getWidth() + 2;
		}
	}
}

/*
 * Shows a row of page buttons under an optional label and sends the chosen page to the owning
 * screen's listener. markDirty must run before paint and handleKey. It builds the items array for
 * a window of up to five pages around currentPage, adds first and last page jumps with '...' gaps
 * when pages lie outside the window, and computes the height with the same wrapping rule paint
 * uses. handleKey moves selectedIndex over the items and, on FIRE, posts a command built from
 * pageKey and the selected page.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PageNavigator extends Block {

	private String pageKey;
	private int pageCount;
	private int currentPage;

	private TabEntry[] items;
	private int selectedIndex;

	/**
	 * One command object is shared by all navigators; each FIRE overwrites its value before
	 * sending it.
	 */
	private static Tab pageMessage = new Tab("id", "OK");

	public PageNavigator(String label, String pageKey, int pageCount, int currentPage) {
		BitmapFont.getDefault();
		this.label = TextLabel.of(label);

		this.pageKey = pageKey;
		this.pageCount = pageCount;
		this.currentPage = currentPage;

		visible = true;
	}

	public final void setStyle(Dimension contentBounds) {
		Theme.applyTextStyle(label, contentBounds);
	}

	protected final void markDirty() {
		int usableWidth = getInnerWidth();
		int calculatedHeight = 0;

		if (label != null) {
			label.setWidth(usableWidth);
			label.markDirty();
			calculatedHeight += label.getHeight();
		}

		int visibleWindow = 5;
		// The window starts two pages before the current one and is pulled back so it does not run
		// past the last page. With 10 pages on page 5 the items are <<, ..., 3 to 7, ..., >> (9
		// items). On page 9 the start moves to 6, giving <<, ..., 6 to 10. With 3 pages it is
		// clamped to 1, giving just 1, 2, 3.
		int windowStart = currentPage - 2;
		if (windowStart > pageCount - visibleWindow) {
			windowStart = pageCount - visibleWindow + 1;
		}
		if (windowStart <= 0) {
			windowStart = 1;
		}

		boolean hasLeadingEllipsis = (windowStart > 1);
		boolean hasTrailingEllipsis = ((windowStart + visibleWindow) <= pageCount);

		int pageItems = (pageCount < visibleWindow ? pageCount : visibleWindow);
		pageItems += (hasLeadingEllipsis ? 2 : 0) + (hasTrailingEllipsis ? 2 : 0);
		items = new TabEntry[pageItems];
		int itemIndex = 0;
		int itemLimit = pageItems;

		if (hasLeadingEllipsis) {
			items[itemIndex] = new TabEntry("<<", 1, true);
			items[++itemIndex] = new TabEntry("...", 0, false);
			itemIndex++;
		}

		if (hasTrailingEllipsis) {
			// Trailing items are filled from the end, so the page loop below stops at itemLimit
			// without overwriting them.
			items[itemLimit - 1] = new TabEntry(">>", pageCount, true);
			items[itemLimit - 2] = new TabEntry("...", 0, false);
			itemLimit -= 2;
		}

		int pageNumber = windowStart;
		for (; itemIndex < itemLimit; itemIndex++) {
			items[itemIndex] = new TabEntry(String.valueOf(pageNumber), pageNumber, true);
			if (pageNumber == currentPage) {
				selectedIndex = itemIndex;
			}
			pageNumber += 1;
		}

		calculatedHeight += BitmapFont.getDefault().getHeight();
		int widthUsed = 0;
		// Each item takes its label width plus 7 pixels. When the running width passes the inner
		// width, a new line starts with that item, and each line adds one font height.
		for (int i = 0; i < items.length; i++) {
			widthUsed += items[i].label.getWidth() + 7;
			if (widthUsed > usableWidth) {
				calculatedHeight += BitmapFont.getDefault().getHeight();
				widthUsed = items[i].label.getWidth() + 7;
			}
		}

		setHeight(calculatedHeight);
	}

	public final void paint(Graphics g) {
		int originX = getInnerX();
		int originY = getInnerY();

		if (label != null) {
			label.paintAt(g, originX, originY);
			originY += label.getHeight();
		}

		int cursorX = originX;
		int maxWidth = getInnerWidth();

		for (int i = 0; i < items.length; i++) {
			// Wraps before drawing an item that would overflow, matching markDirty's count so the
			// drawing fits the height set there.
			if (cursorX + items[i].label.getWidth() + 7 > (originX + maxWidth)) {
				originY += BitmapFont.getDefault().getHeight();
				cursorX = originX;
			}

			// The current page's item gets a grey fill and the others white; the focus background
			// marks the selected item only while the navigator is focused.
			ItemFrame.fillFrame(g, cursorX + 1, originY + 1, items[i].label.getWidth() + 5, BitmapFont.getDefault().getHeight() - 2, 0x666666,
					items[i].page == currentPage ? 0x999999 : 0xFFFFFF);

			if (focused && i == selectedIndex) {
				Theme.focusBackground.paint(g, cursorX + 1, originY + 1, items[i].label.getWidth() + 5, BitmapFont.getDefault().getHeight() - 2);
			}

			items[i].label.paintAt(g, cursorX + 4, originY);
			cursorX += items[i].label.getWidth() + 7;
		}
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.LEFT) {
			// Returning false at either end lets the caller use the key.
			if (selectedIndex <= 0) {
				return false;
			}

			// '...' entries are not navigable, so the move jumps over them to the item beyond.
			if (!items[selectedIndex - 1].navigable) {
				selectedIndex -= 2;
			} else {
				selectedIndex -= 1;
			}

			return true;
		}

		if (gameAction == Canvas.RIGHT) {
			if (selectedIndex >= items.length - 1) {
				return false;
			}

			if (!items[selectedIndex + 1].navigable) {
				selectedIndex += 2;
			} else {
				selectedIndex += 1;
			}

			return true;
		} else if (gameAction == Canvas.FIRE) {
			if (host != null && host.scrollBar != null && host.scrollBar.getListener() != null) {
				pageMessage.withSv(pageKey + "#pg:" + items[selectedIndex].page);
				host.scrollBar.getListener().onCommand(pageMessage);
			}

			// FIRE always returns false after sending. Nothing is sent unless the host, its scroll
			// bar and a listener all exist.
			return false;
		}

		return false;
	}
}

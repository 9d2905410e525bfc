/*
 * Lays out and paints a centred push button whose caption is a bitmap-font label. markDirty sizes
 * the label and the button and builds the unfocused gradient that paint reads, so markDirty must
 * run before the first paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ButtonBlock extends Block {
	private int width;
	private int[] gradient;
	private int inset = 8;
	private int verticalPad = 5;
	private java.lang.String text;
	private int textColor;

	public ButtonBlock(String id, String text) {
		visible = true;
		label = TextLabel.of(text);
		label.setFontSize(BitmapFont.defaultSize);
		label.setAlign(1);
		textColor = Theme.getTextStyle().value;
		new Tab(id, "button");
	}

	public final java.lang.String getText() {
		return text;
	}

	public final void setText(java.lang.String value) {
		text = value;
	}

	public final void markDirty() {
		// Leaves four insets plus 8 pixels of margin for the label. With inset 8 and an inner
		// width of 200, the label may be up to 160 wide, and the button is the label's actual
		// width plus 32, capped at the layout width.
		int w = getInnerWidth() - (inset << 2) - 8;
		label.setWidth(w);
		label.markDirty();
		width = label.getWidth() + (inset << 2);
		if (width > layoutHelper.getWidth()) {
			width = layoutHelper.getWidth();
		}
		// One gradient colour per pixel row inside the frame. A 14-pixel label gives 23 rows,
		// drawn at y+1 to y+23 under a 24-pixel inner height.
		gradient = ItemFrame.gradientColors(0xcccccc, 0x666666,
				label.getHeight() + (verticalPad << 1) - 1);
		setInnerHeight(label.getHeight() + (verticalPad << 1));
	}

	public final void paint(Graphics g) {
		int startX = getInnerX() + (layoutHelper.getWidth() - width) / 2;
		int y = getInnerY();
		if (!focused) {
			for (int i = 0; i < gradient.length; i++) {
				g.setColor(gradient[i]);
				g.drawLine(startX, y + i + 1, startX + width - 1, y + i + 1);
			}
			label.setColor(0x222222);
		} else {
			if (host != null && host.background != null && host.background.selectionBackground != null) {
				host.background.selectionBackground.paint(g, startX, y, width - 1, getInnerHeight());
			} else {
				Theme.focusBackground.paint(g, startX, y, width - 1,
						getInnerHeight());
			}
			label.setColor(textColor);
		}
		label.paintAt(g, getInnerX() + (inset << 1) + (4),
				y + verticalPad);
		ItemFrame.drawFrame(g, startX, y, width, label.getHeight()
				+ (verticalPad << 1), 0x666666);
	}

	/**
	 * Select goes through the shared select command, so the owning screen decides what pressing
	 * the button does.
	 */
	public final Tab getCommand() {
		return CommandMenu.SELECT_CMD;
	}
}

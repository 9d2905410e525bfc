/*
 * Shows a centred modal list over a patterned backdrop and writes the chosen item back into the
 * DropdownField that opened it. Keys reach the soft-key menu first and then the scroll list. OK
 * and FIRE both call submit, which copies the focused item's label and value into the field,
 * notifies its selection listener and pops this screen; Cancel only pops it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PickerScreen extends Widget implements ChatOwner, KeyHandler {
	ScrollContainer scroll;
	private TextLabel titleLabel;
	private DropdownField source;
	private CommandMenu menu;

	public PickerScreen(DropdownField source, String title) {
		this.source = source;
		// The box is inset 20 pixels from each side. On a 240x320 screen it is 200 wide and 213
		// tall, and the list gets that height minus the title height and 12.
		layoutHelper.setWidth(MainCanvas.screenWidth - 40);
		scroll = new ScrollContainer(false);
		scroll.setWidth(layoutHelper.getWidth());
		int available = MainCanvas.screenHeight * 2 / 3;
		layoutHelper.setHeight(available);
		titleLabel = TextLabel.of(title);
		if (title != null) {
			titleLabel.setFontSize(BitmapFont.defaultSize);
			titleLabel.setWidth(layoutHelper.getWidth() - 12);
			titleLabel.markDirty();
			available -= titleLabel.getHeight();
		}
		menu = new CommandMenu();
		menu.addOption("Cancel", "Cancel");
		menu.setListener(this);
		menu.setLeftCommand("OK", "OK");
		scroll.setHeight(available - 12);
	}

	/**
	 * paint calls this whenever dirty is false; since it sets dirty to true, later paints skip the
	 * relayout unless something clears the flag.
	 */
	protected final void markDirty() {
		scroll.markDirty();
		if (titleLabel != null) {
			titleLabel.markDirty();
		}
		dirty = true;
	}

	public final void paint(Graphics g) {
		if (!dirty) {
			markDirty();
		}
		MainCanvas.fillPattern(g, 0, 0, MainCanvas.screenWidth,
				MainCanvas.screenHeight);
		int h = layoutHelper.getHeight();
		// Centres the box in the space above the soft-key menu, shifted 6 pixels down.
		int y = (MainCanvas.screenHeight - h - menu.getHeight()) / 2 + 6;
		int startY = y;
		g.setColor(0xfffffff);
		g.fillRect(21, y + 1, layoutHelper.getWidth() - 1, h - 1);
		if (titleLabel != null) {
			titleLabel.paintAt(g, 25, y + 3);
			y += titleLabel.getHeight() + 8;
		}
		g.setColor(0x333333);
		g.drawLine(22, y, MainCanvas.screenWidth - 20 - 2, y);
		scroll.paintAt(g, 20, y + 3);
		menu.paint(g);
		ItemFrame.drawFrame(g, 20, startY, layoutHelper.getWidth(), h, 0x333333);
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		if (menu.handleKey(keyCode, gameAction)) {
			return true;
		}
		// FIRE submits, and the key is still passed on to the scroll list afterwards.
		if (gameAction == Canvas.FIRE) {
			submit();
		}
		return scroll.handleKey(keyCode, gameAction);
	}

	public final void onCommand(Tab cmd) {
		if ("OK".equals(cmd.getId())) {
			submit();
		} else if ("Cancel".equals(cmd.getId())) {
			MainCanvas.popScreen();
		}
	}

	private void submit() {
		ItemContainer item;
		// With nothing focused, the call does nothing and the picker stays open.
		if ((item = (ItemContainer) scroll.getFocused()) == null) {
			return;
		}
		source.setValue(item.getLabelText(), item.getValue());
		if (source.selectionListener != null) {
			source.selectionListener.send();
		}
		MainCanvas.popScreen();
	}
}

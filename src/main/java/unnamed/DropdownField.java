/*
 * Shows a chosen option as a labelled box with a drop-down arrow, backed by a PickerScreen built
 * with the same title. addItem puts each option into the picker's scroll list as an ItemContainer
 * that carries its value. An option marked selected gets focus there and becomes the shown text.
 * The text shown and the value returned are separate: the text is the option key, and
 * getFieldValue returns the user data stored on the content label.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A selection field that opens its PickerScreen on FIRE and shows the chosen item's text.
 */
public final class DropdownField extends InputField {
	private PickerScreen handler;
	Listener selectionListener;

	public DropdownField(String title, String value, String hint, String error) {
		this.label = TextLabel.of(title);
		this.hintLabel = TextLabel.of(hint);
		this.errorLabel = TextLabel.of(error);
		// Reserves 20 pixels on the right of the box for the arrow that paint draws.
		this.boxPadding[3] = 20;
		this.handler = new PickerScreen(this, title);
		this.content = TextLabel.ofOrNull("", true);
		this.content.setMode(1);
		this.setValue((Object)value);
		this.visible = true;
		this.setStyle(null);
	}

	public final void setListener(Listener listener) {
		this.selectionListener = listener;
	}

	public final void setStyle(Dimension style) {
		Theme.applyLabelStyle(this.label, style);
	}

	public final void addItem(String key, String value, boolean selected) {
		ItemContainer item = new ItemContainer(key);
		item.setUserData(value);
		this.handler.scroll.add(item);
		if (selected) {
			this.handler.scroll.setFocused(item);
		}

		if (selected) {
			this.setValue(key, value);
		}

	}

	/**
	 * A null text leaves both the shown text and the stored data unchanged.
	 */
	public final void setValue(String text, Object data) {
		if (text != null) {
			this.setValue(text);
			this.content.setUserData(data);
		}

	}

	public final void paint(Graphics g) {
		super.paint(g);
		// Separator line and drop-down arrow at the right edge of the field
		int arrowX = this.getX() + this.getWidth() - this.getPadding(3) - 20;
		int top = this.getInnerY();
		// The box starts one spacing below the label. The divider runs the content height plus the
		// top and bottom box padding.
		int lineTop = top + (this.spacing + (this.label != null ? this.label.getHeight() : 0));
		g.drawLine(arrowX, lineTop, arrowX, lineTop + this.content.getHeight() + this.boxPadding[0] + this.boxPadding[2]);
		int triangleTop = lineTop + this.boxPadding[0];
		int triangleBottom = triangleTop + this.content.getHeight();
		// A downward triangle inside the 20-pixel arrow area, spanning x offsets 4 to 17 with its
		// tip at 10, inset 4 pixels from the content's top and bottom.
		g.fillTriangle(arrowX + 4, triangleTop + 4, arrowX + 17, triangleTop + 4, arrowX + 10, triangleBottom - 4);
	}

	public final boolean handleKey(int keyCode, int action) {
		if (action == Canvas.FIRE) {
			MainCanvas.pushScreen(this.handler);
			return true;
		} else {
			return false;
		}
	}

	public final Tab getCommand() {
		return null;
	}

	public final String getFieldValue() {
		// Returns "" only when there is no content label; otherwise it returns the stored user
		// data cast to String.
		return this.content == null ? "" : (String)this.content.getUserData();
	}
}

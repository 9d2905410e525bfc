/*
 * A text input block showing a label, a white rounded box with the current text (one asterisk per
 * character in password mode) or a hint when empty, and an optional message below. A key press
 * opens the platform text editor through MainCanvas.showTextInput, passing the raw text and this
 * field. setValue stores the raw text, refreshes the shown text and, when a validation mode is
 * set, replaces the message with a username or password-strength text. markDirty lays out the
 * labels and sets the inner height that paint uses, and getHeight adds the message height.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class InputField extends Block {

	/**
	 * The text shown in the box, masked in password mode; the unmasked text is in rawValue.
	 */
	TextLabel content;

	/**
	 * Passed to the editor as its maximum length.
	 */
	private int maxChars;

	/**
	 * Painted inside the box only while the shown text is empty.
	 */
	TextLabel hintLabel;

	/**
	 * May be null; setValue can drop it or create it anew.
	 */
	TextLabel errorLabel;

	private boolean invalid = false;

	/**
	 * 0 -- none
	 * 1 -- username
	 * 2 -- password
	 */
	private int validationMode = 0;

	/**
	 * A TextField constraint chosen from the input type in the constructor.
	 */
	private int inputMode;

	/**
	 * Kept only when an error label was created, so setValue can put the original text back.
	 */
	private String errorText;

	private String rawValue;

	/**
	 * Index 0 is the top inset and 1 the left inset of the text inside the box; indexes 2 and 3
	 * are added for the bottom and right.
	 */
	int[] boxPadding = { 3, 3, 3, 3 };

	/**
	 * The gap between the label and the box, also counted once more in the inner height.
	 */
	int spacing = 6;

	/**
	 * Read by handleKey and getCommand; setEditable changes it.
	 */
	private boolean enabled = true;

	protected InputField() {
	}

	public InputField(String label, String value, String hint, String error,
			int maxChars, String inputType) {
		// A null or unknown input type falls to ANY, since equals on a literal with a null
		// argument is false.
		if ("psw".equals(inputType))
			this.inputMode = TextField.PASSWORD;
		else if ("nmr".equals(inputType))
			this.inputMode = TextField.NUMERIC;
		else if ("phn".equals(inputType))
			this.inputMode = TextField.PHONENUMBER;
		else
			this.inputMode = TextField.ANY;

		setPadding(3, 5);
		this.label = TextLabel.of(label);
		this.rawValue = value;
		// A null value is stored as the empty string, so the length loops below and getFieldValue
		// never see null.
		if (rawValue == null)
			rawValue = "";

		StringBuffer buffer = new StringBuffer();
		// In password mode one '*' is shown per character, so "abc" shows "***". The real text
		// stays in rawValue.
		if (inputMode == TextField.PASSWORD) {
			for (int i = 0; i < rawValue.length(); i++) {
				buffer.append('*');
			}
		} else {
			buffer.append(rawValue);
		}

		hintLabel = TextLabel.of(hint);
		Theme.applyTextStyle(hintLabel, new Dimension(BitmapFont.getDefault(),
				0x999999));

		errorLabel = TextLabel.of(error);

		if (errorLabel != null) {
			errorText = error;
		}

		content = TextLabel.ofOrNull(buffer.toString(), true);
		content.setMode(1);
		content.setFontSize(0);
		this.maxChars = maxChars;

		visible = true;
		// Both styles start as null here; PageLoader.buildItem later passes stylesheet styles when
		// it has them.
		setStyle(null);
		setErrorStyle(null);
	}

	public void setStyle(Dimension dim) {
		Theme.applyLabelStyle(label, dim);
	}

	public final void setErrorStyle(Dimension dim) {
		Theme.applyTextStyle(errorLabel, dim);
	}

	public final void setEditable(boolean flag) {
		enabled = flag;
	}

	public final void markDirty() {
		// Height trace: label height 12 with spacing 6 gives 18; with content height 14 and
		// padding 3 + 3 the inner height is 18 + 14 + 6 + 6 = 44. The error label is not counted
		// here; getHeight adds it.
		int label_height = 0;
		if (label != null) {
			label.setWidth(getInnerWidth());
			label.markDirty();
			label_height = label.getHeight() + spacing;
		}

		if (errorLabel != null) {
			errorLabel.setWidth(getInnerWidth());
			errorLabel.markDirty();
		}

		// The content is inset by the left and right boxPadding. With {3,3,3,3} and an inner width
		// of 100, the content gets 94.
		content.setWidth(getInnerWidth() - boxPadding[1] - boxPadding[3]);
		content.markDirty();

		setInnerHeight(label_height + content.getHeight() + boxPadding[0]
				+ boxPadding[2] + spacing);

		if (hintLabel != null) {
			hintLabel.setWidth(getInnerWidth() - boxPadding[1] - boxPadding[3]);
			hintLabel.setMode(2);
			hintLabel.markDirty();
		}

		dirty = true;
	}

	public void paint(Graphics g) {
		// The layout is refreshed when dirty is false or when either label reports it is not
		// dirty, so sizes are current before anything is drawn.
		if (!dirty || ((label != null && !label.isDirty())
				|| errorLabel != null && !errorLabel.isDirty())) {
			markDirty();
		}
		int x = getInnerX();
		int y = getInnerY();

		if (label != null) {
			label.paintAt(g, x, y);
			y += label.getHeight();
		}

		y += spacing;

		// The focus background starts 5 px above the box and is 10 px taller, spanning the host
		// width plus 1 px on each side. A selection background on the host takes precedence over
		// Theme.focusBackground.
		if (focused && host != null) {
			if (host.background != null
					&& host.background.selectionBackground != null)
				host.background.selectionBackground.paint(g, host
						.getX() - 1, y - 5, host.getWidth() + 2, content
						.getHeight()
						+ boxPadding[0] + boxPadding[2] + 10);
			else
				Theme.focusBackground.paint(g, host.getX() - 1, y - 5, host
						.getWidth() + 2, content.getHeight() + boxPadding[0]
						+ boxPadding[2] + 10);

		}

		g.setColor(0xffffff);
		g.fillRoundRect(x, y, getInnerWidth(), content.getHeight()
				+ boxPadding[0] + boxPadding[2], 2, 2);

		if (focused)
			g.setColor(0x000000);
		else
			g.setColor(0x333333);

		g.drawRoundRect(x, y, getInnerWidth(), content.getHeight()
				+ boxPadding[0] + boxPadding[2], 2, 2);

		// The hint replaces the text only when the shown text is empty; otherwise the text is
		// black when focused and grey when not.
		if (content.getTextValue().length() == 0 && hintLabel != null) {
			hintLabel.paintAt(g, x + boxPadding[1], y + boxPadding[0]);
		} else {
			if (focused)
				content.setColor(0);
			else
				content.setColor(0x777777);
			content.paintAt(g, x + boxPadding[1], y + boxPadding[0]);
		}

		// The message sits 2 px below the bottom of the layout minus its bottom padding, matching
		// the 2 px that getHeight adds.
		if (errorLabel != null) {
			errorLabel.paintAt(g, x, layoutHelper.getY() + layoutHelper.getHeight()
					- getPadding(2) + 2);
		}

	}

	/**
	 * The value must be non-null in password mode or when a validation mode is set, since its
	 * length is read.
	 */
	public final void setValue(String value) {
		this.rawValue = value;
		StringBuffer buffer = new StringBuffer();
		if (inputMode == TextField.PASSWORD) {
			for (int i = 0; i < value.length(); i++) {
				buffer.append('*');
			}
		} else {
			buffer.append(this.rawValue);
		}
		content.setText(buffer.toString());

		if (content != null)
			content.markDirty();

		if (validationMode != 0) {
			String msg = null;
			// Username rule: only ASCII letters, digits and underscore. "john_2" passes;
			// "john.doe" fails at the '.', which sets invalid and picks the username.filter text.
			if (validationMode == 1) {
				int valid = 1;
				for (int j = 0; j < value.length(); j++) {
					char c = value.charAt(j);
					if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
						if (!(c >= '0' && c <= '9')) {
							if (!(c == '_')) {
								valid = 0;
								break;
							}
						}
					}
				}
				this.invalid = valid == 0;
				if (this.invalid) {
					msg = Strings.get("username.filter");
				}
			} else if (validationMode == 2) {
				// Password strength counts character classes in values of 6 or more characters:
				// "abcdef" has one class (normal), "abc123" two (strong), "Abc12!" four
				// (very-strong), and "abc" is weak. A text is always chosen here, so invalid ends
				// up true and the strength text is shown.
				if (value.length() > 5) {
					boolean lowercase = false;
					boolean uppercase = false;
					boolean numbers = false;
					boolean symbols = false;
					int charTypeCount = 0;
					for (int j = 0; j < value.length(); j++) {
						char c = value.charAt(j);
						if (c >= 'a' && c <= 'z') {
							if (!lowercase) {
								lowercase = true;
								charTypeCount++;
							}
						} else if (c >= 'A' && c <= 'Z') {
							if (!uppercase) {
								uppercase = true;
								charTypeCount++;
							}
						} else if (c >= '0' && c <= '9') {
							if (!numbers) {
								numbers = true;
								charTypeCount++;
							}
						} else {
							if (!symbols) {
								symbols = true;
								charTypeCount++;
							}
						}
					}
					if (charTypeCount > 2) {
						msg = Strings.get("password.very-strong");
					} else if (charTypeCount == 2) {
						msg = Strings.get("password.strong");
					} else {
						msg = Strings.get("password.normal");
					}

				} else
					msg = Strings.get("password.weak");
			}
			invalid = msg != null;

			// When valid, a label whose text differs from errorText gets errorText back; otherwise
			// the label is dropped and nothing shows below the box.
			if (!invalid && this.errorLabel != null) {
				if (errorText != null
						&& !errorText.equals(errorLabel.getText())) {
					errorLabel.setText(errorText);
					errorLabel.markDirty();
				} else {
					errorLabel = null;
				}
			}

			if (invalid) {
				// A dropped label is rebuilt from msg, so a later invalid value shows a message
				// again.
				if (errorLabel == null) {
					errorLabel = TextLabel.of(msg);
				} else {
					errorLabel.setText(msg);
				}

				errorLabel.markDirty();
			}
		}

	}

	public boolean handleKey(int keyCode, int gameAction) {
		// Any positive key code or FIRE opens the editor while enabled. The method returns false in
		// every case.
		if (keyCode > 0 || gameAction == Canvas.FIRE) {
			if (enabled)
				openEditor();
		}
		return false;
	}

	public final void openEditor() {
		// The editor receives the raw text rather than the masked one, along with this field.
		String title = (label == null) ? null : label.getTextValue();

		MainCanvas.getInstance().showTextInput(title, rawValue,
				maxChars, inputMode, this);
	}

	/**
	 * @return the value
	 */
	public String getFieldValue() {
		return rawValue;
	}

	public final void setWidth(int w) {
		layoutHelper.setWidth(w);
	}

	public final int getHeight() {
		int h = layoutHelper.getHeight();

		// The 2 px gap matches the offset paint uses for the message.
		if (errorLabel != null) {
			h += errorLabel.getHeight() + 2;
		}
		return h;
	}

	public final void setExpanded(boolean fcsd) {
		super.setExpanded(fcsd);

	}

	public final void setValidationMode(int mode) {
		validationMode = mode;
	}

	public Tab getCommand() {
		// No edit command is offered while the field is not editable.
		if (enabled) {
			return CommandMenu.EDIT_CMD;
		} else
			return null;
	}

	public final void fireChanged() {
		// Does nothing until setListener has been called.
		if (listener != null) {
			listener.send();
		}
	}

	private Listener listener;

	/**
	 * @param listener the listener to set
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public final Listener getListener() {
		return listener;
	}

}

/*
 * Edits a date and time as a row of fixed-width digits drawn with a bitmap font. The constructor
 * turns a format string into Calendar field ids and separator characters. It then loads the first
 * value either from text laid out in that format or, in epoch mode, from a millisecond count.
 * refreshDisplay turns the calendar into the glyph codes that paint draws, and handleKey writes
 * typed digits into the field under the cursor and then calls refreshDisplay again. fieldTypes,
 * separators and calendar are shared by every method, so parseFormat has to run before any of
 * them.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DateField extends Block {
	/**
	 * Glyph codes for the digits only, four per year field and two per other field, in display
	 * order. Separators are drawn from separatorCodes instead. Rebuilt by refreshDisplay.
	 */
	private int[] digitCodes;
	/**
	 * Calendar field ids in display order, as parseFormat records them. The length is the number
	 * of separators found plus one.
	 */
	private int[] fieldTypes;
	private BitmapFont style;
	private Calendar calendar;
	private int gap;
	/**
	 * Upper limit for the day when the format has a month, indexed by the 0-based Calendar month.
	 */
	private static final int[] daysInMonth = new int[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	/**
	 * Raw separator characters in five slots. Unused slots stay 0, and getFieldValue skips them.
	 */
	private int[] separators;
	private int[] separatorCodes;
	/**
	 * Horizontal step for every glyph, set in markDirty. Each digit and each separator moves x on
	 * by this amount in paint.
	 */
	private int fieldWidth;
	/**
	 * Index into the digit sequence, from 0 to the digit count minus 1, with separators not
	 * counted.
	 */
	private int cursor;
	private boolean editing;
	private TextLabel formatLabel;
	private boolean useEpoch;

	public DateField(String title, String format, String value, boolean useEpoch) {
		this.style = BitmapFont.getDefault();
		this.gap = 6;
		this.editing = false;
		this.separators = new int[5];
		this.separatorCodes = new int[5];
		this.useEpoch = useEpoch;

		try {
			// If the format cannot be parsed, for example because it has more separators than the
			// five slots, the fixed default format is tried instead.
			this.parseFormat(format);
		} catch (Exception e) {
			e.printStackTrace();

			try {
				this.parseFormat("m-d-y h:n:s");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		this.label = TextLabel.of(title);
		Theme.applyLabelStyle(this.label, null);
		this.visible = true;
		// The text value is read by position: a year takes four characters plus one separator, and
		// any other field takes two plus one. For format "m-d-y" and value "03-15-2024", the month
		// 3 is stored as Calendar 2, the day as 15 and the year as 2024.
		if (!useEpoch) {
			try {
				this.calendar = Calendar.getInstance(TimeZone.getDefault());
				int offset = 0;

				// Years take four digits, other fields two; each is followed by one separator
				for(int i = 0; i < this.fieldTypes.length; ++i) {
					switch(this.fieldTypes[i]) {
					case Calendar.YEAR:
						this.calendar.set(this.fieldTypes[i], Integer.parseInt(value.substring(offset, offset + 4)));
						offset += 5;
						break;
					default:
						int number;
						// Month text is 1-based and is lowered by one to Calendar's 0-based month,
						// except when it is 0.
						if ((number = Integer.parseInt(value.substring(offset, offset + 2))) > 0 && this.fieldTypes[i] == Calendar.MONTH) {
							--number;
						}

						this.calendar.set(this.fieldTypes[i], number);
						offset += 3;
					}
				}
				return;
			} catch (Exception e) {
				// Any failure, including a null or too short value, keeps the fields already set;
				// the others keep the current time from getInstance.
				return;
			}
		} else {
			long millis;
			try {
				millis = Long.parseLong(value);
			} catch (NumberFormatException e) {
				// A value that is not a number falls back to the current time.
				millis = System.currentTimeMillis();
			}

			this.calendar = Calendar.getInstance(TimeZone.getDefault());
			this.calendar.setTime(new Date(millis));
		}

	}

	public final void setStyle(Dimension textStyle) {
		Theme.applyTextStyle(this.formatLabel, textStyle);
	}

	/**
	 * Recomputes the layout: glyph step, label widths, digit codes and inner height. The height is
	 * the two label heights plus one text row, 6 pixels of box padding and two gaps; with gap 6
	 * that adds 18 to the three heights.
	 */
	protected final void markDirty() {
		this.fieldWidth = this.style.glyphWidth(87) + 2;
		this.label.setWidth(this.getInnerWidth());
		this.label.markDirty();
		this.formatLabel.setWidth(this.getInnerWidth());
		this.formatLabel.markDirty();
		this.dirty = true;
		this.refreshDisplay();
		this.setInnerHeight(this.label.getHeight() + this.formatLabel.getHeight() + this.style.getHeight() + 6 + (this.gap << 1));
	}

	// Format letters map to Calendar field ids; any other character is a separator
	private void parseFormat(String format) {
		// A field is recorded when its separator is reached, so "m-d-y h:n:s" gives MONTH, DATE,
		// YEAR, HOUR_OF_DAY, MINUTE and SECOND, and five separators.
		int field = -1;
		int separatorCount = 0;
		int fieldCount = 0;
		// Room for twelve field ids. The description collects one word per field letter and every
		// separator character, and becomes the hint label text.
		int[] types = new int[12];
		StringBuffer description = new StringBuffer();

		for(int i = 0; i < format.length(); ++i) {
			switch(format.charAt(i)) {
			case 'd':
				field = Calendar.DATE;
				description.append("tanggal");
				break;
			case 'h':
				field = Calendar.HOUR_OF_DAY;
				description.append("jam");
				break;
			case 'm':
				field = Calendar.MONTH;
				description.append("bulan");
				break;
			case 'n':
				field = Calendar.MINUTE;
				description.append("menit");
				break;
			case 's':
				field = Calendar.SECOND;
				description.append("detik");
				break;
			case 'y':
				field = Calendar.YEAR;
				description.append("tahun");
				break;
			default:
				// A separator closes the pending field and stores its id, or -1 if no letter came
				// before it.
				types[fieldCount++] = field;
				this.separators[separatorCount++] = format.charAt(i);
				description.append(format.charAt(i));
				field = -1;
			}
		}

		// The field after the last separator has no separator to close it, so it is stored here.
		if (field != -1) {
			types[fieldCount] = field;
		}

		// fieldCount counts separators, so the number of fields is one more.
		this.fieldTypes = new int[fieldCount + 1];

		int i;
		for(i = 0; i < fieldCount + 1; ++i) {
			this.fieldTypes[i] = types[i];
		}

		// Each of the five separator slots is turned into a glyph code once, including slots still
		// at 0.
		for(i = 0; i < this.separators.length; ++i) {
			this.separatorCodes[i] = this.style.indexOf((char)this.separators[i]);
		}

		// The hint is the localized "dateformat" text followed by the description built above.
		this.formatLabel = TextLabel.of(Strings.get("dateformat") + description.toString());
	}

	/**
	 * Builds a digit string with no separators: years padded to four digits, other fields to two,
	 * and the month shown 1-based. For 5 May 2024 in order d,m,y it gives "05052024".
	 */
	private void refreshDisplay() {
		// Creates a calendar at the current time if the constructor left none.
		if (this.calendar == null) {
			this.calendar = Calendar.getInstance(TimeZone.getDefault());
		}

		StringBuffer text = new StringBuffer();

		for(int i = 0; i < this.fieldTypes.length; ++i) {
			if (this.fieldTypes[i] == Calendar.YEAR) {
				int year;
				if ((year = this.calendar.get(Calendar.YEAR)) < 10) {
					text.append("000");
				} else if (year < 100) {
					text.append("00");
				} else if (year < 1000) {
					text.append('0');
				}

				text.append(year);
			} else {
				int number = this.calendar.get(this.fieldTypes[i]);
				if (this.fieldTypes[i] == Calendar.MONTH) {
					++number;
				}

				if (number < 10) {
					text.append('0');
				}

				text.append(number);
			}
		}

		this.digitCodes = this.style.toCodes(text.toString());
	}

	public final boolean handleKey(int keyCode, int action) {
		int value;
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			// A digit key overwrites the digit under the cursor and advances it
			this.editing = true;
			value = keyCode - Canvas.KEY_NUM0;
			int digitTotal = 0;
			int fieldIndex = -1;
			int fieldEnd = 0;

			// Finds the field that holds the cursor: digitTotal adds up field widths, and the
			// first field whose end lies past the cursor is chosen. After the loop, digitTotal is
			// the total digit count, which the cursor wrap below uses.
			for(int i = 0; i < this.fieldTypes.length; ++i) {
				if (this.fieldTypes[i] == Calendar.YEAR) {
					digitTotal += 4;
				} else {
					digitTotal += 2;
				}

				if (digitTotal >= this.cursor + 1 && fieldIndex == -1) {
					fieldIndex = i;
					fieldEnd = digitTotal;
				}
			}

			int length = this.fieldTypes[fieldIndex] == Calendar.YEAR ? 4 : 2;
			// Offset of the cursor inside its field. For fields m,d,y with cursor 5, the year ends
			// at 8, so position is 5 - 8 + 4 = 1.
			int position = this.cursor - fieldEnd + length;
			String current = Integer.toString(this.calendar.get(this.fieldTypes[fieldIndex]) + (this.fieldTypes[fieldIndex] == Calendar.MONTH ? 1 : 0));
			char[] digits = new char[length];

			// The current value is right-aligned into length digits with zeros on the left, and
			// the typed digit replaces the one at position. For year 2024, position 1 and key 9,
			// this gives "2924".
			for(int i = length - 1; i >= 0; --i) {
				int source = i - length + current.length();
				if (i == position) {
					digits[i] = (char)(value + 48);
				} else if (source >= 0) {
					digits[i] = current.charAt(source);
				} else {
					digits[i] = '0';
				}
			}

			try {
				value = Integer.parseInt(new String(digits));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Year, month and day cannot be 0, so typing zeros makes them 1. For the month, that
			// is 1 before the change to 0-based.
			if (value == 0 && (this.fieldTypes[fieldIndex] == Calendar.YEAR || this.fieldTypes[fieldIndex] == Calendar.MONTH || this.fieldTypes[fieldIndex] == Calendar.DATE)) {
				value = 1;
			}

			if (this.fieldTypes[fieldIndex] == Calendar.MONTH) {
				--value;
			}

			// Clamps each field to its limit. The day limit comes from the calendar's current
			// month and applies only when the format has a month field.
			if (Calendar.MONTH == this.fieldTypes[fieldIndex] && value > 11) {
				value = 11;
			} else if (Calendar.DATE == this.fieldTypes[fieldIndex] && this.hasMonthField(Calendar.MONTH) && value > daysInMonth[this.calendar.get(Calendar.MONTH)]) {
				value = daysInMonth[this.calendar.get(Calendar.MONTH)];
			} else if (this.fieldTypes[fieldIndex] == Calendar.HOUR_OF_DAY && value > 23) {
				value = 23;
			} else if (this.fieldTypes[fieldIndex] == Calendar.MINUTE && value > 59) {
				value = 59;
			} else if (this.fieldTypes[fieldIndex] == Calendar.SECOND && value > 59) {
				value = 59;
			}

			this.calendar.set(this.fieldTypes[fieldIndex], value);
			// After the last digit, the cursor wraps back to the first.
			++this.cursor;
			if (this.cursor >= digitTotal) {
				this.cursor = 0;
			}

			// Rebuilds digitCodes so that paint shows the new value.
			this.refreshDisplay();
			return true;
		} else {
			// FIRE toggles editing. LEFT and RIGHT move the cursor only while editing.
			if (action == Canvas.FIRE) {
				this.editing = !this.editing;
			} else if (action == Canvas.LEFT && this.editing) {
				if (this.cursor > 0) {
					--this.cursor;
				}
			} else {
				if (action != Canvas.RIGHT || !this.editing) {
					// Other keys, and LEFT or RIGHT outside editing mode, are reported as
					// unhandled.
					return false;
				}

				// RIGHT stops at the last digit, just as LEFT stops at 0.
				if (this.cursor < this.digitCodes.length - 1) {
					++this.cursor;
				}
			}

			return true;
		}
	}

	/**
	 * Epoch mode returns milliseconds. Otherwise the fields are joined by the format's separators
	 * without zero padding, with the month made 1-based.
	 */
	public final String getFieldValue() {
		if (this.useEpoch) {
			// Epoch mode returns the calendar's time in milliseconds.
			return Long.toString(this.calendar.getTime().getTime());
		} else {
			StringBuffer text = new StringBuffer();

			for(int i = 0; i < this.fieldTypes.length; ++i) {
				if (this.fieldTypes[i] == Calendar.MONTH) {
					text.append(this.calendar.get(this.fieldTypes[i]) + 1);
				} else {
					text.append(this.calendar.get(this.fieldTypes[i]));
				}

				// Only stored, non-zero separators are appended, so nothing follows a field that
				// has no separator slot.
				if (i < this.separators.length && this.separators[i] != 0) {
					text.append((char)this.separators[i]);
				}
			}

			return text.toString();
		}
	}

	/**
	 * Scans fieldTypes for a MONTH entry.
	 */
	private boolean hasMonthField(int field) {
		for(int i = 0; i < this.fieldTypes.length; ++i) {
			if (this.fieldTypes[i] == Calendar.MONTH) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Draws the title, then a rounded box holding the digits and separators, then the format hint.
	 * When focused, the whole host row behind the box is filled with the host's selection
	 * background or, if it has none, the theme focus background, reaching 5 pixels above and below
	 * the box.
	 */
	public final void paint(Graphics g) {
		int x = this.getInnerX();
		int y = this.getInnerY();
		this.label.paintAt(g, x, y);
		int boxY = y + (this.label.getHeight() + this.gap);
		int boxWidth = this.getInnerWidth();
		int boxHeight = this.style.getHeight() + 6;
		if (this.focused && this.host != null) {
			if (this.host != null && this.host.background != null && this.host.background.selectionBackground != null) {
				this.host.background.selectionBackground.paint(g, this.host.getX() - 1, boxY - 5, this.host.getWidth() + 2, boxHeight + 10);
			} else {
				Theme.focusBackground.paint(g, this.host.getX() - 1, boxY - 5, this.host.getWidth() + 2, boxHeight + 10);
			}
		}

		// The box fill colour shows whether editing mode is on.
		if (this.editing) {
			g.setColor(13500415);
		} else {
			g.setColor(16777215);
		}

		g.fillRoundRect(x, boxY, boxWidth, boxHeight, 2, 2);
		g.setColor(10066329);
		g.drawRoundRect(x, boxY, boxWidth, boxHeight, 2, 2);
		boxY += 3;
		x += 3;
		int digitIndex = 0;

		// digitIndex walks digitCodes in the order refreshDisplay filled it, so both must keep the
		// rule of four digits for a year and two for other fields.
		for(int i = 0; i < this.fieldTypes.length; ++i) {
			int digitCount = this.fieldTypes[i] == Calendar.YEAR ? 4 : 2;

			for(int j = 0; j < digitCount; ++j) {
				// When focused, the digit under the cursor is highlighted with a filled rectangle,
				// but only while editing.
				if (digitIndex == this.cursor && this.focused) {
					g.setColor(16744448);
					if (this.editing) {
						g.fillRect(x - 1, boxY - 1, this.fieldWidth + 1, this.style.getHeight() + 2);
					}
				}

				this.style.drawGlyph(g, x, boxY, this.digitCodes[digitIndex], 0);
				x += this.fieldWidth;
				++digitIndex;
			}

			// A separator glyph follows every field except the last, taken from separatorCodes in
			// order.
			if (i < this.fieldTypes.length - 1) {
				this.style.drawGlyph(g, x, boxY, this.separatorCodes[i], 0);
				x += this.fieldWidth;
			}
		}

		// The hint sits one gap below the digit box, which is the text height plus 3 pixels of
		// bottom padding.
		this.formatLabel.paintAt(g, this.getInnerX(), boxY + 3 + this.style.getHeight() + this.gap);
	}

	/**
	 * Losing focus also ends editing mode.
	 */
	public final void setExpanded(boolean focused) {
		super.setExpanded(focused);
		if (!focused) {
			this.editing = false;
		}

	}
}

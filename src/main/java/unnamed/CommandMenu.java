/*
 * Draws the bottom soft-key bar and, when it holds two or more items, a pop-up options list with
 * optional submenus taken from each item's Tab.target. handleKey changes the open, selection and
 * submenu state and sends the chosen Tab through dispatch. dispatch first lets the host's focused
 * block handle edit and mark commands, then forwards the rest to the listener. paint runs the
 * popup layout in markDirty whenever the dirty flag is false, which addItem clears. A key press
 * stamps a release time and sets a flash flag, which animate clears once 50 ms have passed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CommandMenu extends Widget {
	/**
	 * Shared by all instances; the first constructor call builds and colours them once.
	 */
	private static TextLabel optionMenu, cancelMenu, selectMenu;
	
	private ScrollContainer host;

	private BitmapFont style = BitmapFont.fontForSize(0);

	private Tab rightCommand, leftCommand;

	private ObjectList items;

	private ChatOwner listener;

	/**
	 * Popup size computed by markDirty; width and height copy minWidth and totalHeight for paint.
	 */
	private int minWidth, totalHeight, width, height;

	/**
	 * True while the options popup is open; the left soft key toggles it.
	 */
	boolean expanded;
	private boolean inSubmenu;
	/**
	 * Row index of the highlighted entry in items, shared by paint and handleKey; subSelected
	 * plays the same role for the open submenu.
	 */
	private int selected;
	int subSelected;

	/**
	 * A positive value is the time of the press whose flash is still shown; -1 means no flash is
	 * pending.
	 */
	private long rightReleaseTime = -1;
	private long leftReleaseTime = -1;
	private boolean leftFlash = false, rightFlash = false;
	/**
	 * Set when a key closes the popup; animate resets it when the flash ends.
	 */
	private boolean consumed;

	public static final Tab SELECT_CMD = new Tab("btm_select", Strings.get("select"));
  
	private static Tab PLAY_CMD = new Tab("btm_play", "Play");
	public static Tab MARK_CMD = new Tab("btm_mark", "Mark");
	public static Tab UNMARK_CMD = new Tab("btm_unmark", "Unmark");
	public static Tab EDIT_CMD = new Tab("btm_edit", Strings.get("edit"));
	public static Tab TAB_CLOSE_CMD = new Tab("tab.close", Strings.get("tab.close"));
	public static Tab OK_CMD;
	public static Tab BACK_CMD;

	static {
		// Built but not kept.
		new Tab("write.option", Strings.get("write.option"));
		OK_CMD = new Tab("ok", Strings.get("ok"));
		BACK_CMD = new Tab("back", Strings.get("back"));
	}

	public CommandMenu() {
		if (optionMenu == null) {
			optionMenu = TextLabel.of(Strings.get("option"));
			optionMenu.setColor(Theme.softKeyColor);
			optionMenu.markDirty();
			
			cancelMenu = TextLabel.of(Strings.get("cancel"));
			cancelMenu.setColor(Theme.softKeyColor);
			cancelMenu.markDirty();
			
			selectMenu = TextLabel.of(Strings.get("select"));
			selectMenu.setColor(Theme.softKeyColor);
			selectMenu.markDirty();
		}
    // The bar is one font line plus 6 px high and sits flush with the bottom of the screen.
    this.layoutHelper.setSize(MainCanvas.screenWidth, this.style.getHeight() + 6);
		this.layoutHelper.setPosition(0, MainCanvas.screenHeight - this.layoutHelper.getHeight());
	}
	
	final void setHost(ScrollContainer host) {
		this.host = host;
	}

	public final void setRightCommand(String key, String cmd) {
    // The caption comes from key, while cmd becomes both the command id and the label's user data.
    TextLabel label = TextLabel.of(key);
		if (label != null) {
      label.setUserData(cmd);
			label.setColor(16777215);
			label.setFont(this.style);
			label.markDirty();
			rightCommand = new Tab(cmd, label);
		}
	}

	public final void setListener(ChatOwner listener) {
		this.listener = listener;
	}

	/**
	 * A single item is only sized as a full-width caption. For several items the popup width
	 * starts at two fifths of the screen plus 10 and grows to the widest caption plus 18, and its
	 * height is 6 plus each caption's height plus 4. On a 240 px screen that start width is 106
	 * px, and three 14 px captions give 6 + 3 × 18 = 60 px.
	 */
	protected final void markDirty() {
		if (items != null) {
			if (items.size() == 1) {
				TextLabel label = ((Tab)items.get(0)).caption;
				label.setFont(style);
				label.setWidth(MainCanvas.screenWidth);
				label.markDirty();
			}
			else {
				minWidth = (MainCanvas.screenWidth << 1) / 5 + 10;
				totalHeight = 6;
				int maxWidth = 0;
				for (int i = 0; i < items.size(); i++) {
					TextLabel label = ((Tab)items.get(i)).caption;
					// Only captions not yet laid out get the bar font and full width, so a caption
					// styled elsewhere keeps its settings.
					if (!label.dirty) {
						label.setFont(style);
						label.setWidth(MainCanvas.screenWidth);
						label.markDirty();
					}
					if (maxWidth < label.getWidth()) {
						maxWidth = label.getWidth();
					}
					totalHeight += label.getHeight() + 4;
				}
				maxWidth += 18;
				if (maxWidth > minWidth ) {
					minWidth = maxWidth;
				}
				// Option goes at the left, cancel at the right and select in the centre, each 3 px
				// below the bar's top edge.
				optionMenu.setPosition(layoutHelper.getX() + 3, layoutHelper.getY() + 3);
				cancelMenu.setPosition(layoutHelper.getX() + layoutHelper.getWidth() - cancelMenu.getWidth() - 5, layoutHelper.getY() + 3);
				selectMenu.setPosition(layoutHelper.getX() + (layoutHelper.getWidth() - selectMenu.getWidth()) / 2, layoutHelper.getY() + 3);
				height = totalHeight;
				width = minWidth;
			}
		}
		// Set even when items is null, so paint skips this layout until addItem clears the flag
		// again.
		this.dirty = true;
	}

	public final void paint(Graphics g) {
		if (!this.dirty)
			markDirty();
		// Background first, then a header band over the top half. The optional bands below mark
		// the left third while the popup is open, the middle third during a fire or left flash,
		// and the right third during a right flash.
		g.setColor(Theme.tabBackground);
		g.fillRect(layoutHelper.getX(), layoutHelper.getY(), layoutHelper.getWidth(), layoutHelper.getHeight());
		g.setColor(Theme.headerColor);
		g.fillRect(layoutHelper.getX(), layoutHelper.getY() + 2, layoutHelper.getWidth(), layoutHelper.getHeight() / 2);
		if (expanded) {
			g.setColor(Theme.flashColor);
			g.fillRect(layoutHelper.getX(), layoutHelper.getY() + 2, layoutHelper.getWidth() / 3, layoutHelper.getHeight() - 2);
			g.setColor(Theme.borderColor);
			g.fillRect(layoutHelper.getX(), layoutHelper.getY() + 2, layoutHelper.getWidth() / 3, layoutHelper.getHeight() / 2);
		}
		if (leftFlash) {
			g.setColor(Theme.flashColor);
			g.fillRect(layoutHelper.getX() + layoutHelper.getWidth() / 3, layoutHelper.getY() + 2, layoutHelper.getWidth() / 3, layoutHelper.getHeight() - 2);
			g.setColor(Theme.borderColor);
			g.fillRect(layoutHelper.getX() + layoutHelper.getWidth() / 3, layoutHelper.getY() + 2, layoutHelper.getWidth() / 3, layoutHelper.getHeight() / 2);
		}
		if (rightFlash) {
			g.setColor(Theme.flashColor);
			g.fillRect(layoutHelper.getX() + layoutHelper.getWidth() - layoutHelper.getWidth() / 3, layoutHelper.getY() + 2, layoutHelper.getWidth() / 3, layoutHelper.getHeight() - 2);
			g.setColor(Theme.borderColor);
			g.fillRect(layoutHelper.getX() + layoutHelper.getWidth() - layoutHelper.getWidth() / 3, layoutHelper.getY() + 2, layoutHelper.getWidth() / 3, layoutHelper.getHeight() / 2);
		}
		g.setColor(Theme.borderColor);
		g.drawLine(layoutHelper.getX(), layoutHelper.getY() + 1, layoutHelper.getX() + layoutHelper.getWidth(), layoutHelper.getY() + 1);
		if (items != null && items.size() > 0) {
			// The popup's top is placed so its bottom, plus the 6 px pointer drawn under it, stays
			// above the bar.
			int x = layoutHelper.getX() + 3, y = MainCanvas.screenHeight - this.getHeight() - height - 3;
			// With one item no popup is used; its caption takes the left soft-key spot.
			if (items.size() == 1) {
				Tab pair = (Tab)items.get(0);
				pair.caption.setColor(Theme.softKeyColor);
				pair.caption.paintAt(g, layoutHelper.getX() + 3, layoutHelper.getY() + 3);
			}
			else {
				optionMenu.paint(g);
				if (expanded) {
					// Ends up as the selected row's Tab, which the submenu code below needs.
					Tab c = null;
					g.setColor(268435455);
					g.fillRoundRect(x, y, width, height, 9, 9);
					g.setColor(0);
					g.drawRoundRect(x, y, width, height, 9, 9);

					g.setColor(16777215);
					g.fillTriangle(x + 8, y + height, x + 20, y + height, x + 14, y + height + 6);
					g.setColor(0);
					g.drawLine(x + 8, y + height, x + 20, y + height);
					g.drawLine(x + 20, y + height, x + 14, y + height + 6);
					g.drawLine(x + 8, y + height, x + 14, y + height + 6);

					g.setColor(268435455);
					g.drawLine(x + 9, y + height, x + 19, y + height);
					
					g.setColor(Theme.menuBackground);
					// Insetting the inner panel by 3 px leaves the rounded border visible.
					g.fillRect(x + 3, y + 3, width - 5, height - 5);

					y += 2;
					int row = 0;
					for (int i = 0; i < items.size(); i++) {
						Tab item = (Tab)items.get(i);
						TextLabel l = item.caption;
						// row always equals i here; it counts painted rows.
						if (selected == row) {
							c = item;
							Theme.buttonBackground.paint(g, x + 2, y, width - 5, l.getHeight() + 4);
							l.setColor(Theme.selectedItemColor);
						}
						else {
							l.setColor(Theme.itemColor);
						}
						l.setPosition(x + 7, y + 2);
						l.paint(g);
						// An item with a submenu gets a right-pointing arrow at the row's right
						// edge, centred on its caption.
						if (item.target != null) {
							g.setColor(3355443);
							int x2 = x + width - 5 - 6;
							int y2 = y + l.getHeight() / 2 + 2 - 6;
							g.fillTriangle(x2, y2, x2, y2 + 12, x2 + 6, y2 + 6);
						}
						y += l.getHeight() + 4;
						row++;
					}
					if (inSubmenu) {
						Batch sub = c.target;
						// The submenu opens level with the selected row's caption and overlaps the
						// popup's right edge by 10 px.
						int y2 = c.caption.layoutHelper.getY() + 3;
						// Shifts the submenu up so it never overlaps the bar. index and count serve as the
						// submenu height and width here.
						if (y2 + sub.index > MainCanvas.screenHeight - this.getHeight()) {
							y2 = MainCanvas.screenHeight - this.getHeight() - sub.index;
						}
						int x2 = x + width - 10;
						// submenu box beside the selected item
						g.setColor(16777215);
						g.fillRoundRect(x2, y2, sub.count, sub.index, 9, 9);
						g.setColor(0);
						g.drawRoundRect(x2, y2, sub.count, sub.index, 9, 9);
						g.setColor(16777165);
						g.fillRect(x2 + 3, y2 + 3, sub.count - 5, sub.index - 5);
						y2 += 2;
						// Rows are spaced caption height plus 4, as in the main list, and
						// subSelected indexes sub.items directly.
						for (int j = 0; j < sub.items.length; j++) {
							if (j == subSelected) {
								sub.items[j].caption.setColor(2777087);
								Theme.submenuHighlight.paint(g, x2 + 2, y2, sub.count - 5, sub.items[j].caption.getHeight() + 4);
							}
							else {
								sub.items[j].caption.setColor(3355443);
							}
							sub.items[j].caption.setPosition(x2 + 7, y2);
							sub.items[j].caption.paint(g);
							y2 += sub.items[j].caption.getHeight() + 4;
						}
					}
				}
			}
		}
		// While open, the bar shows select and cancel in place of the left and right commands.
		if (expanded) {
			selectMenu.paint(g);
			cancelMenu.paint(g);
			return;
		}
		if (rightCommand != null) {
			rightCommand.caption.paintAt(g, layoutHelper.getWidth() + layoutHelper.getX() - 3 - rightCommand.caption.getWidth(), layoutHelper.getY() + 3);
		}
		if (leftCommand != null) {
			leftCommand.caption.paintAt(g, layoutHelper.getX() + 3, layoutHelper.getY() + 3);
		}
	}

	/**
	 * The soft-key codes are checked first, then the game actions.
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		// The left soft key toggles the popup when there are several items; with one item it
		// dispatches that item, only if a listener is set, and reports the key as unhandled.
		if (keyCode == MainCanvas.softKeyLeft && items != null && items.size() > 0) {
			if (items.size() == 1) {
				if (listener != null) {
					dispatch((Tab)items.get(0));
				}
				return false;
			}
			expanded = !expanded;
			return true;
		}
		// Up and down move within the open submenu or the main list and stop at the ends; at an
		// end the key falls through and false is returned.
		if (gameAction == Canvas.UP && expanded) {
			if (inSubmenu) {
				if (subSelected > 0) {
					subSelected--;
					return true;
				}
			}
			else if (selected > 0) {
				selected--;
						return true;
					}
				}
		else if (gameAction == Canvas.DOWN && expanded) {
			if (inSubmenu) {
				Batch submenu = ((Tab)items.get(selected)).target;
				if (subSelected < submenu.items.length - 1) {
					subSelected++;
					return true;
				}
			}
			else if (selected < items.size() - 1) {
				selected++;
						return true;
					}
				}
		else if (gameAction == Canvas.RIGHT && expanded) {
			// Right opens a submenu only for an item whose target has items; subSelected restarts
			// at 0.
			Batch submenu = ((Tab)items.get(selected)).target;
			if (submenu != null && submenu.items != null) {
				inSubmenu = true;
				subSelected = 0;
				return true;
			}
		}
		else if (gameAction == Canvas.LEFT && inSubmenu) {
			inSubmenu = false;
			return true;
		}
		else if (gameAction == Canvas.FIRE) {
			// A submenu item goes straight to the listener, skipping dispatch and its host
			// handling, and the whole menu closes.
			if (inSubmenu) {
				Batch submenu = ((Tab)items.get(selected)).target;
				if (listener != null) {
					listener.onCommand(submenu.items[subSelected]);
				}
				inSubmenu = false;
				expanded = false;
				leftFlash = true;
				consumed = true;
			}
			else if (expanded) {
				// Fire on an item with a submenu opens it instead of running the item.
				Tab c = (Tab)items.get(selected);
				if (c.target != null) {
					inSubmenu = true;
					subSelected = 0;
				} else {
					expanded = false;
					if (listener != null) {
						dispatch(c);
					}
					consumed = true;
				}
				leftFlash = true;
			}
			else if (leftCommand != null) {
				dispatch(leftCommand);
				leftFlash = true;
			}
			// Stamping the time lets animate clear the flash after 50 ms.
			if (leftFlash) {
				leftReleaseTime = System.currentTimeMillis();
			}
			// The flash flag doubles as the handled result.
			return leftFlash;
		}
		else if (keyCode == MainCanvas.softKeyRight) {
			if (expanded) {
				expanded = false;
				inSubmenu = false;
				consumed = true;
				rightFlash = true;
				rightReleaseTime = System.currentTimeMillis();
				return true;
			}
			if (listener != null) {
        dispatch(rightCommand);
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the Tab overload, this always builds a fresh centred caption from text.
	 */
	public final void setLeftCommand(String cmd, String text) {
		TextLabel label = TextLabel.of(text);
		if (label != null) {
			label.setWidth(MainCanvas.screenWidth);
			label.setAlign(1);
			label.setColor(Theme.softKeyColor);
			label.setFont(this.style);
			label.markDirty();
			leftCommand = new Tab(cmd, label);
		}
	}

	/**
	 * Duplicates, by identity or equal id, are ignored. A new item is inserted at the front, so
	 * items appear in reverse order of adding, and clearing dirty makes the next paint redo the
	 * layout.
	 */
	public final void addItem(Tab command) {
		if (this.items == null) {
			this.items = new ObjectList();
		}
		for (int i = 0; i < this.items.size(); i++) {
			Tab existing = (Tab)this.items.get(i);
			if (existing == command)
				return;
			else if (command.id.equals(existing.id)) {
				DebugLog.log("same id");
				return;
			}
		}
		this.items.insert(0, command);
		this.dirty = false;
	}

	public final int getHeight() {
		return super.getHeight();
	}

  public final ChatOwner getListener() {
    return listener;
  }

  public final void addOption(String s, String cmdCode) {
    addItem(new Tab(cmdCode, s));
  }

  /**
   * A null command removes the left command; an existing caption is restyled only if it has not
   * been laid out yet.
   */
  public final void setLeftCommand(Tab command) {
    leftCommand = command;
    if (leftCommand == null) {
      return;
    }
    TextLabel label = command.caption;
    if (!label.dirty) {
      label.setWidth(MainCanvas.screenWidth);
      label.setAlign(1);
      label.setColor(Theme.softKeyColor);
      label.setFont(this.style);
      label.markDirty();
    }
  }

  /**
   * Unlike setLeftCommand, this restyles the caption every time.
   */
  public final void setRightCommand(Tab command) {
    rightCommand = command;
    rightCommand.caption.setColor(Theme.softKeyColor);
    rightCommand.caption.setFont(this.style);
    rightCommand.caption.markDirty();
  }

  public final void clearItems() {
    items.clear();
    // Only the main selection is reset.
    selected = 0;
  }

  /**
   * Returns true when an expired flash was cleared, resetting consumed in the same step. The left
   * flash is checked before the right, and each call clears at most one.
   */
  public final boolean animate() {
    if (leftReleaseTime > 0 && System.currentTimeMillis() - leftReleaseTime > 50L) {
      leftFlash = false;
      leftReleaseTime = -1;
      if (consumed) {
        consumed = false;
        return true;
      }
      return true;
    }
    if (rightReleaseTime > 0 && System.currentTimeMillis() - rightReleaseTime > 50L) {
      rightFlash = false;
      rightReleaseTime = -1;
      if (consumed) {
        consumed = false;
        return true;
      }
      return true;
    }
    return false;
  }

  /**
   * Tabs are compared by identity, so only the shared static EDIT, MARK, UNMARK and PLAY instances
   * get special handling.
   */
  private void dispatch(Tab tab) {
		if (tab == null) {
			return;
		}
    DebugLog.log(new StringBuffer("ContainerCMD: ").append(tab).toString());
		if (host != null) {

			// Edit on a focused input field opens its editor instead of reaching the listener.
			if (tab == EDIT_CMD && host.focusedBlock instanceof InputField) {
				((InputField)host.focusedBlock).openEditor();
				return;
			}

			// Mark and unmark set the focused toggle and swap the left command to the opposite
			// action.
			if (host.focusedBlock instanceof ToggleButton && tab == UNMARK_CMD) {
				((ToggleButton)host.focusedBlock).setSelected(false);
				setLeftCommand(MARK_CMD);
				return;
			}
			if (host.focusedBlock instanceof ToggleButton && tab == MARK_CMD) {
				((ToggleButton)host.focusedBlock).setSelected(true);
				setLeftCommand(UNMARK_CMD);
				return;
			}
			// Play is swallowed whenever a host is set.
			if (tab == PLAY_CMD) {
				return;
			}
			if (listener != null) {
				listener.onCommand(tab);
			}
		}
		else if (listener != null) {
			listener.onCommand(tab);
		}
	}

}

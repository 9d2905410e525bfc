/*
 * Lays out, paints and scrolls a vertical list of child blocks, with an optional scroll bar that
 * gets keys first. markDirty sizes the children, links the visible ones through previous and next,
 * and sets dirty to true; add, insert, remove, replace and setScrollable set it false so the next
 * paint or size query lays out again. paint draws each child at its scrolled position inside a
 * clip, optionally striping rows, and draws the focused child last. handleKey scrolls by at most
 * scrollStep pixels per press and moves focus along the visible-child links. scrollY adds to the
 * host's offset, so nested containers scroll together.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollContainer extends Block {

	private boolean fixedHeight = false;
	private boolean striped = false;
	private boolean backgroundHidden = false;
	private int scrollPadding = 0;
	/**
	 * Largest scroll per key press in pixels; handleKey can raise it for one press, and markDirty
	 * sets it back to 50.
	 */
	private int scrollStep = 50;
	/**
	 * Set by appendItem and cleared by the next paint after it scrolls the last child into view.
	 */
	private boolean scrollToEnd = false;
	private ObjectList children = new ObjectList();
	private Hashtable properties;
	
	private int scrollY;
	/**
	 * When it is not -1, markDirty sets the inner height from the children before this index
	 * instead of from all children.
	 */
	private int focusIndex = -1;
	/**
	 * Focused child. Visible children are linked through previous and next, which markDirty sets.
	 */
	Block focusedBlock;
	public CommandMenu scrollBar;
	public StyleSheet background;
	
	public ScrollContainer(boolean allowScroll) {
		// Without a scroll bar, setHeight subtracts nothing and the scroll bar steps in handleKey
		// and paint are skipped.
		if (allowScroll) {
			// A (moving) container requires a scroll bar 
			scrollBar = new CommandMenu();
			scrollBar.setHost(this);
		}
	}
	
	/**
	 * Puts child directly after existing; if existing is not in the list, nothing is added though
	 * child.host has already been set.
	 */
	public final void insert(Block child, Block existing) {
		int i;
		
		i = children.indexOf(existing);
		child.host = this;
		if (i != -1) {
			children.insert(++i, child);
			System.out.println("insert " + ((Block) children.get(i)).host);
		}
		
		dirty = false;
	}

	public final void add(Block child) {
		// Null children are ignored.
		if (child == null) {
			return;
		}
		child.host = this;
		children.add(child);

		dirty = false;
	}
	
	public final void addLabel(String text) {
		add(new CaptionedItem(text));
	}
	
	/**
	 * Layout runs first if stale, so child sizes and the visible links are current before
	 * positions are assigned.
	 */
	public final void paint(Graphics g) {
		if (!dirty) {
			markDirty();
		}
		
		int x = getX();
		// Padding 0 is the top inset here, padding 1 the left and padding 2 the bottom, as the
		// offsets below use them.
		int y = getY() + getPadding(0);
		
		// Draw background
		
		if (!backgroundHidden) {
			if (background != null && background.contentBackground != null) {
				background.contentBackground.paint(g, x, layoutHelper.getY(),
						layoutHelper.getWidth(), getHeight());
			} else  if (Theme.defaultBackground != null) {
				Theme.defaultBackground.paint(g, x, layoutHelper.getY(),
						layoutHelper.getWidth(), getHeight());
			}
		}

		// Paint content
		
		if (children.size() > 0) {
			int status = getWidth();
			int innerHeight = getHeight() - getPadding(0) - getPadding(2);
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
	
			// The previous clip is saved above and put back after all children are drawn, so
			// children cannot paint outside the inner area.
			g.clipRect(x, y, status, innerHeight + 1);
			x += getPadding(1);
			// scrollY is zero or negative after scrolling down, which moves every child up.
			y += getScrollOffset();
			
			int lastLoc = 0;
			
			StyleSheet bg = background;
			int bg1 = bg == null? Theme.defaultEdge: bg.defaultEdge;
			int bg2 = bg == null? Theme.defaultOffset: bg.defaultOffset;
			int color = bg1;
			int focusColor = color;

			for (int c = 0; c < children.size(); c++) {
				Block block = (Block) children.get(c);
				boolean paint = true;
				
				block.setPosition(x, y);
				
				// The focused item is painted after all others
				
				if (block == focusedBlock) {
					// Its position and stripe colour are kept so it can be drawn after every other
					// row and stay on top.
					lastLoc = y;
					color = color == bg1 ? bg2 : bg1;
					focusColor = color;
					paint = false;
				}

				// Rows wholly outside the visible area are not painted, but y still advances past
				// them and the stripe colour still toggles for them.
				if (y + block.getHeight() < layoutHelper.getY() || y > getBottom()) {
					if (paint && !(block instanceof Marker)) {
						color = color == bg1 ? bg2 : bg1;
					}
					paint = false;
				}

				if (paint) {
					// Paint alternating row stripes

					if (striped
							&& (background == null ||
							    background.contentBackground == null)) {
						if (!(block instanceof Marker)) {
							color = color == bg1 ? bg2 : bg1;
						}
						g.setColor(color);
						g.fillRect(getX(), block.getY(),
								layoutHelper.getWidth(), block.getHeight());
					}
					block.paint(g);
				}

				y += block.getHeight();
			}
			
			// Render the focused item after everything else
			
			if (focusedBlock != null) {
				// The focused row gets its stripe only when no default theme background is set
				// either, a stricter test than the one for other rows.
				if (striped &&
					(background == null ||
					 background.contentBackground == null) &&
					Theme.defaultBackground == null) {
					g.setColor(focusColor);
					g.fillRect(getX(), lastLoc,
							layoutHelper.getWidth(), focusedBlock.getHeight());
				}
				
				focusedBlock.setPosition(x, lastLoc);
				focusedBlock.paint(g);
			}
			
			// Revert to the original clipping area

			g.setClip(clipX, clipY, clipWidth, clipHeight);
			
			if (scrollToEnd) {
				// Auto-scrolling to the end of this container if requested.
				
				if (children.size() > 0) {
					Block last = (Block) children.get(children.size() - 1);
					int lastY = last.getY();
					int height = last.getHeight();
					int posStop = getBottom();
					
					// For example a last child at y 300 with height 40 and bottom 320 scrolls by
					// -20; a repaint is requested because positions from this pass are now out of
					// date.
					if (lastY + height > posStop) {
						scrollBy(posStop - lastY - height);
					}
				}
				scrollToEnd = false;
				MainCanvas.getInstance().repaint();
			}
		}

		if (scrollBar != null) {
			scrollBar.paint(g);
		}
	}

	
	private void scrollBy(int amount) {
		scrollY += amount;
	}
	
	public final void setFocused(Block focused) {
		focusedBlock = focused;
		if (scrollBar != null) {
			if (focusedBlock == null) {
				scrollBar.setLeftCommand(null);
			} else {
				scrollBar.setLeftCommand(focusedBlock.getCommand());
			}
		}
		
		if (focusedBlock != null) {
			focusedBlock.setExpanded(true);
		}
	}

	/**
	 * Nested containers add their host's offset, so a parent's scroll moves this container's
	 * content as well.
	 */
	private int getScrollOffset() {
		int i = scrollY;
		
		if (host != null) {
			i += host.getScrollOffset();
		}
		
		return i;
	}

	public final Block getFocused() {
		return focusedBlock;
	}
	

	/**
	 * Unlinks the child from its neighbours; focus moves to the next visible block, else the
	 * previous one, else none.
	 */
	public final void remove(Block child) {
		System.out.println("Remove from container " + child);

		Block prev = child.previous;
		Block next = child.next;
		
		if (prev != null) {
			prev.next = next;
		}
		if (next != null) {
			next.previous = prev;
		}
		
		if (child == focusedBlock) {
			if (next != null) {
				setFocused(next);
			} else if (prev != null) {
				setFocused(prev);
			} else {
				setFocused((Block) null);
			}
		}
		
		children.remove(child);
		
		dirty = false;
	}
	
	/**
	 * Always removes the first child and returns it, or returns null when the list is empty.
	 */
	public final Block removeFirst(int at) {
		if (0 >= children.size()) {
			return null;
		}

		Block b = (Block) children.get(0);
		remove(b);
		
		return b;
	}

	public final int getCount() {
        return children.size();
	}
	
	/**
	 * Out-of-range indexes return null.
	 */
	public final Block getComponent(int at) {
		if (at >= 0 && at < children.size()) {
			return (Block) children.get(at);
		}
		
		return null;
	}
	
	public final void markDirty() {
		// dirty true means the layout is current, so repeated calls from getHeight and getWidth
		// cost nothing.
		if (dirty) {
			return;
		}

		int bottom = layoutHelper.getY();
		int offset = 0;
		// Children get the inner width less 2 px, and the container's inner height as their
		// starting height before their own layout.
		int itemWidth = getInnerWidth() - 2;
		int availableHeight = layoutHelper.getHeight() - getPadding(0) - getPadding(2);
		
		Block visible = null;
		
		// Adjust size and totalHeight
		
		for (int c = 0; c < children.size(); c++) {
			Block block = (Block) children.get(c);

			if (!block.dirty) {
				block.setWidth(itemWidth);
				block.setHeight(availableHeight);
				
				block.markDirty();
			}

			if (block.isVisible()) {
				// With no focus yet, the first visible child takes it, which also expands it
				// through setFocused.
				if (focusedBlock == null) {
					setFocused(block);
				}
				if (visible != null) {
					block.previous = visible;
					visible.next = block;
				}
				visible = block;
			}
			
			bottom += block.getHeight();
			// offset ends as the height of the children above focusIndex; if that plus the last
			// counted child exceeds the layout height, that child's height is removed.
			if (c < focusIndex) {
				offset = bottom - layoutHelper.getY();
				if (layoutHelper.getHeight() > 0) {
					if (layoutHelper.getHeight() < offset + block.getHeight()) {
						offset -= block.getHeight();
					}
				}
			}
		}

		if (focusIndex != -1) {
			setInnerHeight(offset);
		} else if (fixedHeight) {
			setInnerHeight(bottom - layoutHelper.getY());
		}
		scrollStep = 50;
		dirty = true;
	}

	public final int getHeight() {
		markDirty();
		
		// A fixed-height container is as tall as its children plus top and bottom padding;
		// otherwise it keeps its layout height and scrolls.
		if (fixedHeight) {
			int size = 0;

			for (int c = 0; c < children.size(); c++) {
				size += ((Block) children.get(c)).getHeight();
			}

			return size + getPadding(0) + getPadding(2);
		} else {
			// Expansive
			return layoutHelper.getHeight();
		}
	}

	public final int getInnerHeight() {
		return super.getInnerHeight();
	}
	
	public final int getWidth() {
		markDirty();
		return layoutHelper.getWidth();
	}
	
	/**
	 * Screen y of the visible content's bottom edge, above the bottom padding.
	 */
	private int getBottom() {
		return layoutHelper.getY() + getHeight() - getPadding(2);
	}

	public final boolean animate() {
		boolean result = false;

		// The scroll bar and every child animate; any change asks for a repaint.

		if (scrollBar != null) {
			result = scrollBar.animate();
		}

		for (int c = 0; c < children.size(); c++) {
			Block block = (Block) children.get(c);
			result |= block.animate();
		}

		return result;
	}

	/**
	 * The scroll bar's height is taken out, so the content area excludes it.
	 */
	public final void setHeight(int height) {
		if (scrollBar != null) {
			height -= scrollBar.getHeight();
		}
		super.setHeight(height);
	}
	
	/**
	 * Does nothing while no child is focused.
	 */
	public final void setExpanded(boolean expanded) {
		if (focusedBlock == null) {
			return;
		}

		focusedBlock.setExpanded(expanded);
	}

	public final boolean handleKey(int keyCode, int type) {
		// An open scroll bar menu takes every key even when it did not handle it.
		if (scrollBar != null && scrollBar.handleKey(keyCode, type)) {
			return true;
		}
		if (scrollBar != null && scrollBar.expanded) {
			return true;
		}

		if (children.size() == 0) {
			return false;
		}
		
		boolean usePrevOrNext = false;
		int step = scrollStep;
		int amount = 0;
		Block parent;
		
		// The focused child gets the key before the container scrolls.
		if (focusedBlock != null && focusedBlock.handleKey(keyCode, type)) {
			return true;
		}

		// This does not handle KEY_RIGHT and KEY_LEFT

		if (type == Canvas.UP) {
			parent = null;
			
			if (focusedBlock != null) {
				parent = focusedBlock.previous;
			}
			
			// A focused block cut off at the top is scrolled into view first, and focus stays
			// where it is.
			if (focusedBlock != null && focusedBlock.getY() < getInnerY()) {
				amount = getInnerY() - focusedBlock.getY();
			} else if (parent != null) {
				// Scroll up but not exceeding the previous item
				amount = getInnerY() - parent.layoutHelper.getY();

				// A reveal larger than the step but under a third of the height is done in one
				// press, e.g. step 50, height 300, amount 80 scrolls 80; amount 120 scrolls only
				// 50.
				if (amount > step && amount < getHeight() / 3) {
					step = amount;
				}
				usePrevOrNext = true;
			} else {
				amount = getInnerY() - ((Block) children.get(0)).layoutHelper.getY();
			}
			
			if (amount > step) {
				scrollBy(step);
				amount = step;
			} else if (amount > 0) {
				scrollBy(amount);
			} else if (!usePrevOrNext) {
				return false;
			}
			
			// Focus moves even when no scroll was needed because the neighbour was already
			// visible.
			if (usePrevOrNext) {
				focusedBlock.setExpanded(false);
				setFocused(parent);
			} else if (amount == 0) {
				return false;
			}
			
			return true;
		} else if (type == Canvas.DOWN) {
			// Scroll down but not exceeding the next item
			parent = null;
			if (focusedBlock != null) {
				parent = focusedBlock.next;
			}
			
			// A focused block cut off at the bottom is scrolled into view first.
			if (focusedBlock != null && focusedBlock.getY() + focusedBlock.getHeight() > getBottom()) {
				amount = focusedBlock.getY() + focusedBlock.getHeight() - getBottom();
			} else if (parent != null) {
				// Positive amount is how far the next block's bottom lies below the visible
				// bottom; scrolling uses negative values.
				amount = parent.layoutHelper.getY() + parent.getHeight() - getBottom();
				if (amount > step && amount < getHeight() / 3) {
					step = amount;
				}					
				usePrevOrNext = true;
			} else {
				// With no next visible block, the last child's bottom limits the scroll.
				parent = (Block) children.get(children.size() - 1);
				amount = parent.layoutHelper.getY() + parent.getHeight() - getBottom();
			}
			
			if (amount > step) {
				scrollBy(-step);
				amount = step;
			} else if (amount > 0) {
				scrollBy(-amount);
			} else if (!usePrevOrNext) {
				return false;
			}
			
			if (usePrevOrNext) {
				focusedBlock.setExpanded(false);
				setFocused(parent);
			} else if (amount == 0) {
				return false;
			}
			
			return true;
		}

		return false;
	}

	/**
	 * Saves some property of this container
	 * @param name Property name
	 * @param value Property value
	 */
	public final void setProperty(String name, String value) {
		// The table is created on first use; Hashtable rejects null names or values with a
		// NullPointerException.
		if (properties == null) {
			properties = new Hashtable();
		}
		properties.put(name, value);
	}

	/**
	 * Gives "Container" followed by each child's text, separated by spaces.
	 */
	public final String toString() {
		StringBuffer buf = new StringBuffer("Container ");
		for (int c = 0; c < children.size(); c++) {
			Block block = (Block) children.get(c);

			buf.append(' ');
			buf.append(block.toString());
		}
		return buf.toString();
	}

	/**
	 * The next paint scrolls so the appended block's bottom is visible.
	 */
	public final void appendItem(Block o) {
		add(o);
		scrollToEnd = true;
	}

	/**
	 * Null until the first setProperty call.
	 */
	public final Hashtable getProperties() {
		return properties;
	}

	/**
	 * Children plus top and bottom padding, whether or not the height is fixed.
	 */
	public final int getContentHeight() {
		markDirty();

		int height = 0;

		for (int c = 0; c < children.size(); c++) {
			Block block = (Block) children.get(c);
			height += block.getHeight();
		}

		return height + getPadding(0) + getPadding(2);
	}

	/**
	 * Turns row striping off.
	 */
	public final void resetRepaint(boolean stylePreset) {
		striped = false;
	}

	/**
	 * Replaces an element by another.
	 * @param old
	 * @param nova
	 */
	public final void replace(Block old, Block nova) {
		int i;
		
		// nova takes old's list slot, neighbour links and focus flag; the neighbours' own links
		// are not changed here, and nothing is replaced when old is not found.
		nova.host = this;
		if ((i = children.indexOf(old)) != -1) {
			if (focusedBlock == old) {
				setFocused(nova);
			}
			
			nova.previous = old.previous;
			nova.next = old.next;
			nova.focused = old.focused;

			children.set(i, nova);
		}
		dirty = false;
	}

	public final ScrollContainer copy() {
		ScrollContainer temp = new ScrollContainer(scrollBar != null);
		// The scroll bar height is added back because setHeight subtracts it, so the copy gets the
		// same content height.
		temp.setHeight(scrollBar == null ? layoutHelper.getHeight() :
				scrollBar.getHeight() + layoutHelper.getHeight());
		temp.setWidth(layoutHelper.getWidth());
		
		// Only the size, fixedHeight, striping and scroll bar listener are carried over; the copy
		// starts with no children and no scroll.
		temp.fixedHeight = fixedHeight;
		temp.striped = striped;
		if (scrollBar != null) {
			temp.scrollBar.setListener(scrollBar.getListener());
		}

		return temp;
	}

	public final Block findByName(String name) {
		// Searches from the last child, so the most recently added match wins; a null name throws.
		for (int c = children.size() - 1; c >= 0; c--) {
			Block block = (Block) children.get(c);

			if (name.equals(block.getText())) {
				return block;
			}
		}

		return null;
	}

	/**
	 * Sets fixedHeight: with true the container takes the height of its content and does not
	 * scroll. The home tab passes false, so its body keeps its height and scrolls.
	 */
	public final void setScrollable(boolean fixedHeight) {
		this.fixedHeight = fixedHeight;
		// Forces a fresh layout under the new height mode.
		dirty = false;
	}

	/**
	 * Only the background fill is skipped; stripes are still drawn.
	 */
	public final void suppressBackground(boolean backgroundHidden) {
		this.backgroundHidden = backgroundHidden;
	}

}

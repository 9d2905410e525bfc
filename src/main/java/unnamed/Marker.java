/*
 * A block of fixed inner height that can draw a horizontal line at a given percentage of its
 * height, reaching 5 px left and 10 px right beyond its width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Marker extends Block {
	private boolean showLine;
	private int lineColor = 10066329;
	private int size, percent;
	
	public Marker(boolean showLine, int size, int begin, int color) {
		super();
		this.lineColor = color;
		this.showLine = showLine;
		this.size = size;
		this.percent = begin;
		clearPadding(0);
	}

	public final void markDirty() {
		this.setInnerHeight(size);
		this.dirty = true;
	}

	public final void paint(Graphics g) {
		if (showLine) {
			g.setColor(lineColor);
			int x = getX() - 5;
			// With height 20 and percent 50, the line lies 9 px below the inner top.
			int y = getInnerY() + getHeight() * percent / 100 - 1;
			g.drawLine(x, y, x + getWidth() + 15, y);
		}
	}
  
  public final String toString() {
    return "h=" + size + " l=" + showLine + " percen=" + percent;
  }
}

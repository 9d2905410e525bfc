/*
 * Abstract base for widgets that adds per-side padding, an arbitrary value object, a text string,
 * focus and visibility flags, links to neighboring blocks and a scroll container host. Position
 * and outer size always come from the inherited layoutHelper. The inner-geometry helpers add or
 * subtract padding so that subclasses can lay out and draw inside the padded interior.
 */
package unnamed;

public abstract class Block extends Widget {
	protected Block next;
	protected Block previous;
	protected ScrollContainer host;
	private int padding[];
	protected boolean focused;
	protected boolean visible;
	private Object value;
	private String text;
	protected TextLabel label;
	protected Counter painter;

	public Block() {
		padding = new int[] { 3, 3, 3, 3 };//0=top, 1=left, 2=bottom, 3=right	
		value = null;
		label = null;
	}


	public String getText() {
		return text;
	}

	public void setText(String t) {
		text = t;
	}

	/**
	 * The orientation indexes the padding array as top, left, bottom, right; any value outside
	 * 0..3 is rejected before the array is written.
	 */
	public final void setPadding(int orientation, int value) {
		if (orientation < 0 || orientation > 3) {
			throw new IllegalArgumentException("Unknown Padding Orientation "
					+ orientation);
		}

		padding[orientation] = value;
	}

	public final void clearPadding(int orientation) {
		padding[3] = padding[2] = padding[1] = padding[0] = 0;
	}

	public final int getPadding(int orientation) {
		if (orientation < 0 || orientation > 3) {
			throw new IllegalArgumentException("Unknown Padding Orientation "
					+ orientation);
		}

		return padding[orientation];
	}

	public Object getValue() {
		return value;
	}

	public final void setValue(Object value) {
		this.value = value;
	}
	
	public final void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}
	
	public void setExpanded(boolean focus) {
		focused = focus;
	}
	
	public final boolean isVisible() {
		return visible;
	}

	public final int getX() {
		return layoutHelper.getX();
	}

	public final int getY() {
		return layoutHelper.getY();
	}

	//to get actual size of a widget
	//for example widget width=100, padding left=5, padding right=10
	//the inner width of this widget is 85
	protected final int getInnerWidth() {
		return layoutHelper.getWidth()-padding[1]-padding[3];
	}

	/**
	 * Same rule vertically: a height of 40 with the default top and bottom padding of 3 gives an
	 * inner height of 34.
	 */
	protected int getInnerHeight() {
		return layoutHelper.getHeight()-padding[0]-padding[2];
	}
	
	/**
	 * Inverse of getInnerHeight, since the outer height is set so that the padded interior is
	 * exactly h. For example, h 34 with default padding stores 40.
	 */
	protected final void setInnerHeight(int h) {
		layoutHelper.setHeight(h+padding[0]+padding[2]);
	}

	/**
	 * Left edge of the padded interior: an x of 10 plus the default left padding of 3 gives 13.
	 */
	protected final int getInnerX() {
		return layoutHelper.getX()+padding[1];
	}

	protected final int getInnerY() {
		return layoutHelper.getY()+padding[0]; 
	}

	public final String getLabelText() {
		return label.getTextValue();
	}

	
	/**
	 * The base class returns null; this method is not final, so subclasses can override it to
	 * expose a command.
	 */
	public Tab getCommand() {
		return null;
	}

	
}

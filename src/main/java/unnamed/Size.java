/*
 * Mutable width and height pair with getters, setters and a readable toString; both values always
 * start at zero.
 */
package unnamed;

public final class Size {
	private int width;
	private int height;
	
	public Size() {
		this(0, 0);
	}
	
	private Size(int width, int height) {
		this.width = 0;
		this.height = 0;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}
	
	public final String toString() {
		return "width= " + width + " height= " + height;
	}
}

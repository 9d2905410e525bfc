/*
 * Paints a rounded background box in layers: a solid fill, an optional band of gradient lines,
 * then optional shadow, decoration and overlay layers, and an optional border on top. The gradient
 * colors are built lazily on the first paint, and setGradient clears the ready flag so the next
 * paint rebuilds them from the new values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Decor {

	/**
	 * The value -1 means no border is drawn.
	 */
	private int borderColor = -1;

	private int fillColor = Theme.appBackground;

	/**
	 * The value -1 means no gradient; only setGradient sets another value.
	 */
	private int gradientFrom = -1;

	private int[] gradientColors;

	/**
	 * With 0 the lines are vertical and sweep right from the left edge, with 1 they sweep left
	 * from the right edge, with 2 they are horizontal and sweep down from the top, and with 3 they
	 * sweep up from the bottom.
	 */
	private int gradientDirection = 3;

	private int gradientSteps = 20;

	private ShapeLayer decoration;

	private ImageLayer overlay;

	private LinePattern shadow;

	private boolean ready = false;

	public Decor(int fillColor, int borderColor) {
		this.fillColor = fillColor;
		this.borderColor = borderColor;
	}

	public final void setGradient(int colorFrom, int direction, int steps) {
		// Clearing ready makes the next paint recompute gradientColors, so a call between paints
		// takes effect.
		this.ready = false;
		this.gradientFrom = colorFrom;
		this.gradientDirection = direction;
		this.gradientSteps = steps;
		System.out.println(colorFrom + " " + direction);

	}

	public final void paint(Graphics graphics, int x, int y, int w, int h) {
		if (!ready) {
			ready = true;
			if (gradientFrom != -1) {
				gradientColors = ItemFrame.gradientColors(gradientFrom,
						fillColor, gradientSteps);
			}
		}

		graphics.setColor(fillColor);
		graphics.fillRoundRect(x, y, w, h, 3, 3);

		if (gradientColors != null) {
			// For the default direction 3 the first line runs along the bottom edge, from (x, y+h)
			// to (x+w, y+h), and each step moves it up one pixel.
			int originX = gradientDirection == 1 ? x + w : x;
			int newX = gradientDirection == 0 ? x : x + w;
			int originY = gradientDirection == 3 ? y + h : y;
			int newY = gradientDirection == 2 ? y : y + h;

			for (int j = 0; j < gradientColors.length; j++) {
				// One line is drawn per color while the start point stays inside the box. With h =
				// 10, direction 3 and 20 colors, lines at y+10 down to y are drawn, which is 11
				// lines, and the loop then stops.
				if ((!(originX > (x + w)) && (originX >= x))
						&& (!(originY > (y + h)) && (originY >= y))) {
					graphics.setColor(gradientColors[j]);
					graphics.drawLine(originX, originY, newX, newY);
					if (gradientDirection == 0) {
						originX++;
						newX++;
					} else if (gradientDirection == 1) {
						originX--;
						newX--;
					} else if (gradientDirection == 2) {
						originY++;
						newY++;
					} else if (gradientDirection == 3) {
						originY--;
						newY--;
					}
				} else {
					// range is out of layout range
					break;
				}
			}
		}
		if (shadow != null) {
			shadow.paintPattern(graphics, x, y, w, h);
		}
		if (decoration != null) {
			decoration.paintShapes(graphics, x, y, w, h);
		}
		if (overlay != null) {
			overlay.paintImages(graphics, x, y, w, h);
		}

		// The border is drawn last so it stays on top of the gradient and the layers.
		if (borderColor != -1) {
			graphics.setColor(borderColor);
			graphics.drawRoundRect(x, y, w, h, 3, 3);
		}

	}

	/**
	 * @param shadow the shadow to set
	 */
	public final void setShadow(LinePattern shadow) {
		this.shadow = shadow;
	}

	/**
	 * @param decoration the decoration to set
	 */
	public final void setDecoration(ShapeLayer decoration) {
		this.decoration = decoration;
	}

	/**
	 * @param overlay the overlay to set
	 */
	public final void setOverlay(ImageLayer overlay) {
		this.overlay = overlay;
	}

	public final int getColor() {
		return fillColor;
	}

	/**
	 * @return the borderColor
	 */
	public final int getBorderColor() {
		return borderColor;
	}
}

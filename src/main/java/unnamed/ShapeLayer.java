/*
 * Paints a list of shapes, rectangles or ovals, inside a rectangle, following the same flow as the
 * image layer. Each shape is placed once through the inherited anchorPosition and skipped when
 * that returns null. Shapes with alignment 64 are then also tiled from the margin, row by row,
 * until the area is filled. For each shape a fill color of -1 skips the fill and a border color of
 * -1 skips the outline, so a shape can be filled, outlined, both or neither. The caller's clip is
 * narrowed for painting and restored afterward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShapeLayer extends Layout {
	private ObjectList shapes = new ObjectList(3);
	
	public ShapeLayer(int padding) {
		super(padding);
	}
	
	public final void addShape(int alignment, int type, int fillColor, int borderColor, int width, int height) {
		// Array layout: alignment, type (0 for a rectangle, anything else for an oval), fill
		// color, border color, width, height.
		shapes.add(new int[] {alignment, type, fillColor, borderColor, width, height});
	}
	
	public final void paintShapes(Graphics g, int x, int y, 
			int width, int height) {
		//set new clip
		int oldX = g.getClipX();
		int oldY = g.getClipY();
		int oldWidth = g.getClipWidth();
		int oldHeight = g.getClipHeight();
		// clipRect intersects with the current clip, so shapes stay inside both the caller's clip
		// and this area.
		g.clipRect(x, y, width-margin+2, height-margin+2);
		
		for (int i = 0; i < shapes.size(); i++) {
			int[] data = (int[])shapes.get(i);
			
			int fillColor = data[2];
			
			int borderColor = data[3];
			
			int[] loc = anchorPosition(data[0], x, y, 
					data[4], data[5], 
					width, height, margin);
			if (loc == null) {
				//error
				continue;
			}

			System.out.println("Paint " + loc[0] + " , " + loc[1]);
			
			// A fill color of -1 means no fill; the color is set just before each draw, because
			// the two colors differ.
			if (fillColor != -1) {
				g.setColor(fillColor);
				if (data[1] == 0) {
					g.fillRect(loc[0], loc[1], data[4], data[5]);
				} else {
					//oval
					g.fillArc(loc[0], loc[1], data[4], data[5], 0, 360);
				}
			}
			if (borderColor != -1) {
				g.setColor(borderColor);
				if (data[1] == 0) {
					g.drawRect(loc[0], loc[1], data[4], data[5]);
				} else {
					//oval
					g.drawArc(loc[0], loc[1], data[4], data[5], 0, 360);
				}
			}
		}
		
		//repeat mode
		int imgX = x + margin;
		int imgY = y + margin;
		boolean repeat = true;

		// The repeat flag stops the loop when no shape is tagged 64; otherwise the while loop
		// would never end.
		while (imgY < y + height && repeat) {
			repeat = false;
			for (int i = 0; i < shapes.size(); i++) {
				int[] data = (int[])shapes.get(i);
				if (data[0] != 64) {
					
					continue;
				}
				int fillColor = data[2];
				
				int borderColor = data[3];
				
				if (fillColor != -1) {
					g.setColor(fillColor);
					if (data[1] == 0) {						
						g.fillRect(imgX, imgY, data[4], data[5]);
					} else {
						g.fillArc(imgX, imgY, data[4], data[5], 0, 360);
					}
				}
				if (borderColor != -1) {
					g.setColor(borderColor);
					if (data[1] == 0) {
						g.drawRect(imgX, imgY, data[4], data[5]);
					} else {
						g.drawArc(imgX, imgY, data[4], data[5], 0, 360);
					}
				}
				
				repeat = true;
				imgX += data[4] + margin;
				// A row wraps once x passes the right edge, moving down by the height of the shape
				// just drawn plus the margin.
				if (imgX > x + width) {
					imgX = x + margin;
					imgY += data[5] + margin;
				}
			}
		}
		
		// Restores the caller's original clip.
		g.setClip(oldX, oldY, oldWidth, oldHeight);
	}
	
	

}

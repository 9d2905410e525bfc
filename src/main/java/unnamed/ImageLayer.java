/*
 * Paints a list of images, each tagged with an alignment code, inside a rectangle. Every image is
 * first placed once at the point returned by the inherited anchorPosition and is skipped when that
 * returns null. Images tagged 64 are then also tiled left to right and top to bottom, starting at
 * the margin. The caller's clip is saved, narrowed while painting and restored at the end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLayer extends Layout {
	private ObjectList images = new ObjectList(3);
	
	public ImageLayer(int padding) {
		super(padding);
	}
	
	public final void addImage(int alignment, Image image) {
		// The alignment is boxed in an Integer so that it can share an Object[] with the image in
		// the list.
		images.add(new Object[] {new Integer(alignment), image});
	}
	
	public final void paintImages(Graphics g, int x, int y, 
			int width, int height) {
		//set new clip
		int oldX = g.getClipX();
		int oldY = g.getClipY();
		int oldWidth = g.getClipWidth();
		int oldHeight = g.getClipHeight();
		// clipRect intersects with the current clip, so drawing never leaves the caller's clip or
		// this rectangle.
		g.clipRect(x, y, width-margin+2, height-margin+2);
		
		for (int i = 0; i < images.size(); i++) {
			Object[] data = (Object[])images.get(i);
			int alignment = ((Integer)data[0]).intValue();
			
			Image image = (Image)data[1];
			
			int[] loc = anchorPosition(alignment, x, y, 
					image.getWidth(), image.getHeight(), 
					width, height, margin);
			if (loc == null) {
				//error
				continue;
			}

			g.drawImage(image, loc[0], loc[1],
					0);
		}
		
		//repeat
		int imgX = x + margin;
		int imgY = y + margin;
		boolean foundRepAlignment = true;

		// The flag ends the loop when no image is tagged 64; without it, a list with no such image
		// would keep the loop running forever.
		while (imgY < y + height && foundRepAlignment) {
			foundRepAlignment = false;
			for (int i = 0; i < images.size(); i++) {
				Object[] data = (Object[]) images.get(i);
				int alignment = ((Integer) data[0]).intValue();

				Image image = (Image) data[1];
				if (alignment != 64) {
					continue;
				}
				foundRepAlignment = true;
				g.drawImage(image, imgX, imgY, 0);

				imgX += image.getWidth() + margin;
				// A row wraps once x passes the right edge, and y then advances by the height of
				// the image that was just drawn.
				if (imgX > x + width) {
					imgX = x + margin;
					imgY += image.getHeight() + margin;
				}
			}
		}
		
		// Restores the clip saved at the start so that later painting by the caller is not cut to
		// this rectangle.
		g.setClip(oldX, oldY, oldWidth, oldHeight);
	}

}

/*
 * Fills a rectangle with parallel lines margin pixels apart in the given colour: mode 0
 * horizontal, 1 vertical, 2 and 3 diagonal at 45 degrees. The clip is narrowed to the rectangle
 * while drawing and then restored. Other modes draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LinePattern extends Layout {
	private int mode;
	private int color;
	
	public LinePattern(int step, int type, int color) {
		super(step);
		this.mode = type;
		this.color = color;		
	}
	
	public final void paintPattern(Graphics g, int x, int y, int w, int h){
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.setColor(this.color);		
		if(this.mode==0){ // horizontal lines
			int max = y + h;
			for (int i=y+this.margin; i<max; i+=(this.margin)) {
				g.drawLine(x, i, x+w, i);
			}
		}else if(this.mode==1){ // vertical lines
			int max = x + w;
			for (int i=x+margin; i<max; i+=(this.margin)) {
				g.drawLine(i, y, i, y+h);				
			}
		}else if(this.mode==2){ // "/" diagonal lines
			int k=y + margin;
			// Each line runs from (i, y) to (x, k), and both advance by margin, so with margin 10
			// the first goes from (x+10, y) to (x, y+10). Looping past x+w+h covers the far
			// corner, and the clip trims the overshoot.
			for (int i=x+margin; i<(x+w + h) || k<(y + h + w) ; i+=(this.margin)) {
				g.drawLine(i, y, x, k);
				k+=margin;
			}
		} else if(this.mode==3){ // "\" diagonal lines
			int k=y + h - margin;
			int j=x + margin;
			int l=y + h;
			for (; k>y || j<(x+w + h) ; k-=margin, j+=margin) {
				g.drawLine(x, k, j, l);
			}
		}
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

}

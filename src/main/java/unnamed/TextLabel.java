/*
 * Renders a string with a bitmap font, optionally centred, in one of three ways: wrapped over
 * several lines, cut to one line, or on one unbroken line. markDirty converts the text into glyph
 * codes per line and caches each line's width, the widest line, the last line's width and the
 * total height. The getters and paint recompute these whenever a setter has cleared the flag.
 * Width is kept in the Point's offsetY and height in its offsetX.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextLabel extends Widget {
	
	private int[][] lines;
	private int[] lineWidths;
	private String text;
	private int align;
	private Dimension style;
	private int mode;
	private int offset = 0;
	private int maxWidth;
	private int wrapWidth;
	private int lastWidth;
	
	private Object userData;
	private static int defaultFlags = 524528;

	/**
	 * Returns null for null or empty text, so callers get no label at all rather than an empty
	 * one.
	 */
	public static TextLabel of(String text) {
		return ofOrNull(text, false);
	}

	public static TextLabel ofOrNull(String text, boolean nullIsEmpty) {
		if (text==null || "".equals(text)) {
			if (!nullIsEmpty)
				return null;
			text="";
		}
		return new TextLabel(text);
	}

	private TextLabel(String text) {
		this.text=text;
		this.layoutHelper.setOffsetY(MainCanvas.screenWidth);		
		this.style=Theme.getTextStyle();
	}
	
	public final void paintAt(Graphics g, int x, int y){
		layoutHelper.setPosition(x, y);
		paint(g);
	}

	public final void paint(Graphics g){
		
		if (!dirty) {
			markDirty();		
		}
        int x = layoutHelper.getX();     
        int y = layoutHelper.getY();
        Image glyphs = style.kind.glyphImage(style.value);
		// With a wrap width set, only the first line starts shifted right by width minus wrap
		// width: width 120 and wrap width 65 start it at x+55. Later lines start at x.
		int ofsX = ((wrapWidth == 0) ? x : x + this.layoutHelper.getOffsetY() - wrapWidth);		
		for (int i=0; i<lines.length; i++) {
			// centered alignment
			if (align == 1) {
				ofsX = x + (this.layoutHelper.getOffsetY()-this.lineWidths[i])/2;
			}
			for (int j=0; j<lines[i].length; j++) {
				g.drawRegion(glyphs, style.kind.glyphOffset(lines[i][j]), 0, style.kind.glyphWidth(lines[i][j]), style.kind.getHeight(), Sprite.TRANS_NONE, ofsX, y, 0);
				ofsX += style.kind.glyphWidth(lines[i][j]);
				// The glyph that crosses the right edge is still drawn; drawing stops after it.
				if(ofsX > x + this.layoutHelper.getOffsetY()) break;
			}
			ofsX = x;
			y += style.kind.getHeight();
		}		
	}
	
	public final void markDirty() {
		if(dirty){
			return;
		}
		int width = (wrapWidth == 0) ? layoutHelper.getOffsetY() : wrapWidth;
		// Mode 3 keeps the text on one unbroken line. Modes 1 and 2 truncate it to one line of the
		// given width, with mode 2 passing true to the font's truncation. Any other mode wraps.
		if (mode == 3) {			
			this.lines=new int[1][];
			this.lines[0] = style.kind.toCodes(text);
		} else if (mode == 1 || mode == 2) {
			this.lines=new int[1][];
			this.lines[0]=this.style.kind.truncate(width, style.kind.toCodes(text), 0, (mode == 2));
		} else {
			lines=this.style.kind.wrap(text, width, layoutHelper.getOffsetY(), 0);			
		}
		lineWidths = new int[lines.length];
		for (int i=0; i<lines.length; i++) {
			int lineWidth=0;
			for (int j=0; j<lines[i].length; j++) {
				lineWidth += style.kind.glyphWidth(lines[i][j]); 
			}
			lineWidths[i]=lineWidth;		
		}
		lastWidth=lineWidths[lineWidths.length-1];		
		int mWidth=0;
		for (int i=0; i<lineWidths.length; i++) {
			if (mWidth < lineWidths[i]) 
				mWidth=lineWidths[i];
		}
		maxWidth=mWidth;
		// One font height per line: three lines of a 12-pixel font give 36.
		int h=0;
		for (int i=0; i<lineWidths.length; i++) {
			h+=style.kind.getHeight();
		}
		layoutHelper.setOffsetX(h);
		dirty=true;		
	}
	
	public final void setAlign(int align)
	{
		this.align = align;
	}
	
	/**
	 * Changes the colour on the held style object without a relayout, since paint picks the glyph
	 * image by that colour.
	 */
	public final void setColor(int color)
	{
		style.value = color;
	}
	
	public final String getText()
	{
		return text;
	}
	
	public final void setText(String text)
	{
		this.text = text;
		dirty = false;
	}
	
	public final void setFont(BitmapFont bf)
    {
        style.kind = bf;
        dirty = false;
    }
	
	public final void setFontSize(int size)
    {
        style.kind = BitmapFont.fontForSize(size);
        dirty = false;
    }
	
	public final void setMode(int mode)
	{
		this.mode = mode;
		dirty = false;
	}
	
	public final String getTextValue()
	{
		return text;
	}
	
	public final void setWrapWidth(int wrapWidth){
		this.wrapWidth=wrapWidth;
		dirty = false;
	}
	
	public final int getWidth(){
		if (!dirty)
			markDirty();	
		return maxWidth;
	}
	
	public final int getHeight(){
		if (!dirty)
			markDirty();		
		return this.layoutHelper.getOffsetX();
	}
	
	public final int getLastWidth(){
		if (!dirty)
			markDirty();
		return lastWidth;
	}
	
	public final int getLineHeight(){
		return style.kind.getHeight();
	}
	
	public final void setWidth(int width){
		super.setWidth(width);
	}
	
	public final Object getUserData() {
		return userData;
	}

	public final void setUserData(Object userData) {
		this.userData = userData;
	}
	
	public final void truncateTo(int width) {
		if (!dirty)
			markDirty();
		// Only labels of three or more lines are cut to two, and the cut is marked with three
		// copies of the first code of "...".
		if(lines.length > 2){
			int ell[] = style.kind.toCodes("...");
			int ellW = style.kind.measure(ell) ;
			int[][] lns = new int[2][];
			int[] wds = new int[2];
			int h=0;
			for (int i=0; i<lns.length; i++) {
				lns[i] = new int[lines[i].length];				
				for (int j=0; j<lines[i].length; j++) {
					lns[i][j] = lines[i][j];
				}
				wds[i]=lineWidths[i];
				h+=style.kind.getHeight();
			}
			this.layoutHelper.setOffsetX(h);
			lastWidth=wds[1];	
			// If the second line leaves room for the marks plus 10 pixels within the widest line,
			// the marks are appended; otherwise they overwrite its last three codes. With maxWidth
			// 100 and "..." 9 wide, a second line up to 81 wide gets them appended.
			if(lastWidth <= (maxWidth - ellW - 10)){
				int[] lnx = new int[lns[lns.length-1].length+3];
				for (int j=0; j<lnx.length; j++) {
					if (j >= lns[lns.length-1].length) {
						lnx[j] = ell[0];
					} else {
						lnx[j]=lns[lns.length-1][j];
					}				
				}	
				
				lns[lns.length-1] = lnx;
			}
			else {
				for(int i = 1; i < 4;i++){
					lns[1][lns[1].length - i] = ell[0];
				}
			}
			lines = lns;
			lineWidths = wds;
		}
	}
	
	final void setStyle(Dimension style) {
		if (style==null) throw new NullPointerException("Txt Style null");
		// Only a change of font forces a relayout, since colour does not change glyph widths.
		if (this.style!=null&&this.style.kind!=style.kind) {
			dirty=false;
		}
		this.style = style;
	}

}

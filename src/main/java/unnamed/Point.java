/*
 * Holds a position and a size, with the size kept in a Size object.
 */
package unnamed;

public final class Point  {
	private int x,y;
	private Size offset=new Size();
	
	public final int getX() { return x; }
	
	public final int getY() { return y; }

	/**
	 * Produces text such as "x= 3 y= 4 " followed by the Size's own text.
	 */
	public final String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append( "x= " );
		sb.append( this.x );
		sb.append( " y= ");
		sb.append( this.y );
		sb.append(" ");
		sb.append( this.offset.toString() );
		return sb.toString();
	}
	
	public final void setX(int nx) { x=nx;}
	public final void setY(int ny) { y=ny; }
    
    /**
     * getOffsetY reads the Size's width and getOffsetX reads its height. getWidth and setWidth
     * therefore go through the OffsetY pair, and getHeight and setHeight through the OffsetX pair.
     */
    public final int getOffsetY() { return offset.getWidth();}
    public final int getOffsetX() { return offset.getHeight();}

	public final void setOffsetY(int ny) {  offset.setWidth(ny);}
    public final void setOffsetX(int nx) { offset.setHeight(nx);}
    public final void setOffset(int dx,int dy) { setOffsetX(dx); setOffsetY(dy); }    
    public final void setPosition(int nx,int ny) { x=nx; y=ny; }
    public final int getLeft() { return x; }
    public final int getTop() { return y; }
    public final int getWidth() { return getOffsetY(); }
    public final int getHeight() { return getOffsetX(); }
    public final void setWidth(int w) { setOffsetY(w); }
    public final void setHeight(int h) { setOffsetX(h); }
    public final void setSize(int w, int h) { setOffsetY(w); setOffsetX(h); }
	
	
}

/*
 * Base of the drawable elements. A Point holds position, with width in offsetY and height in
 * offsetX, and the dirty flag tells subclasses whether their layout is computed. paintAt positions
 * and then paints; key handling and animation default to returning false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	protected Point layoutHelper=new Point();
	/**
	 * True once layout is current; subclass setters clear it to force a recompute.
	 */
	protected boolean dirty;
	public abstract void paint(Graphics g);
	
	public void paintAt(Graphics g, int x, int y){
		setPosition(x,y);
		paint(g);
	}
	
	public boolean handleKey(int keyCode, int gameAction){return false;}
	
	public void setSize(int width, int height){
		layoutHelper.setOffsetY(width);
		layoutHelper.setOffsetX(height);
	}
	
	public boolean animate(){
		return false;
	}
	
	public int getHeight(){
		return layoutHelper.getOffsetX();
	}
	
	public int getWidth(){
		return layoutHelper.getOffsetY();
	}
	
	protected void markDirty(){
		dirty=true;
	}
	

	public final void setPosition(int x, int y){
		layoutHelper.setPosition(x, y);
	}
	
	
	public void setWidth(int w){
		layoutHelper.setOffsetY(w);
		
	}
	
	public void setHeight(int h){
		layoutHelper.setOffsetX(h);		
	}
	
	public final Point getLayoutHelper() {
		return layoutHelper;
	}

	public final boolean isDirty() {
		return dirty;
	}
	
}

/*
 * Holds a margin value and a static helper that places a part of a given size inside a bordered
 * area according to a Graphics anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Layout {

    protected int margin=5;


    public Layout(int key) {
        margin=key;
    }

    /**
     * The border is added to x and y and subtracted once from width and height; right and bottom
     * anchors subtract it again. For HCENTER+VCENTER with x = y = 0, a 20 by 10 part, a 100 by 50
     * area and border 2, x is 2 + (98 - 20) / 2 = 41 and y is 2 + (48 - 10) / 2 = 21. The anchor
     * must equal one of the nine sums exactly; any other value gives null.
     */
    public static int[] anchorPosition( int anchor, int x, int y, int partWidth, int partHeight,int width,int height,int border ) {
    	int[] result = new int[2];
    	x+=border;
    	y+=border;
    	int plainWidth = width - border;
    	height = height - border;
        if ( anchor == Graphics.TOP + Graphics.LEFT ) {
        	result[0]=x;
        	result[1]=y;
        	return result;
        } else if ( anchor == Graphics.LEFT + Graphics.VCENTER ) {
        	result[0]=x;
        	result[1]=y+(height - partHeight )/2;
        	return result;
        } else if ( anchor == Graphics.LEFT + Graphics.BOTTOM ) {
        	result[0]=x;
        	result[1]=y+height-partHeight-border;
        	return result;
        } else if (anchor == Graphics.TOP + Graphics.HCENTER ){
        	result[0]=x+(plainWidth-partWidth)/2;
        	result[1]=y;
        	return result;
        } else if (anchor == Graphics.HCENTER + Graphics.VCENTER ){
        	result[0]=x+(plainWidth-partWidth)/2;
        	result[1]=y+(height - partHeight )/2;
        	return result;
        } else if (anchor == Graphics.HCENTER + Graphics.BOTTOM ){
        	result[0]=x+(plainWidth-partWidth)/2;
        	result[1]=y+height-partHeight-border;
        	return result;
        } else if ( anchor == Graphics.RIGHT + Graphics.TOP ) {
        	result[0]=x+plainWidth-partWidth-border;
        	result[1]=y;
        	return result;
        } else if (anchor == Graphics.RIGHT + Graphics.VCENTER ) {
        	result[0]=x+plainWidth-partWidth-border;
        	result[1]=y+(height - partHeight )/2;
        	return result;
        } else if (anchor == Graphics.RIGHT + Graphics.BOTTOM ) {
        	result[0]=x+plainWidth-partWidth-border;
        	result[1]=y+height-partHeight-border;
        	return result;
        } else {
        	return null;
        }

    }

    
}

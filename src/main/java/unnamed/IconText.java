/*
 * Lays out and paints a label above a body of text in which smiley character sequences appear as
 * animated icons. markDirty turns the text into font codes and replaces each smiley sequence with
 * a single negative code. It keeps icons for the first ten smileys and turns any others back into
 * text. It then breaks the codes into lines that fit the inner width and sets the inner height.
 * paint draws the label and then each line glyph by glyph and icon by icon, and animate advances
 * the icons.
 */
package unnamed;

import id.wind.buzzme.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class IconText extends Block {

	private String text;
    private int[][] lines;
    private TileAnimation[] icons;
    private BitmapFont f;
    private int textColor;


    /**
     * The label is built from textString and styled as a theme label. The body font and its colour
     * come from the theme's text style.
     */
    public IconText(String textString,String t) {
    	super();
    	label = TextLabel.ofOrNull( textString, true );
		Theme.applyLabelStyle( label, null );
    	text=t;
    	f = Theme.getTextStyle().kind;
    	textColor = Theme.getTextStyle().value;
    }
    
    public final void markDirty() {
        try {
        	int[] codes = f.toCodes( text );
        	int[][] smileyCodes = ResourceLoader.getInstance().getSmileys().getCodes();
        	int[] smileyCounts = ResourceLoader.getInstance().getSmileys().getCounts();
        	// replace every smiley code sequence by its negative id (0 is stored as 100)
        	for(int i=0;i<smileyCodes.length;i++) {
        		int k = 0;
        		IntList nc = new IntList(codes.length);
        		// buf holds the codes matched so far, so a match that fails part way through can
        		// be written back unchanged.
        		int[] buf = new int[smileyCodes[i].length];
        		for(int j=0;j<codes.length;j++) {
        			if( codes[j]==smileyCodes[i][k]) {
        				buf[k++] = codes[j];
        				if(k == smileyCodes[i].length) {
        					k=0;
        					int id = smileyCounts[i];
        					// An id of 0 would become -0, which is not negative, so it is stored
        					// as 100 instead.
        					if(id==0) id=100;
        					nc.add( -id );
        				}
        			} else {
        				if(k>0) {
        					for(int l=0;l<k;l++) {
        						nc.add( buf[l]  );
        					}
        					k=0;
        				}
        				nc.add( codes[j] );
        			}
        		}
        		// a partial match at the end of the text is kept as text
        		for(int l=0;l<k;l++) {
        			nc.add( buf[l] );
        		}
        		codes = nc.toArray();
        	}
        	// at most 10 smileys get an icon, the rest fall back to their text
        	int iconCount=0;
            icons=new TileAnimation[10];
        	IntList nc = new IntList(codes.length);
        	for(int i=0;i<codes.length;i++) {
        		
        		 if(codes[i]<0) {
        			 if(iconCount > 9) {
        				 // From the eleventh smiley on, the sequence is written back from
        				 // smileyCodes, indexed by the id modulo 100 so that 100 maps to entry 0.
        				 for(int k=0;k<smileyCodes[-codes[i] % 100].length;k++) {
        					 nc.add( smileyCodes[-codes[i] % 100][k] );
        				 }
        			 } else {
        			 nc.add( codes[i] );
        			int ic = -codes[i];
        			if(ic==100) ic=0;
        			icons[iconCount] = ResourceLoader.getInstance().getSmileys().getAnimation(ic);

        			System.out.println("ICON "+icons);
        			 }
        			 iconCount++;
        		 } else {
        			 nc.add( codes[i] );
        		 }
        	}
        	codes = nc.toArray();

        	int j=0;
        	// l is the code for a space. cur marks the latest point where a line may break, which
        	// is a space or an icon.
        	int l=f.indexOf( ' ' );
        	int cur=-1,w=0,last=0;
        	ObjectList lines = new ObjectList();
			int r=getInnerWidth(),maxWidth;
			int y=0;
			label.setWidth(getInnerWidth());
			label.markDirty();
			maxWidth=r;
        	// A line breaks once its width exceeds the inner width. The break falls at the last
        	// space, which is dropped, or before the last icon. If there is none since the line
        	// start, the break falls before the current code.
        	for(int i=0;i<codes.length;i++) {
        		if(codes[i]==l) cur=i;
        		if(codes[i]<0) {
        			// j counts icons in text order, which matches icons[] because only the first
        			// ten negative codes remain.
        			w+=icons[j].getFrameWidth();
        			 cur=i;
        			j++;
        		} else {
        			w+=f.glyphWidth(codes[i]);
        		}
        		// Example with every code 10 wide, a width of 50 and the text "abc def": the width
        		// first passes 50 at 'e' (60), so the line is "abc", the space is skipped and the
        		// width restarts at 0. "def" then becomes the last line.
        		if(w > maxWidth ) {
        			if(cur<=last) cur=i;
        			int[] line = new int[cur-last];
        			System.arraycopy(codes,last,line,0,cur-last);
        			lines.add(line);
        			last=codes[cur]==l ? cur+1 : cur;
        			w=0;
        			maxWidth=r;
        		}

        	}
			int[] line = new int[codes.length-last];
			System.arraycopy(codes,last,line,0,codes.length-last);
			lines.add(line);

			this.lines=new int[lines.size()][];
			for(int i=0;i<lines.size();i++)
				this.lines[i]=(int[]) lines.get( i );

			// The height is one font height per line plus the label height.
			y=this.lines.length*f.getHeight();
			if(label!=null) {
				y+=label.getHeight();
			}
			setInnerHeight(y);
			

		} catch(Exception e) {
        	e.printStackTrace();
		}
		// dirty is set even when layout threw, so paint does not run markDirty again on every
		// call.
		this.dirty=true;
    }


  
    public final void paint(Graphics g) {
    	
        try {
        	
            // While dirty is false, the text is laid out before it is drawn.
            if (!this.dirty) {
                markDirty();
            }
            int x=this.getInnerX(),y=this.getInnerY();
            int ii=0;
            // textColor is used as the glyphImage colour key, so text is drawn from the tinted
            // sheet.
            Image parent = f.glyphImage( textColor );
            int px = x;
            
            if(label!=null) {
            	label.paintAt( g, px, y );
            	y+=label.getHeight();
            }
            if(lines!=null) {
            	for(int i=0;i<lines.length;i++) {
            		for(int k=0;k<lines[i].length;k++) {            			
            			if(lines[i][k]<0) {
            				// ii steps through the icons in the order markDirty filled them,
            				// continuing across lines.
            				icons[ii].draw( g, x, y );
            				x+=icons[ii].getFrameWidth();
                 			ii++;
            			} else {
            				int tw = f.glyphWidth(lines[i][k]);
            				g.drawRegion( parent, f.glyphOffset(lines[i][k]),0, tw,parent.getHeight(), Sprite.TRANS_NONE, x, y, 0);
            				x+=tw;
            			}
            		}
            		// Each line moves down by the strip height, which is the font's line height.
            		y+=parent.getHeight();
            		x=px;
            	}
            }
        } catch(Exception e) {
        	e.printStackTrace();
        }
    	
    }
    
    /**
     * Advances every icon by one tick and returns true if any of them changed frame. It returns
     * false before any layout has run.
     */
    public final boolean animate() {
    	if(icons==null)
    		return false;

    		boolean v=false;
    		for(int i=0;i<icons.length;i++) {
    			if(icons[i]!=null)
    				v|=icons[i].nextFrame();
    		}
    		return v;
    }
    
    public final void setWidth(int w) {
        super.setWidth(w);
    }
    
    public final void setPadding(int p) {
    	// Passes the value to the label's setColor; if there is no label, nothing happens.
    	if(label!=null) label.setColor( p );
    }
}

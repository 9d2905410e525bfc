/*
 * Loads bitmap fonts from resource files and draws text with them. A font is a character set, a
 * pixel width for each glyph and one horizontal strip image that holds all glyphs side by side.
 * toCodes turns text into glyph codes, which are positions in the character set. measure, wrap and
 * truncate all work on those code arrays, and drawing cuts each glyph out of the strip at its
 * offset and width. fontForSize creates each font lazily and keeps it in a static field, and
 * glyphImage caches recoloured copies of the strip for each font.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {
	private char[] chars;
	private int[] glyphWidths,glyphOffsets;
	private int lineHeight;

	private ObjectList glyphImages;
	private IntList indexCache;
	private Image sheet;
	
	public static final int FONT_SMALL=2;
	public static int defaultSize=8;
	public static int defaultStyle=0;
	
	private BitmapFont() {
	}
	
	private static BitmapFont smallFont;
	private static BitmapFont smallBoldFont;
	private static BitmapFont mediumFont;
	private static BitmapFont mediumBoldFont;
	private static BitmapFont bigFont;
	private static BitmapFont bigBoldFont;
	
	
	/**
	 * Reads a leading flag that is discarded, then the character set as a UTF string, then one
	 * signed byte of width per character, then the strip image from the rest of the stream.
	 * Offsets are running sums of the widths, so widths 3, 5 and 4 give offsets 0, 3 and 8. The
	 * line height is the height of the strip. On an IOException the trace is printed and the font
	 * is still returned, with the fields not yet read left unset.
	 */
	private static BitmapFont loadFont( String path ) {
		BitmapFont font = new BitmapFont();
    	DataInputStream dis = new DataInputStream( font.getClass().getResourceAsStream( path  ) );
		try {
			dis.readBoolean();
			String charSet = dis.readUTF();
			
			int[] glyphWidths = new int[charSet.length()];
			font.glyphWidths=glyphWidths;
			font.glyphOffsets=new int[charSet.length()];
			int offset=0;
			font.glyphOffsets[0]=0;
			for ( int j = 0; j < glyphWidths.length; j++ ) {
				glyphWidths[j] = dis.readByte();
			    font.glyphOffsets[j]=offset;
				offset+=glyphWidths[j];
            }
		  

			font.chars=charSet.toCharArray();
			font.sheet  =Image.createImage(dis);
			font.lineHeight=font.sheet.getHeight();
		    
				
		} catch ( IOException ioe ) {
            ioe.printStackTrace();
        } finally {
        	try { dis.close(); } catch ( IOException ioe ) { }
        }
		font.indexCache=new IntList(glyphImages_DEFAULT_CAPACITY);
		font.glyphImages=new ObjectList();

		return font;
	
	}
	
	// Returns the glyph sheet recoloured to the given colour, caching a few recent colours.
	public final Image glyphImage(int color) {
		// Colour 0 returns the strip itself and is never added to the cache.
		if(color==0) {
			return sheet;
		}
		int cacheIndex=indexCache.indexOf( color );
		if(cacheIndex==-1) {
            int width = sheet.getWidth();
            int height = sheet.getHeight();
            int[] buffer = new int[width * height];

            sheet.getRGB(buffer, 0, width, 0, 0, width, height);
            for (int i = 0; i < buffer.length; i++) {
                // Only pixels that are exactly opaque black take the colour, with full alpha, so
                // colour 0x00FF00 gives 0xFF00FF00. Every other pixel becomes 0x00FFFFFF, which
                // has zero alpha and is therefore transparent in the alpha-processed image built
                // below.
                if (buffer[i] == 0xFF000000) {
                    buffer[i] = (buffer[i] & 0xFF000000) | color;
                } else {
                    buffer[i] = (255 << 16 | 255 << 8 | 255);
                }
            }

			Image img=Image.createRGBImage(buffer, width, height, true);
			// Once more than eight images are cached, the oldest is dropped before the new one is
			// added, so the image list never holds more than nine.
			if(glyphImages.size() > 8) {
				glyphImages.removeAt( 0 );
				indexCache.removeFirst( 0 );
			}
			glyphImages.add( img );
			indexCache.add(color);
			return img;
		} else {
			return (Image) glyphImages.get( cacheIndex );
		}
	}
	/**
	 * Each character goes through indexOf, so a character missing from the set becomes code 0.
	 * Null text gives an empty array.
	 */
	public final int[] toCodes(String s) {
		if (s == null)
			return new int[0];
		int[] codes = new int[s.length()];
		for (int i = 0; i < s.length(); i++) {
			codes[i]=indexOf(s.charAt(i));
		}
		return codes;
	}

	public final int measure(int[] codes) {
		return measureRange(codes, 0, codes.length, 0);
	}


	/**
	 * Adds each glyph width plus kerning, then removes the kerning after the last glyph. Widths 3
	 * and 5 with kerning 1 give 4 + 6 - 1 = 9. The result is 0 for an offset outside the array, a
	 * range past its end, a negative range or an empty array.
	 */
	private int measureRange(int[] codes, int offset, int range, int kerning) {
		int w = 0;
		if (offset < 0 || offset >= codes.length || offset + range > codes.length)
			return 0;
		if (range < 0)
			return 0;
		for (int k = offset; k < offset + range; k++) {
			w += glyphWidths[ codes[k] ]+kerning;
		}
		w -= kerning;
		return w;
	}

	/**
	 * Splits text into lines of glyph codes. Null text gives null. Text whose total width fits
	 * within indent and has no newline comes back as a single line. A newline ends a line and is
	 * dropped. Otherwise a line ends once its width, with kerning added per glyph, reaches 8 less
	 * than the current indent, so 92 for an indent of 100.
	 */
	public final int[][] wrap(String text, int firstIndent, int indent, int kerning) {
		int h = this.lineHeight;

		if (text == null) {
			return null;
		}
		int[] codes = this.toCodes( text );
		int w = measure( codes );
		boolean newLines = text.indexOf( '\n' ) != -1;
		if (w <= indent && !newLines) {
			return new int[][] { codes };
		}
		ObjectList result = new ObjectList();
		char[] textChars = text.toCharArray();

		int lastSpace = -1, 
		    lineWidth = 0,
	    	lastEOL = 0,
	    	y=0;
		int lineIndent = 0;
		int mode = 1;
	     
		// mode is 1 at this point, so the first line gets firstIndent. A firstIndent of 0 or a
		// line height of 0 uses indent instead.
		if( mode == 1) {
			lineIndent = firstIndent;
			mode=2;
		}
		if(firstIndent==0
			|| h==0) {
			lineIndent=indent;
		}

		for (int i = 0; i < codes.length; i++) {
			if (textChars[i] == ' ') {
				lastSpace = i;
			}
			lineWidth += this.glyphWidths[codes[i]] + kerning;
			if (textChars[i] == '\n') {
					if (mode == 1) {
						lineIndent = firstIndent;
					}

				// After the first break y is at least h, so every later line uses indent.
				y+=this.lineHeight;
				if(h<=y)
					lineIndent=indent;

				int[] line = new int[i - lastEOL];
				System.arraycopy(codes,lastEOL,line,0,i - lastEOL);
				
				result.add(line);
				lastEOL = i + 1;
				lastSpace = -1;
				lineWidth = 0;
			} else {
				if (lineWidth < lineIndent - 8) {
					continue;
				}
				if (mode == 1) {
					lineIndent = firstIndent;
				}
				y+=this.lineHeight;
				if(h<=y)
					lineIndent=indent;

				// If there has been no space since the line began, the line ends before the
				// current code, and that code starts the next line.
				if (lastSpace==-1) {
					int[] line = new int[i - lastEOL];
					System.arraycopy(codes,lastEOL,line,0,i - lastEOL);
					result.add(line);
					lastEOL = i;
					lastSpace = -1;
					lineWidth=0;
				} else {
					// Otherwise the line ends at the last space, the space is dropped and the next
					// line starts just after it.
					int[] line = new int[lastSpace - lastEOL];
					System.arraycopy(codes,lastEOL,line,0,lastSpace - lastEOL);
					result.add(line);
					i = lastSpace + 1;				
					lastEOL = lastSpace + 1;
					lastSpace = -1;
					lineWidth=0;
				}
			}
		}
		// Whatever follows the last break becomes the final line, which can be empty.
		int[] lastLine = new int[codes.length - lastEOL];
		System.arraycopy(codes,lastEOL,lastLine,0,codes.length - lastEOL);
		result.add(lastLine);
		
		int[][] resultArray = new int[result.size()][];
		for (int i = 0; i < result.size(); i++) {
			resultArray[i]=((int[]) result.get(i));
		}
		return resultArray;
	}
	
	/**
	 * Keeps glyphs while the running width, each glyph plus kerning, stays below maxWidth. With
	 * points set, the width of "..." is reserved first, and the three dot codes are added only if
	 * the text was cut. Example with glyphs 4 wide, kerning 0 and maxWidth 20: the dots take 12,
	 * leaving 8. The first glyph brings the width to 4 and is kept; the second reaches 8 and stops
	 * the loop, giving one glyph followed by "...".
	 */
	public final int[] truncate( int maxWidth, int[] codes, int kerning, boolean points ) {
		int[] chars = null;
		if(points) {
			chars = toCodes( "..." );
			maxWidth -= measureRange( chars, 0, chars.length, kerning );
		}
		IntList phrase = new IntList(codes.length);
		int width = 0;
		boolean done = false;
		for (int i = 0; i < codes.length; i++) {
			width += this.glyphWidths[codes[i]] + kerning;
			if(width >= maxWidth ) {
				done = true;
				break;
			}
			phrase.add( codes[i] );
		}
		if( points && done ) {
			phrase.add( chars[0] );
			phrase.add( chars[1] );
			phrase.add( chars[2] );
		}
		return phrase.toArray();
	}
	
	public final int getHeight() { return this.lineHeight; }
	/**
	 * Linear search over the set. A character not found gives code 0, the first glyph.
	 */
	public final int indexOf(char ch) {
		for (int i = 0; i < chars.length; i++) {
			if (ch == chars[i]) {
				return i;
			}
		 
		}
		return 0;
	}
	
	public static BitmapFont getDefault() {
          // Size 0 falls to the default case, so this is the medium font.
          return fontForSize( 0 );
	}
	
	public final int glyphWidth(int code) { return this.glyphWidths[code]; }
	public final int glyphOffset(int code) { return this.glyphOffsets[code]; }
	
    /**
     * Maps 2 to small, 4 to big, 8 to medium bold, 10 to small bold and 12 to big bold; any other
     * value gives medium. Each font is loaded on its first request and then reused from its static
     * field.
     */
    public static BitmapFont fontForSize(int size) {
    	switch(size) {
    	case FONT_SMALL:
    		if(smallFont==null)
    			smallFont=loadFont( "/small.bmf" );

    			return smallFont;
    	case 8:
    		if(mediumBoldFont==null)
    			mediumBoldFont=loadFont( "/medium_bold.bmf" );
    			return mediumBoldFont;
    	case 4:
    		if(bigFont==null)
    			bigFont=loadFont( "/big.bmf" );
    			return bigFont;
    	case 10:
    		if(smallBoldFont==null)
    			smallBoldFont=loadFont( "/small_bold.bmf" );
    		return smallBoldFont;

    	case 12:
    		if(bigBoldFont==null)
    			bigBoldFont=loadFont( "/big_bold.bmf" );
    		return bigBoldFont;
    		
    	default:
    		if(mediumFont==null)
    			mediumFont=loadFont( "/medium.bmf" );
    		   return mediumFont;
    	}
    
	}
    
	private static final int glyphImages_DEFAULT_CAPACITY = 10;

	/**
	 * The colour is glyphImage's, so 0 draws from the untinted sheet.
	 */
	public final void drawGlyph(Graphics g, int x, int y, int code, int color) { 
		// Cuts the glyph from the recoloured strip at its offset and width, using the full strip
		// height, and draws it with its top-left corner at x, y.
		Image img=this.glyphImage( color );
      	g.drawRegion( img,
      	this.glyphOffsets[ code ],0,
      	this.glyphWidths[ code ],
      	img.getHeight(),
		Sprite.TRANS_NONE,
		x,y,0);

    }

}

package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Reads markup from a reader and reports each text run with onText, each opening tag with
 * onStartTag, and each closing or self-closing tag with onEndTag. It stops at the end of input or
 * when the first opened tag is closed.
 */
public final class MarkupParser {
	private Reader reader;
	private MarkupHandler handler;
	private String rootTag=null;

	public MarkupParser(MarkupHandler handler) {
		new Stub2(this);
		new Stub2(this);
		this.handler = handler;
	}


	
	private StringBuffer buffer = new StringBuffer(16);
	// Whether the last character kept in the token was inside quotes.
	private boolean quotedEnd;

	public final void parse(InputStream is) throws IOException {
		parse(new InputStreamReader(is));
	}
	
	// Reads up to the stop character (or up to a space outside quotes when reading a tag),
	// decoding character references. Quote characters and '&' are not kept.
	private String readToken(int stop) throws IOException, ParseException {
		buffer.setLength( 0 );
		int character;
		StringBuffer reference = null;
		boolean isRef = false;
		char quotation = 0;
		// Hitting the end of input here throws ParseException. This is the only way the loop in
		// parse ends besides closing the root tag.
		if ((character = reader.read()) == -1) {
			throw new ParseException();
		}
		for (; character != -1
				&& !(character == stop && quotation == 0)
				&& !(character == ' ' && quotation == 0 && stop == '>'); character = reader.read()) {
			switch (character) {
			case '&':
				isRef = true;
				reference = new StringBuffer(6);
				continue;
			case ';':
				if (isRef) {
					isRef = false;
					String ref;
					if ((ref = reference.toString()).equals("amp"))
						character = '&';
					else if (ref.equals("apos"))
						character = '\'';
					else if (ref.equals("quot"))
						character = '"';
					else if (ref.equals("gt"))
						character = '>';
					else if (ref.equals("lt"))
						character = '<';
					else if (reference.charAt(0) == '#')
						try {
							reference.deleteCharAt(0);
							character = Integer.parseInt(reference.toString());
						} catch (Exception ex) {
							// A numeric reference that does not parse as decimal becomes a space.
							// For example "&#65;" decodes to 'A'.
							character = ' ';
						}
				}
				break;
			case '"':
			case '\'':
				// Any quote character closes an open quote, whichever kind opened it. Quote
				// characters are never copied into the token.
				quotation = (quotation == 0 ? (char) character : 0);
				continue;
			}
			if (isRef) {
				reference.append((char) character);
			} else {
				buffer.append((char) character);
				quotedEnd = quotation != 0;
			}
		}
		// The '<' or '>' that ends a token is dropped, and so is the end of input. A space that
		// ends a tag piece is kept, so the caller can tell that more attributes follow.
		if (character != '<' && character != '>' && character != -1) {
			buffer.append((char) character);
		}
		return buffer.toString();
	}

	public final void parse(Reader reader) throws IOException {
		this.reader = reader;
		try {
			while (true) {
				String token=readToken( '<' );
			
				handler.onText(token);

				String markUp;
				final String SELF = "?";

				boolean endtag = false;
				boolean selftag = false;
				String tagName = null;
				Hashtable tagParams = null;
				boolean space;

				// Each pass reads one space-separated piece of the tag. The first piece is the
				// name and later pieces are key=value attributes; the loop runs while a piece ends
				// in a space.
				do {
					markUp = readToken( '>' );
					int start=0, end=markUp.length();
					// Only the name piece opens an end tag; a lone "/" piece (<a x='1' />) self-closes.
					if ( tagName == null && markUp.startsWith( "/" ) ) {
						endtag = true;
						start = 1;
					}
					// A quoted value's own closing '/' (<a u='http://h/'>) does not self-close.
					if ( markUp.endsWith( "/" ) && !quotedEnd ) {
						selftag = true;
						end--;
					}
					space=markUp.endsWith(" ");
					if (space) {
						end--;
					}
					String content=markUp.substring( start, end );
					if ((tagName) == null) {
						tagName = content.toLowerCase();
					} else {
						if (tagParams == null)
							tagParams = new Hashtable();
						end=content.length();
						int ix;
						if ( ( ix = content.indexOf( '=' ) ) != -1 ) {
							String key = content.substring( 0, ix );
							int pos = ix + 1;
							if ( pos >= end ) {
								tagParams.put( key, "" );
							} else {
								char quot = content.charAt( pos );
								if  ( quot == '"' || quot == '\'' ) {
									pos++;
								}
								char last = content.charAt( end - 1 );
								if ( end > pos && last == '"' || last == '\'' ) {
									end--;
								}
								tagParams.put( key, content.substring( pos, end ) );
							}
						} else if ( !space ) {
							break;
						}
					}
				} while ( space );
				// Names starting with "?", such as "<?xml ...?>", are skipped without any
				// callback.
				if (!tagName.startsWith( SELF ) ) {
					String tagname=tagName.toLowerCase();
					if (!endtag) {
						// The first opening tag becomes the root, and closing it ends parsing.
						if(rootTag==null) {
							rootTag=tagname;
						}
						this.handler.onStartTag( tagname, tagParams );
					}
					if ( selftag || endtag ) {
						handler.onEndTag();
						// closing the root tag ends parsing
						if(rootTag!=null && tagname.equals( rootTag ) ) {
							throw new ParseException();
						}
					}
				}
			}
		} catch (ParseException pe) {
			// ParseException is the normal way parsing ends.
			pe.printStackTrace();
		}

	
	}
}

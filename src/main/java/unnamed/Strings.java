/*
 * Resolves UI text keys from a properties-like resource, which is parsed byte by byte on the first
 * lookup and kept in a static table for the life of the app. Each byte is cast straight to char,
 * so a character that takes several bytes becomes several chars.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Lazily loaded table of UI strings from /language.txt.
 */
public class Strings {
	private static Hashtable strings;

	/**
	 * The file is read once, on first use. A key absent from it throws IllegalArgumentException
	 * rather than returning null.
	 */
	public static String get(String key) {
		if (strings == null) {
			strings = new Hashtable();

			// The file holds key=value lines; '#' starts a comment running to the end of the line
			InputStream in = null;
			try {
				in = (Class.forName("unnamed.Strings")).getResourceAsStream("/language.txt");
				StringBuffer line = new StringBuffer();
				boolean inComment = false;
				int read;

				// A '#' stops collecting until the newline, but text before it on the same line is
				// kept: "a=b#c" maps a to b.
				while((read = in.read()) != -1) {
					// Bytes are taken one at a time as chars: 35 is '#', 10 is newline, 61 is '='.
					if (read == 35) {
						inComment = true;
					}

					if (read == 10) {
						String text;
						// Splits at the first '=', so a value may itself contain '='. Lines
						// without '=' are dropped.
						if ((text = line.toString()).indexOf(61) != -1) {
							int separator = text.indexOf(61);
							strings.put(text.substring(0, separator), text.substring(separator + 1));
						}

						inComment = false;
						// Each line gets a fresh buffer, and keys and values keep any spaces
						// around the '='.
						line = new StringBuffer();
						continue;
					}

					if (!inComment) {
						line.append((char)read);
					}
				}

				// Stores a final line that has no trailing newline.
				String text;
				if ((text = line.toString()).indexOf(61) != -1) {
					int separator = text.indexOf(61);
					strings.put(text.substring(0, separator), text.substring(separator + 1));
				}
			} catch (Exception e) {
				// A read failure keeps whatever entries were already parsed, and the file is not
				// read again because the table is no longer null.
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}

		String value;
		if ((value = (String)strings.get(key)) == null) {
			throw new IllegalArgumentException("Error load lang: " + key);
		} else {
			return value;
		}
	}
}

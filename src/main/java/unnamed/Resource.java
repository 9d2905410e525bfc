/*
 * Parses a colon-separated URI into a kind, path segments and hash parameters, and serialize can
 * rebuild a shortened string from them. The leading prefix picks the kind, the text after it
 * splits into segments on ':', and '#key:value' pairs become unescaped parameters. A string
 * without ':' leaves raw, parts and params null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Resource {
	private String[] parts;
	private Hashtable params;
	private int kind;

	private String raw;

	Resource() {
	}

	public Resource(String uri) {
		int index;
		if ((index = uri.indexOf(':')) == -1) {
			return;
		}
		raw = uri;
		String prefix = uri.substring(0, index);
		// Prefix f gives kind 0, n gives 1, s gives 3 and any other prefix gives 2, which
		// serialize writes back as p.
		if ("f".equals(prefix)) {
			kind = 0;
		} else if ("n".equals(prefix)) {
			kind = 1;
		} else if ("s".equals(prefix)) {
			kind = 3;
		} else {
			kind = 2;
		}
		uri = uri.substring(index + 1);
		// Example: n:a:b#x:1%d2#y yields kind 1 and parameter x = 1:2. The y segment is skipped
		// because it has no colon, and the path a:b becomes segments a and b.
		if ((index = uri.indexOf('#')) != -1) {
			params = new Hashtable();
			for (; index != -1; index++, index = uri.indexOf('#', index)) {
				int colon;
				int end = uri.indexOf('#', index + 1);
				// A '#' segment is stored only when a ':' follows it before the next '#'.
				if ((colon = uri.indexOf(':', index)) != -1 && (end == -1 || colon < end)) {
					String key = uri.substring(++index, colon);
					String value;
					if (end == -1) {
						value = uri.substring(colon + 1);
					} else {
						value = uri.substring(colon + 1, end);
					}
					params.put(key, unescape(value));
				}
			}
			uri = uri.substring(0, uri.indexOf('#'));
		}
		ObjectList os = new ObjectList();
		while ((index = uri.indexOf(':')) != -1) {
			os.add(uri.substring(0, index));
			uri = uri.substring(index + 1);
		}
		os.add(uri);
		parts = new String[os.size()];
		os.copyInto(parts);
	}

	/*
	 * Parse escaped string
	 */
	private static String unescape(String s) {
		if (s.indexOf('%') == -1) {
			return s;
		}
		StringBuffer buf = new StringBuffer();
		boolean escaped = false;
		// A '%' followed by any letter other than d, p, k or t is dropped together with that
		// letter, and a trailing '%' is dropped.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (escaped) {
				if (c == 'd') {
					buf.append(':');
				} else if (c == 'p') {
					buf.append('%');
				} else if (c == 'k') {
					buf.append('#');
				} else if (c == 't') {
					buf.append('?');
				}
				escaped = false;
				continue;
			}
			if (c == '%') {
				escaped = true;
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/*
	 * The index is 0 based
	 */
	public final String segment(int index) {
		if (parts == null || index >= parts.length || index < 0) {
			return null;
		}
		return parts[index];
	}

	public final String getParam(String key) {
		if (params == null) {
			return null;
		}
		return (String) params.get(key);
	}

	/**
	 * Creates the table on first use, so parameters can be added to a Resource parsed without any
	 * '#'.
	 */
	public final void addParam(String key, String value) {
		if (params == null) {
			params = new Hashtable();
		}
		params.put(key, value);
	}

	/*
	 * Escapes ':', '#', '%' and '?' as %d, %k, %p and %t
	 */
	private static String escape(String s) {
		if (s.indexOf(':') == -1 && s.indexOf('#') == -1
				&& s.indexOf('%') == -1 && s.indexOf('?') == -1) {
			return s;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c;
			if ((c = s.charAt(i)) == ':') {
				buf.append("%d");
			} else if (c == '#') {
				buf.append("%k");
			} else if (c == '%') {
				buf.append("%p");
			} else if (c == '?') {
				buf.append("%t");
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	public final String toString() {
		return raw;
	}

	public final String serialize(int flag) {
		// With one segment or none, the raw string is returned unchanged.
		if (parts == null || 1 >= parts.length) {
			return raw;
		}
		StringBuffer buf = new StringBuffer();
		switch (kind) {
		case 0:
			buf.append('f');
			break;
		case 1:
			buf.append('n');
			break;
		case 3:
			buf.append('s');
			break;
		default:
			buf.append('p');
			break;
		}
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				// The segment at index 1 is left out, so a resource with kind 1, segments a and b,
				// and parameter x = 1:2 serializes as n:a#x:1%d2.
				if (i == 1) {
					continue;
				}
				buf.append(':');
				buf.append(parts[i]);
			}
		}
		if (params != null) {
			// Parameters come out in the Hashtable's enumeration order, which need not match the
			// input order.
			for (Enumeration e = params.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				String value = (String) params.get(key);
				buf.append('#');
				buf.append(key);
				buf.append(':');
				buf.append(escape(value));
			}
		}
		return buf.toString();
	}

	public final String getName() {
		return raw;
	}

	/*
	 * @return The resource scheme
	 */
	public final int getKind() {
		return kind;
	}

	/**
	 * The parts array and the params table are shared with the copy, so an addParam on either one
	 * shows in both once params exists.
	 */
	public final Resource copy() {
		Resource r = new Resource();
		r.raw = raw;
		r.parts = parts;
		r.params = params;
		r.kind = kind;
		return r;
	}
}

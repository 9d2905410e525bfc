/*
 * Stand-in for the chat backend (not part of the product): the XML element the stand-in server
 * reads from the client's stream and from its page files, and writes back in the plain form the
 * client's MarkupParser reads (single-quoted attributes, every quote escaped, no whitespace between
 * elements, no CDATA).
 */
package stubs.server;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Node {
    public final String name;
    public final Map<String, String> attrs = new LinkedHashMap<>();
    public final List<Node> kids = new ArrayList<>();
    public String text;

    public Node(String name) {
        this.name = name;
    }

    public String attr(String key) {
        return attrs.get(key);
    }

    public Node attr(String key, String value) {
        if (value != null) attrs.put(key, value);
        return this;
    }

    /** Adds a new child and returns it. */
    public Node add(String child) {
        return add(new Node(child));
    }

    public Node add(Node child) {
        kids.add(child);
        return child;
    }

    public Node text(String t) {
        text = t;
        return this;
    }

    public Node child(String child) {
        for (Node k : kids) if (k.name.equals(child)) return k;
        return null;
    }

    public String childText(String child) {
        Node k = child(child);
        return k == null ? null : k.text;
    }

    /** The first child whose xmlns is ns. */
    public Node ns(String ns) {
        for (Node k : kids) if (ns.equals(k.attr("xmlns"))) return k;
        return null;
    }

    public Node copy() {
        Node n = new Node(name).text(text);
        n.attrs.putAll(attrs);
        for (Node k : kids) n.add(k.copy());
        return n;
    }

    public static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '"': b.append("&quot;"); break;
            case '\'': b.append("&apos;"); break;
            default: b.append(c);
            }
        }
        return b.toString();
    }

    public String toString() {
        StringBuilder b = new StringBuilder("<").append(name);
        // MarkupParser ends a tag piece at a space, so a value must not end with one.
        for (Map.Entry<String, String> e : attrs.entrySet())
            b.append(' ').append(e.getKey()).append("='").append(esc(e.getValue().replaceAll("\\s+$", ""))).append('\'');
        if (text == null && kids.isEmpty()) return b.append("/>").toString();
        b.append('>');
        if (text != null) b.append(esc(text));
        for (Node k : kids) b.append(k);
        return b.append("</").append(name).append('>').toString();
    }

    /** Parses a whole document (a page file), skipping comments; text is trimmed. */
    public static Node parse(String xml) throws IOException {
        Parser p = new Parser(new StringReader(xml), true);
        int t;
        while ((t = p.next()) == Parser.TEXT) { }
        if (t == Parser.END) throw new IOException("stray end tag " + p.name);
        return p.build(t);
    }

    /** A small pull parser over a reader that may never end (the XMPP stream). */
    public static final class Parser {
        public static final int TEXT = 0, START = 1, END = 2, EMPTY = 3;
        private static final Pattern ATTR = Pattern.compile("([^\\s=]+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")");
        private final Reader in;
        private final boolean trim;
        private int back = -2;
        public String name, text;
        public Map<String, String> attrs;

        public Parser(Reader in, boolean trim) {
            this.in = in;
            this.trim = trim;
        }

        private int read() throws IOException {
            int c = back == -2 ? in.read() : back;
            back = -2;
            return c;
        }

        private int must() throws IOException {
            int c = read();
            if (c == -1) throw new EOFException();
            return c;
        }

        /** Reads the next event; throws EOFException at the end of input. */
        public int next() throws IOException {
            int c = must();
            if (c != '<') {
                StringBuilder b = new StringBuilder();
                for (; c != -1 && c != '<'; c = read()) b.append((char) c);
                back = c;
                text = unescape(trim ? b.toString().trim() : b.toString());
                return TEXT;
            }
            StringBuilder b = new StringBuilder();
            char quote = 0;
            for (c = must(); quote != 0 || c != '>'; c = must()) {
                if (quote == 0 && (c == '\'' || c == '"')) quote = (char) c;
                else if (c == quote) quote = 0;
                b.append((char) c);
                if (b.length() == 3 && b.toString().equals("!--")) {
                    // a comment: skip to "-->"
                    for (int n = 0; (c = must()) != '>' || n < 2; n = c == '-' ? n + 1 : 0) { }
                    return next();
                }
            }
            String tag = b.toString().trim();
            // A CDATA section or DOCTYPE is skipped only up to its first '>', so any CDATA text is
            // dropped, whereas an XML parser keeps CDATA content as character data.
            if (tag.startsWith("?") || tag.startsWith("!")) return next();
            if (tag.startsWith("/")) {
                name = tag.substring(1).trim();
                return END;
            }
            boolean empty = tag.endsWith("/");
            if (empty) tag = tag.substring(0, tag.length() - 1);
            int sp = 0;
            while (sp < tag.length() && !Character.isWhitespace(tag.charAt(sp))) sp++;
            name = tag.substring(0, sp);
            attrs = new LinkedHashMap<>();
            Matcher m = ATTR.matcher(tag.substring(sp));
            while (m.find()) attrs.put(m.group(1), unescape(m.group(2) != null ? m.group(2) : m.group(3)));
            return empty ? EMPTY : START;
        }

        /** Builds the element whose start event (START or EMPTY) was just read. */
        public Node build(int type) throws IOException {
            Node n = new Node(name);
            n.attrs.putAll(attrs);
            if (type == EMPTY) return n;
            // Any end tag closes the element being built, whatever its name, whereas XML requires
            // an end tag to match its start tag.
            for (int t; (t = next()) != END; ) {
                if (t != TEXT) n.add(build(t));
                else if (text.trim().length() > 0) n.text = n.text == null ? text : n.text + text;
            }
            return n;
        }

        static String unescape(String s) {
            if (s.indexOf('&') < 0) return s;
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                int semi = s.indexOf(';', i);
                if (s.charAt(i) != '&' || semi < 0) {
                    b.append(s.charAt(i));
                    continue;
                }
                String ref = s.substring(i + 1, semi);
                i = semi;
                // An entity other than these five or a numeric reference adds nothing here,
                // whereas XML treats an undeclared entity as a fatal error; a numeric reference
                // above 0xFFFF is cut to one char instead of a surrogate pair.
                if (ref.equals("amp")) b.append('&');
                else if (ref.equals("lt")) b.append('<');
                else if (ref.equals("gt")) b.append('>');
                else if (ref.equals("quot")) b.append('"');
                else if (ref.equals("apos")) b.append('\'');
                else if (ref.startsWith("#x")) b.append((char) Integer.parseInt(ref.substring(2), 16));
                else if (ref.startsWith("#")) b.append((char) Integer.parseInt(ref.substring(1)));
            }
            return b.toString();
        }
    }
}

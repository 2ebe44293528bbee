/*
 * Stand-in for the social network's REST server: the XML writer of its answers.
 *
 * The program's parser takes leaf text verbatim and decodes only the named entities, so the
 * answers carry no whitespace at all, escape only & < > (and " in attributes), and write every
 * other character raw in UTF-8. Lists carry list="true" as their first attribute.
 */
package standin;

import java.nio.charset.StandardCharsets;

final class Xml {
    private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    private final java.util.ArrayDeque<String> open = new java.util.ArrayDeque<String>();

    /** Opens an element. */
    Xml open(String name) {
        out.append('<').append(name).append('>');
        open.push(name);
        return this;
    }

    /** Opens a list element (list="true"). */
    Xml list(String name) {
        out.append('<').append(name).append(" list=\"true\">");
        open.push(name);
        return this;
    }

    Xml close() {
        out.append("</").append(open.pop()).append('>');
        return this;
    }

    /** A leaf element; null is written as an empty element. */
    Xml leaf(String name, Object value) {
        out.append('<').append(name).append('>');
        if (value != null) {
            text(String.valueOf(value));
        }
        out.append("</").append(name).append('>');
        return this;
    }

    /** Text inside the element that is open now. */
    Xml text(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                out.append("&amp;");
            } else if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '\r') {
                // the parser turns \r\n into \n anyway; a lone \r becomes \n
                if (i + 1 >= s.length() || s.charAt(i + 1) != '\n') {
                    out.append('\n');
                }
            } else if (c < 0x20 && c != '\n' && c != '\t') {
                out.append(' ');
            } else {
                out.append(c);
            }
        }
        return this;
    }

    /** A whole answer that is one element with text, e.g. {@code <pokes_poke_response>1</...>}. */
    static byte[] single(String root, Object value) {
        return new Xml().leaf(root, value).bytes();
    }

    static byte[] error(int code, String message) {
        return new Xml().open("error_response").leaf("error_code", code).leaf("error_msg", message).bytes();
    }

    byte[] bytes() {
        while (!open.isEmpty()) {
            close();
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return new String(bytes(), StandardCharsets.UTF_8);
    }
}

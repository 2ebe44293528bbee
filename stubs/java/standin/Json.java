/*
 * Stand-in for the social network's REST server: a small JSON reader for the parameters that
 * carry JSON (batch.run method_feed, fql.multiquery queries, template_data, attachment).
 * Objects become LinkedHashMaps, arrays Lists, numbers and literals their text.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json j = new Json(text);
        Object v = j.value();
        j.blank();
        if (j.i < text.length()) {
            throw new Methods.ApiError(100, "Invalid parameter: bad JSON at " + j.i);
        }
        return v;
    }

    private void blank() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
    }

    private Methods.ApiError bad() {
        return new Methods.ApiError(100, "Invalid parameter: bad JSON at " + i);
    }

    private Object value() {
        blank();
        if (i >= s.length()) {
            throw bad();
        }
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            i++;
            blank();
            if (i < s.length() && s.charAt(i) == '}') {
                i++;
                return m;
            }
            while (true) {
                blank();
                String k = string();
                blank();
                if (i >= s.length() || s.charAt(i++) != ':') {
                    throw bad();
                }
                m.put(k, value());
                blank();
                if (i < s.length() && s.charAt(i) == ',') {
                    i++;
                } else if (i < s.length() && s.charAt(i) == '}') {
                    i++;
                    return m;
                } else {
                    throw bad();
                }
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<Object>();
            i++;
            blank();
            if (i < s.length() && s.charAt(i) == ']') {
                i++;
                return l;
            }
            while (true) {
                l.add(value());
                blank();
                if (i < s.length() && s.charAt(i) == ',') {
                    i++;
                } else if (i < s.length() && s.charAt(i) == ']') {
                    i++;
                    return l;
                } else {
                    throw bad();
                }
            }
        }
        if (c == '"') {
            return string();
        }
        int start = i;
        // Any run of characters up to a comma, bracket, brace or blank becomes a value, so an
        // unquoted word like abc passes, though JSON allows only numbers, true, false and null.
        while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) {
            i++;
        }
        if (start == i) {
            throw bad();
        }
        String word = s.substring(start, i);
        return word.equals("null") ? null : word;
    }

    private String string() {
        if (i >= s.length() || s.charAt(i) != '"') {
            throw bad();
        }
        i++;
        StringBuilder b = new StringBuilder();
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == '"') {
                return b.toString();
            }
            if (c == '\\' && i < s.length()) {
                char e = s.charAt(i++);
                if (e == 'n') {
                    b.append('\n');
                } else if (e == 't') {
                    b.append('\t');
                } else if (e == 'r') {
                    b.append('\r');
                } else if (e == 'u' && i + 4 <= s.length()) {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    // Other escapes give the escaped character itself, so \b and \f become the
                    // letters b and f, not backspace and form feed as JSON defines.
                    b.append(e);
                }
            } else {
                b.append(c);
            }
        }
        throw bad();
    }
}

/*
 * Static string helpers: lowercase hex of bytes, form-style URL encoding that expands characters
 * into UTF-8 bytes by hand, a UTF-8 round trip, decoding of a few HTML entities, tag stripping and
 * backslash unescaping. Each method builds its result in a StringBuffer and returns a new string.
 * byteToHex is shared by toHex and urlEncode. decodeHtmlEntities logs, rather than throws, on
 * entities it cannot decode.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class TextCodec {
    private static final char[] hexDigits =
            new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Pairs of entity name (text after '&') and replacement, read two entries at a time.
     */
    private static final String[] htmlEntities = new String[]{"amp;", "&", "quot;", "\"", "lt;", "<", "gt;", ">"};

    public static String toHex(byte[] bytes, int offset, int length) {
        // Returns an empty string for a null or empty array, or when length is larger than the
        // array.
        if (bytes != null && bytes.length != 0 && length <= bytes.length && length <= bytes.length) {
            // Two lowercase hex digits per byte, so a length of 3 yields 6 characters.
            StringBuffer buffer = new StringBuffer(length << 1);

            for (int i = 0; i < length; i++) {
                buffer.append(byteToHex(bytes[i]));
            }

            return buffer.toString();
        } else {
            return "";
        }
    }

    private static String byteToHex(byte value) {
        // Masking makes negative bytes map to 128 to 255, so -1 becomes "ff", and the leading zero
        // is kept, so 10 becomes "0a".
        int unsigned = value & 255;
        StringBuffer buffer;
        (buffer = new StringBuffer("")).append(hexDigits[unsigned >> 4]);
        buffer.append(hexDigits[unsigned & 15]);
        return buffer.toString();
    }

    public static String urlEncode(String text) {
        StringBuffer buffer = new StringBuffer();

        for (int length = text.length(), i = 0; i < length; i++) {
            char ch;
            // Letters, digits and - _ . ! ~ * ' ( ) are copied unchanged and a space becomes '+'.
            if ((ch = text.charAt(i)) >= 'A' && ch <= 'Z'
                    || ch >= 'a' && ch <= 'z'
                    || ch >= '0' && ch <= '9'
                    || ch == '-'
                    || ch == '_'
                    || ch == '.'
                    || ch == '!'
                    || ch == '~'
                    || ch == '*'
                    || ch == '\''
                    || ch == '('
                    || ch == ')') {
                buffer.append(ch);
            } else if (ch == ' ') {
                buffer.append('+');
            } else if (ch <= 127) {
                buffer.append(new StringBuffer().append("%").append(byteToHex((byte) ch)).toString());
            } else if (ch <= 2047) {
                buffer.append(
                        new StringBuffer().append("%").append(byteToHex((byte) (192 | ch >> 6 & 31))).toString());
                buffer.append(new StringBuffer().append("%").append(byteToHex((byte) (128 | ch & 63))).toString());
            } else {
                buffer.append(
                        new StringBuffer().append("%").append(byteToHex((byte) (224 | ch >> 12 & 15))).toString());
                buffer.append(
                        new StringBuffer().append("%").append(byteToHex((byte) (128 | ch >> 6 & 63))).toString());
                buffer.append(new StringBuffer().append("%").append(byteToHex((byte) (128 | ch & 63))).toString());
            }
        }

        return buffer.toString();
    }

    public static String utf8Encode(String text) {
        try {
            // The UTF-8 bytes are turned back into a String with the platform default charset. If
            // UTF-8 is unsupported, the failure is logged and the input is returned unchanged.
            byte[] bytes = text.getBytes("UTF-8");
            return new String(bytes);
        } catch (UnsupportedEncodingException e) {
            Logger2.error("Does not support UTF-8 encoding");
            return text;
        }
    }

    /**
     * Decodes decimal &#NNN; and the named entities amp, quot, lt and gt; anything else is logged
     * and left in place. Scanning resumes just past the replaced position, so "&amp;lt;" becomes
     * "&lt;" and not "<".
     */
    public static String decodeHtmlEntities(String text) {
        int index = 0;

        // 38 is '&'. Text with no '&' is returned as given.
        while ((index = text.indexOf(38, index)) >= 0) {
            int remaining;
            // An '&' needs at least two characters after it to be examined, and the '#' form needs
            // three; shorter cases are skipped without logging.
            if ((remaining = text.length() - (index + 1)) > 1) {
                if (text.charAt(index + 1) == '#') {
                    if (remaining >= 3) {
                        boolean malformed = false;
                        boolean replaced = false;
                        int digitCount = 0;
                        int code = 0;

                        while (!malformed && !replaced) {
                            // This bound keeps the next read inside the string. For "&#65;",
                            // remaining is 4, the digits give 65 by digitCount 2, and index + 4
                            // holds the ';'.
                            if (digitCount + 1 >= remaining) {
                                malformed = true;
                            } else {
                                char current;
                                if ((current = text.charAt(index + 2 + digitCount)) == ';') {
                                    if (digitCount > 0) {
                                        // The decimal value is cast to char, which keeps only its
                                        // low 16 bits; "&#65;" becomes "A".
                                        text = new StringBuffer()
                                                .append(text.substring(0, index))
                                                .append((char) code)
                                                .append(text.substring(index + 2 + digitCount + 1))
                                                .toString();
                                        replaced = true;
                                    } else {
                                        malformed = true;
                                    }
                                } else if (Character.isDigit(current)) {
                                    code = code * 10 + (current - 48);
                                    digitCount++;
                                } else {
                                    malformed = true;
                                }
                            }
                        }

                        // The logged text already includes any replacements made earlier in this
                        // call.
                        if (malformed) {
                            Logger2.error(new StringBuffer()
                                    .append("Bad &#xxx; syntax in ")
                                    .append("convertHTMLchars")
                                    .append(" at position ")
                                    .append(index)
                                    .append(" in \"")
                                    .append(text)
                                    .append("\"")
                                    .toString());
                        }
                    }
                } else {
                    boolean matched = false;

                    for (int entry = 0; entry < htmlEntities.length && !matched; entry += 2) {
                        // The named entity must start right after the '&'; for example, "&amp;"
                        // matches "amp;" and is replaced by "&".
                        if (text.startsWith(htmlEntities[entry], index + 1)) {
                            matched = true;
                            text = new StringBuffer()
                                    .append(text.substring(0, index))
                                    .append(htmlEntities[entry + 1])
                                    .append(text.substring(index + 1 + htmlEntities[entry].length()))
                                    .toString();
                        }
                    }

                    if (!matched) {
                        Logger2.error(new StringBuffer()
                                .append("Unhandled HTML character in ")
                                .append("convertHTMLchars")
                                .append(" at position ")
                                .append(index)
                                .append(" in \"")
                                .append(text)
                                .append("\"")
                                .toString());
                    }
                }
            }

            ++index;
        }

        return text;
    }

    /** Removes every tag, from '<' to the next '>'; an unclosed '<' and what follows it stay. */
    public static String stripTags(String text) {
        StringBuffer buffer = new StringBuffer(text.length());
        int index = 0;
        int start;

        // index marks where the unconsumed text begins; the text before each '<' is copied and
        // scanning resumes just after the matching '>', so "a<b>c" becomes "ac".
        while ((start = text.indexOf('<', index)) >= 0) {
            int end;
            if ((end = text.indexOf('>', start)) < 0) {
                break;
            }
            buffer.append(text.substring(index, start));
            index = end + 1;
        }
        buffer.append(text.substring(index));
        return buffer.toString();
    }

    /** Drops each backslash and keeps the character after it: \" becomes ". */
    public static String unescapeBackslashes(String text) {
        StringBuffer buffer = new StringBuffer(text.length());

        for (int i = 0; i < text.length(); i++) {
            char current = text.charAt(i);
            // A backslash at the very end has nothing after it and is kept as is; "\\\\" becomes a
            // single backslash.
            if (current == '\\' && i + 1 < text.length()) {
                current = text.charAt(++i);
            }
            buffer.append(current);
        }
        return buffer.toString();
    }
}

/*
 * Stand-in for the social network's REST server: the multipart/form-data reader.
 *
 * Reads the bodies the program's HttpMultipartRequest writes: one part per parameter
 * (Content-Disposition: form-data; name="KEY"), then file parts that carry filename= but no
 * name=, then the closing boundary. The Content-Length the program sends counts characters,
 * not bytes, so a body with non-ASCII text can arrive cut short: the last part then runs to the
 * end of what came (less any started boundary), and a missing closing boundary is no error.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

final class Multipart {

    private Multipart() {
    }

    /** Puts the text parts into params; returns the first file part, or null. */
    static Methods.Upload parse(byte[] body, String boundary, Map<String, String> params) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Methods.Upload upload = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 2 <= body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break; // closing boundary
            }
            if (pos + 2 <= body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
                pos += 2;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headEnd < 0) {
                break; // cut short inside the headers
            }
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int start = headEnd + 4;
            int end = indexOf(body, next, start);
            int after;
            if (end < 0) {
                end = body.length - startedSuffix(body, next);
                after = -1;
            } else {
                after = end + 2;
            }
            String name = null, fileName = null, contentType = "";
            for (String line : head.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    for (String attr : value.split(";")) {
                        attr = attr.trim();
                        int eq = attr.indexOf('=');
                        if (eq < 0) {
                            continue;
                        }
                        String k = attr.substring(0, eq).trim().toLowerCase();
                        String v = attr.substring(eq + 1).trim();
                        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                            v = v.substring(1, v.length() - 1);
                        }
                        if (k.equals("name")) {
                            name = v;
                        } else if (k.equals("filename")) {
                            fileName = v;
                        }
                    }
                } else if (key.equals("content-type")) {
                    contentType = value;
                }
            }
            byte[] content = Arrays.copyOfRange(body, start, Math.max(start, end));
            if (fileName != null) {
                if (upload == null) {
                    upload = new Methods.Upload();
                    upload.fileName = fileName;
                    upload.contentType = contentType;
                    upload.data = content;
                }
            } else if (name != null) {
                params.put(name, RestServer.text(content));
            }
            if (after < 0) {
                break;
            }
            pos = indexOf(body, delim, after);
        }
        return upload;
    }

    /** How many bytes at the end of a are the start of b (a boundary begun but cut off). */
    private static int startedSuffix(byte[] a, byte[] b) {
        for (int n = Math.min(a.length, b.length - 1); n > 0; n--) {
            boolean match = true;
            for (int i = 0; i < n && match; i++) {
                match = a[a.length - n + i] == b[i];
            }
            if (match) {
                return n;
            }
        }
        return 0;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Contains strings used in the application. Since this class is a singleton
 * its instance is accessed statically from other classes.
 */
public final class Strings {

    /** Singleton. */
    private static final Strings INSTANCE = new Strings();

    /** Contains loaded strings.*/
    private String[] strings = null;

    /**
     * Load all strings from a .txt file. The language is selected using the
     * full locale name, then its first two characters, and falls back to
     * English.
     */
    private Strings() {
        InputStream is;
        String lang = Platform.locale;
        String PATH = "/strings.txt";
        // Tries /<locale>/strings.txt, then the first two characters of the locale, then "en". The
        // locale must have at least two characters, or substring() throws.
        if ((is = openResource("/" + lang + PATH)) == null) {
            lang = lang.substring(0, 2);
            if ((is = openResource("/" + lang + PATH)) == null) {
                lang = "en";
                is = openResource("/" + lang + PATH);
            }
        }
        // If even the "en" file is missing, strings stays null and every get() returns a
        // placeholder.
        if (is != null) {
            strings = readStrings(is);
        }
    }

    /**
     * Gives access to a translated string.
     *
     * @param index One of the string index constants
     *
     * @return String which is stored in that particular index
     */
    public static String get(int index) {
        if (INSTANCE.strings != null && index >= 0 
                && index < INSTANCE.strings.length) {
            return INSTANCE.strings[index];
        }
        // A missing string shows up as its index in question marks. For example, index 5 gives
        // "?5?".
        return "?" + index + "?";    
    }

    /**
     * Loads a file resource.
     * @param filename Name of the resource.
     * @return InputStream to the file, or null if file can't be found
     */
    private InputStream openResource(String filename) {
        InputStream is;
        try {
            is = this.getClass().getResourceAsStream(filename);
            if (is == null) {
                throw new IOException("File not found: " + filename);
            }
        } catch (Throwable t) {
            Log.error("Could not load language file '" + filename + "': " + t.getMessage());
            return null;
        }

        return is;
    }

    /**
     * Read strings from a strings file. The first line holds the number of
     * strings that follow.
     * @param is stream of the .txt file to load
     * @return Loaded strings
     */
    private static String[] readStrings(InputStream is) {
        // Bytes beyond 4096 in one line are dropped, so longer lines are cut short.
        byte[] buffer = new byte[4096];
        int bufferIndex = 0;
        int c;

        String[] strings = null;

        if (is != null) {
            try {
                int index = 0;
                while ((c = is.read()) != -1) {
                    // Carriage returns are skipped, so both CRLF and LF files load the same way.
                    if (c == '\r') {
                        continue;
                    } else if (c == '\n') {
                        String string = new String(buffer, 0, bufferIndex, "UTF-8");
                        // The first line must be a decimal count. A bad count, or more lines than
                        // it allows, throws and is only logged. A final line without a trailing
                        // newline is never stored.
                        if (strings == null) {
                            strings = new String[Integer.parseInt(string)];
                        } else {
                            strings[index++] = string;
                        }
                        bufferIndex = 0;
                        continue;
                    }
                    if (bufferIndex < 4096) {
                        buffer[bufferIndex++] = (byte)c;
                    }
                }
                is.close();

            } catch (Throwable t) {
                Log.error("Error when loading strings: " + t.getMessage());
            }
        }
        return strings;
    }

}

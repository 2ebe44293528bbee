/*
 * Reads a text resource of stretch bitmap template lines into the templates table, keyed by name.
 * load splits the stream into lines and skips blank and comment lines. parseLine splits each line
 * into key, resource path and two range lists, and parseStretchRange reads one length:mode pair
 * into a WeightedSplitter. Loading stops at the first line that fails, and templates parsed before
 * it stay in the table.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

public final class StretchTemplateLoader
{
    /**
     * Maps each template key to its StretchBitmapTemplate; a repeated key replaces the earlier
     * entry.
     */
    public Hashtable templates = new Hashtable();

    public final boolean load(String filePath)
    {
        InputStream fileStream = null;
        // Also ends the read loop: after a failed line, at most one more byte is read before
        // reading stops.
        boolean success = true;
        try
        {
            fileStream = getClass().getResourceAsStream(filePath);
            if (fileStream == null)
            {
                System.out.println(new StringBuffer().append("File not found: ").append(filePath).toString());
                return false;
            }
        }
        catch (Throwable t)
        {
            System.out.println(new StringBuffer().append("Could not load stretch bitmap template file '").append(filePath).append("': ").append(t.getMessage()).toString());
            return false;
        }
        // Lines longer than 512 bytes are cut, with further bytes up to the LF dropped; bytes
        // become chars through the platform default encoding.
        byte[] lineBuffer = new byte[512];
        int linePos = 0;
        try
        {
            int b;
            while ((b = fileStream.read()) != -1 && success)
            {
                // CR bytes are skipped so CRLF and LF files parse alike.
                if (b == 13)
                {
                    continue;
                }
                if (b != 10)
                {
                    if (linePos < lineBuffer.length)
                    {
                        lineBuffer[linePos++] = (byte) b;
                    }
                }
                else
                {
                    // A line is parsed when an LF ends it. Text after the last LF is parsed
                    // after the loop.
                    String line = new String(lineBuffer, 0, linePos).trim();
                    if (!line.startsWith("//") && !line.startsWith(";") && !line.equals(""))
                    {
                        success = parseLine(line);
                    }
                    linePos = 0;
                }
            }
            if (success && linePos > 0)
            {
                String line = new String(lineBuffer, 0, linePos).trim();
                if (!line.startsWith("//") && !line.startsWith(";") && !line.equals(""))
                {
                    success = parseLine(line);
                }
            }
        }
        catch (Throwable t)
        {
            System.out.println(new StringBuffer().append("Error when loading stretch bitmap template file '").append(filePath).append("': ").append(t.getMessage()).toString());
            success = false;
        }
        try
        {
            // Close runs whether parsing succeeded or threw; a close failure is only logged and
            // does not change the result.
            fileStream.close();
        }
        catch (Throwable t)
        {
            System.out.println(new StringBuffer().append("Warning: Failed to close stretch bitmap template file '").append(filePath).append("': ").append(t.getMessage()).toString());
        }
        return success;
    }

    private boolean parseLine(String line)
    {
        boolean success = true;
        try
        {
            // Expected form is key:path|len:mode,...|len:mode,..., with no space right after a '|'
            // or ',' because a length must start at once. For example "btn:
            // ui/b.png|4:no,8:repeat,4:no|6:no,2:repeat" stores "btn" with path "/ui/b.png", first
            // list (4,0),(8,1),(4,0) and second list (6,0),(2,1).
            int colonIdx = line.indexOf(':');
            if (colonIdx < 0)
            {
                success = false;
            }
            else
            {
                String key = line.substring(0, colonIdx).trim();
                int separatorIdx = line.indexOf('|', colonIdx + 1);
                if (separatorIdx >= 0)
                {
                    String resourcePath = new StringBuffer().append("/").append(line.substring(colonIdx + 1, separatorIdx).trim()).toString();
                    int idx = separatorIdx + 1;
                    WeightedSplitter stretchParser = new WeightedSplitter();
                    int result;
                    // A positive result is the index after a comma, 0 ends the list and a negative
                    // result fails the line.
                    while (success && (result = parseStretchRange(line, idx, stretchParser, true)) != 0)
                    {
                        if (result < 0)
                        {
                            success = false;
                        }
                        else
                        {
                            idx = result;
                        }
                    }
                    if (success)
                    {
                        // The last range of the first list leaves idx at its own start, so this
                        // search finds the '|' that ended it; a first list that ran to the end of
                        // the line has no '|' after it and fails.
                        separatorIdx = line.indexOf('|', idx);
                        success = separatorIdx > 0;
                        idx = separatorIdx + 1;
                    }
                    while (success && (result = parseStretchRange(line, idx, stretchParser, false)) != 0)
                    {
                        if (result < 0)
                        {
                            success = false;
                        }
                        else
                        {
                            idx = result;
                        }
                    }
                    if (success)
                    {
                        StretchBitmapTemplate template = new StretchBitmapTemplate(resourcePath, stretchParser, (byte) 0);
                        templates.put(key, template);
                    }
                }
                else
                {
                    success = false;
                }
            }
        }
        catch (Throwable t)
        {
            // Any exception, such as charAt running past the end of a line that has no ':' after
            // its digits, counts as a parse failure.
            success = false;
        }
        if (!success)
        {
            System.out.println(new StringBuffer().append("Could not parse stretch bitmap template description: ").append(line).toString());
        }
        return success;
    }

    private static int parseStretchRange(String line, int startIdx, WeightedSplitter splitter, boolean isFirst)
    {
        int idx = startIdx;
        int length = 0;
        char ch;
        // Digits accumulate in decimal, so "12:" gives 12; no digits at all gives length 0, and
        // the first non-digit must be ':'.
        while (Character.isDigit(ch = line.charAt(idx++)))
        {
            length = (length * 10) + (ch - '0');
        }
        if (ch != ':')
        {
            return -1;
        }
        int modeStart = idx;
        int modeLength = 0;
        boolean hasComma = false;
        // The mode runs to the next ',' or '|' or the end of the line and is matched without case
        // and surrounding spaces.
        while (idx < line.length())
        {
            char nextCh;
            if ((nextCh = line.charAt(idx++)) == ',')
            {
                hasComma = true;
                break;
            }
            if (nextCh == '|')
            {
                break;
            }
            modeLength++;
        }
        String modeString = line.substring(modeStart, modeStart + modeLength).trim();
        // 0 = no stretching, 1 = repeat
        int stretchMode;
        if (modeString.equalsIgnoreCase("no"))
        {
            stretchMode = 0;
        }
        else if (modeString.equalsIgnoreCase("repeat"))
        {
            stretchMode = 1;
        }
        else
        {
            return -1;
        }
        if (isFirst)
        {
            splitter.addFirst(length, stretchMode);
        }
        else
        {
            splitter.addSecond(length, stretchMode);
        }
        // Returning the index after the comma continues the list; a '|' or the line end returns 0.
        if (hasComma)
        {
            return idx;
        }
        return 0;
    }
}

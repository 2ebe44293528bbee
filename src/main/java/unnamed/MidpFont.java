/*
 * Wraps a MIDP Font behind the FontWrapper interface. Measurement calls go straight to the Font,
 * and the wrap methods count how many characters fit in a width by summing charWidth. The draw
 * methods set the font on the Graphics for a single call and then restore the previous one. Layout
 * and fit checks do nothing or report success, and deriveFont builds a new wrapper in the same
 * face and size with other style flags.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An implementation of the FontWrapper using MIDP 2.0
 */

public final class MidpFont implements FontWrapper
{
    /**
     * The no-argument constructor leaves this null, and every method that reads it expects a font
     * to be set.
     */
    private Font font;
    /**
     * Create MIDP font wrapper from MIDP 2.0 Font
     */

    public MidpFont(Font f)
    {
        // Save font reference
        this.font = f;
    }

    public MidpFont()
    {
    }

    //
    // METHOD - Create new font instance
    //

    public static MidpFont createFont(final int platformFace, final int style,
                                final int ppem)
    {
        // Font.getFont takes face, style and size constants, so ppem must be one of the MIDP size
        // constants rather than a pixel count.
        return new MidpFont(Font.getFont(platformFace, style, ppem));
    }

    public static boolean isValidSize(final int ppem)
    {
        return (ppem >= 1);
    }

    /**
     * Return TRUE for code 2004
     */

    public static boolean isSpecialCode(int code)
    {    
        if (code == 2004)
            return true;
        else
            return false;
    }

    //
    // PUBLIC INTERFACE:
    //

    public boolean isBold()
    {
        return this.font.isBold();
    }

    public boolean isItalic()
    {
        return this.font.isItalic();
    }

    public boolean isUnderlined()
    {
        return this.font.isUnderlined();
    }

    public int getHeight()
    {
        return this.font.getHeight();
    }

    public int getBaseline()
    {
        return this.font.getBaselinePosition();
    }

    public int charWidth(final char c)
    {
        return this.font.charWidth(c);
    }

    public int charsWidth(final char[] chars, final int offset, final int length)
    {
        return this.font.charsWidth(chars, offset, length);
    }

    public int stringWidth(final String str)
    {
        return this.font.stringWidth(str);
    }  

    public int substringWidth(final String s, final int offset, final int length)
    {
        return this.font.substringWidth(s, offset, length);
    }

    public int wrapChars(final int maxWidth, final char[] chars, final int offset, final int length)
    {
        // Returns the index of the first character that pushes the summed width past maxWidth;
        // e.g. widths 5, 5, 5 with maxWidth 12 give 2. An exact fit still counts as fitting, and
        // length 0 returns 0.
        int width = 0;
        for (int i = 0; i < length; ++i)
        {
            width += this.font.charWidth(chars[offset + i]);
            if (width > maxWidth)
                return i;
        }
        return length;
    }

    public int wrapString(final int maxWidth, final String s, final int offset,
        final int length)
    {
        // Same counting as wrapChars, reading the string with charAt from offset.
        int width = 0;
        for (int i = 0; i < length; ++i)
        {
            width += this.font.charWidth(s.charAt(offset + i));
            if (width > maxWidth)
                return i;
        }
        return length;
    }

    // These two methods are not in MIDP
    public void layoutChars(final char[] chars, final int offset, final int length,
        final int width, final int[] rw, final int align, final int rtl,
        final int platformFace, final int flags)
    {
        // Do nothing
    }

    /**
     * rw is left untouched, so callers get whatever the array already held.
     */
    public void layoutString(final String s, final int width,
        final int[] rw,
        final int align, final int rtl, final int platformFace,
        final int flags)
    {
        // Do nothing
    }

    public boolean fitsChars(final char[] chars, final int offset, final int length)
    {
        // No glyph check is made; every input is reported as drawable.
        return true;
    }

    public boolean fitsString(final String s)
    {
        return true;
    }

    public void drawChar(final Graphics g, final char c, final int x, final int y, final int anchor)
    {
        Font oldFont = g.getFont();
        g.setFont(this.font);
        g.drawChar(c, x, y, anchor);
        g.setFont(oldFont);
    }

    public void drawChars(final Graphics g, final char[] chars, final int start,
                          final int length, final int x, final int y, final int order)
    {
        Font oldFont = g.getFont();
        g.setFont(this.font);
        // order is not used and the anchor is fixed to top-left, so x and y give the top-left
        // corner of the text.
        g.drawChars(chars, start, length, x, y, Graphics.TOP | Graphics.LEFT);
        g.setFont(oldFont);
    }
    
    public void drawString(final Graphics g, final String s, final int x, final int y, final int anchor)
    {
        Font oldFont = g.getFont();
        g.setFont(this.font);
        g.drawString(s, x, y, anchor);
        g.setFont(oldFont);
    }

    public boolean isEmpty()
    {
        // The MIDP font wrapper is never empty
        return false;
    }

    /**
     * Face and size come from the current font, so the result differs only in style.
     */
    public FontWrapper deriveFont(final boolean bold, final boolean italic,
                                  final boolean underlined)
    {
        // Set style
        int style = 0;
        // STYLE_PLAIN is 0, so all three false give a plain font; flags are OR-ed, e.g. bold and
        // underlined give STYLE_BOLD | STYLE_UNDERLINED.
        if (bold)
            style = Font.STYLE_BOLD;

        if (italic)
            style |= Font.STYLE_ITALIC;
	    
        if (underlined)
            style |= Font.STYLE_UNDERLINED;

        // Return derived font
        return MidpFont.createFont(this.font.getFace(), style, this.font.getSize());
    }       
}

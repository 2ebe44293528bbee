/*
 * Font abstraction covering style flags, metrics, line wrapping, character coverage checks,
 * drawing, and the layout of text into an int array of results.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface TextFont {
	boolean isUnderlined();
	boolean isBold();
	boolean isItalic();
	int getHeight();
	int getBaseline();
    int charWidth( char ch );
    int charsWidth( char[] text, int offset, int len);
    int stringWidth( String text );
    int substringWidth( String text, int offset, int len );
    int wrapChars( int x,
    		char[] chars, int offset,
            int length );
    int wrapString( int x,
			String line, int offset,
			int length );
    boolean containsChars( char[] text, int offset, int length );
    boolean containsString( String text );
    void drawChar( Graphics g, char ch, int x, int y, int transform );
    /**
     * Unlike charsWidth and containsChars, this takes the length before the offset, so arguments
     * must follow that order.
     */
    void drawChars( Graphics g, char[] text,  int length, int offset,
    		int x, int y, int corner);
    void drawString( Graphics g, String text, int x, int y, int corner );
    TextFont deriveFont(boolean b,  boolean i, boolean u);
	boolean isMonospace();
	void layoutChars(char[] chars, int offset, int length, int width,
			int[] result, int resultIndex, int corner, int top, int padding);
	void layoutString(String text, int width, int[] result, int resultIndex,
			int corner, int top, int padding);
}

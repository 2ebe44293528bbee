package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Interface for exposing text rendering services such as text width measurement,
 * custom text truncation, and custom line wrapping.
 */
public interface FontWrapper {
	/** Return true if the font is bold. */
	public abstract boolean isBold();

	/** Return true if the font is italic. */
	public abstract boolean isItalic();

	/** Return true if text should be underlined. */
	public abstract boolean isUnderlined();

	/** Return the height of a line of text. */
	public abstract int getHeight();

	/**
	 * Return the number of pixels between the top of a character's cell and its alphabetic
	 * baseline. */
	public abstract int getBaseline();

	/** Return the width of the given char. */
	public abstract int charWidth(final char ch);

	/**
	 * Return the total width to draw the characters in the p_chars[p_offset...p_offset+p_len]
	 * string*/
	public abstract int charsWidth(
			final char[] p_chars, final int p_offset, final int p_len);

	/** Return the total width to draw the string. */
	public abstract int stringWidth(final String p_text);

	/** Return the width to draw the substring. */
	public abstract int substringWidth(
			final String p_str, final int p_offset, final int p_len);

	/**
	 * Returns the number of characters in chars[from..to]
	 * that will fit into width, starting at chars[from].
	 */
	public abstract int wrapChars(
			final int width, final char[] p_chars, final int from, final int to);

	/**
	 * String counterpart of wrapChars, over str from index from to to.
	 */
	public abstract int wrapString(
			final int width, final String str, final int from, final int to);

	/**
	 * Char-array counterpart of fitsString, for len characters starting at offset.
	 */
	public abstract boolean fitsChars(
			final char[] p_chars, final int offset, final int len);

	public abstract boolean fitsString(final String str);

	public abstract void drawChar(
			final Graphics dst, final char character, final int x, final int y, final int anchor);

	/**
	 * Unlike drawChar and drawString, the anchor comes before the coordinates here. All are int,
	 * so passing x, y, anchor in the usual order still compiles.
	 */
	public abstract void drawChars(
			final Graphics dst, final char[] data, final int offset, final int len,
			int anchor, int x0, int y0);

	public abstract void drawString(
			final Graphics dst, final String p_text, final int x, final int y, final int anchor);

	/**
	 * The three flags correspond to isBold, isItalic and isUnderlined of the returned font.
	 */
	public abstract FontWrapper deriveFont(
			final boolean bold, final boolean italic, final boolean underlined);

	public boolean isEmpty();
	/**
	 * Char-range form of layoutString: p_numChars characters of p_text starting at p_charIdx0 take
	 * the place of the String.
	 */
	public void layoutChars(
			final char[] p_text,
			final int p_charIdx0, final int p_numChars,
			int p_width,
			final int[] p_offsetRef,
			final int p_refIdx0, final int p_maxWidth,
			final int p_lineCount, final int p_maxLines);
	public void layoutString(
			final String p_text,
			final int p_width,
			final int[] p_offsetRef,
			final int p_refIdx0, final int p_maxWidth,
			final int p_lineCount, final int p_maxLines);
}

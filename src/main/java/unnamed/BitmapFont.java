/*
 * Loads a bitmap font from a resource and measures or draws text with it. load checks a shared
 * cache of loaded fonts by resource path; otherwise the constructor parses a header, the family
 * name, one record per glyph and a packed bitmap, and marks failure by leaving height at zero.
 * Measuring and drawing look up each character through findGlyph, which falls back to the glyph
 * for character 0. renderGlyph unpacks a glyph's bits into an ARGB int buffer, which the draw
 * methods pass to Graphics.drawRGB and the layout methods write straight into a caller's buffer.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont implements TextFont {
	/**
	 * Every font that load parsed successfully, shared by all instances; load and deriveFont read
	 * it while holding its lock.
	 */
	private static Vector fontCache = new Vector();
	private String name;
	private String family;
	private int height;
	private int ascent;
	/**
	 * Bit 1 is bold, bit 2 italic and bit 4 underline, as read by isBold, isItalic and
	 * isUnderlined.
	 */
	private int styleFlags;
	private int glyphCount;
	/**
	 * Maps each Character to its CellBounds; it is null when loading failed.
	 */
	private Hashtable glyphs;
	/**
	 * Bits of all glyphs packed back to back, most significant bit first, with no padding between
	 * rows or glyphs.
	 */
	private byte[] glyphBitmap;
	/**
	 * Key for character 0, whose glyph findGlyph substitutes for characters that have no glyph in
	 * the font.
	 */
	private Character defaultChar;

	/**
	 * Returns the cached font whose path matches ignoring case, or else parses a new one. A failed
	 * parse returns null and is not cached, so a later call tries the path again.
	 */
	public static BitmapFont load(String path) {

		synchronized (fontCache) {
			BitmapFont font;

			for (int index = 0; index < fontCache.size(); index++) {

				font = (BitmapFont) fontCache.elementAt(index);
				if (font.name.equalsIgnoreCase(path)) {
					return font;
				}
			}

			font = new BitmapFont(path);
			if (font.height <= 0) {
				return null;
			}

			fontCache.addElement(font);

			return font;
		}
	}

	/**
	 * Reads until len bytes are stored or the stream ends; if the stream ends early it returns
	 * quietly and the unread tail of buf keeps its earlier contents.
	 */
	private static void readFully(InputStream in, byte[] buf, int off, int len)
			throws IOException {
		while (len > 0) {
			int n = in.read(buf, off, len);
			if (n < 0) {
				break;
			}
			off += n;
			len -= n;
		}
	}

	/**
	 * Maps a signed byte to 0..255, e.g. -1 becomes 255.
	 */
	private static int unsignedByte(byte b) {
		if (b < 0) {
			return (b + 256);
		}
		return b;
	}

	private BitmapFont(String fontFile) {
		boolean ok = true;
		char c;
		int len;

		name = fontFile;
		defaultChar = new Character((char) 0);

		InputStream dis
				= this.getClass().getResourceAsStream(fontFile);

		if (dis == null) {
			ok = false;
		} else {

			// Header layout: height, ascent, style flags, glyph count as a little-endian 16-bit
			// value, then the byte length of the family name.
			byte[] header = new byte[6];
			try {
				dis.read(header, 0, 6);
			} catch (Exception e) {
				ok = false;
			}

			if (ok) {
				height = unsignedByte(header[0]);
				ascent = unsignedByte(header[1]);
				styleFlags = unsignedByte(header[2]);
				glyphCount
						= unsignedByte(header[3]) | (unsignedByte(header[4]) << 8);

				len = unsignedByte(header[5]);
				// Holds the family name followed by a 5-byte record per glyph; a 4-byte name with
				// 3 glyphs gives 19 bytes.
				byte[] strData = new byte[len + 5 * glyphCount];

				try {
					readFully(dis, strData, 0, strData.length);
				} catch (Exception e) {
					ok = false;
				}

				if (ok) {
					try {
						family = new String(strData, 0, len, "UTF-8");
					} catch (Exception e) {
						ok = false;
					}
				}

				if (ok) {
					glyphs = new Hashtable(glyphCount);
					CellBounds bounds;

					int bitOffset = 0;

					// len starts at the name length, so it indexes the first glyph record and then
					// steps by 5, e.g. 4, 9, 14.
					for (int index = 0; index < glyphCount; index++, len += 5) {
						c = (char) (unsignedByte(strData[len])
								| (unsignedByte(strData[len + 1]) << 8));
						// The last three record bytes form one value: byte 2 gives bits 0-7, byte
						// 4 gives bits 8-15 and byte 3 gives bits 16-23.
						int pos = unsignedByte(strData[len + 2])
								| (unsignedByte(strData[len + 3]) << 16)
								| (unsignedByte(strData[len + 4]) << 8);
						bounds = new CellBounds(this, height, pos, bitOffset);
						glyphs.put(new Character(c), bounds);
						// Each glyph is given the running bit offset, which then grows by that
						// glyph's area so the next glyph's bits follow on.
						bitOffset += bounds.area();
					}

					// Rounds the total bit count up to whole bytes, e.g. 13 bits need (13+7)/8 = 2
					// bytes.
					int byteLen = (bitOffset + 7) / 8;

					glyphBitmap = new byte[byteLen];
					try {
						readFully(dis, glyphBitmap, 0, byteLen);
					} catch (Exception e) {
						ok = false;
					}
				}
			}

			try {
				dis.close();
			} catch (Exception e) {
			}
		}

		// A zero height is how load detects the failure.
		if (!ok) {
			name = null;
			family = null;
			height = 0;
			styleFlags = 0;
			glyphCount = 0;
			glyphs = null;
			glyphBitmap = null;
		}
	}

	public final boolean isBold() {
		return (styleFlags & 1) != 0;
	}

	public final boolean isItalic() {
		return (styleFlags & 2) != 0;
	}

	public final boolean isUnderlined() {
		return (styleFlags & 4) != 0;
	}

	public final int getHeight() {
		return height;
	}

	public final int getBaseline() {
		return ascent;
	}

	/**
	 * Returns null when loading failed or when neither ch nor character 0 has a glyph.
	 */
	private CellBounds findGlyph(char ch) {
		if (glyphs == null) {
			return null;
		}

		CellBounds bounds = (CellBounds) glyphs.get(new Character(ch));

		if (bounds == null) {
			bounds = (CellBounds) glyphs.get(defaultChar);
		}

		return bounds;
	}

	/**
	 * Advance width in pixels; 0 for a character with no glyph and no fallback.
	 */
	public final int charWidth(char ch) {
		CellBounds bounds;

		bounds = findGlyph(ch);

		if (bounds == null) {
			return 0;
		}

		return bounds.sizeX;
	}

	public final int charsWidth(char[] chArray, int startIndex, int numChars) {
		int width = 0;

		for (int index = 0; index < numChars; index++) {
			width += charWidth(chArray[startIndex + index]);
		}

		return width;
	}

	public final int stringWidth(String string) {
		int width = 0;
		int count = string.length();

		for (int index = 0; index < count; index++) {
			width += charWidth(string.charAt(index));
		}

		return width;
	}

	public final int substringWidth(String string, int startIndex,
			int numChars) {
		int width = 0;

		for (int index = 0; index < numChars; index++) {
			width += charWidth(string.charAt(index + startIndex));
		}

		return width;
	}

	/**
	 * Returns how many characters fit in maxWidth, which is the index of the first character that
	 * pushes the running width past it. With widths 5, 5, 5 and maxWidth 12 the third character
	 * brings the total to 15, so 2 is returned.
	 */
	public final int wrapChars(int maxWidth, char[] chArray, int startIndex,
			int maxLength) {
		int width = 0;
		int index = 0;

		for (index = 0; index < maxLength; index++) {
			width += charWidth(chArray[startIndex + index]);
			if (width > maxWidth) {
				return index;
			}
		}

		return maxLength;
	}

	public final int wrapString(int maxWidth, String text, int startIndex,
			int maxLength) {
		int width = 0;
		int index = 0;

		for (index = 0; index < maxLength; index++) {
			width += charWidth(text.charAt(startIndex + index));
			if (width > maxWidth) {
				return index;
			}
		}

		return maxLength;
	}

	/**
	 * Checks only the exact character, without the character 0 fallback used for drawing.
	 */
	private boolean hasGlyph(char ch) {
		return glyphs.containsKey(new Character(ch));
	}

	/**
	 * endIndex acts as a count of characters starting at startIndex.
	 */
	public final boolean containsChars(char[] chArray, int startIndex, int endIndex) {
		for (int index = 0; index < endIndex; index++) {
			if (!hasGlyph(chArray[startIndex + index])) {
				return false;
			}
		}

		return true;
	}

	public final boolean containsString(String text) {
		int count = text.length();

		for (int index = 0; index < count; index++) {
			if (!hasGlyph(text.charAt(index))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * slot is the glyph's bit position in glyphBitmap, so slot 10 starts at byte 1 with mask 1<<5.
	 * Only set bits are written and every other pixel in dest keeps its value. After each row,
	 * destIndex skips stride - spanX entries to reach the start of the next row.
	 */
	private void renderGlyph(CellBounds bounds, int color, int[] dest,
			int screenX, int screenY, int stride) {
		int srcIndex
				= bounds.slot / 8;
		int srcBit = 1 << (7 - bounds.slot % 8);
		int destIndex = screenX + screenY * stride;
		int destAdvance = stride - bounds.spanX;
		int x;

		for (int y = bounds.spanY; y > 0; y--) {
			for (x = bounds.spanX; x > 0; x--) {
				if ((glyphBitmap[srcIndex] & srcBit) != 0) {
					dest[destIndex] = color;
				}
				destIndex++;
				// After the lowest bit, move to the highest bit of the next byte; rows are not
				// byte aligned.
				if (srcBit == 1) {
					srcBit = 128;
					srcIndex++;
				} else {
					srcBit >>= 1;
				}
			}
			destIndex += destAdvance;
		}
	}

	/**
	 * Vertical shift from the anchor point to the top of the cell, tested in the order TOP,
	 * VCENTER, BOTTOM, BASELINE; height 12 with VCENTER gives -6.
	 */
	private int alignOffset(int align) {
		if ((align & Graphics.TOP) != 0) {
			return 0;
		}
		if ((align & Graphics.VCENTER) != 0) {
			return -(height >> 1);
		}
		if ((align & Graphics.BOTTOM) != 0) {
			return -height;
		}
		if ((align & Graphics.BASELINE) != 0) {
			return -ascent;
		}
		return 0;
	}

	public final void drawChar(Graphics g, char ch, int x, int y, int align) {
		// Passing TOP|LEFT makes the offset 0, so y is taken as the top of the cell.
		y += alignOffset(Graphics.TOP | Graphics.LEFT);

		int clipY = g.getClipY();

		// Returns early when the cell lies wholly above or below the clip rectangle.
		if (y + height <= clipY) {
			return;
		}
		if (y > clipY + g.getClipHeight()) {
			return;
		}

		CellBounds bounds = findGlyph(ch);

		if (bounds == null) {
			return;
		}
		// A glyph with a negative slot has no bitmap to draw.
		if (bounds.slot < 0) {
			return;
		}
		int clipX = g.getClipX();
		if (x + bounds.sizeX <= clipX) {
			return;
		}
		if (x > clipX + g.getClipWidth()) {
			return;
		}

		// Unset entries stay 0, which drawRGB with alpha processing treats as fully transparent,
		// while the colour's alpha is forced to fully opaque.
		int[] temp = new int[bounds.spanX * bounds.spanY];
		renderGlyph(bounds, g.getColor() | 0xFF000000, temp, 0, 0,
				bounds.spanX);
		g.drawRGB(temp, 0, bounds.spanX, x + bounds.originX, y + bounds.originY,
				bounds.spanX, bounds.spanY, true);
	}

	public final void drawChars(Graphics g, char[] chArray, int startIndex,
			int renderCount, int x, int y, int align) {
		y += alignOffset(Graphics.TOP | Graphics.LEFT);

		int clipY = g.getClipY();

		if (y + height <= clipY) {
			return;
		}
		if (y > clipY + g.getClipHeight()) {
			return;
		}

		CellBounds bounds;
		byte sizeX;
		int[] temp;

		int clipX = g.getClipX();
		int right = clipX + g.getClipWidth();
		int color = g.getColor() | 0xFF000000;

		// Drawing stops once x passes the clip's right edge. Glyphs left of the clip and glyphs
		// with a negative slot are not drawn but still advance x.
		for (int index = 0; index < renderCount; index++) {
			if (x > right) {
				return;
			}

			bounds = findGlyph(chArray[index + startIndex]);
			if (bounds == null) {
				continue;
			}
			sizeX = bounds.sizeX;
			if (x + sizeX > clipX && bounds.slot >= 0) {
				temp = new int[bounds.spanX * bounds.spanY];
				renderGlyph(bounds, color, temp, 0, 0, bounds.spanX);
				g.drawRGB(temp, 0, bounds.spanX, x + bounds.originX, y + bounds.originY,
						bounds.spanX, bounds.spanY, true);
			}
			x += sizeX;
		}
	}

	public final void drawString(Graphics g, String text, int x, int y, int align) {
		int strLen = text.length();
		y += alignOffset(align);

		int clipY = g.getClipY();

		if (y + height <= clipY) {
			return;
		}
		if (y > clipY + g.getClipHeight()) {
			return;
		}

		CellBounds bounds;
		byte sizeX;
		int[] temp;

		// RIGHT shifts x left by the whole text width and HCENTER by half of it, e.g. width 40 at
		// x 100 centres from 80.
		if ((align & Graphics.RIGHT) != 0) {
			x -= substringWidth(text, 0, strLen);
			align = (align & ~Graphics.RIGHT) | Graphics.LEFT;
		} else if ((align & Graphics.HCENTER) != 0) {
			x -= substringWidth(text, 0, strLen) >> 1;
			align = (align & ~Graphics.HCENTER) | Graphics.LEFT;
		}

		int clipX = g.getClipX();
		int right = clipX + g.getClipWidth();
		int color = g.getColor() | 0xFF000000;

		for (int index = 0; index < strLen; index++) {
			if (x > right) {
				return;
			}

			bounds = findGlyph(text.charAt(index));
			if (bounds == null) {
				continue;
			}

			sizeX = bounds.sizeX;
			if (x + sizeX > clipX && bounds.slot >= 0) {
				temp = new int[bounds.spanX * bounds.spanY];
				renderGlyph(bounds, color, temp, 0, 0, bounds.spanX);
				g.drawRGB(temp, 0, bounds.spanX, x + bounds.originX, y + bounds.originY,
						bounds.spanX, bounds.spanY, true);
			}
			x += sizeX;
		}
	}

	/**
	 * Searches only fonts already in the cache for the same family with matching style flags;
	 * returns this when none matches, without loading anything.
	 */
	public final TextFont deriveFont(boolean bold, boolean italic,
			boolean underline) {
		synchronized (fontCache) {
			BitmapFont font;

			for (int index = 0; index < fontCache.size(); index++) {

				font = (BitmapFont) fontCache.elementAt(index);
				if (!font.family.equalsIgnoreCase(family)) {
					continue;
				}
				if (font.isBold() != bold) {
					continue;
				}
				if (font.isItalic() != italic) {
					continue;
				}
				if (font.isUnderlined() != underline) {
					continue;
				}
				return font;
			}
		}

		return this;
	}

	public final boolean isMonospace() {
		return true;
	}

	/**
	 * Writes straight into dest with no clipping, so dest must cover every pixel touched. Each
	 * glyph lands at startX plus its originX, and startX then advances by sizeX.
	 */
	public final void layoutChars(char[] chArray, int startPos, int length, int color,
			int[] dest, int stride, int positionRandom, int startX, int baseX) {
		CellBounds bounds;

		for (int index = 0; index < length; index++) {
			bounds = findGlyph(chArray[index + startPos]);

			if (bounds == null) {
				continue;
			}

			renderGlyph(bounds, color, dest, startX + bounds.originX, baseX + bounds.originY, stride);
			startX += bounds.sizeX;
		}
	}

	/**
	 * Works like layoutChars, over the whole string.
	 */
	public final void layoutString(String text, int color, int[] dest,
			int stride, int positionRandom, int startX, int baseX) {
		int strLen = text.length();

		CellBounds bounds;

		for (int index = 0; index < strLen; index++) {
			bounds = findGlyph(text.charAt(index));

			if (bounds == null) {
				continue;
			}

			// baseX gives the target row.
			renderGlyph(bounds, color, dest, startX + bounds.originX, baseX + bounds.originY,
					stride);
			startX += bounds.sizeX;
		}
	}
}

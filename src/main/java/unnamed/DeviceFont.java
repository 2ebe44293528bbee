/*
 * Wraps a MIDP Font behind the TextFont interface: measuring, wrapping and drawing delegate to the
 * wrapped font, and deriveFont builds a font of the same face and size. Static helpers turn a
 * seconds timestamp into localized relative-time text through Localizer string ids, falling back
 * to a per-language numeric date built by formatDate and padLeft.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DeviceFont implements TextFont {

	private Font font;

	public DeviceFont(Font f) {
		font = f;
	}

	public DeviceFont() {
	}

	public static DeviceFont ofStyle(int face, int style, int size) {
		return new DeviceFont(Font.getFont(face, style, size));
	}

	public static boolean isValidSize(int size) {
		// Any size of 1 or more is accepted.
		return size >= 1;
	}

	/**
	 * Return true for code 2004
	 */
	public static boolean isSpecialCode(int code) {
		return code == 2004;
	}

	public boolean isUnderlined() {
		return font.isUnderlined();
	}

	public boolean isBold() {
		return font.isBold();
	}

	public boolean isItalic() {
		return font.isItalic();
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int getBaseline() {
		return font.getBaselinePosition();
	}

	public int charWidth(char x) {
		return font.charWidth(x);
	}

	public int charsWidth(char[] chars, int offset, int length) {
		return font.charsWidth(chars, offset, length);
	}

	public int stringWidth(String str) {
		return font.stringWidth(str);
	}

	public int substringWidth(String str, int offset, int length) {
		return font.substringWidth(str, offset, length);
	}

	/**
	 * Counts how many characters from offset fit within width, returning the index of the first
	 * one that overflows. With width 12 and 5-pixel characters the totals are 5, 10, 15, so 2 is
	 * returned; if all fit, length.
	 */
	public int wrapChars(int width, char[] str, int offset, int length) {
		int totalWidth = 0;

		for (int i = 0; i < length; i++) {
			totalWidth += font.charWidth(str[offset + i]);
			if (totalWidth > width) {
				return i;
			}
		}

		return length;
	}

	/**
	 * Same counting as wrapChars, reading from a String.
	 */
	public int wrapString(int width, String str, int offset, int length) {
		int totalWidth = 0;

		for (int i = 0; i < length; i++) {
			totalWidth += font.charWidth(str.charAt(offset + i));
			if (totalWidth > width) {
				return i;
			}
		}

		return length;
	}

	/**
	 * Reports every glyph as present without consulting the font.
	 */
	public boolean containsChars(char[] chars, int offset, int length) {
		return true;
	}

	public boolean containsString(String str) {
		return true;
	}

	/**
	 * Sets the wrapped font only for the call and restores the caller's font afterwards; drawChars
	 * and drawString do the same.
	 */
	public void drawChar(Graphics g, char chr, int x, int y, int anchor) {
		Font prev = g.getFont();
		g.setFont(font);
		g.drawChar(chr, x, y, anchor);
		g.setFont(prev);
	}

	public void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
		Font prev = g.getFont();
		g.setFont(font);
		g.drawChars(chars, offset, length, x, y, anchor);
		g.setFont(prev);
	}

	public void drawString(Graphics g, String str, int x, int y, int anchor) {
		Font prev = g.getFont();
		g.setFont(font);
		g.drawString(str, x, y, anchor);
		g.setFont(prev);
	}

	/**
	 * Keeps face and size and ORs together only the requested style bits; with all flags false the
	 * style is 0, the plain style.
	 */
	public TextFont deriveFont(boolean bold, boolean italic, boolean underline) {
		int tmpStyle = 0;

		if (bold) {
			tmpStyle |= Font.STYLE_BOLD;
		}

		if (italic) {
			tmpStyle |= Font.STYLE_ITALIC;
		}

		if (underline) {
			tmpStyle |= Font.STYLE_UNDERLINED;
		}

		return DeviceFont.ofStyle(font.getFace(), tmpStyle, font.getSize());
	}

	public boolean isMonospace() {
		return false;
	}

	public void layoutChars(char[] chars, int charIndex, int numChars, int wrapWidth, int[] numBreaks, int numBreaksIndex, int maxBreaks, int flags, int startIndex) {
	}

	public void layoutString(String str, int wrapWidth, int[] numBreaks, int numBreaksIndex, int maxBreaks, int flags, int startIndex) {
		int length = str.length();
		char[] charArray = str.toCharArray();
	}

	/**
	 * Both values are in seconds, as the timestamp is multiplied by 1000 for Date; 0, -1 and
	 * timestamps later than now give an empty string.
	 */
	public static String formatElapsed(long timestamp, long now) {
		if (timestamp == 0 || timestamp == -1) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		long offset = now - timestamp;

		if (offset < 0) {
			return "";
		} else if (offset < 7200) {
			if (offset < 60) {
				int seconds = (int) offset;

				if (seconds == 1) {
					buffer.append(Stopwatch.replace(Localizer.getString(173), "%d", String.valueOf(seconds)));
				} else {
					buffer.append(Stopwatch.replace(Localizer.getString(174), "%d", String.valueOf(seconds)));
				}
			} else {
				int minutes = (int) (offset / 60);

				if (minutes == 1) {
					buffer.append(Stopwatch.replace(Localizer.getString(166), "%d", String.valueOf(minutes)));
				} else if (minutes <= 50) {
					buffer.append(Stopwatch.replace(Localizer.getString(167), "%d", String.valueOf(minutes)));
				} else {
					buffer.append(Localizer.getString(153));
				}
			}
		} else {
			// Here hours is at least 2; below 24 it goes through string 160, so 7200 s gives 2.
			int hours = (int) (offset / 3600);

			if (hours < 24) {
				buffer.append(Stopwatch.replace(Localizer.getString(160), "%d", String.valueOf(hours)));
			} else {
				// days truncates, so 86400 to 172799 s count as one day and use string 180; 2 to 6
				// days give a weekday name.
				int days = (int) (offset / 86400);

				if (days == 1) {
					buffer.append(Localizer.getString(180));
				} else if (days < 7) {
					// The weekday uses the default Calendar time zone; string 171 and a space are
					// put in front only when that string is non-empty.
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(timestamp * 1000));
					int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
					String dowName = null;
					StringBuffer dowBuffer = new StringBuffer();
					String plural = Localizer.getString(171);

					if (plural.length() > 0) {
						dowBuffer.append(plural);
						dowBuffer.append(' ');
					}

					switch (dayOfWeek) {
						case Calendar.SUNDAY: {
							dowBuffer.append(Localizer.getString(176));
							break;
						}
						case Calendar.MONDAY: {
							dowBuffer.append(Localizer.getString(168));
							break;
						}
						case Calendar.TUESDAY: {
							dowBuffer.append(Localizer.getString(178));
							break;
						}
						case Calendar.WEDNESDAY: {
							dowBuffer.append(Localizer.getString(179));
							break;
						}
						case Calendar.THURSDAY: {
							dowBuffer.append(Localizer.getString(177));
							break;
						}
						case Calendar.FRIDAY: {
							dowBuffer.append(Localizer.getString(158));
							break;
						}
						case Calendar.SATURDAY: {
							dowBuffer.append(Localizer.getString(172));
							break;
						}
					}

					dowName = dowBuffer.toString();
					buffer.append(dowName);
				} else {
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(timestamp * 1000));
					// Calendar.MONTH is zero-based, so 1 is added before formatting.
					String dateStr = formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
					buffer.append(dateStr);
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Inserts leading zeros until the text reaches length; longer numbers stay whole, so
	 * padLeft(7, 2) is 07, padLeft(123, 2) stays 123 and length 1 never pads.
	 */
	private static String padLeft(int number, int length) {
		StringBuffer buffer = new StringBuffer(length);
		buffer.append(number);

		while (buffer.length() < length) {
			buffer.insert(0, '0');
		}

		return buffer.toString();
	}

	/**
	 * Chooses a layout by language-code prefix: cs d. m. yyyy, da and nl d-m-yy, de and no d.m.yy,
	 * pl, pt, bg and ro dd.mm.yyyy, sv yyyy-mm-dd, zh year, month and day each followed by a
	 * suffix, otherwise dd/mm/yyyy. Buffer capacities are only starting sizes.
	 */
	private static String formatDate(int year, int month, int day) {
		String loc = Localizer.getCurrentLanguage();

		if (loc.startsWith("cs")) {
			StringBuffer buffer = new StringBuffer(12);
			buffer.append(padLeft(day, 1));
			buffer.append(". ");
			buffer.append(padLeft(month, 1));
			buffer.append(". ");
			buffer.append(padLeft(year, 4));
			return buffer.toString();
		} else if (loc.startsWith("da") || loc.startsWith("nl")) {
			StringBuffer buffer = new StringBuffer(8);
			buffer.append(padLeft(day, 1));
			buffer.append("-");
			buffer.append(padLeft(month, 1));
			buffer.append("-");
			// year % 100 keeps the last two digits, padded so 5 becomes 05.
			buffer.append(padLeft(year % 100, 2));
			return buffer.toString();
		} else if (loc.startsWith("de") || loc.startsWith("no")) {
			StringBuffer buffer = new StringBuffer(8);
			buffer.append(padLeft(day, 1));
			buffer.append(".");
			buffer.append(padLeft(month, 1));
			buffer.append(".");
			buffer.append(padLeft(year % 100, 2));
			return buffer.toString();
		} else if (loc.startsWith("pl") || loc.startsWith("pt") || loc.startsWith("bg") || loc.startsWith("ro")) {
			StringBuffer buffer = new StringBuffer(10);
			buffer.append(padLeft(day, 2));
			buffer.append(".");
			buffer.append(padLeft(month, 2));
			buffer.append(".");
			buffer.append(padLeft(year, 4));
			return buffer.toString();
		} else if (loc.startsWith("sv")) {
			StringBuffer buffer = new StringBuffer(10);
			buffer.append(padLeft(year, 4));
			buffer.append("-");
			buffer.append(padLeft(month, 2));
			buffer.append("-");
			buffer.append(padLeft(day, 2));
			return buffer.toString();
		} else if (loc.startsWith("zh")) {
			String yy;
			String mm;
			String dd;
			// The three suffixes are decoded from UTF-8 byte arrays; if decoding throws, each
			// becomes a hyphen.
			try {
				byte[] yearStr = new byte[] { (byte) 229, (byte) 185, (byte) 180 };
				yy = new String(yearStr, "UTF-8");
				byte[] monthStr = new byte[] { (byte) 230, (byte) 156, (byte) 136 };
				mm = new String(monthStr, "UTF-8");
				byte[] dayStr = new byte[] { (byte) 230, (byte) 151, (byte) 165 };
				dd = new String(dayStr, "UTF-8");
			} catch (Exception e) {
				yy = "-";
				mm = "-";
				dd = "-";
			}

			StringBuffer buffer = new StringBuffer(11);
			buffer.append(padLeft(year, 4));
			buffer.append(yy);
			buffer.append(padLeft(month, 1));
			buffer.append(mm);
			buffer.append(padLeft(day, 1));
			buffer.append(dd);
			return buffer.toString();
		} else {
			StringBuffer buffer = new StringBuffer(10);
			buffer.append(padLeft(day, 2));
			buffer.append("/");
			buffer.append(padLeft(month, 2));
			buffer.append("/");
			buffer.append(padLeft(year, 4));
			return buffer.toString();
		}
	}

}

/*
 * Holds the active UI string table. setLanguage reads the language list from "/languageInfo.txt"
 * the first time, then loads "/<code>/strings.txt" for the preferred code, then the device locale,
 * then en-US. For each it tries the full code first and then its first two letters. A successful
 * loadLanguage replaces the table, saves the code through Settings.setTheme and calls onTick on
 * every registered Ticker. Each list entry reuses FriendInfo: title holds the display name, url
 * the code and visible the third field's flag.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Localizer {
	private static String[] strings = null;
	private static String currentLanguage = null;
	private static Vector languages = new Vector();
	private static Vector listeners = null;

	public static void addListener(Ticker listener) {
		if (listeners == null) {
			listeners = new Vector();
		}
		listeners.addElement(listener);
	}

	private static void notifyListeners() {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); ++i) {
				((Ticker) listeners.elementAt(i)).onTick();
			}

		}
	}

	public static String[] getLanguageNames() {
		int count;
		// Returns null rather than an empty array when no list has been loaded.
		if ((count = languages.size()) != 0) {
			String[] names = new String[count];
			for (int i = 0; i < count; ++i) {
				names[i] = ((FriendInfo) languages.elementAt(i)).title;
			}
			return names;
		}
		return null;
	}

	/**
	 * Maps a display name to its code, or null if none matches.
	 */
	public static String getLanguageName(String title) {
		String result = null;
		for (int i = 0; i < languages.size() && result == null; ++i) {
			FriendInfo info;
			if ((info = (FriendInfo) languages.elementAt(i)) != null) {
				if (title.equals(info.title)) {
					result = info.url;
				}
			}
		}
		return result;
	}

	/**
	 * Maps the saved code back to its display name and otherwise falls back to the first entry, so
	 * the list must not be empty.
	 */
	public static String detectLanguage() {
		String saved;
		try {
			saved = Settings.getInstance().getTheme();
		} catch (Exception ignore) {
			saved = null;
		}
		if (saved != null) {
			if (saved.length() > 0) {
				for (int i = 0; i < languages.size(); ++i) {
					FriendInfo info = (FriendInfo) languages.elementAt(i);
					if (saved.equals(info.url)) {
						return info.title;
					}
				}
			}
		}
		return ((FriendInfo) languages.elementAt(0)).title;
	}

	public static void setLanguage(String preferred, boolean force) {
		InputStream stream;
		// Parsed only while the list is empty, and only what one read returns, up to 4096 bytes.
		if ((languages == null || languages.size() <= 0) && (stream = openResource("/languageInfo.txt")) != null) {
			languages = new Vector();
			byte[] buffer = new byte[4096];
			try {
				int read = stream.read(buffer);
				stream.close();
				String[] lines;
				if ((lines = TextUtil.splitString(new String(buffer, 0, read, "UTF-8"), '\n')) != null) {
					for (int i = 0; i < lines.length; ++i) {
						String[] fields;
						if ((fields = TextUtil.splitString(lines[i], ';')) != null) {
							// Each line is name;code;flag, and lines with fewer than three fields
							// are skipped.
							if (fields.length >= 3) {
								FriendInfo info;
								(info = new FriendInfo()).title = fields[0].trim();
								info.url = fields[1].trim();
								info.visible = fields[2].trim().equalsIgnoreCase("true");
								languages.addElement(info);
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// try the preferred language, then the device locale, then en-US
		boolean loaded = false;
		// For "pt-BR" an attempt tries "pt-BR" and then "pt"; the loop stops at the first success.
		for (int attempt = 0; attempt < 3 && !loaded; ++attempt) {
			String locale;
			switch (attempt) {
				case 0:
					locale = preferred;
					break;
				case 1:
					locale = System.getProperty("microedition.locale");
					break;
				default:
					locale = "en-US";
			}
			if (locale != null) {
				if (locale.length() > 0) {
					if (!(loaded = loadLanguage(locale, true))) {
						loaded = loadLanguage(locale.substring(0, 2), true);
					}
				}
			}
		}
	}

	public static boolean loadLanguage(String language, boolean force) {
		String[] lines;
		if ((lines = readLines(openResource(new StringBuffer().append("/").append(language).append("/strings.txt").toString()))) == null) {
			return false;
		}
		Localizer.currentLanguage = language;
		strings = lines;
		if (language != null) {
			if (!language.equals("")) {
				try {
					Settings.getInstance().setTheme(language);
				} catch (Exception ignore) {
				}
			}

		}
		notifyListeners();
		return true;
	}

	public static String getCurrentLanguage() {
		return currentLanguage;
	}

	public static String getString(int index) {
		if (strings != null) {
			if (index >= 0) {
				if (index < strings.length) {
					return strings[index];
				}
			}
		}
		// A missing table or out-of-range index gives a marker, for example "?7?" for 7.
		return new StringBuffer().append("?").append(index).append("?").toString();
	}

	public static boolean isRtl(String code) {
		if (code != null) {
			if (code.length() > 0) {
				String lower = code.toLowerCase();
				for (int i = 0; i < languages.size(); ++i) {
					FriendInfo info;
					// Codes compare case-insensitively; the result is that entry's third-field
					// flag, or false.
					if ((info = (FriendInfo) languages.elementAt(i)).url.equalsIgnoreCase(lower)) {
						return info.visible;
					}
				}
				return false;
			}
		}
		return false;
	}

	private static InputStream openResource(String path) {
		InputStream stream;
		try {
			// path.getClass() is String.class, and the leading "/" makes the lookup absolute.
			if ((stream = path.getClass().getResourceAsStream(path)) == null) {
				throw new IOException(new StringBuffer().append("File not found: ").append(path).toString());
			}
		} catch (Throwable e) {
			return null;
		}
		return new ReadAheadInputStream(stream, (byte) 0);
	}

	// first line holds the number of strings that follow
	private static String[] readLines(InputStream stream) {
		byte[] buffer = new byte[4096];
		String[] lines = null;
		if (stream != null) {
			int count = 0;
			try {
				int length = 0;
				int ch;
				// LF ends a line and CR is skipped; bytes past 4096 in a line are dropped, and
				// text after the last LF is never stored. "2\nHi\nBye\n" gives {"Hi","Bye"}. Any
				// exception ends reading and keeps what was filled, and a bad count line leaves
				// null.
				while ((ch = stream.read()) != -1) {
					switch (ch) {
						case 10: {
							String line = new String(buffer, 0, length, "UTF-8");
							if (lines == null) {
								lines = new String[Integer.parseInt(line)];
							} else {
								lines[count++] = line;
							}
							length = 0;
							break;
						}
						case 13:
							break;
						default: {
							if (length < 4096) {
								buffer[length++] = (byte) ch;
							}
						}
					}
				}
				stream.close();
			} catch (Throwable e) {
			}
		}
		return lines;
	}
}

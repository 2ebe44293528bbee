/*
 * Implements a multi-tap keypad text field drawn as a sprite. Key states arrive through handleKey,
 * and digit keys cycle through locale character tables while a character is being composed;
 * timeouts read from GameEngine's start time either commit that character or swap it for the key's
 * digit. The text lives in one StringBuffer, and every edit goes through deleteRange or
 * handleKeyPress, after which shiftLines and relayout keep the parallel per-line vectors in step
 * and updateSelection clamps the caret, scrolls and repositions it. In word-wrap mode the vectors
 * hold every wrapped line; otherwise they hold one horizontally scrolling window. paint draws the
 * visible lines with the selection, a blinking caret and an InputIndicator showing the case mode
 * and the candidate characters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextEditor extends AnimatedSprite {

	// Character sets
	
  private static final String[] defaultLowerChars = {".,-?!'@_:;/()%1", "abcå\u00e4æ\u00e02", "def\u00e8\u00e93",
      "ghi\u00ec4", "jkl5", "mnoñ\u00f6ø\u00f26", "pqrsß7", "tuv\u00fc\u00f98", "wxyz9"};
  /**
   * Upper tables are read in every mode except lower case (mode 1) and keep the same nine-row
   * layout as their lower partner.
   */
  private static final String[] defaultUpperChars = {".,-?!'@_:;/()%1", "ABCÅÄÆÀ2", "DEFÈÉ3", "GHIÌ4", "JKL5",
      "MNOÑÖØÒ6", "PQRSß7", "TUVÜÙ8", "WXYZ9"};
  private static final String[] danishLowerChars = {".,-?!'@_:;/()%1", "abc\u00e6\u00e5\u00e1\u00e0\u00e42", "def\u00e9\u00e83",
      "ghi4", "jkl5", "mno\u00f8\u00f6\u00f3\u00f2\u00f46", "pqrs\u00df7", "tuv\u00fc8", "wxyz9"};
  private static final String[] danishUpperChars = {".,-?!'@_:;/()%1", "ABCÆÅÁÀÄ2", "DEFÉÈ3",
      "GHI4", "JKL5", "MNOØÖÓÒÔ6", "PQRSß7", "TUVÜ8", "WXYZ9"};
  private static final String[] dutchLowerChars = {".,-?!'@_:;/()%1", "abc\u00e7\u00e4\u00e1\u00e0\u00e22",
      "def\u00eb\u00e9\u00e8\u00ea3", "ghi\u00ef\u00ed\u00ec\u00ee4", "jkl5", "mno\u00f6\u00f3\u00f2\u00f46",
      "pqrs\u00df7", "tuv\u00fc\u00fa\u00fb\u00f98", "wxyz9"};
  private static final String[] dutchUpperChars = {".,-?!'@_:;/()%1", "ABCÇÄÁÀÂ2", "DEFËÉÈÊ3",
      "GHIÏÍÌÎ4", "JKL5", "MNOÖÓÒÔ6", "PQRSß7", "TUVÜÚÛÙ8", "WXYZ9"};
	   private static final String[] englishLowerChars = new String[]
      {
	   ".,-?!'@_:;/()%1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
	  private static final String[] englishUpperChars = new String[]
      {
	   ".,-?!'@_:;/()%1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
  private static final String[] frenchLowerChars = {".,-?!'@_:;/()%1", "abc\u00e7\u00e0\u00e2\u00e1\u00e42",
      "def\u00e9\u00e8\u00ea\u00eb3", "ghi\u00ee\u00ef\u00ed4", "jkl5", "mno\u00f4\u00f3\u00f6\u00f16",
      "pqrs\u00df7", "tuv\u00f9\u00fb\u00fa\u00fc8", "wxyz9"};
  private static final String[] frenchUpperChars = {".,-?!'@_:;/()%1", "ABCÇÀÂÁÄ2", "DEFÉÈÊË3",
      "GHIÎÏÍ4", "JKL5", "MNOÔÓÖÑ6", "PQRSß7", "TUVÙÛÚÜ8", "WXYZ9"};
  private static final String[] germanLowerChars = {".,-?!'@_:;/()%1", "abc\u00e4\u00e1\u00e02", "def\u00e9\u00e83", "ghi4", "jkl5",
      "mno\u00f66", "pqrs\u00df7", "tuv\u00fc8", "wxyz9"};
  private static final String[] germanUpperChars = {".,-?!'@_:;/()%1", "ABCÄÁÀ2", "DEFÉÈ3", "GHI4", "JKL5",
      "MNOÖ6", "PQRSß7", "TUVÜ8", "WXYZ9"};
  private static final String[] italianLowerChars = {".,-?!'@_:;/()%1", "abc\u00e02", "def\u00e8\u00e93", "ghi\u00ec4", "jkl5",
      "mno\u00f26", "pqrs7", "tuv\u00f98", "wxyz9"};
  private static final String[] italianUpperChars = {".,-?!'@_:;/()%1", "ABCÀ2", "DEFÈÉ3", "GHIÌ4", "JKL5",
      "MNOÒ6", "PQRS7", "TUVÙ8", "WXYZ9"};
  private static final String[] norwegianLowerChars = {".,-?!'@_:;/()%1", "abc\u00e5\u00e6\u00e1\u00e0\u00e42", "def\u00e9\u00e83",
      "ghi4", "jkl5", "mno\u00f8\u00f3\u00f2\u00f4\u00f66", "pqrs\u00df7", "tuv\u00fc8", "wxyz9"};
  private static final String[] norwegianUpperChars = {".,-?!'@_:;/()%1", "ABCÅÆÁÀÄ2", "DEFÉÈ3",
      "GHI4", "JKL5", "MNOØÓÒÔÖ6", "PQRSß7", "TUVÜ8", "WXYZ9"};
  private static final String[] swedishLowerChars = {".,-?!'@_:;/()%1", "abc\u00e5\u00e42", "def\u00e93", "ghi4", "jkl5",
      "mno\u00f66", "pqrs7", "tuv\u00fc8", "wxyz9"};
  private static final String[] swedishUpperChars = {".,-?!'@_:;/()%1", "ABCÅÄ2", "DEFÉ3", "GHI4", "JKL5",
      "MNOÖ6", "PQRS7", "TUVÜ8", "WXYZ9"};
  /**
   * The Spanish key-1 strings carry two extra punctuation marks before '%', so they are 17
   * characters long instead of 15.
   */
  private static final String[] spanishLowerChars = {".,-?!'@_:;/()¿¡%1", "abc\u00e1\u00e3\u00e72", "def\u00e93",
      "ghi\u00ed4", "jkl5", "mno\u00f3\u00f16", "pqrs7", "tuv\u00fa\u00fc8", "wxyz9"};
  private static final String[] spanishUpperChars = {".,-?!'@_:;/()¿¡%1", "ABCÁÃÇ2", "DEFÉ3",
      "GHIÍ4", "JKL5", "MNOÓÑ6", "PQRS7", "TUVÚÜ8", "WXYZ9"};
  private static final String[] portugueseLowerChars = {".,-?!'@_:;/()%1", "abc\u00e7\u00e3\u00e1\u00e0\u00e22", "def\u00e9\u00ea3",
      "ghi\u00ed4", "jkl5", "mno\u00f5\u00f3\u00f4\u00f16", "pqrs7", "tuv\u00fa\u00fc8", "wxyz9"};
  private static final String[] portugueseUpperChars = {".,-?!'@_:;/()%1", "ABCÇÃÁÀÂ2", "DEFÉÊ3",
      "GHIÍ4", "JKL5", "MNOÕÓÔÑ6", "PQRS7", "TUVÚÜ8", "WXYZ9"};

  /**
   * Stays null until the first constructor call fills it from the code table below via
   * stringsFromCodes, which happens before that constructor's own setLocale call.
   */
  private static String[] bulgarianLowerChars = null;
  /**
   * Rows hold Unicode code points, one row per key as in the string tables, each ending with the
   * key's digit. Every value is below 0x800, the range that the two-byte encoding in utf8FromCodes
   * can hold.
   */
  private static final int[][] bulgarianLowerCodes = new int[][]
      {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {0x0430, 0x0431, 0x0432, 0x0433, 0x0491, '2'},
        {0x0434, 0x0435, 0x0451, 0x0436, 0x0437, 0x0454, '3'},
        {0x0438, 0x0439, 0x043a, 0x043b, 0x0456, 0x0457, '4'},
        {0x043c, 0x043d, 0x043e, 0x043f, '5'},
        {0x0440, 0x0441, 0x0442, 0x0443, '6'},
        {0x0444, 0x0445, 0x0446, 0x0447, '7'},
        {0x0448, 0x0449, 0x044a, 0x044b, '8'},
        {0x044c, 0x044d, 0x044e, 0x044f, '9'}
      };

  private static String[] bulgarianUpperChars = null;
  private static final int[][] bulgarianUpperCodes = {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {0x0410, 0x0411, 0x0412, 0x0413, 0x0490, '2'},
        {0x0414, 0x0415, 0x0401, 0x0416, 0x0417, 0x0404, '3'},
        {0x0418, 0x0419, 0x041a, 0x041b, 0x0406, 0x0407, '4'},
        {0x041c, 0x041d, 0x041e, 0x041f, '5'},
        {0x0420, 0x0421, 0x0422, 0x0423, '6'},
        {0x0424, 0x0425, 0x0426, 0x0427, '7'},
        {0x0428, 0x0429, 0x042a, 0x042b, '8'},
        {0x042c, 0x042d, 0x042e, 0x042f, '9'}
  };

  private static String[] czechLowerChars = null;
  private static final int[][] czechLowerCodes = {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {'a', 'b', 'c', 0xE1, 0x010D, 0xE4, 0x0105, 0x0107, '2'},
        {'d', 'e', 'f', 0x010F, 0xE9, 0x011B, 0x0119, '3'},
        {'g', 'h', 'i', 0xED, '4'},
        {'j', 'k', 'l', 0x013A, 0x013E, 0x0142, '5'},
        {'m', 'n', 'o', 0x0148, 0xF3, 0xF4, 0x0144, 0xF6, '6'},
        {'p', 'q', 'r', 's', 0x0159, 0x0161, 0x0155, 0x015B, '7'},
        {'t', 'u', 'v', 0x0165, 0xFA, 0x016F, 0xFC, '8'},
        {'w', 'x', 'y', 'z', 0xFD, 0x017E, 0x017A, 0x017C, '9'}
  };

  private static String[] czechUpperChars = null;
  private static final int[][] czechUpperCodes = {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {'A', 'B', 'C', 0xC1, 0x010C, 0xC4, 0x0104, 0x0106, '2'},
        {'D', 'E', 'F', 0x010E, 0xC9, 0x011A, 0x0118, '3'},
        {'G', 'H', 'I', 0xCD, '4'},
        {'J', 'K', 'L', 0x0139, 0x013D, 0x0141, '5'},
        {'M', 'N', 'O', 0x0147, 0xD3, 0xD4, 0x0143, 0xD6, '6'},
        {'P', 'Q', 'R', 'S', 0x0158, 0x0160, 0x0154, 0x015A, '7'},
        {'T', 'U', 'V', 0x0164, 0xDA, 0x016E, 0xDC, '8'},
        {'W', 'X', 'Y', 'Z', 0xDD, 0x017D, 0x0179, 0x017B, '9'}
  };

  private static String[] greekLowerChars = null;
  private static final int[][] greekLowerCodes = {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {0x03b1, 0x03b2, 0x03b3, 0x03ac, '2'},
        {0x03b4, 0x03b5, 0x03b6, 0x03ad, '3'},
        {0x03b7, 0x03b8, 0x03b9, 0x03ae, 0x03af, '4'},
        {0x03ba, 0x03bb, 0x03bc, '5'},
        {0x03bd, 0x03be, 0x03bf, 0x03cc, '6'},
        {0x03c0, 0x03c1, 0x03c2, 0x03c3, '7'},
        {0x03c4, 0x03c5, 0x03c6, 0x03cd, '8'},
        {0x03c7, 0x03c8, 0x03c9, 0x03ce, '9'}
  };

  private static String[] greekUpperChars = null;
  private static final int[][] greekUpperCodes = {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {0x0391, 0x0392, 0x0393, 0x0386, '2'},
        {0x0394, 0x0395, 0x0396, 0x0388, '3'},
        {0x0397, 0x0398, 0x0399, 0x0389, 0x038a, '4'},
        {0x039a, 0x039b, 0x039c, '5'},
        {0x039d, 0x039e, 0x039f, 0x038c, '6'},
        {0x03a0, 0x03a1, 0x03a3, '7'},
        {0x03a4, 0x03a5, 0x03a6, 0x038e, '8'},
        {0x03a7, 0x03a8, 0x03a9, 0x038f, '9'}
  };

  private static String[] polishLowerChars = null;
  private static final int[][] polishLowerCodes = {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {'a', 'b', 'c', 0x0105, 0x0107, 0xE4, 0xE1, 0x010D, '2'},
        {'d', 'e', 'f', 0x0119, 0x010F, 0xE9, 0x011B, '3'},
        {'g', 'h', 'i', 0xED, '4'},
        {'j', 'k', 'l', 0x0142, 0x013A, 0x013E, '5'},
        {'m', 'n', 'o', 0x0144, 0xF3, 0xF6, 0x0148, 0xF4, '6'},
        {'p', 'q', 'r', 's', 0x015B, 0x0159, 0x0155, 0x0161, '7'},
        {'t', 'u', 'v', 0xFC, 0x0165, 0xFA, 0x016F, '8'},
        {'w', 'x', 'y', 'z', 0x017A, 0x017C, 0xFD, 0x017E, '9'}
  };

  private static String[] polishUpperChars = null;
  private static final int[][] polishUpperCodes = {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {'A', 'B', 'C', 0x0104, 0x0106, 0xC4, 0xC1, 0x010C, '2'},
        {'D', 'E', 'F', 0x0118, 0x010E, 0xC9, 0x011A, '3'},
        {'G', 'H', 'I', 0xCD, '4'},
        {'J', 'K', 'L', 0x0141, 0x0139, 0x013D, '5'},
        {'M', 'N', 'O', 0x0143, 0xD3, 0xD6, 0x0147, 0xD4, '6'},
        {'P', 'Q', 'R', 'S', 0x015A, 0x0158, 0x0154, 0x0160, '7'},
        {'T', 'U', 'V', 0xDC, 0x0164, 0xDA, 0x016E, '8'},
        {'W', 'X', 'Y', 'Z', 0x0179, 0x017B, 0xDD, 0x017D, '9'}
  };

  private static String[] romanianLowerChars = null;
  private static final int[][] romanianLowerCodes = {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {'a', 'b', 'c', 0x0103, 0xE2, 0xE1, 0xE4, '2'},
        {'d', 'e', 'f', 0xE9, '3'},
        {'g', 'h', 'i', 0xEE, 0xED, '4'},
        {'j', 'k', 'l', '5'},
        {'m', 'n', 'o', 0xF3, 0xF6, 0x0151, '6'},
        {'p', 'q', 'r', 's', 0x015F, 0xDF, '7'},
        {'t', 'u', 'v', 0x0163, 0xFA, 0xFC, 0x0171, '8'},
        {'w', 'x', 'y', 'z', '9'}
  };

  private static String[] romanianUpperChars = null;
  private static final int[][] romanianUpperCodes = {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {'A', 'B', 'C', 0x0102, 0xC2, 0xC1, 0xC4, '2'},
        {'D', 'E', 'F', 0xC9, '3'},
        {'G', 'H', 'I', 0xCE, 0xCD, '4'},
        {'J', 'K', 'L', '5'},
        {'M', 'N', 'O', 0xD3, 0xD6, 0x0150, '6'},
        {'P', 'Q', 'R', 'S', 0x015E, '7'},
        {'T', 'U', 'V', 0x0162, 0xDA, 0xDC, 0x0170, '8'},
        {'W', 'X', 'Y', 'Z', '9'}
  };

  private static String[] russianLowerChars = null;
  private static final int[][] russianLowerCodes = {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {0x0430, 0x0431, 0x0432, 0x0433, '2'},
        {0x0434, 0x0435, 0x0451, 0x0436, 0x0437, '3'},
        {0x0438, 0x0439, 0x043a, 0x043b, '4'},
        {0x043c, 0x043d, 0x043e, 0x043f, '5'},
        {0x0440, 0x0441, 0x0442, 0x0443, '6'},
        {0x0444, 0x0445, 0x0446, 0x0447, '7'},
        {0x0448, 0x0449, 0x044a, 0x044b, '8'},
        {0x044c, 0x044d, 0x044e, 0x044f, '9'}
  };

  private static String[] russianUpperChars = null;
  private static final int[][] russianUpperCodes = {
        {'.', ',', '-', '?', '!', '\'', '@', '_', ':', ';', '/', '(', ')', '%', '1'},
        {0x0410, 0x0411, 0x0412, 0x0413, '2'},
        {0x0414, 0x0415, 0x0401, 0x0416, 0x0417, '3'},
        {0x0418, 0x0419, 0x041a, 0x041b, '4'},
        {0x041c, 0x041d, 0x041e, 0x041f, '5'},
        {0x0420, 0x0421, 0x0422, 0x0423, '6'},
        {0x0424, 0x0425, 0x0426, 0x0427, '7'},
        {0x0428, 0x0429, 0x042a, 0x042b, '8'},
        {0x042c, 0x042d, 0x042e, 0x042f, '9'}
  };

  // Private members
  private StringBuffer text = new StringBuffer();
  // 0 = capitalize next letter, 1 = lower case, 2 = upper case, 3 = digits
  private int inputMode;
  /**
   * primaryFont is used when it covers every table character and the current text; otherwise
   * fallbackFont is used, and activeFont holds whichever was chosen by applyFonts.
   */
  private TextFont primaryFont;
  private TextFont fallbackFont;
  private TextFont activeFont;
  /**
   * Always set to activeFont's height by applyFonts; the divisions in resize and setWordWrap rely
   * on it being nonzero.
   */
  private int lineHeight;
  /**
   * Zero means no masking; any other value is shown in place of every character except the one
   * still being composed.
   */
  private char maskChar;
  /**
   * Zero or less means no length limit.
   */
  private int maxLength = 0;
  private boolean wordWrap = false;
  /**
   * selectionStart and cursorPosition are offsets into text from 0 to its length; the selection
   * spans them in either order and is empty when they are equal.
   */
  private int selectionStart = 0;
  private int cursorPosition = 0;
  /**
   * Pixel offsets of the caret inside the field; caretY already subtracts the lines scrolled off
   * above.
   */
  private int caretX = 0;
  private int caretY = 0;
  /**
   * Horizontal pixel target kept while moving up and down, so the caret returns to the same column
   * after passing a shorter line.
   */
  private int caretXTarget = 0;
  private int caretWidth = 2;
  /**
   * Index of the top line shown and how many lines fit; the count is at most 1 when word wrap is
   * off.
   */
  private int firstVisibleLine = 0;
  private int visibleLineCount = 0;
  /**
   * Colors are 0xRRGGBB; the cached-image path ORs in full alpha.
   */
  private int foregroundColor;
  private int selectionForeground;
  private int selectionBackground;
  private int caretColor;
  /**
   * caretOn flips each time paint passes blinkDeadline, which is 750 ticks of the GameEngine
   * start-time clock after the last flip.
   */
  private boolean caretOn;
  private long blinkDeadline;
  private boolean focused;
  // 0 = left, 1 = center, 2 = right
  private int alignment;
  private int fieldWidth;
  private int fieldHeight;
  /**
   * True while the character before the caret is a tentative multi-tap choice that the next tap of
   * the same key overwrites.
   */
  private boolean composing;
  /**
   * lastKey is the masked held-key state from the previous handleKey call, used to detect new
   * presses. previousKey is the last nonzero key pressed, used to decide whether a press continues
   * the current cycle.
   */
  private int lastKey;
  private int previousKey;
  /**
   * Absolute times on GameEngine's start-time clock, 0 when inactive. multiTapDeadline commits the
   * composition, and repeatDeadline turns a held key into its digit.
   */
  private long multiTapDeadline;
  private long repeatDeadline;
  /**
   * Active tables chosen by setLocale. currentChars is the candidate set of the key now cycling
   * and charIndex the position in it.
   */
  private String[] lowerChars;
  private String[] upperChars;
  private String currentChars;
  private int charIndex;
  /**
   * Marquee state used by paint. Phase 0 is off, 1 waits scrollStartDelay, 2 moves scrollSpeed
   * pixels per 1000 ticks, and 3 waits scrollEndDelay. scrollOffset is in 1/256 pixel.
   */
  private int scrollPhase;
  private long scrollTime;
  private int scrollOffset;
  private int scrollStartDelay;
  private int scrollEndDelay;
  private int scrollSpeed;
  /**
   * Switch and colors for the candidate strip handed to the indicator while composing.
   */
  private boolean highlightComposing;
  private int composeForeground;
  private int composeBackground;
  /**
   * Time the case mode last changed; paint shows the mode hint for 1000 ticks after it when
   * showModeIndicator is set.
   */
  private long modeShownTime;
  private boolean showModeIndicator;
  private int modeForeground;
  private int modeBackground;
  /**
   * Five parallel vectors indexed by line: start offset, length in characters, pixel width, cached
   * display chars and cached rendered image. Lengths exclude the space or line break that
   * separated a wrapped line from the next one. Every add or remove must touch all five.
   */
  private Vector lineStarts;
  private Vector lineLengths;
  private Vector linePixelWidths;
  private Vector lineCharCache;
  private Vector lineImageCache;
  /**
   * The value 1 swaps the mode-switch and symbol keys and changes the character sets of key 0 and
   * the symbol key.
   */
  private int constraint;
  private InputIndicator indicator;

 
  public TextEditor(TextFont primaryFont, TextFont fallbackFont, int foreground, int width) {
    foregroundColor = foreground;
    // Selected text is drawn in the RGB inverse of the foreground on a foreground-colored
    // background, so foreground 0x000000 gives selected text in 0xFFFFFF.
    selectionForeground = (~foreground) & 0x00FFFFFF;
    selectionBackground = foreground;
    caretColor = foreground;
    lineHeight = 0;
    fieldWidth = 0;
    fieldHeight = 0;
    caretOn = false;
    blinkDeadline = 0;
    focused = false;
    inputMode = 1;
    alignment = 0;
    composing = false;
    lastKey = 0;
    previousKey = 0;
    currentChars = null;
    charIndex = -1;
    scrollPhase = 0;
    scrollTime = 0;
    scrollOffset = 0;
    scrollStartDelay = 2500;
    scrollEndDelay = 2500;
    scrollSpeed = 15;
    highlightComposing = true;
    composeForeground = 0x00FFFFFF;
    composeBackground = 0x00B0B0B0;
    modeShownTime = 0;
    showModeIndicator = true;
    modeForeground = 0x00B0B0B0;
    modeBackground = 0x00FFFFFF;
    lineStarts = new Vector();
    lineLengths = new Vector();
    linePixelWidths = new Vector();
    lineCharCache = new Vector();
    lineImageCache = new Vector();
    constraint = 0;

    // The code-point tables are converted once and kept in static fields shared by all editors.
    if (bulgarianLowerChars == null) bulgarianLowerChars = stringsFromCodes(bulgarianLowerCodes);
    if (bulgarianUpperChars == null) bulgarianUpperChars = stringsFromCodes(bulgarianUpperCodes);
    if (czechLowerChars == null) czechLowerChars = stringsFromCodes(czechLowerCodes);
    if (czechUpperChars == null) czechUpperChars = stringsFromCodes(czechUpperCodes);
    if (greekLowerChars == null) greekLowerChars = stringsFromCodes(greekLowerCodes);
    if (greekUpperChars == null) greekUpperChars = stringsFromCodes(greekUpperCodes);
    if (polishLowerChars == null) polishLowerChars = stringsFromCodes(polishLowerCodes);
    if (polishUpperChars == null) polishUpperChars = stringsFromCodes(polishUpperCodes);
    if (romanianLowerChars == null) romanianLowerChars = stringsFromCodes(romanianLowerCodes);
    if (romanianUpperChars == null) romanianUpperChars = stringsFromCodes(romanianUpperCodes);
    if (russianLowerChars == null) russianLowerChars = stringsFromCodes(russianLowerCodes);
    if (russianUpperChars == null) russianUpperChars = stringsFromCodes(russianUpperCodes);

    // The system locale picks the initial tables. This runs before applyFonts because font
    // selection scans lowerChars and upperChars, and the primaryFont field is still null here, so
    // setLocale does not choose fonts itself.
    setLocale(System.getProperty("microedition.locale"));
	
    applyFonts(primaryFont, fallbackFont);
    // applyFonts has already set lineHeight, so the field starts exactly one line tall;
    // fieldHeight is still 0, so resize always sets the visible line count.
    resize(width, activeFont.getHeight());
    indicator = new InputIndicator();
  }

  public final void resetCaseMode() {
    // Switches to lower case (mode 1) without touching any pending composition.
    inputMode = 1;
  }

  public final void setLocale(String locale) {
    // Matching is by prefix, so "en" and "en-US" both get English, while a null or unmatched
    // locale gets the default tables.
    if (locale == null) locale = "";
    if (locale.startsWith("en")) {
      lowerChars = englishLowerChars;
      upperChars = englishUpperChars;
    } else if (locale.startsWith("bg")) {
      lowerChars = bulgarianLowerChars;
      upperChars = bulgarianUpperChars;
    } else if (locale.startsWith("cs")) {
      lowerChars = czechLowerChars;
      upperChars = czechUpperChars;
    } else if (locale.startsWith("da")) {
      lowerChars = danishLowerChars;
      upperChars = danishUpperChars;
    } else if (locale.startsWith("de")) {
      lowerChars = germanLowerChars;
      upperChars = germanUpperChars;
    } else if (locale.startsWith("el")) {
      lowerChars = greekLowerChars;
      upperChars = greekUpperChars;
    } else if (locale.startsWith("es")) {
      lowerChars = spanishLowerChars;
      upperChars = spanishUpperChars;
    } else if (locale.startsWith("fr")) {
      lowerChars = frenchLowerChars;
      upperChars = frenchUpperChars;
    } else if (locale.startsWith("nl")) {
      lowerChars = dutchLowerChars;
      upperChars = dutchUpperChars;
    } else if (locale.startsWith("no")) {
      lowerChars = norwegianLowerChars;
      upperChars = norwegianUpperChars;
    } else if (locale.startsWith("it")) {
      lowerChars = italianLowerChars;
      upperChars = italianUpperChars;
    } else if (locale.startsWith("pl")) {
      lowerChars = polishLowerChars;
      upperChars = polishUpperChars;
    } else if (locale.startsWith("pt")) {
      lowerChars = portugueseLowerChars;
      upperChars = portugueseUpperChars;
    } else if (locale.startsWith("ro")) {
      lowerChars = romanianLowerChars;
      upperChars = romanianUpperChars;
    } else if (locale.startsWith("sv")) { 
      lowerChars = swedishLowerChars;
      upperChars = swedishUpperChars;
    } else if (locale.startsWith("ru")) {
      lowerChars = russianLowerChars;
      upperChars = russianUpperChars;
    } else {
      lowerChars = defaultLowerChars;
      upperChars = defaultUpperChars;
    }
    // Fonts are re-chosen only once construction has assigned primaryFont, since the new tables
    // may hold characters the current font lacks.
    if (primaryFont != null) {
      applyFonts(primaryFont, fallbackFont);
    }
  }

  public final void setConstraint(int constraint) {
    this.constraint = constraint;
  }

  /**
   * The background comes first in the parameter list, the reverse of the field order used
   * elsewhere.
   */
  public final void setSelection(int background, int foreground) {
    selectionBackground = background;
    selectionForeground = foreground;
  }

  public final void resetCaretColor() {
    // Sets the caret color to 0, which is black in 0xRRGGBB.
    caretColor = 0;
  }

  /**
   * A value of zero turns masking off; layout is not recomputed here.
   */
  public final void setMaskChar(char maskChar) {
    this.maskChar = maskChar;
  }

  public final void resize(int width, int height) {
    // The visible line count is recomputed only when the height changes. It is height divided by
    // lineHeight, capped at 1 without word wrap, so 50 pixels with 12-pixel lines gives 4.
    // setVisibleLines also resets scrolling to the top.
    if (fieldHeight != height) {
      int lines = height / lineHeight;
      if (!wordWrap && lines > 1) {
        lines = 1;
      }
      setVisibleLines(lines);
    }
    fieldWidth = width;
    fieldHeight = height;
    // Re-clamps and rescrolls the selection for the new size and stops any marquee.
    updateSelection(selectionStart, cursorPosition);
    scrollPhase = 0;
  }

  public final int getMinWidth() {
    return fieldWidth;
  }

  public final int getMinHeight() {
    return fieldHeight;
  }

  public final TextFont getFont() {
    return activeFont;
  }

  private void applyFonts(TextFont primaryFont, TextFont fallbackFont) {
    this.primaryFont = primaryFont;
    this.fallbackFont = fallbackFont;
    activeFont = this.primaryFont;
    if (this.fallbackFont != null) {
      // Falls back if the primary font lacks any character of any table for the current locale;
      // each loop stops as soon as the fallback is chosen.
      for (int i = 0; i < lowerChars.length && activeFont == this.primaryFont; i++) {
        if (!this.primaryFont.containsString(lowerChars[i])) {
          activeFont = this.fallbackFont;
        }
      }
      for (int j = 0; j < upperChars.length && activeFont == this.primaryFont; j++) {
        if (!this.primaryFont.containsString(upperChars[j])) {
          activeFont = this.fallbackFont;
        }
      }
      // The existing text is checked too, because setText can bring in characters that are not in
      // the tables.
      int len = text.length();
      if (activeFont == this.primaryFont && len > 0) {
        char[] chars = new char[len];
        text.getChars(0, len, chars, 0);
        if (!this.primaryFont.containsChars(chars, 0, len)) {
          activeFont = this.fallbackFont;
        }
      }
    }
    // With word wrap, a font of a different height changes how many lines fit. The comparison uses
    // the old lineHeight, so it must run before lineHeight is updated.
    if (wordWrap && lineHeight != activeFont.getHeight()) {
      int numLines = fieldHeight / activeFont.getHeight();
      setVisibleLines(numLines);
    }
    lineHeight = activeFont.getHeight();
    updateSelection(selectionStart, cursorPosition);
    scrollPhase = 0;
  }

  public final void setText(String value) {
    composing = false;
    // Text longer than maxLength is cut, so "abcdef" with a limit of 4 keeps "abcd".
    if (maxLength > 0 && value.length() > maxLength) {
      value = value.substring(0, maxLength);
    }
    text.setLength(0);
    text.append(value);
    // Fonts are chosen before layout because the new text may need the fallback, and layout
    // measures with activeFont.
    if (primaryFont != null) {
      applyFonts(primaryFont, fallbackFont);
    }
    layoutLines();
    // A focused field selects all of the new text, with cursorPosition -1 meaning end of text; an
    // unfocused one puts the caret at 0.
    if (focused) {
      updateSelection(0, -1);
    } else {
      updateSelection(0, 0);
    }
    scrollPhase = 0;
  }

  public void setFocused(boolean focused) {
    // Gaining focus restarts blinking with the caret visible and selects all text. Losing focus
    // first commits any pending character, then collapses the selection to 0.
    if (focused != this.focused) {
      this.focused = focused;
      if (focused) {
        startCaretBlink();
        updateSelection(0, -1);
      } else {
        commitComposing();
        updateSelection(0, 0);
      }
      scrollPhase = 0;
    }
  }

  public final void setWordWrap(boolean wordWrap) {
    // The line count is recomputed from the current height, and lines are rebuilt from scratch
    // because wrapped and unwrapped layouts use different records.
    this.wordWrap = wordWrap;
    int numLines = fieldHeight / lineHeight;
    if (!this.wordWrap && numLines > 1) {
      numLines = 1;
    }
    setVisibleLines(numLines);
    layoutLines();
    updateSelection(selectionStart, cursorPosition);
    scrollPhase = 0;
  }

  public final void setAlignment(int alignment) {
    this.alignment = alignment;
  }

  public final void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
    // Text past the new limit is deleted, and deleteRange already moves the caret to the cut
    // point.
    if (this.maxLength > 0 && text.length() > this.maxLength) {
      deleteRange(this.maxLength, text.length());
      if (selectionStart > this.maxLength || cursorPosition > this.maxLength) {
        updateSelection(this.maxLength, this.maxLength);
      }
      scrollPhase = 0;
    }
  }

  private void updateSelection(int selectionStart, int cursorPosition) {
    int len = text.length();
    // The old selection length and start are used below to decide whether cached line images,
    // which have the highlight baked in, are stale.
    int selLen0 = this.cursorPosition - this.selectionStart;
    int selPos0 = this.selectionStart;
    // A negative selectionStart collapses the selection at the current caret; otherwise a negative
    // cursorPosition stands for the end of the text.
    if (selectionStart < 0) {
      selectionStart = this.cursorPosition;
      cursorPosition = this.cursorPosition;
    } else if (cursorPosition < 0) {
      cursorPosition = len;
    }
    selectionStart = Math.min(selectionStart, len);
    cursorPosition = Math.min(cursorPosition, len);
    // Both ends are scrolled into view, the cursor last, so it is the one that stays visible when
    // both cannot fit.
    scrollToOffset(selectionStart);
    scrollToOffset(cursorPosition);
    this.selectionStart = selectionStart;
    this.cursorPosition = cursorPosition;
    // Images are dropped only if the selection length changed or a non-empty forward selection
    // moved. Moving an empty caret, say from 3 to 4, keeps them, since the caret is painted
    // separately.
    if (this.cursorPosition - this.selectionStart != selLen0 || (!(selLen0 <= 0) && this.selectionStart != selPos0)) {
      clearLineImageCache();
    }
    updateCaretPosition();
    if (focused) {
      startCaretBlink();
    }
  }

  private void scrollToOffset(int offset) {
    // With word wrap, firstVisibleLine is shifted one line at a time until the line holding offset
    // lies inside the window.
    if (wordWrap) {
      int lineIndex = findLineIndex(offset);
      while (lineIndex < firstVisibleLine) {
        firstVisibleLine--;
      }
      if (visibleLineCount > 0) {
        while (lineIndex - firstVisibleLine >= visibleLineCount) {
          firstVisibleLine++;
        }
      }
    } else {
      // Without wrap, line record 0 is the visible window onto the single line of text.
      int lineStart;
      int lineLength;
      if (lineStarts.size() <= 0) {
        lineStart = 0;
        lineLength = text.length();
      } else {
        lineStart = getLineStart(0);
        lineLength = getLineLength(0);
      }
      int oldStart = lineStart;
      int oldLength = lineLength;
      // When the caret is at or left of the window start, the start moves back one character at a
      // time while the text from start to caret stays narrower than a third of the field, such as
      // under 30 pixels in a 90-pixel field. This leaves some context to the caret's left.
      if (offset <= lineStart) {
        lineStart = offset;
        lineLength = findLineBreak(offset, fieldWidth, false);
        while (lineStart > 0) {
          lineStart--;
          int nextLength = findLineBreak(lineStart, fieldWidth, false);
          int lineWidth = measureText(lineStart, offset - lineStart);
          if (lineWidth >= fieldWidth / 3) {
            lineStart++;
            break;
          }
          lineLength = nextLength;
        }
      } else if (offset > lineStart + lineLength) {
        // When the caret is right of the window end, the start advances until the text up to the
        // caret is narrower than two thirds of the field or the window reaches the end of the
        // text.
        while (lineStart < offset) {
          lineStart++;
          lineLength = findLineBreak(lineStart, fieldWidth, false);
          int lineWidth = measureText(lineStart, offset - lineStart);
          if (lineStart + lineLength >= text.length() || lineWidth < 2 * fieldWidth / 3) {
            break;
          }
        }
      }
      // For centered text, the start is pulled left while one more character still fits, keeping
      // the window as full as possible.
      if (alignment == 1) {
        while (lineStart > 0 && measureText(lineStart - 1, lineLength + 1) <= fieldWidth) {
          lineStart--;
          lineLength++;
        }
      }
      // Only a changed window is stored, since setLine remeasures the line and drops its caches.
      if (lineStart != oldStart || lineLength != oldLength) {
        setLine(0, lineStart, lineLength);
      }
    }
  }

  // Processes input keys and updates the text content, composition, selection, and related state.

  public final boolean handleKey(KeyState keyState) {
    // Returns true when the key was consumed, and does nothing while unfocused. Cursor keys, line
    // keys and delete are checked in that order, so only the first pressed one acts; any other key
    // goes to the multi-tap logic.
    boolean result = false;
    if (focused) {
      if (keyState.isPressed(1)) { // cursor left
        commitComposing();
        // With a selection, the caret still moves one step from cursorPosition and the selection
        // collapses there, so selection 2..5 becomes a caret at 4.
        if (cursorPosition > 0 || selectionStart != cursorPosition) {
          int i = Math.max(0, cursorPosition - 1);
          updateSelection(i, i);
          result = true;
        }
      } else if (keyState.isPressed(2)) { // cursor right
        commitComposing();
        if (cursorPosition < text.length() || selectionStart != cursorPosition) {
          int i = Math.min(text.length(), cursorPosition + 1);
          updateSelection(i, i);
          result = true;
        }
      } else if (keyState.isPressed(4)) { // line up
        // Up and down only act with word wrap. When there is no line to move to, a selection is
        // still collapsed at the caret.
        if (wordWrap) {
          commitComposing();
          result = moveLine(-1);
          if (!result && selectionStart != cursorPosition) {
            updateSelection(cursorPosition, cursorPosition);
          }
        }
      } else if (keyState.isPressed(8)) { // line down
        if (wordWrap) {
          commitComposing();
          result = moveLine(1);
          if (!result && selectionStart != cursorPosition) {
            updateSelection(cursorPosition, cursorPosition);
          }
        }
      } else if (keyState.isPressed(16777216)) { // delete
        commitComposing();
        // Removes the selection if there is one, otherwise the character before the caret. The
        // case mode is then rechecked, so deleting back to just after ". " turns capitalization
        // on.
        if (selectionStart != cursorPosition) {
          deleteRange(selectionStart, cursorPosition);
          result = true;
        } else if (cursorPosition > 0) {
          deleteRange(cursorPosition - 1, cursorPosition);
          result = true;
        }
        if (result) {
          updateInputMode();
        }
      } else {
        // A change in the held keys is a new press. Pressing a different key, or any key in digit
        // mode, commits the pending character so it is not cycled further.
        int held = keyState.getHeldMasked();
        if (lastKey != held) {
          lastKey = held;
          if (held != 0) {
            if (held != previousKey || inputMode == 3) {
              previousKey = held;
              commitComposing();
            }
            handleKeyPress(held, false);
          }
        } else if (lastKey != 0) {
          // While the same key stays held, once repeatDeadline passes the press becomes a long
          // press and the key's digit replaces the candidate.
          if (repeatDeadline > 0) {
            if (GameEngine.getInstance().getStartTime() >= repeatDeadline) {
              handleKeyPress(lastKey, true);
            }
          } else if (multiTapDeadline > 0 && GameEngine.getInstance().getStartTime() >= multiTapDeadline) {
            commitComposing();
          }
        } else if (multiTapDeadline > 0 && GameEngine.getInstance().getStartTime() >= multiTapDeadline) {
          commitComposing();
        }
        // Digit, symbol and mode keys report consumed even when nothing was inserted.
        result = held != 0 && (held == getModeSwitchKey() || keyToDigit(held) >= 0);
      }
    }
    return result;
  }

  public final String getText() {
    return text.toString();
  }

  public final String getCommittedText() {
    String result = text.toString();
    // While a multi-tap deadline is pending, the character before the caret is still tentative and
    // is left out, so text "hell" with the caret at 4 returns "hel".
    if (multiTapDeadline > 0) {
      result = result.substring(0, Math.max(cursorPosition - 1, 0)) + result.substring(Math.min(cursorPosition, result.length()));
    }
    return result;
  }

  // Finalizes the character being composed and clears the multi-tap timers.

  private void commitComposing() {
    // With masking, the composed character was shown unmasked, so its line is remeasured and
    // redrawn with it hidden. The case mode is then updated for the new context. Both timers are
    // cleared even when nothing was being composed.
    if (composing) {
      composing = false;
      if (maskChar != 0) {
        relayout(cursorPosition);
        scrollToOffset(cursorPosition);
        clearLineCharCache();
        clearLineImageCache();
        updateCaretPosition();
      }
      updateInputMode();
    }
    multiTapDeadline = 0;
    repeatDeadline = 0;
  }

  private int getModeSwitchKey() {
    // Constraint 1 uses 1048576 as the mode key and 524288 as the symbol key; keyToDigit uses the
    // opposite pair, so the two keys never clash.
    switch (constraint) {
      case 1:
        return 1048576;
      default:
        return 524288;
    }
  }

  private int keyToDigit(int key) {
    // Keys 512 to 262144 are successive powers of two for digits 0 to 9, so 2048 gives 2. The
    // symbol key yields 10 and any other key -1.
    switch (key) {
      case 512:
        return 0;
      case 1024:
        return 1;
      case 2048:
        return 2;
      case 4096:
        return 3;
      case 8192:
        return 4;
      case 16384:
        return 5;
      case 32768:
        return 6;
      case 65536:
        return 7;
      case 131072:
        return 8;
      case 262144:
        return 9;
      default:
        {
          // the key that is not the mode switch key gives the symbol set
          int symbolKey;
          switch (constraint) {
            case 1:
              symbolKey = 524288;
              break;
            default:
              symbolKey = 1048576;
              break;
          }
          if (key == symbolKey) {
            return 10;
          }
          return -1;
        }
    }
  }

  private boolean handleKeyPress(int key, boolean repeat) {
    boolean result = false;
    // The mode key is ignored on repeat. Mid-sentence it cycles a, Aa, A, 123 and back to a; at a
    // sentence start it cycles Aa, a, A, 123. Aa is mode 0, which capitalizes the next letter.
    if (key == getModeSwitchKey()) {
      if (!repeat) {
        boolean atSentStart = isAtSentenceStart();
        switch (inputMode) {
          case 0:
            inputMode = atSentStart ? 1 : 2;
            break;
          case 1:
            inputMode = atSentStart ? 2 : 0;
            break;
          case 2:
            inputMode = 3;
            break;
          default:
            inputMode = atSentStart ? 0 : 1;
            break;
        }
        // Stamps the time so paint shows the new mode hint.
        modeShownTime = GameEngine.getInstance().getStartTime();
      }
    } else {
      int digit = keyToDigit(key);
      if (digit >= 0) {
        // Typing replaces any selection before the character is entered.
        if (selectionStart != cursorPosition) {
          deleteRange(selectionStart, cursorPosition);
          result = true;
        }
        // At the length limit a new character is refused, but a pending one may still be cycled,
        // since it replaces a character instead of adding one.
        if (maxLength <= 0 || composing || text.length() < maxLength) {
          // While composing, the candidate is the character before the caret and is overwritten in
          // place.
          int position = composing ? cursorPosition - 1 : cursorPosition;
          if (position < 0) {
            position = 0;
          }
          // Modes 0, 2 and 3 read the upper table; in mode 3 only its digit is used.
          boolean upperCase = inputMode != 1;
          switch (digit) {
            case 0:
              switch (constraint) {
                case 1:
                  currentChars = "+0";
                  break;
                default:
                  currentChars = " 0";
                  break;
              }
              break;
            case 10:
              switch (constraint) {
                case 1:
                  currentChars = " #*";
                  break;
                default:
                  currentChars = "*+#";
                  break;
              }
              break;
            default:
              // Keys 1 to 9 read row digit minus 1 of the locale table.
              if (digit >= 0 && digit <= 9) {
                currentChars = upperCase
                    ? upperChars[digit - 1]
                    : lowerChars[digit - 1];
              } else {
                currentChars = "";
              }
              break;
          }
          // A long press or digit mode jumps to the first digit in the set. A set with none, such
          // as "*+#", inserts nothing and returns false.
          if (repeat || inputMode == 3) {
            int index = -1;
            for (int i = 0; i < currentChars.length(); i++) {
              char c = currentChars.charAt(i);
              if (c >= '0' && c <= '9') {
                index = i;
                break;
              }
            }
            if (index < 0) {
              return false;
            }
            charIndex = index;
          } else if (composing) {
            charIndex++;
            if (charIndex >= currentChars.length()) {
              charIndex = 0;
            }
          } else {
            charIndex = 0;
          }
          char displayChar = currentChars.charAt(charIndex);
          // A cycled candidate overwrites in place. Only widths can change, so lines are relaid
          // from the caret without shifting records.
          if (composing) {
            text.setCharAt(position, displayChar);
            relayout(cursorPosition);
            scrollToOffset(cursorPosition);
            clearLineCharCache();
            clearLineImageCache();
            updateCaretPosition();
          } else {
            // A new character is inserted at the caret, the line records are shifted by one, the
            // caret moves past it and composing begins.
            text.insert(cursorPosition, displayChar);
            shiftLines(cursorPosition, 1);
            relayout(cursorPosition);
            clearLineCharCache();
            clearLineImageCache();
            updateSelection(cursorPosition + 1, cursorPosition + 1);
            result = true;
            composing = true;
          }
          // The candidate commits after 1000 ticks without another tap, and a key held for 750
          // ticks becomes a long press. A long press does not arm a second one.
          long time = GameEngine.getInstance().getStartTime();
          multiTapDeadline = time + 1000;
          if (repeat) {
            repeatDeadline = 0;
          } else {
            repeatDeadline = time + 750;
          }
        }
      } else {
        // Any other key clears both timers without committing.
        multiTapDeadline = 0;
        repeatDeadline = 0;
      }
    }
    return result;
  }

  private void updateInputMode() {
    // Capitalize-next (mode 0) drops to lower case once the caret leaves a sentence start, and
    // lower or upper case (modes 1 and 2) switch to capitalize-next on reaching one. Digit mode is
    // never changed here.
    switch (inputMode) {
      case 0:
        if (!isAtSentenceStart()) {
          inputMode = 1;
          modeShownTime = GameEngine.getInstance().getStartTime();
          return;
        }
        break;
      case 1:
      case 2:
        if (isAtSentenceStart()) {
          inputMode = 0;
          modeShownTime = GameEngine.getInstance().getStartTime();
        }
        break;
      default:
        break;
    }
  }

  /**
   * True only when one or more spaces or line breaks sit directly before the caret and are
   * preceded by '.', '!' or '?'. "Hi. " gives true; "Hi.", "Hi ", a caret at offset 0, and
   * whitespace reaching back to the text start all give false.
   */
  private boolean isAtSentenceStart() {
    int i = cursorPosition - 1;
    boolean result = false;
    while (i >= 0) {
      switch (text.charAt(i)) {
        case 0x0A: // '\n'
        case 0x0D: // '\r'
        case 0x20: // ' '
          result = true;
          i--;
          break;
        case 0x21: // '!'
        case 0x2E: // '.'
        case 0x3F: // '?'
          return result;
        default:
          return false;
      }
    }
    return false;
  }

  private void deleteRange(int position0, int position1) {
    // Takes the ends in either order and does nothing for an empty range. Line records are shifted
    // before relayout so that it starts from positions matching the shortened text; the caret then
    // lands at the range start.
    int minPos = Math.min(position0, position1);
    int maxPos = Math.max(position0, position1);
    if (maxPos > minPos) {
      text.delete(minPos, maxPos);
      shiftLines(minPos, -(maxPos - minPos));
      relayout(minPos);
      clearLineCharCache();
      clearLineImageCache();
      updateSelection(minPos, minPos);
    }
  }

  private void shiftLines(int position, int delta) {
    // Adjusts stored starts and lengths for delta characters inserted (positive) or removed
    // (negative) at position, as a first estimate that relayout then corrects. Out-of-range
    // indexes read as 0 and setLine ignores them, so only existing records change.
    if (delta != 0) {
      for (int i = 0; i < text.length(); i++) {
        int start = getLineStart(i);
        int length = getLineLength(i);
        int newStart = start;
        int newLength = length;
        // On insertion, lines starting after position move right, and a line whose span reaches
        // position grows by delta.
        if (delta > 0) {
          if (newStart > position) {
            newStart += delta;
          } else if (newStart + newLength >= position) {
            newLength += delta;
          }
        } else if (newStart > position) {
          // On deleting [position, position - delta), a line starting inside the span is moved to
          // position and loses its deleted part, so removing 4 characters at 3 turns line [5,10)
          // into [3,6). A line wholly inside gets length -1, which measures as width 0.
          if (newStart - position < -delta) {
            if (position - delta >= newStart + newLength) {
              newLength = -1;
            } else {
              newLength -= position - delta - newStart;
            }
            newStart = position;
          } else {
            newStart += delta;
          }
        } else if (position < newStart + newLength) {
          // A line starting before position keeps its start and loses the part of the deletion it
          // overlaps, so the same deletion turns [0,5) into [0,3).
          if (position - delta >= newStart + newLength) {
            newLength = position - newStart;
          } else {
            newLength += delta;
          }
        }
        if (newStart != start || newLength != length) {
          setLine(i, newStart, newLength);
        }
      }
    }
  }

  // Recalculates line breaks for wrapping text around the cursor position.

  private void relayout(int cursorPosition) {
    // With word wrap, only the lines near the edit are rebuilt. It walks back to the nearest
    // earlier line whose break is unchanged, then re-breaks forward until a line after the caret's
    // line matches its old record or the text ends.
    int len = text.length();
    if (wordWrap) {
      int cursorLine = findLineIndex(cursorPosition);

      // Search backward for a line whose breakpoint is unaffected by the edit.
      int line = cursorLine - 1;
      int lineStart = -1;
      int lineLength = -1;
      // Lines passed over on the way back are stored again with their old values, which refreshes
      // their pixel widths and drops their caches.
      while (line >= 0) {
        if (line >= lineStarts.size()) {
          continue;
        }
        lineStart = getLineStart(line);
        lineLength = getLineLength(line);
        if (findLineBreak(lineStart, fieldWidth, wordWrap) == lineLength) {
          break;
        }
        setLine(line, lineStart, lineLength);
        line--;
      }

      int offset;
      int i;
      // Rebuilding restarts after the stable line's end, or from offset 0 if none was found.
      if (line >= 0 && lineStart >= 0) {
        i = line + 1;
        offset = lineStart + lineLength;
      } else {
        i = 0;
        offset = 0;
      }

      boolean contiguous = false;
      while (!contiguous) {
        // Skips the single separator that ended the previous line, treating "\r\n" as one, so it
        // belongs to no line.
        if (i > 0 && offset < len) {
          char c = text.charAt(offset);
          if (c == ' ' || c == '\r' || c == '\n') {
            if (c == '\r' && offset + 1 < len && text.charAt(offset + 1) == '\n') {
              offset += 2;
            } else {
              offset++;
            }
          }
        }

        // At the end of the text, records past the last rebuilt line are removed from all five
        // vectors.
        if (offset >= len) {
          if (i < lineStarts.size()) {
            for (int k = lineStarts.size() - 1; k >= i; k--) {
              lineStarts.removeElementAt(k);
              lineLengths.removeElementAt(k);
              linePixelWidths.removeElementAt(k);
              lineCharCache.removeElementAt(k);
              lineImageCache.removeElementAt(k);
            }
          }
          contiguous = true;
          continue;
        }

        boolean inserting = i >= lineStarts.size();
        int breakLength = findLineBreak(offset, fieldWidth, true);
        // The rebuild can stop once a line beyond the caret's line starts and breaks exactly as
        // before, since every later line follows from it. The check is skipped for the last stored
        // line.
        if (i + 1 < lineStarts.size()) {
          contiguous = !inserting && i >= cursorLine + 1 && offset == getLineStart(i) && breakLength == getLineLength(i);
        }
        if (inserting) {
          lineStarts.addElement(new Integer(offset));
          lineLengths.addElement(new Integer(breakLength));
          linePixelWidths.addElement(new Integer(measureText(offset, breakLength)));
          lineCharCache.addElement(null);
          lineImageCache.addElement(null);
        } else {
          setLine(i, offset, breakLength);
        }
        offset += breakLength;
        i++;
      }
    } else {
      // Without wrap there is a single record. Its window start is kept, clamped to the new
      // length, and its length is re-broken; empty text leaves no records.
      if (len == 0) {
        clearLines();
        return;
      }
      boolean inserting = lineStarts.size() == 0;
      int lineStart = inserting ? 0 : getLineStart(0);
      if (lineStart > len) {
        lineStart = len;
      }
      int lineLength = findLineBreak(lineStart, fieldWidth, false);
      if (inserting) {
        lineStarts.addElement(new Integer(lineStart));
        lineLengths.addElement(new Integer(lineLength));
        linePixelWidths.addElement(new Integer(measureText(lineStart, lineLength)));
        lineCharCache.addElement(null);
        lineImageCache.addElement(null);
      } else {
        setLine(0, lineStart, lineLength);
      }
    }
  }

  private void setVisibleLines(int visibleLineCount) {
    // Always scrolls back to the top line.
    firstVisibleLine = 0;
    this.visibleLineCount = visibleLineCount;
  }

  private void startCaretBlink() {
    // The caret is shown at once and stays on for 750 ticks, so it is visible right after every
    // caret move.
    caretOn = true;
    blinkDeadline = GameEngine.getInstance().getStartTime() + 750;
  }

  private int findLineIndex(int position) {
    // Returns the last line starting at or before position, or the line count when position lies
    // beyond the end of the last line. With lines [0,5) and [6,10), position 5 gives 0, 6 gives 1
    // and 11 gives 2; with no lines the result is 0.
    int index = 0;
    while (index + 1 < lineStarts.size() && position >= getLineStart(index + 1)) {
      index++;
    }
    if (index + 1 == lineStarts.size() && position > getLineStart(index) + getLineLength(index)) {
      index++;
    }
    return index;
  }

  private boolean moveLine(int direction) {
    boolean result = false;
    if (wordWrap) {
      int lineIndex = findLineIndex(cursorPosition);
      if (lineIndex + direction >= 0 && lineIndex + direction < lineStarts.size()) {
        int lineStart = getLineStart(lineIndex + direction);
        int lineLength = getLineLength(lineIndex + direction);
        int lineWidth = getLinePixelWidth(lineIndex + direction);
        int originalXTarget = caretXTarget;
        int xTarget = caretXTarget;
        // Converts the sticky x, measured from the field's left edge, into an x within the target
        // line by removing that line's alignment indent.
        switch (alignment) {
          case 1:
            xTarget -= (fieldWidth - lineWidth) / 2;
            break;
          case 2:
            xTarget -= fieldWidth - lineWidth;
            break;
        }
        int newCursorPosition;
        // A target left of the line gives its start and one right of it gives its end. Otherwise
        // the font's fit count is rounded to whichever character boundary is nearer the target.
        if (xTarget <= 0) {
          newCursorPosition = 0;
        } else if (xTarget >= lineWidth) {
          newCursorPosition = lineLength;
        } else {
          newCursorPosition = findBreakIndex(lineStart, lineLength, xTarget);
          if (newCursorPosition < lineLength &&
              xTarget - measureText(lineStart, newCursorPosition) > measureText(lineStart, newCursorPosition + 1) - xTarget) {
            newCursorPosition++;
          }
        }
        newCursorPosition += lineStart;
        if (newCursorPosition != cursorPosition || selectionStart != cursorPosition) {
          updateSelection(newCursorPosition, newCursorPosition);
          // updateSelection recomputes caretXTarget from the new caret, so the original value is
          // restored to keep the column across short lines.
          caretXTarget = originalXTarget;
          result = true;
        }
      }
    }
    return result;
  }

  private void updateCaretPosition() {
    int cursorX = 0;
    int cursorY = 0;
    int i;
    // Walks the lines, adding one line height for each line the caret lies past. A caret at a
    // line's start gets x 0 on that line; without wrap, the first record is always the one
    // measured.
    for (i = 0; i < lineStarts.size(); i++) {
      int lineStart = getLineStart(i);
      int lineLength = getLineLength(i);
      if (cursorPosition <= lineStart) {
        break;
      }
      if (!wordWrap || cursorPosition <= lineStart + lineLength) {
        cursorX = measureText(lineStart, cursorPosition - lineStart);
        break;
      }
      cursorY += lineHeight;
    }
    // A caret past the last line uses width 0 for the alignment shift.
    int lineWidth = i < lineStarts.size() ? getLinePixelWidth(i) : 0;
    switch (alignment) {
      case 1:
        cursorX += (fieldWidth - lineWidth) / 2;
        break;
      case 2:
        cursorX += fieldWidth - lineWidth;
        break;
    }
    caretX = cursorX;
    // caretY becomes relative to the first visible line, and the sticky column is reset to the new
    // x.
    caretY = cursorY - firstVisibleLine * lineHeight;
    caretXTarget = cursorX;
  }

  private int measureText(int offset, int length) {
    // Widths come from the display characters, so with masking the mask character's width is what
    // counts.
    int result = 0;
    if (length > 0) {
      char[] chars = getDisplayChars(offset, length);
      result = activeFont.charsWidth(chars, 0, length);
    }
    return result;
  }

  private char[] getDisplayChars(int offset, int length) {
    char[] result = null;
    if (length > 0) {
      result = new char[length];
      if (maskChar == 0) {
        text.getChars(offset, offset + length, result, 0);
      } else {
        // With mask '*' on "abc" while 'c' is being composed and the caret is at 3, the result is
        // "**c".
        for (int i = 0; i < length; i++) {
          result[i] = maskChar;
        }
        // the character being composed stays visible
        if (composing && cursorPosition > offset && cursorPosition <= offset + length) {
          result[cursorPosition - 1 - offset] = text.charAt(cursorPosition - 1);
        }
      }
    }
    return result;
  }

  private int findBreakIndex(int offset, int length, int maxWidth) {
    // Returns the font's wrapChars result for the text from offset, which callers use as the count
    // of characters fitting in maxWidth; it is 0 for empty text or a non-positive width.
    int result = 0;
    if (length > 0 && maxWidth > 0) {
      char[] chars = getDisplayChars(offset, length);
      result = activeFont.wrapChars(maxWidth, chars, 0, length);
    }
    return result;
  }

  private int findLineBreak(int offset, int maxWidth, boolean allowNewline) {
    // Considers all text from offset to the end. With allowNewline, a \r or \n inside the fitting
    // part ends the line there, and when the text does not all fit, the line ends at the last
    // fitting space. If 13 characters of "hello world foo" fit, the break is 11, before "foo"; a
    // word with no space before the limit is cut at the limit.
    int length = text.length() - offset;
    int breakIndex = findBreakIndex(offset, length, maxWidth);
    if (allowNewline) {
      int whitespaceIndex = -1;
      for (int i = 0; i < breakIndex; i++) {
        char c = text.charAt(offset + i);
        if (c == '\r' || c == '\n') {
          return i;
        }
        if (breakIndex < length && c == ' ') {
          whitespaceIndex = i;
        }
      }
      if (whitespaceIndex >= 0) {
        breakIndex = whitespaceIndex;
      }
    }
    return breakIndex;
  }

  private void clearLines() {
    // Resets scrolling and empties all five vectors together.
    firstVisibleLine = 0;
    lineStarts.removeAllElements();
    lineLengths.removeAllElements();
    linePixelWidths.removeAllElements();
    lineCharCache.removeAllElements();
    lineImageCache.removeAllElements();
  }

  private void layoutLines() {
    // Full rebuild from offset 0. It produces nothing until the field has a size and a line
    // height, and without wrap it makes only the first line's record.
    clearLines();
    if (lineHeight > 0 && fieldWidth > 0 && fieldHeight > 0) {
      int offset = 0;
      int length = text.length();
      while (offset < length) {
        int lineStart = offset;
        int lineLength = findLineBreak(offset, fieldWidth, wordWrap);
        lineStarts.addElement(new Integer(lineStart));
        lineLengths.addElement(new Integer(lineLength));
        linePixelWidths.addElement(new Integer(measureText(lineStart, lineLength)));
        lineCharCache.addElement(null);
        lineImageCache.addElement(null);

        if (!wordWrap) {
          break;
        }

        // The separator after each wrapped line is skipped, just as relayout does.
        offset += lineLength;
        if (offset < length) {
          char c = text.charAt(offset);
          if (c == ' ' || c == '\r' || c == '\n') {
            if (c == '\r' && offset + 1 < length && text.charAt(offset + 1) == '\n') {
              offset += 2;
            } else {
              offset++;
            }
          }
        }
      }
    }
  }

  private void setLine(int index, int offset, int length) {
    // Out-of-range indexes are ignored; any stored change drops both caches for that line.
    int pixelWidth = measureText(offset, length);
    if (index >= 0 && index < lineStarts.size()) {
      lineStarts.setElementAt(new Integer(offset), index);
      lineLengths.setElementAt(new Integer(length), index);
      linePixelWidths.setElementAt(new Integer(pixelWidth), index);
      lineCharCache.setElementAt(null, index);
      lineImageCache.setElementAt(null, index);
    }
  }

  private int getLineStart(int index) {
    // Returns 0 for an index outside the records, as the two getters below also do.
    int result = 0;
    if (index >= 0 && index < lineStarts.size()) {
      result = ((Integer) lineStarts.elementAt(index)).intValue();
    }
    return result;
  }

  private int getLineLength(int index) {
    int result = 0;
    if (index >= 0 && index < lineStarts.size()) {
      result = ((Integer) lineLengths.elementAt(index)).intValue();
    }
    return result;
  }

  private int getLinePixelWidth(int index) {
    int result = 0;
    if (index >= 0 && index < lineStarts.size()) {
      result = ((Integer) linePixelWidths.elementAt(index)).intValue();
    }
    return result;
  }

  private void clearLineCharCache() {
    for (int i = 0; i < lineCharCache.size(); i++) {
      lineCharCache.setElementAt(null, i);
    }
  }

  private void clearLineImageCache() {
    for (int i = 0; i < lineImageCache.size(); i++) {
      lineImageCache.setElementAt(null, i);
    }
  }

  private char[] getLineChars(int index) {
    // Display characters are cached per line. An empty line returns null and is not cached, and
    // paint skips such lines.
    char[] chars = null;
    if (index >= 0 && index < lineStarts.size()) {
      chars = (char[]) lineCharCache.elementAt(index);
      if (chars == null) {
        int length = getLineLength(index);
        if (length > 0) {
          chars = getDisplayChars(getLineStart(index), length);
          if (chars != null) {
            lineCharCache.setElementAt(chars, index);
          }
        }
      }
    }
    return chars;
  }

  public void paint(Graphics g) {
    if (isOnScreen()) {
      long currentTime = GameEngine.getInstance().getStartTime();
      boolean showCaret = false;
      if (focused) {
        // Flips the caret every 750 ticks while focused.
        if (currentTime >= blinkDeadline) {
          caretOn = !caretOn;
          blinkDeadline = currentTime + 750;
        }
        showCaret = caretOn;
      }
      if (scrollPhase != 0) {
        long now = GameEngine.getInstance().getStartTime();
        switch (scrollPhase) {
          case 1: // waiting before scrolling
            if (now - scrollTime >= scrollStartDelay) {
              scrollPhase = 2;
              scrollTime = now;
            }
            break;
          case 2: // scrolling
            long elapsedTime = now - scrollTime;
            scrollTime = now;
            // Uses 8.8 fixed point: scrollSpeed 15 over 100 ticks adds 15*100*256/1000 = 384,
            // which is 1.5 pixels. The end is reached when the top of the window is (line count
            // minus visible count) lines down.
            scrollOffset += (int) (((long) scrollSpeed * elapsedTime << 8) / 1000L);
            int maxScrollOffset = (lineStarts.size() - visibleLineCount) * lineHeight << 8;
            if (scrollOffset >= maxScrollOffset) {
              scrollOffset = maxScrollOffset;
              scrollPhase = 3;
            }
            break;
          case 3: // waiting at the end
            if (now - scrollTime >= scrollEndDelay) {
              scrollPhase = 1;
              scrollOffset = 0;
              scrollTime = now;
            }
            break;
        }
      }
      int secLineVisibleLineCount = visibleLineCount;
      int yOffset = 0;
      int firstVisibleLine = this.firstVisibleLine;
      if (scrollPhase != 0) {
        secLineVisibleLineCount++;
        int sy = scrollOffset;
        yOffset = -sy >> 8;
        firstVisibleLine = -yOffset / lineHeight;
        yOffset += firstVisibleLine * lineHeight;
      }
      int x = super.posX;
      int y = super.posY;
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      // Drawing is clipped to the field and the caller's clip is restored afterwards, so the caret
      // and indicator are not clipped.
      g.clipRect(x, y, fieldWidth, fieldHeight);
      int numLines = lineStarts.size();
      for (int i = 0; i < secLineVisibleLineCount; i++) {
        int line = firstVisibleLine + i;
        if (line < numLines) {
          int lineX;
          int baseLineStart = getLineStart(line);
          char[] lineChars = getLineChars(line);
          // Empty lines draw nothing, not even a selection highlight.
          if (lineChars == null || lineChars.length <= 0) {
            continue;
          }
          switch (alignment) {
            case 0:
            default:
              lineX = x;
              break;
            case 1:
              lineX = x + (fieldWidth - getLinePixelWidth(line)) / 2;
              break;
            case 2:
              lineX = (x + fieldWidth) - getLinePixelWidth(line);
              break;
          }
          Image lineBuffer = null;
          if (line >= 0 && line < lineStarts.size()) {
            lineBuffer = (Image) lineImageCache.elementAt(line);
            // Monospace fonts render each line once into a cached ARGB image with the selection
            // baked in, while other fonts draw straight to the Graphics every frame. The pixel
            // buffer starts fully transparent.
            if (lineBuffer == null && activeFont != null && activeFont.isMonospace()) {
              int lineStart = getLineStart(line);
              char[] chars = getLineChars(line);
              if (chars != null && chars.length > 0) {
                int startPosition = Math.min(selectionStart, cursorPosition);
                int stopPosition = Math.max(selectionStart, cursorPosition);
                int startOffset = 0;
                int stopOffset = 0;
                int length = chars.length;
                int imageHeight = activeFont.getHeight();
                int stride = activeFont.charsWidth(chars, 0, length);
                // When the selection runs past the line's end, one space width is added so the
                // separator shows as selected.
                if (stopPosition > lineStart + length) {
                  stride += activeFont.charWidth(' ');
                }
                int[] itemBuf = new int[stride * imageHeight];
                // startIdx and stopIdx clip the selection to this line as text offsets; a
                // selection that misses the line gives stopIdx <= startIdx.
                int startIdx = Math.max(lineStart, startPosition);
                int stopIdx = Math.min(lineStart + length, stopPosition);
                if (stopIdx > startIdx || (length == 0 && startPosition <= lineStart && stopPosition > lineStart)) {
                  if (startIdx > lineStart) {
                    startOffset = activeFont.charsWidth(chars, 0, startIdx - lineStart);
                  }
                  stopOffset = activeFont.charsWidth(chars, 0, stopIdx - lineStart);
                  if (stopPosition > lineStart + length) {
                    stopOffset += activeFont.charWidth(' ');
                  }
                  TextUtil.fillRect(0xFF000000 | selectionBackground, itemBuf, stride, imageHeight, startOffset, 0, stopOffset, lineHeight);
                  activeFont.layoutChars(chars, startIdx - lineStart, stopIdx - startIdx, 0xFF000000 | selectionForeground, itemBuf, stride, imageHeight, startOffset, 0);
                }
                // Unselected text is the whole line when no selection touches it, otherwise the
                // parts before and after the selected span.
                if (length > 0 && (startIdx > lineStart || stopIdx < lineStart + length)) {
                  if (startIdx >= stopIdx) {
                    activeFont.layoutChars(chars, 0, length, 0xFF000000 | foregroundColor, itemBuf, stride, imageHeight, 0, 0);
                  } else {
                    if (startIdx > lineStart) {
                      activeFont.layoutChars(chars, 0, startIdx - lineStart, 0xFF000000 | foregroundColor, itemBuf, stride, imageHeight, 0, 0);
                    }
                    if (stopIdx < lineStart + length) {
                      activeFont.layoutChars(chars, stopIdx - lineStart, (lineStart + length) - stopIdx, 0xFF000000 | foregroundColor, itemBuf, stride, imageHeight,
                              stopOffset, 0);
                    }
                  }
                }
                // The image is the line's pixel width by the font height and is kept until setLine
                // or a cache clear drops it.
                lineBuffer = Image.createRGBImage(itemBuf, stride, imageHeight, true);
                if (lineBuffer != null) {
                  lineImageCache.setElementAt(lineBuffer, line);
                }
              }
            }
          }
          if (lineBuffer == null) {
            int lineStart = baseLineStart;
            int startPosition = Math.min(selectionStart, cursorPosition);
            int stopPosition = Math.max(selectionStart, cursorPosition);
            int startOffset = 0;
            int stopOffset = 0;
            int length = lineChars.length;
            if (length > 0) {
              int startIdx = Math.max(lineStart, startPosition);
              int stopIdx = Math.min(lineStart + length, stopPosition);
              if (stopIdx > startIdx || (length == 0 && startPosition <= lineStart && stopPosition > lineStart)) {
                if (startIdx > lineStart) {
                  startOffset = activeFont.charsWidth(lineChars, 0, startIdx - lineStart);
                }
                stopOffset = activeFont.charsWidth(lineChars, 0, stopIdx - lineStart);
                if (stopPosition > lineStart + length) {
                  stopOffset += activeFont.charWidth(' ');
                }
                g.setColor(selectionBackground);
                g.fillRect(lineX + startOffset, y + yOffset + i * lineHeight, stopOffset, lineHeight);
                g.setColor(selectionForeground);
                // The anchor 20 is Graphics.TOP | Graphics.LEFT.
                activeFont.drawChars(g, lineChars, startIdx - lineStart, stopIdx - startIdx, lineX + startOffset, (y + yOffset) + i * lineHeight, 20);
              }
              if (length > 0 && (startIdx > lineStart || stopIdx < lineStart + length)) {
                g.setColor(foregroundColor);
                if (startIdx >= stopIdx) {
                  activeFont.drawChars(g, lineChars, 0, length, lineX, (y + yOffset) + i * lineHeight, 20);
                } else {
                  if (startIdx > lineStart) {
                    activeFont.drawChars(g, lineChars, 0, startIdx - lineStart, lineX, (y + yOffset) + i * lineHeight, 20);
                  }
                  if (stopIdx < lineStart + length) {
                    activeFont.drawChars(g, lineChars, stopIdx - lineStart, (lineStart + length) - stopIdx, stopOffset, (y + yOffset) + i * lineHeight, 20);
                  }
                }
              }
            }
          } else {
            // A cached or freshly built image is drawn at the line's aligned position.
            g.drawImage(lineBuffer, lineX, (y + yOffset) + i * lineHeight, 20);
          }
        }
      }
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      if (showCaret) {
        g.setColor(caretColor);
        // The caret bar is centered on caretX, so a 2-pixel caret starts 1 pixel left of it.
        g.fillRect(x + caretX - (caretWidth + 1) / 2, y + caretY, caretWidth, lineHeight);
      }
      // The indicator is refreshed every frame with the field's position, width and font.
      if (indicator != null) {
        indicator.skipNextHide = true;
        if (!indicator.isActive()) {
          indicator.show();
          indicator.setPosition(100000);
        }
        indicator.barX = x;
        indicator.barY = y;
        indicator.barWidth = fieldWidth;
        indicator.font = activeFont;
        // The mode hint appears for 1000 ticks after a mode change, and its text follows
        // inputMode.
        if (showModeIndicator && modeShownTime > 0 && currentTime - modeShownTime < 1000) {
          String modeIndicator;
          switch (inputMode) {
            case 0:
              modeIndicator = "Aa";
              break;
            case 1:
              modeIndicator = "a";
              break;
            case 2:
              modeIndicator = "A";
              break;
            default:
              modeIndicator = "123";
              break;
          }
          indicator.hint = modeIndicator;
          indicator.backgroundColor = modeBackground;
          indicator.textColor = 0;
          indicator.borderColor = modeForeground;
        } else {
          indicator.hint = null;
        }
        // While composing, except in digit mode, the indicator shows the whole candidate set with
        // charIndex marking the current one.
        if (composing && highlightComposing && inputMode != 3) {
          indicator.setText(currentChars, charIndex);
          indicator.labelBackground = composeForeground;
          indicator.charColor = 0;
          indicator.cursorColor = composeBackground;
          indicator.cursorBorder = 0;
        } else {
          indicator.setText(null, 0);
        }
      }
    }
  }

  private static String utf8FromCodes(int[] codes) {
    // Encodes each code point as one UTF-8 byte below 0x80 or two bytes otherwise, then decodes
    // the bytes into a String; two bytes hold code points up to 0x7FF. For 0x0430 the bytes are
    // 0xD0 and 0xB0. If decoding throws, the whole row becomes " ".
    String result;
    int len = 0;
    for (int i = 0; i < codes.length; i++) {
      len += codes[i] < 0x80 ? 1 : 2;
    }
    byte[] bytes = new byte[len];
    int j = 0;
    for (int i2 = 0; i2 < codes.length; i2++) {
      if (codes[i2] < 0x80) {
        bytes[j++] = (byte) codes[i2];
      } else {
        bytes[j++] = (byte) (0xC0 | (codes[i2] & 0x7C0) >> 6);
        bytes[j++] = (byte) (0x80 | codes[i2] & 0x3F);
      }
    }
    try {
      result = new String(bytes, "UTF-8");
    } catch (Exception e) {
      result = " ";
    }
    return result;
  }

  private static String[] stringsFromCodes(int[][] codes) {
    // Produces one string per row in the same order, so index key minus 1 still applies.
    String[] strings = new String[codes.length];
    for (int i = 0; i < codes.length; i++) {
      strings[i] = utf8FromCodes(codes[i]);
    }
    return strings;
  }

}

/*
 * A multi-tap text entry field drawn on a MIDP Graphics surface. Each press of a mapped key either
 * inserts the first character of that key's group, or replaces the character just typed with the
 * next one in the group. The character commits after a timeout or when a different key is pressed,
 * and a long hold jumps to the key's digit. Five index-aligned vectors cache the line layout:
 * start, length, pixel width, display chars and rendered image. Every text or selection change
 * goes through shiftLineStarts, rebuildLines or layoutLines, then setSelectionRange, which
 * refreshes the scroll window and caret geometry. paint reads this cached state together with the
 * GameLoop clock to handle blinking, auto-scroll and popups.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MultiTapTextBox extends ScreenSprite {
    /**
     * Each table holds 11 key groups, indexed by keyCodeToIndex. Groups 0 to 9 end with that key's
     * digit, which a long press jumps to. Group 10 is a space followed by two symbols and has no
     * digit. The upper tables mirror the lower ones position by position, so switching case keeps
     * the cycle order.
     */
    private static final String[] defaultLowerKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "abc\u00e5\u00e4\u00e6\u00e02", "def\u00e8\u00e93", "ghi\u00ec4", "jkl5", "mno\u00f1\u00f6\u00f8\u00f26", "pqrs\u00df7", "tuv\u00fc\u00f98", "wxyz9", " #*"};
    private static final String[] defaultUpperKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "ABC\u00c5\u00c4\u00c6\u00c02", "DEF\u00c8\u00c93", "GHI\u00cc4", "JKL5", "MNO\u00d1\u00d6\u00d8\u00d26", "PQRS\u00df7", "TUV\u00dc\u00d98", "WXYZ9", " #*"};
    private static final String[] danishLowerKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "abc\u00e6\u00e5\u00e1\u00e0\u00e42", "def\u00e9\u00e83", "ghi4", "jkl5", "mno\u00f8\u00f6\u00f3\u00f2\u00f46", "pqrs\u00df7", "tuv\u00fc8", "wxyz9", " #*"};
    private static final String[] danishUpperKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "ABC\u00c6\u00c5\u00c1\u00c0\u00c42", "DEF\u00c9\u00c83", "GHI4", "JKL5", "MNO\u00d8\u00d6\u00d3\u00d2\u00d46", "PQRS\u00df7", "TUV\u00dc8", "WXYZ9", " #*"};
    private static final String[] dutchLowerKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "abc\u00e7\u00e4\u00e1\u00e0\u00e22", "def\u00eb\u00e9\u00e8\u00ea3", "ghi\u00ef\u00ed\u00ec\u00ee4", "jkl5", "mno\u00f6\u00f3\u00f2\u00f46", "pqrs\u00df7", "tuv\u00fc\u00fa\u00fb\u00f98", "wxyz9", " #*"};
    private static final String[] dutchUpperKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "ABC\u00c7\u00c4\u00c1\u00c0\u00c22", "DEF\u00cb\u00c9\u00c8\u00ca3", "GHI\u00cf\u00cd\u00cc\u00ce4", "JKL5", "MNO\u00d6\u00d3\u00d2\u00d46", "PQRS\u00df7", "TUV\u00dc\u00da\u00db\u00d98", "WXYZ9", " #*"};
    private static final String[] englishLowerKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " #*"};
    private static final String[] englishUpperKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", " #*"};
    private static final String[] frenchLowerKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "abc\u00e7\u00e0\u00e2\u00e1\u00e42", "def\u00e9\u00e8\u00ea\u00eb3", "ghi\u00ee\u00ef\u00ed4", "jkl5", "mno\u00f4\u00f3\u00f6\u00f16", "pqrs\u00df7", "tuv\u00f9\u00fb\u00fa\u00fc8", "wxyz9", " #*"};
    private static final String[] frenchUpperKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "ABC\u00c7\u00c0\u00c2\u00c1\u00c42", "DEF\u00c9\u00c8\u00ca\u00cb3", "GHI\u00ce\u00cf\u00cd4", "JKL5", "MNO\u00d4\u00d3\u00d6\u00d16", "PQRS\u00df7", "TUV\u00d9\u00db\u00da\u00dc8", "WXYZ9", " #*"};
    private static final String[] germanLowerKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "abc\u00e4\u00e1\u00e02", "def\u00e9\u00e83", "ghi4", "jkl5", "mno\u00f66", "pqrs\u00df7", "tuv\u00fc8", "wxyz9", " #*"};
    private static final String[] germanUpperKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "ABC\u00c4\u00c1\u00c02", "DEF\u00c9\u00c83", "GHI4", "JKL5", "MNO\u00d66", "PQRS\u00df7", "TUV\u00dc8", "WXYZ9", " #*"};
    private static final String[] italianLowerKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "abc\u00e02", "def\u00e8\u00e93", "ghi\u00ec4", "jkl5", "mno\u00f26", "pqrs7", "tuv\u00f98", "wxyz9", " #*"};
    private static final String[] italianUpperKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "ABC\u00c02", "DEF\u00c8\u00c93", "GHI\u00cc4", "JKL5", "MNO\u00d26", "PQRS7", "TUV\u00d98", "WXYZ9", " #*"};
    private static final String[] norwegianLowerKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "abc\u00e5\u00e6\u00e1\u00e0\u00e42", "def\u00e9\u00e83", "ghi4", "jkl5", "mno\u00f8\u00f3\u00f2\u00f4\u00f66", "pqrs\u00df7", "tuv\u00fc8", "wxyz9", " #*"};
    private static final String[] norwegianUpperKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "ABC\u00c5\u00c6\u00c1\u00c0\u00c42", "DEF\u00c9\u00c83", "GHI4", "JKL5", "MNO\u00d8\u00d3\u00d2\u00d4\u00d66", "PQRS\u00df7", "TUV\u00dc8", "WXYZ9", " #*"};
    private static final String[] swedishLowerKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "abc\u00e5\u00e42", "def\u00e93", "ghi4", "jkl5", "mno\u00f66", "pqrs7", "tuv\u00fc8", "wxyz9", " #*"};
    private static final String[] swedishUpperKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "ABC\u00c5\u00c42", "DEF\u00c93", "GHI4", "JKL5", "MNO\u00d66", "PQRS7", "TUV\u00dc8", "WXYZ9", " #*"};
    private static final String[] spanishLowerKeys = new String[]{"+0", ".,-?!'@_:;/()\u00bf\u00a1%1", "abc\u00e1\u00e3\u00e72", "def\u00e93", "ghi\u00ed4", "jkl5", "mno\u00f3\u00f16", "pqrs7", "tuv\u00fa\u00fc8", "wxyz9", " #*"};
    private static final String[] spanishUpperKeys = new String[]{"+0", ".,-?!'@_:;/()\u00bf\u00a1%1", "ABC\u00c1\u00c3\u00c72", "DEF\u00c93", "GHI\u00cd4", "JKL5", "MNO\u00d3\u00d16", "PQRS7", "TUV\u00da\u00dc8", "WXYZ9", " #*"};
    private static final String[] portugueseLowerKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "abc\u00e7\u00e3\u00e1\u00e0\u00e22", "def\u00e9\u00ea3", "ghi\u00ed4", "jkl5", "mno\u00f5\u00f3\u00f4\u00f16", "pqrs7", "tuv\u00fa\u00fc8", "wxyz9", " #*"};
    private static final String[] portugueseUpperKeys = new String[]{"+0", ".,-?!'@_:;/()%1", "ABC\u00c7\u00c3\u00c1\u00c0\u00c22", "DEF\u00c9\u00ca3", "GHI\u00cd4", "JKL5", "MNO\u00d5\u00d3\u00d4\u00d16", "PQRS7", "TUV\u00da\u00dc8", "WXYZ9", " #*"};
    /**
     * Lazily filled by the constructor from the matching code-point table through
     * decodeCodePointTables, so it stays null until the first instance is built. setLocale relies
     * on that having happened.
     */
    private static String[] bulgarianLowerKeys = null;
    /**
     * One inner array per key group, with the same 11-group layout as the string tables. Each
     * entry is a code point below 0x800, which is the only range decodeCodePoints encodes into two
     * bytes.
     */
    private static final int[][] bulgarianLowerCodes = new int[][]{{43, 48}, {46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49}, {1072, 1073, 1074, 1075, 1169, 50}, {1076, 1077, 1105, 1078, 1079, 1108, 51}, {1080, 1081, 1082, 1083, 1110, 1111, 52}, {1084, 1085, 1086, 1087, 53}, {1088, 1089, 1090, 1091, 54}, {1092, 1093, 1094, 1095, 55}, {1096, 1097, 1098, 1099, 56}, {1100, 1101, 1102, 1103, 57}, {32, 35, 42}};
    private static String[] bulgarianUpperKeys = null;
    private static final int[][] bulgarianUpperCodes = new int[][]{{43, 48}, {46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49}, {1040, 1041, 1042, 1043, 1168, 50}, {1044, 1045, 1025, 1046, 1047, 1028, 51}, {1048, 1049, 1050, 1051, 1030, 1031, 52}, {1052, 1053, 1054, 1055, 53}, {1056, 1057, 1058, 1059, 54}, {1060, 1061, 1062, 1063, 55}, {1064, 1065, 1066, 1067, 56}, {1068, 1069, 1070, 1071, 57}, {32, 35, 42}};
    private static String[] czechLowerKeys = null;
    private static final int[][] czechLowerCodes = new int[][]{{43, 48}, {46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49}, {97, 98, 99, 225, 269, 228, 261, 263, 50}, {100, 101, 102, 271, 233, 283, 281, 51}, {103, 104, 105, 237, 52}, {106, 107, 108, 314, 318, 322, 53}, {109, 110, 111, 328, 243, 244, 324, 246, 54}, {112, 113, 114, 115, 345, 353, 341, 347, 55}, {116, 117, 118, 357, 250, 367, 252, 56}, {119, 120, 121, 122, 253, 382, 378, 380, 57}, {32, 35, 42}};
    private static String[] czechUpperKeys = null;
    private static final int[][] czechUpperCodes = new int[][]{{43, 48}, {46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49}, {65, 66, 67, 193, 268, 196, 260, 262, 50}, {68, 69, 70, 270, 201, 282, 280, 51}, {71, 72, 73, 205, 52}, {74, 75, 76, 313, 317, 321, 53}, {77, 78, 79, 327, 211, 212, 323, 214, 54}, {80, 81, 82, 83, 344, 352, 340, 346, 55}, {84, 85, 86, 356, 218, 366, 220, 56}, {87, 88, 89, 90, 221, 381, 377, 379, 57}, {32, 35, 42}};
    private static String[] greekLowerKeys = null;
    private static final int[][] greekLowerCodes = new int[][]{{43, 48}, {46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49}, {945, 946, 947, 940, 50}, {948, 949, 950, 941, 51}, {951, 952, 953, 942, 943, 52}, {954, 955, 956, 53}, {957, 958, 959, 972, 54}, {960, 961, 962, 963, 55}, {964, 965, 966, 973, 56}, {967, 968, 969, 974, 57}, {32, 35, 42}};
    private static String[] greekUpperKeys = null;
    private static final int[][] greekUpperCodes = new int[][]{{43, 48}, {46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49}, {913, 914, 915, 902, 50}, {916, 917, 918, 904, 51}, {919, 920, 921, 905, 906, 52}, {922, 923, 924, 53}, {925, 926, 927, 908, 54}, {928, 929, 931, 55}, {932, 933, 934, 910, 56}, {935, 936, 937, 911, 57}, {32, 35, 42}};
    private static String[] polishLowerKeys = null;
    private static final int[][] polishLowerCodes = new int[][]{{43, 48}, {46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49}, {97, 98, 99, 261, 263, 228, 225, 269, 50}, {100, 101, 102, 281, 271, 233, 283, 51}, {103, 104, 105, 237, 52}, {106, 107, 108, 322, 314, 318, 53}, {109, 110, 111, 324, 243, 246, 328, 244, 54}, {112, 113, 114, 115, 347, 345, 341, 353, 55}, {116, 117, 118, 252, 357, 250, 367, 56}, {119, 120, 121, 122, 378, 380, 253, 382, 57}, {32, 35, 42}};
    private static String[] polishUpperKeys = null;
    private static final int[][] polishUpperCodes = new int[][]{{43, 48}, {46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49}, {65, 66, 67, 260, 262, 196, 193, 268, 50}, {68, 69, 70, 280, 270, 201, 282, 51}, {71, 72, 73, 205, 52}, {74, 75, 76, 321, 313, 317, 53}, {77, 78, 79, 323, 211, 214, 327, 212, 54}, {80, 81, 82, 83, 346, 344, 340, 352, 55}, {84, 85, 86, 220, 356, 218, 366, 56}, {87, 88, 89, 90, 377, 379, 221, 381, 57}, {32, 35, 42}};
    private static String[] romanianLowerKeys = null;
    private static final int[][] romanianLowerCodes = new int[][]{{43, 48}, {46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49}, {97, 98, 99, 259, 226, 225, 228, 50}, {100, 101, 102, 233, 51}, {103, 104, 105, 238, 237, 52}, {106, 107, 108, 53}, {109, 110, 111, 243, 246, 337, 54}, {112, 113, 114, 115, 351, 223, 55}, {116, 117, 118, 355, 250, 252, 369, 56}, {119, 120, 121, 122, 57}, {32, 35, 42}};
    private static String[] romanianUpperKeys = null;
    private static final int[][] romanianUpperCodes = new int[][]{{43, 48}, {46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49}, {65, 66, 67, 258, 194, 193, 196, 50}, {68, 69, 70, 201, 51}, {71, 72, 73, 206, 205, 52}, {74, 75, 76, 53}, {77, 78, 79, 211, 214, 336, 54}, {80, 81, 82, 83, 350, 55}, {84, 85, 86, 354, 218, 220, 368, 56}, {87, 88, 89, 90, 57}, {32, 35, 42}};
    /**
     * The edited content. The line vectors store offsets into this buffer, so any insert or delete
     * must be followed by shiftLineStarts and rebuildLines, or a full layoutLines.
     */
    private StringBuffer text;
    /**
     * 1 selects lowerKeys, 2 selects upperKeys, and 0 is sentence case, which picks per character
     * in handleKeyPress. A toggle press cycles 1, 2, 0, 1.
     */
    private int caseMode;
    private FontWrapper primaryFont;
    private FontWrapper fallbackFont;
    /**
     * Either primaryFont or fallbackFont, as chosen by applyFonts. Every measurement and all
     * drawing use this font.
     */
    private FontWrapper activeFont;
    private int charHeight;
    /**
     * When non-zero, getDisplayChars replaces every character with this one for measuring and
     * drawing. The only exception is the character still being composed.
     */
    private char maskChar;
    /**
     * Zero or less means unlimited.
     */
    private int maxLength;
    private boolean wordWrap;
    /**
     * The selection runs between selectionStart and caretPos in either order. It is empty when the
     * two are equal.
     */
    private int selectionStart;
    private int caretPos;
    /**
     * Caret x in pixels relative to the box's left edge, alignment offset included.
     */
    private int caretX;
    /**
     * Caret y relative to the box top, counted from topLine. It can be negative or past the height
     * when the caret line is not visible.
     */
    private int caretRowOffset;
    /**
     * The column remembered across vertical moves. moveCaretLine writes it back after
     * setSelectionRange so the column survives passing through shorter lines.
     */
    private int lastCaretX;
    private int cursorWidth;
    private int topLine;
    private int visibleLines;
    private int textColor;
    private int selectionTextColor;
    private int selectionColor;
    private int cursorColor;
    private boolean cursorVisible;
    private long blinkDeadline;
    private boolean focused;
    private int alignment;
    /**
     * Box width and height in pixels, as set by setSize4.
     */
    private int width5;
    private int height5;
    /**
     * True while the character before caretPos is still open to cycling by repeated presses of the
     * same key.
     */
    private boolean composing;
    /**
     * The triggered key mask seen on the previous handleInput call. It lets a held key be told
     * apart from a fresh press.
     */
    private int lastKey;
    /**
     * The last non-zero key pressed. A press of a different key commits the pending character
     * first.
     */
    private int pendingKey;
    /**
     * Both deadlines are 0 when unarmed. Passing commitDeadline commits the pending character, and
     * passing repeatDeadline while the same key is held turns the hold into a long press.
     */
    private long commitDeadline;
    private long repeatDeadline;
    private String[] lowerKeys;
    private String[] upperKeys;
    private String currentKeyGroup;
    /**
     * Position of the current character within currentKeyGroup. It is -1 until the first key
     * press.
     */
    private int cycleIndex;
    /**
     * Auto-scroll state: 0 is off, 1 waits scrollStartDelay ms, 2 scrolls, and 3 pauses
     * scrollPauseDelay ms at the end before returning to the top.
     */
    private int scrollState;
    private long scrollTime;
    /**
     * Vertical scroll distance in 8.8 fixed point (pixels shifted left by 8), so speeds below one
     * pixel per frame still add up.
     */
    private int scrollOffset;
    private int scrollStartDelay;
    private int scrollPauseDelay;
    /**
     * Pixels per second.
     */
    private int scrollSpeed;
                                                              private boolean showCharPreview;
                                                              private int previewBackgroundColor;
                                                              private int previewHighlightColor;
    private long modeIndicatorTime;
    private boolean showModeIndicator;
                                                              private int modeBorderColor;
                                                              private int modeBgColor;
    /**
     * These five vectors are index-aligned, one entry per layout line, and every add, remove or
     * set touches all five together. Without word wrap there is at most one entry, which works as
     * a horizontal window onto the text.
     */
    private Vector lineStarts;
    private Vector lineLengths;
    private Vector lineWidths;
    private Vector lineCharCache;
                                                              private Vector lineImageCache;

    /**
     * The order matters: the static tables must be decoded before setLocale picks them, setLocale
     * must run before applyFonts scans lowerKeys and upperKeys, and applyFonts must set charHeight
     * before setSize4 divides by it.
     */
    public MultiTapTextBox(FontWrapper primary, FontWrapper fallback, int color, int width) {
        this.text = new StringBuffer();
        this.maxLength = 0;
        this.wordWrap = false;
        this.selectionStart = 0;
        this.caretPos = 0;
        this.caretX = 0;
        this.caretRowOffset = 0;
        this.lastCaretX = 0;
        this.cursorWidth = 2;
        this.topLine = 0;
        this.visibleLines = 0;
        this.textColor = color;
        // Inverts the RGB bits so selected text contrasts with the selection fill, which defaults
        // to the text color. For example, color 0x000000 gives 0xFFFFFF.
        this.selectionTextColor = (~color) & 16777215;
        this.selectionColor = color;
        this.cursorColor = color;
        this.charHeight = 0;
        this.width5 = 0;
        this.height5 = 0;
        this.cursorVisible = false;
        this.blinkDeadline = 0L;
        this.focused = false;
        this.caseMode = 1;
        this.alignment = 0;
        this.composing = false;
        this.lastKey = 0;
        this.pendingKey = 0;
        this.currentKeyGroup = null;
        this.cycleIndex = -1;
        this.scrollState = 0;
        this.scrollTime = 0L;
        this.scrollOffset = 0;
        this.scrollStartDelay = 2500;
        this.scrollPauseDelay = 2500;
        this.scrollSpeed = 15;
        this.showCharPreview = true;
        // 16777215 is 0xFFFFFF in RGB.
        this.previewBackgroundColor = 16777215;
        this.previewHighlightColor = 11579568;
        this.modeIndicatorTime = 0L;
        this.showModeIndicator = true;
        this.modeBorderColor = 11579568;
        this.modeBgColor = 16777215;
        this.lineStarts = new Vector();
        this.lineLengths = new Vector();
        this.lineWidths = new Vector();
        this.lineCharCache = new Vector();
        this.lineImageCache = new Vector();
        // Built once and shared by all instances, since the tables are static.
        if (bulgarianLowerKeys == null) {
            bulgarianLowerKeys = decodeCodePointTables(bulgarianLowerCodes);
        }
        if (bulgarianUpperKeys == null) {
            bulgarianUpperKeys = decodeCodePointTables(bulgarianUpperCodes);
        }
        if (czechLowerKeys == null) {
            czechLowerKeys = decodeCodePointTables(czechLowerCodes);
        }
        if (czechUpperKeys == null) {
            czechUpperKeys = decodeCodePointTables(czechUpperCodes);
        }
        if (greekLowerKeys == null) {
            greekLowerKeys = decodeCodePointTables(greekLowerCodes);
        }
        if (greekUpperKeys == null) {
            greekUpperKeys = decodeCodePointTables(greekUpperCodes);
        }
        if (polishLowerKeys == null) {
            polishLowerKeys = decodeCodePointTables(polishLowerCodes);
        }
        if (polishUpperKeys == null) {
            polishUpperKeys = decodeCodePointTables(polishUpperCodes);
        }
        if (romanianLowerKeys == null) {
            romanianLowerKeys = decodeCodePointTables(romanianLowerCodes);
        }
        if (romanianUpperKeys == null) {
            romanianUpperKeys = decodeCodePointTables(romanianUpperCodes);
        }
        // The platform locale can be null. setLocale then falls back to the default tables.
        setLocale(System.getProperty("microedition.locale"));
        applyFonts(primary, fallback);
        // The initial height is one line of the chosen font.
        setSize4(width, this.activeFont.getHeight());
    }

    /**
     * Returns to mode 1, the lowercase key groups.
     */
    public final void resetCaseMode() {
        this.caseMode = 1;
    }

    /**
     * Matches by prefix, so a value such as "de-AT" selects the German tables. Null, empty or
     * unknown values get the default tables.
     */
    public final void setLocale(String locale) {
        if (locale == null) {
            locale = "";
        }
        if (locale.startsWith("en")) {
            this.lowerKeys = englishLowerKeys;
            this.upperKeys = englishUpperKeys;
        } else if (locale.startsWith("bg")) {
            this.lowerKeys = bulgarianLowerKeys;
            this.upperKeys = bulgarianUpperKeys;
        } else if (locale.startsWith("cs")) {
            this.lowerKeys = czechLowerKeys;
            this.upperKeys = czechUpperKeys;
        } else if (locale.startsWith("da")) {
            this.lowerKeys = danishLowerKeys;
            this.upperKeys = danishUpperKeys;
        } else if (locale.startsWith("de")) {
            this.lowerKeys = germanLowerKeys;
            this.upperKeys = germanUpperKeys;
        } else if (locale.startsWith("el")) {
            this.lowerKeys = greekLowerKeys;
            this.upperKeys = greekUpperKeys;
        } else if (locale.startsWith("es")) {
            this.lowerKeys = spanishLowerKeys;
            this.upperKeys = spanishUpperKeys;
        } else if (locale.startsWith("fr")) {
            this.lowerKeys = frenchLowerKeys;
            this.upperKeys = frenchUpperKeys;
        } else if (locale.startsWith("nl")) {
            this.lowerKeys = dutchLowerKeys;
            this.upperKeys = dutchUpperKeys;
        } else if (locale.startsWith("no")) {
            this.lowerKeys = norwegianLowerKeys;
            this.upperKeys = norwegianUpperKeys;
        } else if (locale.startsWith("it")) {
            this.lowerKeys = italianLowerKeys;
            this.upperKeys = italianUpperKeys;
        } else if (locale.startsWith("pl")) {
            this.lowerKeys = polishLowerKeys;
            this.upperKeys = polishUpperKeys;
        } else if (locale.startsWith("pt")) {
            this.lowerKeys = portugueseLowerKeys;
            this.upperKeys = portugueseUpperKeys;
        } else if (locale.startsWith("ro")) {
            this.lowerKeys = romanianLowerKeys;
            this.upperKeys = romanianUpperKeys;
        } else if (locale.startsWith("sv")) {
            this.lowerKeys = swedishLowerKeys;
            this.upperKeys = swedishUpperKeys;
        } else {
            this.lowerKeys = defaultLowerKeys;
            this.upperKeys = defaultUpperKeys;
        }
        // Different key groups may need glyphs the primary font lacks, so the font choice is
        // redone. The check is skipped during construction, before any font is set.
        if (this.primaryFont != null) {
            applyFonts(this.primaryFont, this.fallbackFont);
        }
    }

    public final void setColors(int selectionColor, int selectionTextColor) {
        this.selectionColor = selectionColor;
        this.selectionTextColor = selectionTextColor;
    }

    public final void clearCursorColor() {
        this.cursorColor = 0;
    }

    public final void setMaskChar(char maskChar) {
        this.maskChar = maskChar;
    }

    /**
     * Visible lines are only recomputed when the height changes. Without word wrap they are capped
     * at one, for example height 40 with charHeight 12 gives 3 lines with wrap and 1 without. Any
     * size change redoes the full layout and the selection.
     */
    public final void setSize4(int width, int height) {
        if (this.height5 != height) {
            int lines = height / this.charHeight;
            if ((!this.wordWrap) && (lines > 1)) {
                lines = 1;
            }
            this.setVisibleLines(lines);
        }
        this.width5 = width;
        this.height5 = height;
        this.layoutLines();
        this.setSelectionRange(this.selectionStart, this.caretPos);
        this.scrollState = 0;
    }

    /**
     * Returns width5, the width stored by setSize4.
     */
    public final int getPreferredHeight() {
        return this.width5;
    }

    /**
     * Returns height5, the height stored by setSize4.
     */
    public final int getSpan() {
        return this.height5;
    }

    public final FontWrapper getFont() {
        return this.activeFont;
    }

    /**
     * Starts with the primary font and switches to the fallback as soon as one string fails
     * fitsString or fitsChars. Each loop condition stops the scan once the switch has happened.
     * The order of checks is lower keys, upper keys, then current text.
     */
    private void applyFonts(FontWrapper primary, FontWrapper fallback) {
        int index;
        this.primaryFont = primary;
        this.fallbackFont = fallback;
        this.activeFont = this.primaryFont;
        if (this.fallbackFont != null) {
            // switch to the fallback font when the primary one lacks any needed glyph
            index = 0;
            while ((index < this.lowerKeys.length) && (this.activeFont == this.primaryFont)) {
                if (!this.primaryFont.fitsString(this.lowerKeys[index])) {
                    this.activeFont = this.fallbackFont;
                }
                index += 1;
            }
            index = 0;
            while ((index < this.upperKeys.length) && (this.activeFont == this.primaryFont)) {
                if (!this.primaryFont.fitsString(this.upperKeys[index])) {
                    this.activeFont = this.fallbackFont;
                }
                index += 1;
            }
            int length;
            if ((this.activeFont == this.primaryFont) && ((length = this.text.length()) > 0)) {
                char[] chars = new char[length];
                this.text.getChars(0, length, chars, 0);
                if (!this.primaryFont.fitsChars(chars, 0, length)) {
                    this.activeFont = this.fallbackFont;
                }
            }
        }
        // A font with a different height changes how many wrapped lines fit, and the comparison
        // with the old charHeight must happen before charHeight is overwritten.
        if ((this.wordWrap) && (this.charHeight != this.activeFont.getHeight())) {
            this.setVisibleLines(this.height5 / this.activeFont.getHeight());
        }
        this.charHeight = this.activeFont.getHeight();
        // Widths depend on the font, so the selection is reapplied to recompute the caret and the
        // scroll window.
        this.setSelectionRange(this.selectionStart, this.caretPos);
        this.scrollState = 0;
    }

    /**
     * The value is truncated to maxLength before storing. A null value would throw on the length
     * call.
     */
    public final void setText(String value) {
        if ((this.maxLength > 0) && (value.length() > this.maxLength)) {
            value = value.substring(0, this.maxLength);
        }
        // A pending composition is committed so that no stale deadline outlives the old text.
        this.commitPending();
        this.text.setLength(0);
        this.text.append(value);
        // New text may contain characters only the fallback font has.
        if (this.primaryFont != null) {
            this.applyFonts(this.primaryFont, this.fallbackFont);
        }
        this.layoutLines();
        // A focused field selects the whole new text, and an unfocused one puts the caret at 0.
        if (this.focused) {
            this.setSelectionRange(0, -1);
        } else {
            this.setSelectionRange(0, 0);
        }
        this.scrollState = 0;
    }

    /**
     * Gaining focus restarts the blink and selects everything. Losing focus commits any pending
     * character and collapses the selection to 0. Calls that do not change the state do nothing.
     */
    public void setFocused(boolean focused) {
        if (focused != this.focused) {
            this.focused = focused;
            if (focused) {
                this.startBlink();
                this.setSelectionRange(0, -1);
            } else {
                this.commitPending();
                this.setSelectionRange(0, 0);
            }
            this.scrollState = 0;
        }
    }

    /**
     * Toggling the mode rebuilds every line, because a wrapped layout has many lines and an
     * unwrapped one has a single horizontal window.
     */
    public final void setWordWrap(boolean wordWrap) {
        int lines;
        this.wordWrap = wordWrap;
        lines = this.height5 / this.charHeight;
        if ((!this.wordWrap) && (lines > 1)) {
            lines = 1;
        }
        this.setVisibleLines(lines);
        this.layoutLines();
        this.setSelectionRange(this.selectionStart, this.caretPos);
        this.scrollState = 0;
    }

    /**
     * 0 aligns lines left, 1 centers them and 2 aligns them right, as used by caret placement,
     * vertical moves and paint.
     */
    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Existing text past the new limit is deleted, and the selection is clamped if either end lay
     * beyond it.
     */
    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if ((this.maxLength > 0) && (this.text.length() > this.maxLength)) {
            this.deleteRange(this.maxLength, this.text.length());
            if ((this.selectionStart > this.maxLength) || (this.caretPos > this.maxLength)) {
                this.setSelectionRange(this.maxLength, this.maxLength);
            }
            this.scrollState = 0;
        }
    }

    /**
     * A negative start collapses the selection to the current caret, and a negative end with a
     * valid start means the end of the text. For example, (0, -1) on 5 characters selects 0..5.
     * Both ends are clamped to the length and scrolled into view, with end last so the caret wins.
     * Cached line images contain the selection highlight, so they are dropped when the span length
     * changes or a non-empty span moves.
     */
    private void setSelectionRange(int start, int end) {
        int length = this.text.length();
        int oldSpan = this.caretPos - this.selectionStart;
        int oldStart = this.selectionStart;
        if (start < 0) {
            start = this.caretPos;
            end = this.caretPos;
        } else if (end < 0) {
            end = length;
        }
        start = Math.min(start, length);
        end = Math.min(end, length);
        this.scrollToCaret(start);
        this.scrollToCaret(end);
        this.selectionStart = start;
        this.caretPos = end;
        if ((this.caretPos - this.selectionStart != oldSpan) || ((oldSpan > 0) && (this.selectionStart != oldStart))) {
            this.clearImageCache();
        }
        this.updateCaretPosition();
        if (this.focused) {
            this.startBlink();
        }
    }

    private void scrollToCaret(int position) {
        if (this.wordWrap) {
            int line = this.lineIndexAt(position);
            while (line < this.topLine) {
                this.topLine--;
            }
            if (this.visibleLines > 0) {
                while (line - this.topLine >= this.visibleLines) {
                    this.topLine++;
                }
            }
            return;
        }
        int start;
        int length;
        // With no line yet, the whole text is treated as the window.
        if (this.lineStarts.size() <= 0) {
            start = 0;
            length = this.text.length();
        } else {
            start = this.getLineStart(0);
            length = this.getLineLength(0);
        }
        int oldStart = start;
        int oldLength = length;
        // Start walks back one character at a time until the text from start to the caret is at
        // least a third of the width wide, then steps forward one. This leaves some context to the
        // caret's left.
        if (position <= start) {
            // scroll left until the caret sits a third of the width in
            start = position;
            length = this.computeLineBreak(position, this.width5, false);
            while (start > 0) {
                start--;
                int fit = this.computeLineBreak(start, this.width5, false);
                if (this.measureWidth(start, position - start) >= this.width5 / 3) {
                    start++;
                    break;
                }
                length = fit;
            }
        } else if (position > start + length) {
            while (start < position) {
                start++;
                length = this.computeLineBreak(start, this.width5, false);
                int width = this.measureWidth(start, position - start);
                if ((start + length >= this.text.length()) || (width < 2 * this.width5 / 3)) {
                    break;
                }
            }
        }
        // When centered, the window grows leftward while it still fits, so short text is not shown
        // cut at its start.
        if (this.alignment == 1) {
            while ((start > 0) && (this.measureWidth(start - 1, length + 1) <= this.width5)) {
                start--;
                length++;
            }
        }
        if ((start != oldStart) || (length != oldLength)) {
            this.setLine(0, start, length);
        }
    }

    /**
     * Navigation and deletion commit any pending character first. Other keys go through the
     * triggered mask, where a new mask means a press and an unchanged mask means a hold, checked
     * against repeatDeadline and commitDeadline. A press of a different key commits before its own
     * character is entered. The return value tells whether the input was consumed.
     */
    public final boolean handleInput(KeyState keys) {
        boolean handled = false;
        if (this.focused) {
            boolean result;
            if (keys.isHeld(1)) {
                this.commitPending();
                // At the start of the text with nothing selected there is nowhere to go, so the
                // input is reported as not handled.
                if ((this.caretPos <= 0) && (this.selectionStart == this.caretPos)) {
                    return handled;
                }
                // Any selection collapses to one before the caret.
                int position = Math.max(0, this.caretPos - 1);
                this.setSelectionRange(position, position);
                result = true;
            } else if (keys.isHeld(2)) {
                this.commitPending();
                if ((this.caretPos >= this.text.length()) && (this.selectionStart == this.caretPos)) {
                    return handled;
                }
                int position = Math.min(this.text.length(), this.caretPos + 1);
                this.setSelectionRange(position, position);
                result = true;
            } else {
                // Vertical moves only apply with word wrap. When the caret cannot move but a
                // selection exists, the selection collapses to the caret. Without wrap these keys
                // return false so the caller can use them.
                if (keys.isHeld(4)) {
                    if (this.wordWrap) {
                        this.commitPending();
                        if (!(handled = this.moveCaretLine(-1))
                            && (this.selectionStart != this.caretPos)) {
                                this.setSelectionRange(this.caretPos, this.caretPos);
                                return handled;
                        }
                    }
                    return handled;
                }
                if (keys.isHeld(8)) {
                    if (this.wordWrap) {
                        this.commitPending();
                        if (!(handled = this.moveCaretLine(1))
                            && (this.selectionStart != this.caretPos)) {
                                this.setSelectionRange(this.caretPos, this.caretPos);
                                return handled;
                        }
                    }
                    return handled;
                }
                // The selection is deleted if there is one, otherwise the character before the
                // caret. At position 0 with no selection nothing changes and false is returned.
                if (keys.isHeld(16777216)) {
                    this.commitPending();
                    if (this.selectionStart != this.caretPos) {
                        this.deleteRange(this.selectionStart, this.caretPos);
                        result = true;
                    } else {
                        if (this.caretPos <= 0) {
                            return handled;
                        }
                        this.deleteRange(this.caretPos - 1, this.caretPos);
                        result = true;
                    }
                } else {
                    int key = keys.getTriggeredMask();
                    if (this.lastKey != key) {
                        this.lastKey = key;
                        if (key != 0) {
                            // Repeating the same key leaves pendingKey alone, so the composition
                            // continues and handleKeyPress cycles to the next character of the
                            // group.
                            if (key != this.pendingKey) {
                                this.pendingKey = key;
                                this.commitPending();
                            }
                            this.handleKeyPress(key, false);
                        }
                    } else if (this.lastKey != 0) {
                        // Same key still held: once repeatDeadline passes, the hold becomes a long
                        // press. A long press clears repeatDeadline, so it fires only once per
                        // hold.
                        if (this.repeatDeadline > 0L) {
                            if (GameLoop.getInstance().getLastTime() >= this.repeatDeadline) {
                                this.handleKeyPress(this.lastKey, true);
                            }
                        } else if ((this.commitDeadline > 0L)
                            && (GameLoop.getInstance().getLastTime() >= this.commitDeadline)) {
                                this.commitPending();
                        }
                    } else if ((this.commitDeadline > 0L)
                        && (GameLoop.getInstance().getLastTime() >= this.commitDeadline)) {
                            this.commitPending();
                    }
                    // Only the case toggle mask and the eleven group masks count as consumed. A
                    // held key reports its mask on each call.
                    result = (key != 0) && ((key == 1048576) || (keyCodeToIndex(key) >= 0));
                }
            }
            handled = result;
        }
        return handled;
    }

    public final String getText() {
        return this.text.toString();
    }

    /**
     * While commitDeadline is armed, the character before the caret is left out. Once the pending
     * character commits, this matches getText.
     */
    public final String getCommittedText() {
        String value = this.text.toString();
        if (this.commitDeadline > 0L) {
            // For example, text "ab" with the caret at 2 and commitDeadline armed gives "a". The
            // max and min guard a caret at 0 or past the end.
            value = value.substring(0, Math.max(this.caretPos - 1, 0)) + value.substring(Math.min(this.caretPos, value.length()));
        }
        return value;
    }

    /**
     * Ends composition and disarms the commit, repeat and mode indicator timers. With a mask
     * character the last character changes from visible to masked, so the line is rebuilt and its
     * caches dropped.
     */
    private void commitPending() {
        if (this.composing) {
            this.composing = false;
            if (this.maskChar != '\0') {
                this.rebuildLines(this.caretPos);
                this.scrollToCaret(this.caretPos);
                this.clearCharCache();
                this.clearImageCache();
                this.updateCaretPosition();
            }
        }
        this.commitDeadline = 0L;
        this.repeatDeadline = 0L;
        this.modeIndicatorTime = 0L;
    }

    /**
     * Maps each of the eleven group key masks to an index into the key tables. Any other mask
     * gives -1.
     */
    private static int keyCodeToIndex(int keyCode) {
        switch (keyCode) {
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
            case 524288:
                return 10;
            default:
                return -1;
        }
    }

    /**
     * The case toggle key cycles caseMode and shows the indicator on a short press, while holding
     * it has no effect. A group key replaces any selection, then either inserts the group's first
     * character or, while composing, overwrites the previous character with the next one. Both
     * deadlines are then re-armed from the GameLoop clock.
     */
    private boolean handleKeyPress(int key, boolean longPress) {
        boolean changed = false;
        if (key == 1048576) {
            if (!longPress) {
                switch (this.caseMode) {
                    case 1:
                        this.caseMode = 2;
                        break;
                    case 2:
                        this.caseMode = 0;
                        break;
                    default:
                        this.caseMode = 1;
                        break;
                }
                this.modeIndicatorTime = GameLoop.getInstance().getLastTime();
            }
        } else {
            int keyIndex;
            if ((keyIndex = keyCodeToIndex(key)) >= 0) {
                if (this.selectionStart != this.caretPos) {
                    this.deleteRange(this.selectionStart, this.caretPos);
                    changed = true;
                }
                // The length limit only blocks new insertions. Cycling while composing overwrites
                // in place and is still allowed when the text is full.
                if ((this.maxLength > 0) && (!this.composing) && (this.text.length() >= this.maxLength)) {
                    return changed;
                }
                int editPos;
                // While composing, the edit targets the character before the caret, which is the
                // one being cycled.
                if ((editPos = this.composing ? this.caretPos - 1 : this.caretPos) < 0) {
                    editPos = 0;
                }
                String[] keyGroups;
                switch (this.caseMode) {
                    case 0: {
                        // sentence case: upper case at the start and right after ". ", "! " or "? "
                        keyGroups = this.upperKeys;
                        // The scan skips whitespace backwards. Punctuation with no space between
                        // it and the edit point gives lower case, and punctuation followed by
                        // whitespace leaves upper case. For "Hi." with editPos 3 the '.' at index
                        // 2 gives lower, while for "Hi. " with editPos 4 it stays upper. Any other
                        // character gives lower, and empty text or only whitespace stays upper.
                        int index = editPos - 1;
                        boolean found = false;
                        while ((index >= 0) && (!found)) {
                            switch (this.text.charAt(index)) {
                                case '\n':
                                case '\r':
                                case ' ':
                                    index--;
                                    continue;
                                case '!':
                                case '.':
                                case '?':
                                    if (index >= editPos - 1) {
                                        keyGroups = this.lowerKeys;
                                    }
                                    found = true;
                                    continue;
                                default:
                                    keyGroups = this.lowerKeys;
                                    found = true;
                                    continue;
                            }
                        }
                        break;
                    }
                    case 1:
                        keyGroups = this.lowerKeys;
                        break;
                    default:
                        keyGroups = this.upperKeys;
                        break;
                }
                this.currentKeyGroup = keyGroups[keyIndex];
                if (longPress) {
                    // a long press jumps to the digit of the key
                    String group = this.currentKeyGroup;
                    // The first digit in the group is used. A group without one, such as the space
                    // and symbols group, makes the long press return false.
                    int digitIndex = -1;
                    for (int i = 0; i < group.length(); i++) {
                        char c = group.charAt(i);
                        if ((c >= '0') && (c <= '9')) {
                            digitIndex = i;
                            break;
                        }
                    }
                    if (digitIndex < 0) {
                        return false;
                    }
                    this.cycleIndex = digitIndex;
                } else if (this.composing) {
                    // Cycling wraps around, so pressing the "abc2" group five times gives a, b, c,
                    // 2, a.
                    this.cycleIndex += 1;
                    if (this.cycleIndex >= this.currentKeyGroup.length()) {
                        this.cycleIndex = 0;
                    }
                } else {
                    this.cycleIndex = 0;
                }
                char c = this.currentKeyGroup.charAt(this.cycleIndex);
                if (this.composing) {
                    // The text length is unchanged, so line starts need no shifting, but the width
                    // changes and the layout and caches must be refreshed.
                    this.text.setCharAt(editPos, c);
                    this.rebuildLines(this.caretPos);
                    this.scrollToCaret(this.caretPos);
                    this.clearCharCache();
                    this.clearImageCache();
                    this.updateCaretPosition();
                } else {
                    // The layout is updated in order: line offsets are shifted for the inserted
                    // character, the lines around the caret are re-broken, then the caret moves
                    // past the new character.
                    this.text.insert(this.caretPos, c);
                    this.shiftLineStarts(this.caretPos, 1);
                    this.rebuildLines(this.caretPos);
                    this.clearCharCache();
                    this.clearImageCache();
                    int position = this.caretPos + 1;
                    this.setSelectionRange(position, position);
                    changed = true;
                    this.composing = true;
                }
                long now = GameLoop.getInstance().getLastTime();
                // One second without another press commits the character. A hold of 750 ms turns
                // into a long press unless this was already one.
                this.commitDeadline = now + 1000L;
                if (longPress) {
                    this.repeatDeadline = 0L;
                } else {
                    this.repeatDeadline = now + 750L;
                }
            } else {
                // Unmapped keys disarm both timers without committing.
                this.commitDeadline = 0L;
                this.repeatDeadline = 0L;
            }
        }
        return changed;
    }

    /**
     * Arguments may come in either order. An empty range does nothing, and otherwise the caret
     * lands at the deletion point.
     */
    private void deleteRange(int from, int to) {
        int start = Math.min(from, to);
        int end = Math.max(from, to);
        if (end > start) {
            this.text.delete(start, end);
            this.shiftLineStarts(start, -(end - start));
            this.rebuildLines(start);
            this.clearCharCache();
            this.clearImageCache();
            this.setSelectionRange(start, start);
        }
    }

    /**
     * Shifts the stored lines to follow an insert (positive delta) or delete (negative delta) at
     * position. For insertion, lines starting after position move right and the line containing
     * position grows. For deletion, lines starting inside the deleted range are pulled back to
     * position and shortened. Deleting 3 at position 4 from a line at 5 with length 10 gives start
     * 4 and length 8. A line that loses all its characters gets length -1.
     */
    private void shiftLineStarts(int position, int delta) {
        if (delta != 0) {
            for (int line = 0; line < this.text.length(); line++) {
                int oldStart = this.getLineStart(line);
                int oldLength = this.getLineLength(line);
                int start = oldStart;
                int length = oldLength;
                if (delta > 0) {
                    if (start > position) {
                        start += delta;
                    } else if (start + length >= position) {
                        length += delta;
                    }
                } else if (start > position) {
                    if (start - position < -delta) {
                        if (position - delta >= start + length) {
                            length = -1;
                        } else {
                            length -= position - delta - start;
                        }
                        start = position;
                    } else {
                        start += delta;
                    }
                } else if (position < start + length) {
                    if (position - delta >= start + length) {
                        length = position - start;
                    } else {
                        length += delta;
                    }
                }
                if ((start != oldStart) || (length != oldLength)) {
                    this.setLine(line, start, length);
                }
            }
        }
    }

    private void rebuildLines(int position) {
        int length = this.text.length();
        if (this.wordWrap) {
            int caretLine;
            int line = (caretLine = this.lineIndexAt(position)) - 1;
            int start = -1;
            int lineLength = -1;
            // walk back to the last line whose break is still valid
            while (line >= 0) {
                if (line >= this.lineStarts.size()) {
                    continue;
                }
                start = this.getLineStart(line);
                lineLength = this.getLineLength(line);
                if (this.computeLineBreak(start, this.width5, this.wordWrap) == lineLength) {
                    break;
                }
                this.setLine(line, start, lineLength);
                line--;
            }
            int offset;
            if ((line >= 0) && (start >= 0)) {
                line++;
                offset = start + lineLength;
            } else {
                line = 0;
                offset = 0;
            }
            boolean done = false;
            while (!done) {
                char c;
                if ((line > 0) && (offset < length) && (((c = this.text.charAt(offset)) == ' ') || (c == '\r') || (c == '\n'))) {
                    if ((c == '\r') && (offset + 1 < length) && (this.text.charAt(offset + 1) == '\n')) {
                        offset += 2;
                    } else {
                        offset++;
                    }
                }
                // End of text reached: lines left over from longer text are removed from all five
                // vectors.
                if (offset >= length) {
                    if (line < this.lineStarts.size()) {
                        for (int i = this.lineStarts.size() - 1; i >= line; i--) {
                            this.lineStarts.removeElementAt(i);
                            this.lineLengths.removeElementAt(i);
                            this.lineWidths.removeElementAt(i);
                            this.lineCharCache.removeElementAt(i);
                            this.lineImageCache.removeElementAt(i);
                        }
                    }
                    done = true;
                    continue;
                }
                boolean isNew = line >= this.lineStarts.size();
                int fit = this.computeLineBreak(offset, this.width5, true);
                if (line + 1 < this.lineStarts.size()) {
                    // Only an existing line past the caret line that ends up identical counts as
                    // the point where the rest of the layout is still valid.
                    done = (!isNew) && (line >= caretLine + 1) && (offset == this.getLineStart(line)) && (fit == this.getLineLength(line));
                }
                if (isNew) {
                    this.lineStarts.addElement(new Integer(offset));
                    this.lineLengths.addElement(new Integer(fit));
                    this.lineWidths.addElement(new Integer(this.measureWidth(offset, fit)));
                    this.lineCharCache.addElement(null);
                    this.lineImageCache.addElement(null);
                } else {
                    this.setLine(line, offset, fit);
                }
                offset += fit;
                line++;
            }
            return;
        }
        if (length == 0) {
            this.clearLines();
            return;
        }
        boolean isNew;
        int start;
        // A window start past the end, after a deletion, is clamped to the text length.
        if ((start = (isNew = this.lineStarts.size() == 0) ? 0 : this.getLineStart(0)) > length) {
            start = length;
        }
        int fit = this.computeLineBreak(start, this.width5, false);
        if (isNew) {
            this.lineStarts.addElement(new Integer(start));
            this.lineLengths.addElement(new Integer(fit));
            this.lineWidths.addElement(new Integer(this.measureWidth(start, fit)));
            this.lineCharCache.addElement(null);
            this.lineImageCache.addElement(null);
            return;
        }
        this.setLine(0, start, fit);
    }

    /**
     * Any change in visible line count scrolls back to the first line.
     */
    private void setVisibleLines(int lines) {
        this.topLine = 0;
        this.visibleLines = lines;
    }

    /**
     * Shows the cursor immediately and keeps it on for 750 ms, so it is visible right after input.
     */
    private void startBlink() {
        this.cursorVisible = true;
        this.blinkDeadline = GameLoop.getInstance().getLastTime() + 750L;
    }

    /**
     * Returns the last line whose start is at or before position. A position past the end of the
     * last line gives the count of lines, which is one past the last index.
     */
    private int lineIndexAt(int position) {
        int line = 0;
        while (((line + 1) < this.lineStarts.size())
            && (position >= (this.getLineStart(line + 1)))) {
                line += 1;
        }
        if (((line + 1) == this.lineStarts.size()) && (position > (this.getLineStart(line) + (this.getLineLength(line))))) {
            line += 1;
        }
        return line;
    }

    /**
     * Moves the caret to the adjacent line at the remembered column lastCaretX. The column is
     * converted from box coordinates to line coordinates by undoing center or right alignment.
     * Returns false when there is no such line, or when the caret would not move and no selection
     * exists.
     */
    private boolean moveCaretLine(int direction) {
        if (!this.wordWrap) {
            return false;
        }
        int line;
        if (((line = this.lineIndexAt(this.caretPos)) + direction >= 0) && (line + direction < this.lineStarts.size())) {
            int start = this.getLineStart(line + direction);
            int lineLength = this.getLineLength(line + direction);
            int lineWidth = this.getLineWidth(line + direction);
            int preferredX = this.lastCaretX;
            int x = preferredX;
            switch (this.alignment) {
                case 1:
                    x = preferredX - (this.width5 - lineWidth) / 2;
                    break;
                case 2:
                    x = preferredX - (this.width5 - lineWidth);
                    break;
                default:
                    break;
            }
            int fit;
            // pick the character boundary closest to the preferred x
            int position = start + (x <= 0 ? 0
                    : x >= lineWidth ? lineLength
                    : (fit = this.fitCharCount(start, lineLength, x)) >= lineLength ? fit
                    : x - this.measureWidth(start, fit) <= this.measureWidth(start, fit + 1) - x ? fit : fit + 1);
            if ((position == this.caretPos) && (this.selectionStart == this.caretPos)) {
                return false;
            }
            this.setSelectionRange(position, position);
            this.lastCaretX = preferredX;
            return true;
        }
        return false;
    }

    private void updateCaretPosition() {
        int x = 0;
        int y = 0;
        int line;
        for (line = 0; line < this.lineStarts.size(); line++) {
            int start = this.getLineStart(line);
            int length = this.getLineLength(line);
            // A caret at or before a line's start sits at x 0 of that line.
            if (this.caretPos <= start) {
                break;
            }
            if ((!this.wordWrap)
                || (this.caretPos <= (start + length))) {
                    x = this.measureWidth(start, this.caretPos - start);
                    break;
            }
            y += this.charHeight;
        }
        int lineWidth = 0;
        if (line < this.lineStarts.size()) {
            lineWidth = this.getLineWidth(line);
        }
        switch (this.alignment) {
            case 1:
                x += (this.width5 - lineWidth) / 2;
                break;
            case 2:
                x += this.width5 - lineWidth;
                break;
            default:
                break;
        }
        this.caretX = x;
        this.caretRowOffset = y - this.topLine * this.charHeight;
        this.lastCaretX = x;
    }

    /**
     * Measures the displayed characters, so masked text is measured as it is drawn.
     */
    private int measureWidth(int start, int length) {
        int width = 0;
        if (length > 0) {
            char[] chars = this.getDisplayChars(start, length);
            width = this.activeFont.charsWidth(chars, 0, length);
        }
        return width;
    }

    /**
     * Returns null for non-positive lengths. With a mask set, every character is masked except the
     * one being composed, which stays readable while it is cycled.
     */
    private char[] getDisplayChars(int start, int length) {
        if (length <= 0) {
            return null;
        }
        char[] chars = new char[length];
        if (this.maskChar == '\0') {
            this.text.getChars(start, start + length, chars, 0);
        } else {
            int i = 0;
            while (i < length) {
                chars[i] = this.maskChar;
                i += 1;
            }
            // the character still being composed stays visible
            if ((this.composing)
                && (this.caretPos > start)
                && (this.caretPos <= start + length)) {
                    chars[this.caretPos - 1 - start] = this.text.charAt(this.caretPos - 1);
            }
        }
        return chars;
    }

    /**
     * Returns how many of the displayed characters fit in width according to the font's wrapChars.
     * It is 0 for empty input or non-positive width.
     */
    private int fitCharCount(int start, int length, int width) {
        int count = 0;
        if ((length > 0) && (width > 0)) {
            char[] chars = this.getDisplayChars(start, length);
            count = this.activeFont.wrapChars(width, chars, 0, length);
        }
        return count;
    }

    /**
     * Returns how many characters from start fit in width. With breakAtWords, a CR or LF within
     * the fitting part ends the line just before it. Otherwise, when the text continues past the
     * fit, the line ends at the last space. For "hello world" with 8 fitting characters the result
     * is 5, and the space at 5 is skipped by the caller. Returned indices exclude the separator
     * itself.
     */
    private int computeLineBreak(int start, int width, boolean breakAtWords) {
        int remaining = this.text.length() - start;
        int fit = this.fitCharCount(start, remaining, width);
        if (breakAtWords) {
            int lastSpace = -1;
            int i = 0;
            while (i < fit) {
                char c = this.text.charAt(start + i);
                if ((c == '\r')
                    || (c == '\n')) {
                        return i;
                }
                if ((fit < remaining)
                    && (c == ' ')) {
                        lastSpace = i;
                }
                i += 1;
            }
            if (lastSpace >= 0) {
                return lastSpace;
            }
        }
        return fit;
    }

    /**
     * Empties all five line vectors together and scrolls back to the top.
     */
    private void clearLines() {
        this.topLine = 0;
        this.lineStarts.removeAllElements();
        this.lineLengths.removeAllElements();
        this.lineWidths.removeAllElements();
        this.lineCharCache.removeAllElements();
        this.lineImageCache.removeAllElements();
    }

    /**
     * Rebuilds the whole layout from offset 0. It does nothing until the font height and both box
     * dimensions are positive, so empty lines are expected before setSize4. Without wrap only one
     * window line starting at 0 is made.
     */
    private void layoutLines() {
        this.clearLines();
        if ((this.charHeight > 0)
            && (this.width5 > 0)
            && (this.height5 > 0)) {
                int offset = 0;
                int length = this.text.length();
                while (offset < length) {
                    int start = offset;
                    int fit = this.computeLineBreak(offset, this.width5, this.wordWrap);
                    this.lineStarts.addElement(new Integer(start));
                    this.lineLengths.addElement(new Integer(fit));
                    this.lineWidths.addElement(new Integer(this.measureWidth(start, fit)));
                    this.lineCharCache.addElement(null);
                    this.lineImageCache.addElement(null);
                    if (!this.wordWrap) {
                        break;
                    }
                    char c;
                    // A CR LF pair after a break is skipped as one separator, and any other single
                    // separator as one character.
                    if (((offset += fit) < length)
                        && (((c = this.text.charAt(offset)) == ' ')
                        || (c == '\r')
                        || (c == '\n'))) {
                            if ((c == '\r')
                                && ((offset + 1) < length)
                                && ((this.text.charAt(offset + 1)) == '\n')) {
                                    offset += 2;
                                    continue;
                            }
                            offset += 1;
                    }
                }
        }
    }

    /**
     * Re-measures the line and drops both of its caches, since its characters or extent changed.
     * Indices outside the vectors are ignored.
     */
    private void setLine(int line, int start, int length) {
        int width = this.measureWidth(start, length);
        if ((line >= 0)
            && (line < this.lineStarts.size())) {
                this.lineStarts.setElementAt(new Integer(start), line);
                this.lineLengths.setElementAt(new Integer(length), line);
                this.lineWidths.setElementAt(new Integer(width), line);
                this.lineCharCache.setElementAt(null, line);
                this.lineImageCache.setElementAt(null, line);
        }
    }

    /**
     * These getters return 0 for an index outside the layout, so callers can probe one past the
     * end without checks.
     */
    private int getLineStart(int line) {
        if ((line >= 0)
            && (line < this.lineStarts.size())) {
                return ((Integer) this.lineStarts.elementAt(line)).intValue();
        } else {
            return 0;
        }
    }

    private int getLineLength(int line) {
        if ((line >= 0)
            && (line < this.lineStarts.size())) {
                return ((Integer) this.lineLengths.elementAt(line)).intValue();
        } else {
            return 0;
        }
    }

    private int getLineWidth(int line) {
        if ((line >= 0)
            && (line < this.lineStarts.size())) {
                return ((Integer) this.lineWidths.elementAt(line)).intValue();
        } else {
            return 0;
        }
    }

    /**
     * Needed when display characters change without a layout change, such as when a masked
     * composition commits.
     */
    private void clearCharCache() {
        int i = 0;
        while (i < this.lineCharCache.size()) {
            this.lineCharCache.setElementAt(null, i);
            i += 1;
        }
    }

    private void clearImageCache() {
        int i = 0;
        while (i < this.lineImageCache.size()) {
            this.lineImageCache.setElementAt(null, i);
            i += 1;
        }
    }

    /**
     * Builds and caches the line's display characters on first use. Empty lines are not cached and
     * return null.
     */
    private char[] getLineChars(int line) {
        if ((line >= 0)
            && (line < this.lineStarts.size())) {
                char[] chars;
                int length;
                if (((chars = (char[]) this.lineCharCache.elementAt(line)) == null)
                    && ((length = this.getLineLength(line)) > 0)
                    && ((chars = this.getDisplayChars(this.getLineStart(line), length)) != null)) {
                        this.lineCharCache.setElementAt(chars, line);
                }
                return chars;
        } else {
            return null;
        }
    }

    // renders a line into a cached RGB image when the font supports it
    private Image getLineImage(int line) {
        // The image bakes in the selection and colors, which is why setSelectionRange clears this
        // cache when the selection changes. A null return makes paint fall back to drawLineChars.
        // Pixels left unset stay fully transparent, since each color is OR'd with an opaque alpha.
        if ((line >= 0) && (line < this.lineStarts.size())) {
            Image image;
            if (((image = (Image) this.lineImageCache.elementAt(line)) == null) && (this.activeFont != null) && (this.activeFont.canRenderToRgb())) {
                int start = this.getLineStart(line);
                char[] chars;
                if (((chars = this.getLineChars(line)) != null) && (chars.length > 0)) {
                    int selMin = Math.min(this.selectionStart, this.caretPos);
                    int selMax = Math.max(this.selectionStart, this.caretPos);
                    int selX = 0;
                    int selEndX = 0;
                    int length = chars.length;
                    int height = this.activeFont.getHeight();
                    int width = this.activeFont.charsWidth(chars, 0, length);
                    // When the selection runs past the line's end, for example over a skipped
                    // separator, the image gets one extra space width so the highlight shows it.
                    if (selMax > start + length) {
                        width += this.activeFont.charWidth(' ');
                    }
                    int[] pixels = new int[width * height];
                    int from = Math.max(start, selMin);
                    int to;
                    // from and to clip the selection to this line. The highlight is drawn only
                    // when they overlap the line's characters.
                    if (((to = Math.min(start + length, selMax)) > from) || ((length == 0) && (selMin <= start) && (selMax > start))) {
                        if (from > start) {
                            selX = this.activeFont.charsWidth(chars, 0, from - start);
                        }
                        selEndX = this.activeFont.charsWidth(chars, 0, to - start);
                        if (selMax > start + length) {
                            selEndX += this.activeFont.charWidth(' ');
                        }
                        RgbUtil.fillRect(this.selectionColor | 0xff000000, pixels, width, height, selX, 0, selEndX, this.charHeight);
                        this.activeFont.drawCharsToRgb(chars, from - start, to - from, this.selectionTextColor | 0xff000000, pixels, width, height, selX, 0);
                    }
                    // Unselected characters before and after the selection are drawn in the normal
                    // text color, with the tail starting at the selection's right edge.
                    if ((length > 0) && ((from > start) || (to < start + length))) {
                        if (from >= to) {
                            this.activeFont.drawCharsToRgb(chars, 0, length, this.textColor | 0xff000000, pixels, width, height, 0, 0);
                        } else {
                            if (from > start) {
                                this.activeFont.drawCharsToRgb(chars, 0, from - start, this.textColor | 0xff000000, pixels, width, height, 0, 0);
                            }
                            if (to < start + length) {
                                this.activeFont.drawCharsToRgb(chars, to - start, start + length - to, this.textColor | 0xff000000, pixels, width, height, selEndX, 0);
                            }
                        }
                    }
                    if ((image = Image.createRGBImage(pixels, width, height, true)) != null) {
                        this.lineImageCache.setElementAt(image, line);
                    }
                }
            }
            return image;
        }
        return null;
    }

    /**
     * Draws the same layout as getLineImage straight onto graphics. Anchor 20 is TOP|LEFT in MIDP
     * Graphics.
     */
    private void drawLineChars(Graphics graphics, int x, int y, int start, char[] chars) {
        int selX = 0;
        int selEndX = 0;
        int length;
        if ((length = chars.length) > 0) {
            int selMin = Math.min(this.selectionStart, this.caretPos);
            int selMax = Math.max(this.selectionStart, this.caretPos);
            int from = Math.max(start, selMin);
            int to;
            if (((to = Math.min(start + length, selMax)) > from)
                || ((length == 0)
                && (selMin <= start)
                && (selMax > start))) {
                    if (from > start) {
                        selX = this.activeFont.charsWidth(chars, 0, from - start);
                    }
                    selEndX = this.activeFont.charsWidth(chars, 0, to - start);
                    if (selMax > start + length) {
                        selEndX += this.activeFont.charWidth(' ');
                    }
                    graphics.setColor(this.selectionColor);
                    // The rectangle's width is selEndX, not selEndX minus selX, so the fill starts
                    // at selX and spans that measured width.
                    graphics.fillRect(x + selX, y, selEndX, this.charHeight);
                    graphics.setColor(this.selectionTextColor);
                    this.activeFont.drawChars(graphics, chars, from - start, to - from, x + selX, y, 20);
            }
            if ((length > 0)
                && ((from > start)
                || (to < (start + length)))) {
                    graphics.setColor(this.textColor);
                    if (from >= to) {
                        this.activeFont.drawChars(graphics, chars, 0, length, x, y, 20);
                        return;
                    }
                    if (from > start) {
                        this.activeFont.drawChars(graphics, chars, 0, from - start, x, y, 20);
                    }
                    if (to < (start + length)) {
                        this.activeFont.drawChars(graphics, chars, to - start, (start + length) - to, x + selEndX, y, 20);
                    }
            }
        }
    }

    /**
     * Draws in order: clock-driven state, the visible lines clipped to the box, then the cursor,
     * and outside the clip either the key preview popup or the case indicator above the box. The
     * caller's clip is restored before the cursor and popups, which is what lets them extend above
     * the box.
     */
    public void paint(Graphics graphics) {
        if (!this.isOnScreen()) {
            return;
        }
        long now = GameLoop.getInstance().getLastTime();
        boolean showCursor;
        if (this.focused) {
            // The cursor toggles every 750 ms, based on the frame time rather than a timer.
            if (now >= this.blinkDeadline) {
                this.cursorVisible = !this.cursorVisible;
                this.blinkDeadline = now + 750L;
            }
            showCursor = this.cursorVisible;
        } else {
            showCursor = false;
        }
        if (this.scrollState != 0) {
            long time = GameLoop.getInstance().getLastTime();
            switch (this.scrollState) {
                case 1:
                    if ((time - this.scrollTime) >= this.scrollStartDelay) {
                        this.scrollState = 2;
                        this.scrollTime = time;
                    }
                    break;
                case 2: {
                    long elapsed = time - this.scrollTime;
                    this.scrollTime = time;
                    // The advance is in 8.8 fixed point. At 15 pixels per second, 100 ms adds
                    // (100*15<<8)/1000 = 384, which is 1.5 pixels.
                    this.scrollOffset += (int) ((elapsed * this.scrollSpeed << 8) / 1000L);
                    // Scrolling stops when the last line reaches the bottom of the visible area.
                    int maxOffset = (this.lineStarts.size() - this.visibleLines) * this.charHeight << 8;
                    if (this.scrollOffset >= maxOffset) {
                        this.scrollOffset = maxOffset;
                        this.scrollState = 3;
                    }
                    break;
                }
                case 3:
                    if ((time - this.scrollTime) >= this.scrollPauseDelay) {
                        this.scrollState = 1;
                        this.scrollOffset = 0;
                        this.scrollTime = time;
                    }
                    break;
                default:
                    break;
            }
        }
        int lineCount = this.visibleLines;
        int offsetY = 0;
        int firstLine = this.topLine;
        if (this.scrollState != 0) {
            lineCount += 1;
            int pixelOffset;
            // Splits the pixel offset into a whole first line and a partial shift. With
            // scrollOffset 20<<8 and charHeight 12, pixelOffset is -20, firstLine is 1 and offsetY
            // is -8. One extra row is drawn to fill the gap left at the bottom.
            firstLine = -(pixelOffset = -this.scrollOffset >> 8) / this.charHeight;
            offsetY = pixelOffset + firstLine * this.charHeight;
        }
        int x = this.screenX;
        int y = this.screenY;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(x, y, this.width5, this.height5);
        int size = this.lineStarts.size();
        for (int row = 0; row < lineCount; row++) {
            int line;
            if ((line = firstLine + row) < size) {
                int start = this.getLineStart(line);
                char[] chars;
                if (((chars = this.getLineChars(line)) != null) && (chars.length > 0)) {
                    int lineX;
                    switch (this.alignment) {
                        case 1:
                            lineX = x + (this.width5 - this.getLineWidth(line)) / 2;
                            break;
                        case 2:
                            lineX = x + this.width5 - this.getLineWidth(line);
                            break;
                        default:
                            lineX = x;
                            break;
                    }
                    Image image = this.getLineImage(line);
                    if (image == null) {
                        this.drawLineChars(graphics, lineX, y + offsetY + row * this.charHeight, start, chars);
                    } else {
                        graphics.drawImage(image, lineX, y + offsetY + row * this.charHeight, 20);
                    }
                }
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (showCursor) {
            graphics.setColor(this.cursorColor);
            // Centers the bar on caretX. With the default width 2 it starts one pixel left.
            graphics.fillRect(x + this.caretX - ((this.cursorWidth + 1) / 2), y + this.caretRowOffset, this.cursorWidth, this.charHeight);
        }
        // The preview replaces the case indicator while composing, hence the early return.
        if ((this.composing) && (this.showCharPreview)) {
            // popup above the box listing the characters of the current key
            String group = this.currentKeyGroup;
            // Eight pixels of padding plus a one-pixel gap between each pair of characters, plus
            // the text width. The highlighted character gets four more pixels from its own step.
            int boxWidth = 8 + (group.length() - 1) + this.activeFont.stringWidth(group);
            int boxHeight = this.charHeight + 2 + 1;
            int boxX = x + this.width5 - boxWidth;
            int boxY = y - boxHeight;
            graphics.setColor(this.previewBackgroundColor);
            graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            int charX = boxX + 1 + 1;
            for (int i = 0; i < group.length(); i++) {
                char c = group.charAt(i);
                int charWidth = this.activeFont.charWidth(c);
                if (i == this.cycleIndex) {
                    graphics.setColor(this.previewHighlightColor);
                    // The last highlighted character fills to the box's right edge, which also
                    // covers the trailing padding.
                    if (i >= (group.length() - 1)) {
                        graphics.fillRect(charX - 1, boxY, boxWidth - (charX - 1 - boxX), boxHeight);
                    } else {
                        graphics.fillRect(charX - 1, boxY, charWidth + 4 + 1, boxHeight);
                    }
                    graphics.setColor(0);
                    this.activeFont.drawChar(graphics, c, charX + 2, boxY + 1 + 1, 20);
                    charX += charWidth + 4 + 1;
                } else {
                    graphics.setColor(0);
                    this.activeFont.drawChar(graphics, c, charX, boxY + 1 + 1, 20);
                    charX += charWidth + 1;
                }
            }
            graphics.setColor(0);
            graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
            return;
        }
        // The indicator shows for one second after a case toggle.
        if ((this.showModeIndicator)
            && (this.modeIndicatorTime > 0L)
            && ((now - this.modeIndicatorTime) < 1000L)) {
                String label;
                switch (this.caseMode) {
                    case 1:
                        label = "a";
                        break;
                    case 2:
                        label = "A";
                        break;
                    default:
                        label = "Aa";
                        break;
                }
                // Sized for the widest label so the box does not change width between modes.
                // Anchor 17 below is TOP|HCENTER in MIDP.
                int boxWidth = this.activeFont.stringWidth(" Aa ");
                int boxHeight = this.charHeight + 2 + 1;
                int boxX = x + ((this.width5 - boxWidth) / 2);
                int boxY = y - boxHeight;
                graphics.setColor(this.modeBgColor);
                graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                graphics.setColor(0);
                this.activeFont.drawString(graphics, label, boxX + (boxWidth / 2), boxY + 1 + 1, 17);
                graphics.setColor(this.modeBorderColor);
                graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
        }
    }

    // encodes code points below 0x800 as UTF-8 and decodes them into a string
    private static String decodeCodePoints(int[] codePoints) {
        // First pass counts the bytes: one for values below 128 and two for all others.
        int size = 0;
        int i = 0;
        while (i < codePoints.length) {
            if (codePoints[i] >= 128) {
                size += 2;
            } else {
                size += 1;
            }
            i += 1;
        }
        byte[] bytes = new byte[size];
        int pos = 0;
        for (int index = 0; index < codePoints.length; index++) {
            if (codePoints[index] >= 128) {
                // Two-byte UTF-8 form: 192 plus bits 6 to 10 (mask 1984), then 128 plus the low
                // six bits. For example, 200 becomes 195 followed by 136.
                bytes[pos++] = ((byte) (192 | ((codePoints[index] & 1984) >> 6)));
                bytes[pos++] = ((byte) (128 | (codePoints[index] & 63)));
            } else {
                bytes[pos++] = ((byte) codePoints[index]);
            }
        }
        String result;
        try {
            result = new String(bytes, "UTF-8");
        } catch (Exception e) {
            // A failed decode yields a single space, so the table still has an entry for that key.
            result = " ";
            System.out.println(new StringBuffer().append("Failed to convert to UTF-8: ").append(e.getMessage()).toString());
        }
        return result;
    }

    /**
     * Converts each key group's code points into one string, keeping the group order and count.
     */
    private static String[] decodeCodePointTables(int[][] tables) {
        String[] result = new String[tables.length];
        int i = 0;
        while (i < tables.length) {
            result[i] = MultiTapTextBox.decodeCodePoints(tables[i]);
            i += 1;
        }
        return result;
    }
}

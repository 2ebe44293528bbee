/*
 * Draws a text label either as one unwrapped string or as a list of wrapped line segments, with
 * optional offset copies in other colours drawn underneath, a highlighted selectable segment and
 * vertical auto-scrolling. Setters only store a value and call markDirty, which raises the dirty
 * flag and drops the cached image. layout runs lazily from the getters and from paint: it
 * unescapes the text, wraps it through TextUtil, picks the primary or fallback font, measures the
 * content and aligns the lines. paint then either blits an RGB image prebuilt by renderImage,
 * which is only done for monospace fonts, or draws every pass directly.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextLabel extends AnimatedSprite {
    /**
     * 0 waits pauseDelay before scrolling, 1 scrolls, and 2 holds at the end for holdDelay before
     * restarting; starting in 2 with pausedAt 0 means the first update after holdDelay restarts at
     * once.
     */
    private int scrollState = 2;
    private long stateSince;
    private long lastFrameTime;
    private long pausedAt;
    private int scrollOffset;
    /**
     * pauseDelay and holdDelay use the same time units as the value passed to updateScroll;
     * scrollSpeed is in pixels per 1000 of those units.
     */
    public long pauseDelay;
    public long holdDelay;
    public long scrollSpeed;
    private String text;
    private String rawText;
    /**
     * Null when the text is drawn as a single string. Otherwise each ItemInfo uses index as x,
     * kind as width, row as y, title as the drawn text and timestamp as its selectable index,
     * which is negative for plain text.
     */
    private Vector lines;
    private TextFont font;
    private TextFont fallbackFont;
    private TextFont activeFont;
    private int backgroundColor;
    /**
     * For width, maxLines, maxHeight and visibleHeight, -1 means unset or unlimited.
     */
    private int width = -1;
    private int maxLines = -1;
    private int maxHeight = -1;
    private int visibleHeight = -1;
    private boolean dirty = false;
    private boolean wordWrap = false;
    private boolean fitWidth = false;
    private int contentWidth;
    private int contentHeight;
    private int scrollMode = 0;
    private int alignMode = 0;
    /**
     * A negative highlight or border colour means that part is not drawn at all.
     */
    private int selectedBackground = -1;
    private int selectedBorder = -1;
    private int selectedText = 16777215;
    private int focusBackground = -1;
    private int focusBorder = -1;
    private int focusText = 16777215;
    private int selectedIndex = -1;
    private boolean focused = false;
    /**
     * Each entry redraws the whole label at an offset in its own colour, beneath the label itself.
     */
    private Vector decorations = new Vector();
    private boolean cacheEnabled = true;
    /**
     * Built only while cacheEnabled is set; cacheOffsetX and cacheOffsetY place the image relative
     * to posX and posY.
     */
    private Image cachedImage = null;
    private int cacheOffsetX;
    private int cacheOffsetY;

    public TextLabel() {
        this.setFonts(new DeviceFont(Font.getDefaultFont()), (TextFont) null);
    }

    public TextLabel(String text, TextFont font, int backgroundColor) {
        this.init(text, font, (TextFont) null, backgroundColor);
    }

    public TextLabel(String text, TextFont font, TextFont fallbackFont, int backgroundColor) {
        this.init(text, font, fallbackFont, backgroundColor);
    }

    public final synchronized String getText() {
        return this.text;
    }

    /**
     * Each setter calls markDirty, so all layout work waits until the label is first measured or
     * painted.
     */
    private synchronized void init(String text, TextFont font, TextFont fallbackFont, int backgroundColor) {
        this.setColor(backgroundColor);
        this.setText(text);
        this.setFonts(font, fallbackFont);
    }

    public final synchronized void setText(String text) {
        // A null argument always marks the label dirty; an equal string leaves both the layout and
        // the cached image untouched.
        if (text == null || !text.equals(this.text)) {
            this.text = text;
            this.rawText = text;
            this.markDirty();
        }
    }

    public final synchronized void setAlignment(int alignment) {
        this.alignMode = alignment;
        this.markDirty();
    }

    public final synchronized void setSelectionColors(int background, int text) {
        this.selectedBackground = background;
        // Resetting the border means a selected, unfocused segment gets no outline until
        // selectedBorder is changed.
        this.selectedBorder = -1;
        this.selectedText = text;
        this.invalidateImage();
    }

    public final synchronized void setFocusColors(int background, int border, int text) {
        this.focusBackground = background;
        this.focusBorder = border;
        this.focusText = text;
        this.invalidateImage();
    }

    public final synchronized void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
        // Puts the scroller back into its hold state at the top, so a new cycle begins once
        // holdDelay has passed.
        this.scrollState = 2;
        this.scrollOffset = 0;
        this.markDirty();
    }

    public final synchronized void setWordWrap(boolean wordWrap) {
        this.setWrapOptions(wordWrap, false);
    }

    public final synchronized void setWrapOptions(boolean wordWrap, boolean fitWidth) {
        this.wordWrap = wordWrap;
        this.fitWidth = fitWidth;
        this.markDirty();
    }

    public final synchronized void addDecoration(int offsetX, int offsetY, int color) {
        this.decorations.addElement(new Decoration(offsetX, offsetY, color));
        this.invalidateImage();
    }

    /**
     * layout runs first because the choice between primary and fallback font is made there.
     */
    public final synchronized TextFont getActiveFont() {
        this.layout();
        return this.activeFont;
    }

    public final synchronized void setFont(TextFont font) {
        this.setFonts(font, (TextFont) null);
    }

    public final synchronized void setFonts(TextFont primaryFont, TextFont fallback) {
        this.font = primaryFont;
        this.fallbackFont = fallback;
        this.activeFont = primaryFont;
        this.markDirty();
    }

    public final synchronized void setColor(int bgColor) {
        this.backgroundColor = bgColor;
        this.markDirty();
    }

    public final synchronized int getMinWidth() {
        this.layout();
        return this.contentWidth;
    }

    public final synchronized int getMinHeight() {
        // layout calls this after it has already cleared dirty, so the call returns the freshly
        // computed height without recursing.
        if (this.dirty) {
            this.layout();
        }

        return this.contentHeight;
    }

    public final synchronized void setWidth(int width) {
        this.width = width;
        this.markDirty();
    }

    public final synchronized void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        this.markDirty();
    }

    public final synchronized void invalidateImage() {
        this.cachedImage = null;
    }

    /**
     * Only a monospace active font with non-empty content gets a cached image; in every other case
     * cachedImage stays null and paint draws directly each frame.
     */
    private synchronized void ensureCachedImage() {
        if (this.cacheEnabled) {
            if (this.cachedImage == null) {
                this.layout();
                if (this.activeFont != null && this.activeFont.isMonospace() && this.contentWidth > 0 && this.contentHeight > 0) {
                    this.cachedImage = this.renderImage();
                }
            }
        }
    }

    private synchronized void markDirty() {
        this.dirty = true;
        this.invalidateImage();
    }

    private synchronized void layout() {
        if (!this.dirty) {
            return;
        }
        // dirty is cleared before the work starts, so getMinHeight and getActiveFont can be
        // called from inside layout without re-entering it.
        this.dirty = false;
        if (this.text != null && this.font != null) {
            // The stored text is replaced by its unescaped form. A later setText with the original
            // escaped string then compares unequal and marks the label dirty again.
            this.text = TextUtil.unescape(this.rawText);
            // Wrapping into segments happens only when a width is set or word wrap is on;
            // otherwise the text stays one string.
            if (this.width != -1 || this.wordWrap) {
                this.activeFont = this.font;
                this.lines = this.width == -1 && !this.wordWrap ? null : TextUtil.wrapText(this.text, this.width, this.activeFont, this.backgroundColor, this.scrollMode, this.wordWrap, this.fitWidth, this.maxLines);
                // If any wrapped segment contains a character the primary font cannot draw, the
                // whole text is wrapped again with the fallback font, and the loop stops at the
                // first such segment.
                if (this.lines != null && this.fallbackFont != null) {
                    for (int i = 0; i < this.lines.size(); i++) {
                        ItemInfo itemInfo = (ItemInfo) this.lines.elementAt(i);
                        if (!this.font.containsString(itemInfo.title)) {
                            // The primary font lacks a glyph: wrap again with the fallback font
                            this.activeFont = this.fallbackFont;
                            this.lines = this.width == -1 && !this.wordWrap ? null : TextUtil.wrapText(this.text, this.width, this.activeFont, this.backgroundColor, this.scrollMode, this.wordWrap, this.fitWidth, this.maxLines);
                            break;
                        }
                    }
                }
            } else {
                this.lines = null;
                // In the single-string case, the font is chosen once for the whole text.
                if (this.fallbackFont != null && !this.font.containsString(this.text)) {
                    this.activeFont = this.fallbackFont;
                } else {
                    this.activeFont = this.font;
                }
            }
            if (this.lines == null) {
                this.contentWidth = this.activeFont.stringWidth(this.text);
                this.contentHeight = this.activeFont.getHeight();
            } else {
                this.contentWidth = 0;
                this.contentHeight = 0;

                for (int i = 0; i < this.lines.size(); ++i) {
                    ItemInfo lineInfo = (ItemInfo) this.lines.elementAt(i);
                    // A segment's right edge is its x plus its width; for example, index 10 and
                    // kind 40 give 50. The widest edge becomes contentWidth.
                    int lineRight = lineInfo.index + lineInfo.kind;
                    if (lineRight > this.contentWidth) {
                        this.contentWidth = lineRight;
                    }
                    // Each segment's bottom uses its own font's height, because segments may carry
                    // different fonts.
                    int lineBottom = lineInfo.row + lineInfo.avatar.target.getHeight();
                    if (lineBottom > this.contentHeight) {
                        this.contentHeight = lineBottom;
                    }
                }

                // Alignment needs the final contentWidth, so it can only run after the measuring
                // loop.
                this.alignLines();
            }
        } else {
            this.lines = null;
            this.contentWidth = 0;
            this.contentHeight = 0;
        }

        if (this.maxHeight == -1 || this.getMinHeight() <= this.maxHeight) {
            this.visibleHeight = this.getMinHeight();
        } else {
            // Clip to whole lines, but always show at least one line
            int lineHeight = this.getActiveFont().getHeight();
            int y = 0;
            while ((y += lineHeight) + lineHeight <= this.maxHeight) {
            }
            this.visibleHeight = y;
        }
    }

    /**
     * Only scrollMode 3 animates; for other modes scrollOffset keeps whatever value it already
     * holds.
     */
    private synchronized void updateScroll(long now) {
        if (this.scrollMode == 3) {
            switch (this.scrollState) {
                case 0:
                    if (now - this.stateSince > this.pauseDelay) {
                        this.scrollState = 1;
                        this.lastFrameTime = now;
                    }
                    break;
                case 1:
                    long elapsed = now - this.lastFrameTime;
                    // If too little time has passed to move a whole pixel, lastFrameTime is left
                    // unchanged so the time keeps adding up. With scrollSpeed 20, 30 units give 0
                    // pixels and return, but 60 units give 1. A second call in the same frame gets
                    // elapsed 0 and does nothing.
                    if (elapsed * this.scrollSpeed / 1000L == 0L) {
                        return;
                    }

                    this.lastFrameTime = now;
                    int offset = this.scrollOffset + (int) (elapsed * this.scrollSpeed / 1000L);
                    // The offset stops where the content's last pixel reaches the bottom of the
                    // visible window, then the hold state starts.
                    if (offset >= this.contentHeight - this.getVisibleHeight()) {
                        offset = this.contentHeight - this.getVisibleHeight();
                        this.scrollState = 2;
                        this.pausedAt = now;
                    }

                    this.scrollOffset = offset;
                    break;
                case 2:
                    if (now - this.pausedAt > this.holdDelay) {
                        this.restartScroll(now);
                    }
            }
        }

    }

    private synchronized void restartScroll(long now) {
        this.stateSince = now;
        this.scrollState = 0;
        this.scrollOffset = 0;
    }

    /**
     * Walks the segments from last to first. The first segment met on each new row is the
     * rightmost one on that row, so its right edge is the line width, and every segment on that
     * row is shifted by the same indent. This relies on segments of one row being next to each
     * other in the list. For example, with contentWidth 100 and a line width of 80, centring adds
     * 10 and right alignment adds 20.
     */
    private synchronized void alignLines() {
        if (this.alignMode == 0) {
            return;
        }
        int row = -1;
        int indent = 0;
        for (int i = this.lines.size() - 1; i >= 0; i--) {
            ItemInfo lineInfo = (ItemInfo) this.lines.elementAt(i);
            if (lineInfo.row != row) {
                row = lineInfo.row;
                int lineWidth = lineInfo.index + lineInfo.kind;
                switch (this.alignMode) {
                    case 1:
                        indent = (this.contentWidth - lineWidth) / 2;
                        break;
                    case 2:
                        indent = this.contentWidth - lineWidth;
                        break;
                    default:
                        indent = 0;
                }
            }
            lineInfo.index += indent;
        }
    }

    public final synchronized void paint(Graphics g) {
        if (!this.isOnScreen()) {
            return;
        }
        // Layout runs before the null-text check, so a null text still resets the measurements to
        // zero.
        this.layout();
        int[] savedClip = null;
        if (this.text == null) {
            return;
        }
        ensureCachedImage();
        if (this.cachedImage == null) {
            // Decorations are drawn first, the label itself last (d == -1)
            for (int d = this.decorations.size() - 1; d >= -1; d--) {
                int absX = this.posX;
                int absY = this.posY;
                int color = 0;
                if (d >= 0) {
                    Decoration deco = (Decoration) this.decorations.elementAt(d);
                    absX += deco.offsetX;
                    absY += deco.offsetY;
                    color = deco.color;
                }

                // The clip is saved before it is narrowed to the visible window, and restored at
                // the end of paint; content is shifted up by scrollOffset inside that window.
                if (this.scrollMode == 3 || this.maxHeight != -1) {
                    if (savedClip == null) {
                        savedClip = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
                    }
                    g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                    this.updateScroll(GameEngine.getInstance().getStartTime());
                    g.clipRect(absX, absY, this.width != -1 ? this.width : this.contentWidth, this.visibleHeight);
                    absY -= this.scrollOffset;
                }

                if (this.lines == null) {
                    g.setColor(d >= 0 ? color : this.backgroundColor);
                    this.activeFont.drawString(g, this.text, absX, absY, Graphics.TOP | Graphics.LEFT);
                } else {
                    for (int i = 0; i < this.lines.size(); ++i) {
                        ItemInfo itemInfo = (ItemInfo) this.lines.elementAt(i);
                        // Only segments with a non-negative index can be selected, and the one
                        // matching selectedIndex gets the highlight.
                        boolean isSelected = itemInfo.timestamp >= 0 && itemInfo.timestamp == this.selectedIndex;
                        if (isSelected) {
                            // Decoration passes fill the highlight in the decoration colour. The
                            // label pass uses the focus colours when focused and the selection
                            // colours otherwise.
                            int hlColor = d >= 0 ? color : (this.focused ? this.focusBackground : this.selectedBackground);
                            if (hlColor >= 0) {
                                g.setColor(hlColor);
                                // The highlight box starts 2 pixels left of and 1 pixel above the
                                // segment, and is 2 pixels wider than it.
                                g.fillRect(absX + itemInfo.index - 2, absY + itemInfo.row - 1, itemInfo.kind + 2, itemInfo.avatar.target.getHeight());
                            }
                        }

                        TextFont f = itemInfo.avatar.target;
                        int textColor;
                        if (isSelected) {
                            textColor = d >= 0 ? color : (this.focused ? this.focusText : this.selectedText);
                        } else {
                            textColor = d >= 0 ? color : itemInfo.avatar.slot;
                        }

                        g.setColor(textColor);
                        f.drawString(g, itemInfo.title, absX + itemInfo.index, absY + itemInfo.row, Graphics.TOP | Graphics.LEFT);
                        // Borders and underlines are drawn only on the label's own pass, never in
                        // decoration colours.
                        if (d < 0) {
                            if (isSelected) {
                                int borderColor = this.focused ? this.focusBorder : this.selectedBorder;
                                if (borderColor >= 0) {
                                    g.setColor(borderColor);
                                    g.drawRect(absX + itemInfo.index - 2, absY + itemInfo.row - 1, itemInfo.kind + 2, itemInfo.avatar.target.getHeight());
                                }
                            } else if (itemInfo.timestamp >= 0) {
                                // Selectable segments that are not selected are underlined 2
                                // pixels below the baseline of the active font.
                                int underlineY = absY + itemInfo.row + this.activeFont.getBaseline() + 2;
                                g.setStrokeStyle(0);
                                g.drawLine(absX + itemInfo.index, underlineY, absX + itemInfo.index + itemInfo.kind - 1, underlineY);
                            }
                        }
                    }
                }
            }
        } else {
            int drawX = this.posX;
            int drawY = this.posY;
            if (this.scrollMode == 3 || this.maxHeight != -1) {
                savedClip = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
                updateScroll(GameEngine.getInstance().getStartTime());
                g.clipRect(drawX, drawY, this.width != -1 ? this.width : this.contentWidth, this.visibleHeight);
                drawY -= this.scrollOffset;
            }

            // cacheOffsetX and cacheOffsetY are negative or zero, so the image starts up and to
            // the left of the label's origin to make room for left or upper decorations and the
            // highlight margin.
            drawX += this.cacheOffsetX;
            drawY += this.cacheOffsetY;
            g.drawImage(this.cachedImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }

        if (savedClip != null) {
            g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    /**
     * Sizes the image from the spread of decoration offsets, counting the label's own offset
     * (0,0), plus the highlight margin. With decorations at (1,1) and (-1,0) and content 50 by 12,
     * w is 50+1+1+4 = 56 and h is 12+1+2 = 15. The offsets become -3 and -1, so the label lands at
     * (3,1) in the image.
     */
    private synchronized Image renderImage() {
        if (this.contentWidth > 0 && this.contentHeight > 0) {
            int minX = 0;
            int minY = 0;
            int maxX = 0;
            int maxY = 0;

            int d;
            for (d = this.decorations.size() - 1; d >= 0; --d) {
                Decoration deco = (Decoration) this.decorations.elementAt(d);
                if (deco.offsetX < minX) {
                    minX = deco.offsetX;
                }

                if (deco.offsetX > maxX) {
                    maxX = deco.offsetX;
                }

                if (deco.offsetY < minY) {
                    minY = deco.offsetY;
                }

                if (deco.offsetY > maxY) {
                    maxY = deco.offsetY;
                }
            }

            // Leave room for the selection highlight drawn around each line
            int w = this.contentWidth + maxX - minX + 4;
            int h = this.contentHeight + maxY - minY + 2;
            this.cacheOffsetX = minX - 2;
            this.cacheOffsetY = minY - 1;
            // The buffer starts all zero, which is fully transparent because the image is created
            // with alpha. Every colour written into it is OR'd with 0xFF000000 so it is opaque.
            int[] pixels = new int[w * h];

            for (d = this.decorations.size() - 1; d >= -1; --d) {
                int absX = -this.cacheOffsetX;
                int absY = -this.cacheOffsetY;
                int color = 0;
                if (d >= 0) {
                    Decoration deco = (Decoration) this.decorations.elementAt(d);
                    absX += deco.offsetX;
                    absY += deco.offsetY;
                    color = deco.color;
                }

                if (this.lines == null) {
                    int pixelColor = 0xFF000000 | (d >= 0 ? color : this.backgroundColor);
                    this.activeFont.layoutString(this.text, pixelColor, pixels, w, h, absX, absY);
                } else {
                    for (int i = 0; i < this.lines.size(); ++i) {
                        ItemInfo itemInfo = (ItemInfo) this.lines.elementAt(i);
                        boolean isSelected = itemInfo.timestamp >= 0 && itemInfo.timestamp == this.selectedIndex;
                        if (isSelected) {
                            int hlColor = d >= 0 ? color : (this.focused ? this.focusBackground : this.selectedBackground);
                            if (hlColor >= 0) {
                                TextUtil.fillRect(0xFF000000 | hlColor, pixels, w, h, absX + itemInfo.index - 2, absY + itemInfo.row - 1, itemInfo.kind + 2, itemInfo.avatar.target.getHeight());
                            }
                        }

                        TextFont f = itemInfo.avatar.target;
                        int textColor;
                        if (isSelected) {
                            textColor = d >= 0 ? color : (this.focused ? this.focusText : this.selectedText);
                        } else {
                            textColor = d >= 0 ? color : itemInfo.avatar.slot;
                        }

                        f.layoutString(itemInfo.title, 0xFF000000 | textColor, pixels, w, h, absX + itemInfo.index, absY + itemInfo.row);
                        if (d < 0) {
                            if (isSelected) {
                                int borderColor = this.focused ? this.focusBorder : this.selectedBorder;
                                if (borderColor >= 0) {
                                    TextUtil.drawRect(0xFF000000 | borderColor, pixels, w, h, absX + itemInfo.index - 2, absY + itemInfo.row - 1, itemInfo.kind + 2, itemInfo.avatar.target.getHeight());
                                }
                            } else if (itemInfo.timestamp >= 0) {
                                int underlineY = absY + itemInfo.row + this.activeFont.getBaseline() + 2;
                                TextUtil.fillHLine(0xFF000000 | textColor, pixels, w, h, absX + itemInfo.index, underlineY, itemInfo.kind);
                            }
                        }
                    }
                }
            }

            return Image.createRGBImage(pixels, w, h, true);
        } else {
            return null;
        }
    }

    /**
     * Returns one more than the index of the last selectable segment, which assumes the indices
     * rise along the list; it returns 0 when there are no segments or none are selectable.
     */
    public final synchronized int getSelectableCount() {
        this.layout();
        if (this.lines == null) {
            return 0;
        }
        for (int i = this.lines.size() - 1; i >= 0; --i) {
            ItemInfo itemInfo = (ItemInfo) this.lines.elementAt(i);
            if (itemInfo.timestamp >= 0) {
                return itemInfo.timestamp + 1;
            }
        }
        return 0;
    }

    /**
     * A successful call always selects index 0, whatever was selected before.
     */
    public final synchronized boolean select(boolean focused) {
        if (0 >= getSelectableCount()) {
            return false;
        }
        this.selectedIndex = 0;
        this.focused = focused;
        this.invalidateImage();
        return true;
    }

    public final synchronized void clearSelection() {
        if (this.selectedIndex >= 0) {
            this.selectedIndex = -1;
            this.invalidateImage();
        }
    }

    public final synchronized String getSelectedValue(int index) {
        this.layout();
        for (int i = 0; i < this.lines.size(); ++i) {
            ItemInfo itemInfo = (ItemInfo) this.lines.elementAt(i);
            if (itemInfo.timestamp >= 0 && itemInfo.timestamp == index) {
                return itemInfo.body;
            }
        }
        return null;
    }

    public final synchronized int getPageCount() {
        this.layout();
        if (this.lines == null) {
            return this.contentHeight > 0 ? 1 : 0;
        }
        if (this.lines.size() == 0) {
            return 0;
        }
        // The page count comes from the last segment's row divided by the active font's height,
        // plus one; row 36 with a 12-pixel font gives 4.
        return ((ItemInfo) this.lines.lastElement()).row / this.activeFont.getHeight() + 1;
    }

    public final synchronized void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        this.markDirty();
    }

    /**
     * visibleHeight is set by every layout pass, so the fallback to getMinHeight matters only
     * while it still holds its initial -1.
     */
    public final synchronized int getVisibleHeight() {
        this.layout();
        return this.visibleHeight != -1 ? this.visibleHeight : this.getMinHeight();
    }
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextLabel extends ScreenSprite {
    private int scrollState = 2;
    private long scrollStartTime;
    private long scrollLastTime;
    private long scrollPauseTime;
    private int scrollOffset;

    public long startPause;

    public long endPause;

    public long scrollSpeed;

    private String text;

    private Vector lines;

    private FontWrapper font;
    private FontWrapper fallbackFont;
    private FontWrapper activeFont;

    private int defaultColor;

    private int wrapWidth = -1;

    private int lineSpacing = -1;

    private int clipHeight = -1;

    private int visibleHeight = -1;

    private boolean dirty = false;

    private boolean wordWrap = false;

    private boolean trimWhitespace = false;

    private int contentWidth;

    private int contentHeight;

    private int scrollMode = 0;
    private int verticalAlign = 0;

    private int highlightBg = -1;
    private int highlightBorder = -1;

    private int highlightFg = 0xffffff;

    private int focusBg = -1;
    private int focusBorder = -1;

    private int focusFg = 0xffffff;

    private int selectedLink = -1;

    private boolean focused = false;

    private Vector shadows = new Vector();

    private boolean autoImage = true;

    private Image cachedImage = null;

    private int imageOffsetX;

    private int imageOffsetY;

    private String layoutText;

    public RichTextLabel() {
        setFonts(new MidpFont(Font.getDefaultFont()), null);
    }

    public RichTextLabel(String text, FontWrapper font, int color) {
        init(text, font, null, color);
    }

    public RichTextLabel(String text, FontWrapper font, FontWrapper fallbackFont, int color) {
        init(text, font, fallbackFont, color);
    }

    public final synchronized String getText() {
        return text;
    }

    private synchronized void init(String text, FontWrapper font, FontWrapper fallbackFont, int color) {
        setDefaultColor(color);
        setText(text);
        setFonts(font, fallbackFont);
    }

    public final synchronized void setText(String text) {
        if ((text != null) && text.equals(this.text)) {
            return;
        }
        this.text = text;
        invalidate();
    }

    public final synchronized void setVerticalAlign(int align) {
        verticalAlign = align;
        invalidate();
    }

    public final synchronized void setHighlight(int bg, int fg) {
        highlightBg = bg;
        highlightBorder = -1;
        highlightFg = fg;
        clearImageCache();
    }

    public final synchronized void setFocusColors(int bg, int border, int fg) {
        focusBg = bg;
        focusBorder = border;
        focusFg = fg;
        clearImageCache();
    }

    public final synchronized void setScrollMode(int mode) {
        scrollMode = mode;
        scrollState = 2;
        scrollOffset = 0;
        invalidate();
    }

    public final synchronized void setWordWrap(boolean wrap) {
        setWrapOptions(wrap, false);
    }

    public final synchronized void setWrapOptions(boolean wordWrap, boolean trimWhitespace) {
        this.wordWrap = wordWrap;
        this.trimWhitespace = trimWhitespace;
        invalidate();
    }

    public final synchronized void addShadow(int offsetX, int offsetY, int color) {
        shadows.addElement(new ShadowSpec(offsetX, offsetY, color));
        clearImageCache();
    }

    public final synchronized FontWrapper getActiveFont() {
        layout();
        return activeFont;
    }

    public final synchronized void setFont(FontWrapper font) {
        setFonts(font, null);
    }

    public final synchronized void setFonts(FontWrapper font, FontWrapper fallbackFont) {
        this.font = font;
        this.fallbackFont = fallbackFont;
        activeFont = font;
        invalidate();
    }

    public final synchronized void setDefaultColor(int color) {
        this.defaultColor = color;
        invalidate();
    }

    public final synchronized int getPreferredHeight() {
        layout();
        return contentWidth;
    }

    public final synchronized int getSpan() {
        layout();
        return contentHeight;
    }

    public final synchronized void setMaxWidth(int width) {
        wrapWidth = width;
        invalidate();
    }

    public final synchronized void setMaxLines(int maxLines) {
        lineSpacing = maxLines;
        invalidate();
    }

    public final synchronized void clearImageCache() {
        cachedImage = null;
    }

    private synchronized void cacheImage() {
        if (!autoImage || (cachedImage != null)) {
            return;
        }
        layout();
        if ((activeFont != null) && activeFont.isEmpty() && (contentWidth > 0) && (contentHeight > 0)) {
            cachedImage = renderToImage();
        }
    }

    private synchronized void invalidate() {
        dirty = true;
        clearImageCache();
    }

    private synchronized void layout() {
        if (!dirty) {
            return;
        }
        dirty = false;
        if ((text == null) || (font == null)) {
            lines = null;
            contentWidth = 0;
            contentHeight = 0;

        } else {

            // Replace backslash escape sequences with their control characters
            String txt = text;
            int n = 0;
            int length;
            char[] cs = new char[length = txt.length()];
            for (int idx = 0; idx < length; idx++) {
                char ch;
                if (((ch = txt.charAt(idx)) == '\\') && (idx < (length - 1))) {
                    idx++;
                    char esc;
                    switch (esc = txt.charAt(idx)) {
                        default:
                            cs[n++] = (char) ch;
                            break;
                        case 'a':
                            esc = '\07';
                            break;
                        case 'b':
                            esc = '\010';
                            break;
                        case 'f':
                            esc = '\f';
                            break;
                        case 'n':
                            esc = '\n';
                            break;
                        case 'r':
                            esc = '\r';
                            break;
                        case 't':
                            esc = '\t';
                            break;
                        case 'v':
                            esc = '\u000b';
                            break;
                    }
                    cs[n++] = (char) esc;
                    continue;
                }
                cs[n++] = (char) ch;
            }

            String text = String.valueOf(cs, 0, n);
            layoutText = text;

            if ((wrapWidth == -1) && !wordWrap) {

                lines = null;
                if ((fallbackFont != null) && !font.fitsString(text)) {
                    activeFont = fallbackFont;
                } else {
                    activeFont = font;
                }
            } else {

                activeFont = font;
                lines = (wrapWidth == -1) && !wordWrap
                        ? null
                        : TextFormatter.wrapText(text, wrapWidth, activeFont, defaultColor,
                        scrollMode, wordWrap, trimWhitespace, lineSpacing);

                if ((lines != null) && (fallbackFont != null)) {
                    for (int idx = 0; idx < lines.size(); idx++) {
                        ItemData line = (ItemData) lines.elementAt(idx);
                        if (!font.fitsString(line.label)) {
                            activeFont = fallbackFont;
                            lines = (wrapWidth == -1) && !wordWrap
                                    ? null
                                    : TextFormatter.wrapText(text, wrapWidth, activeFont, defaultColor,
                                    scrollMode, wordWrap, trimWhitespace, lineSpacing);
                            break;
                        }
                    }

                }
            }
            if (lines == null) {

                contentWidth = activeFont.stringWidth(text);
                contentHeight = activeFont.getHeight();
            } else {

                contentWidth = 0;
                contentHeight = 0;
                for (int idx = 0; idx < lines.size(); idx++) {
                    int lineEnd;
                    ItemData line;
                    if ((lineEnd = (line = (ItemData) lines.elementAt(idx)).x + line.width) > contentWidth) {
                        contentWidth = lineEnd;
                    }
                    int lineBottom;
                    if ((lineBottom = line.y + line.owner.font.getHeight()) > contentHeight) {
                        contentHeight = lineBottom;
                    }
                }
                alignLines();
            }
        }
        if ((clipHeight != -1) && (getSpan() > clipHeight)) {

            // Round the clip height down to a whole number of lines
            int lineHeight = getActiveFont().getHeight();
            int n = 0;

            while (((n = n + lineHeight) + lineHeight) <= clipHeight) {
            }

            visibleHeight = n;
            return;
        }
        visibleHeight = getSpan();
    }

    private synchronized void updateScroll(long now) {
        if (scrollMode == 3) {
            long elapsed;
            int offset;
            switch (scrollState) {
                case 0:
                    if ((now - scrollStartTime) > startPause) {
                        scrollState = 1;
                        scrollLastTime = now;
                    }
                    break;
                case 1:
                    if (((elapsed = now - scrollLastTime) * scrollSpeed / 1000L) != 0L) {
                        scrollLastTime = now;
                        if ((offset = scrollOffset + (int) ((elapsed * scrollSpeed) / 1000L)) >= (contentHeight - getVisibleHeight())) {
                            offset = contentHeight - getVisibleHeight();
                            scrollState = 2;
                            scrollPauseTime = now;
                        }
                        scrollOffset = offset;
                    }
                    break;
                case 2:
                    if ((now - scrollPauseTime) > endPause) {
                        resetScroll(now);
                    }
                    break;
            }
        }
    }

    private synchronized void resetScroll(long now) {
        scrollStartTime = now;
        scrollState = 0;
        scrollOffset = 0;
    }

    private synchronized void alignLines() {
        if (verticalAlign == 0) {
            return;
        }
        int lastY = -1;
        int offset = 0;
        for (int idx = lines.size() - 1; idx >= 0; idx--) {
            int lineEnd;
            ItemData line;
            if ((line = (ItemData) lines.elementAt(idx)).y != lastY) {
                lastY = line.y;
                lineEnd = line.x + line.width;
                switch (verticalAlign) {
                    case 1:
                        offset = (contentWidth - lineEnd) / 2;
                        break;
                    case 2:
                        offset = contentWidth - lineEnd;
                        break;
                    default:
                        offset = 0;
                        break;
                }
            }
            line.x += offset;
        }

    }

    public final synchronized void paint(Graphics graphics) {
        if (!isOnScreen()) {
            return;
        }
        layout();
        int[] savedClip = null;
        if (text == null) {

            return;
        }
        cacheImage();

        if (cachedImage == null) {

            // Shadows first (idx >= 0), then the text itself (idx == -1)
            for (int idx = shadows.size() - 1; idx >= -1; idx--) {
                int baseX = screenX;
                int baseY = screenY;
                int color = 0;
                if (idx >= 0) {
                    ShadowSpec shadow = (ShadowSpec) shadows.elementAt(idx);
                    baseX += shadow.offsetX;
                    baseY += shadow.offsetY;
                    color = shadow.color;
                }
                if ((scrollMode == 3) || (clipHeight != -1)) {


                    if (savedClip == null) {
                        savedClip = new int[]{graphics.getClipX(), graphics.getClipY(),
                                graphics.getClipWidth(), graphics.getClipHeight()};
                    } else {
                        graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                    }
                    updateScroll(GameLoop.getInstance().getLastTime());

                    graphics.clipRect(baseX, baseY, wrapWidth != -1 ? wrapWidth : contentWidth, visibleHeight);
                    baseY -= scrollOffset;
                }
                if (lines == null) {

                    graphics.setColor(idx >= 0 ? color : defaultColor);
                    activeFont.drawString(graphics, layoutText, baseX, baseY, 20);


                } else {
                    for (int li = 0; li < lines.size(); li++) {
                        int boxed;
                        int bgColor;
                        ItemData line = (ItemData) lines.elementAt(li);

                        if (((boxed = (line.flags >= 0) && (line.flags == selectedLink) ? 1 : 0) != 0) && ((bgColor = idx >= 0 ? color : (focused ? focusBg : highlightBg)) >= 0)) {


                            graphics.setColor(bgColor);
                            graphics.fillRect(baseX + line.x - 2, baseY + line.y - 1,
                                    line.width + 2, line.owner.font.getHeight());
                        }


                        FontWrapper lineFont = line.owner.font;
                        if (boxed != 0) {

                            graphics.setColor(idx >= 0 ? color : (focused ? focusFg : highlightFg));
                        } else {

                            graphics.setColor(idx >= 0 ? color : line.owner.color);
                        }
                        lineFont.drawString(graphics, line.label, baseX + line.x, baseY + line.y, 20);

                        if (idx < 0) {
                            if (boxed != 0) {

                                int borderColor;
                                if ((borderColor = focused ? focusBorder : highlightBorder) >= 0) {
                                    graphics.setColor(borderColor);
                                    graphics.drawRect(baseX + line.x - 2, baseY + line.y - 1,
                                            line.width + 2, line.owner.font.getHeight());
                                }
                            } else if (line.flags >= 0) {

                                int underY = baseY + line.y + activeFont.getBaseline() + 2;
                                graphics.setStrokeStyle(Graphics.SOLID);
                                graphics.drawLine(baseX + line.x, underY,
                                        baseX + line.x + line.width - 1, underY);
                            }
                        }
                    }
                }
            }
        } else {

            int baseX = screenX + imageOffsetX;
            int baseY = screenY + imageOffsetY;
            if ((scrollMode == 3) || (clipHeight != -1)) {


                savedClip = new int[]{graphics.getClipX(), graphics.getClipY(),
                        graphics.getClipWidth(), graphics.getClipHeight()};
                updateScroll(GameLoop.getInstance().getLastTime());

                graphics.clipRect(baseX, baseY, wrapWidth != -1 ? wrapWidth : contentWidth, visibleHeight);
                baseY -= scrollOffset;
            }
            graphics.drawImage(cachedImage, baseX, baseY, 20);
        }

        if (savedClip != null) {
            graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    private synchronized Image renderToImage() {
        if ((contentWidth <= 0) || (contentHeight <= 0)) {
            return null;
        }

        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;
        for (int idx = shadows.size() - 1; idx >= 0; idx--) {
            ShadowSpec shadow;
            if ((shadow = (ShadowSpec) shadows.elementAt(idx)).offsetX < minX) {
                minX = shadow.offsetX;
            }
            if (shadow.offsetX > maxX) {
                maxX = shadow.offsetX;
            }
            if (shadow.offsetY < minY) {
                minY = shadow.offsetY;
            }
            if (shadow.offsetY > maxY) {
                maxY = shadow.offsetY;
            }
        }
        int bmpW = contentWidth + maxX - minX + 4;
        int bmpH = contentHeight + maxY - minY + 2;
        imageOffsetX = minX - 2;
        imageOffsetY = minY - 1;
        int[] pixels = new int[bmpW * bmpH];

        for (int si = shadows.size() - 1; si >= -1; si--) {
            int ox = -imageOffsetX;
            int oy = -imageOffsetY;
            int shadowColor = 0;
            if (si >= 0) {
                ShadowSpec shadow = (ShadowSpec) shadows.elementAt(si);
                ox += shadow.offsetX;
                oy += shadow.offsetY;
                shadowColor = shadow.color;
            }
            if (lines == null) {

                activeFont.layoutString(layoutText, (si >= 0 ? shadowColor : defaultColor) | 0xff000000,
                        pixels, bmpW, bmpH, ox, oy);

            } else {
                for (int li = 0; li < lines.size(); li++) {
                    int fg;
                    int boxed;
                    int bgColor;
                    ItemData line = (ItemData) lines.elementAt(li);

                    if (((boxed = (line.flags >= 0) && (line.flags == selectedLink) ? 1 : 0) != 0) && ((bgColor = si >= 0 ? shadowColor : (focused ? focusBg : highlightBg)) >= 0)) {


                        TextFormatter.fillRect(bgColor | 0xff000000, pixels, bmpW, bmpH,
                                ox + line.x - 2, oy + line.y - 1,
                                line.width + 2, line.owner.font.getHeight());
                    }


                    FontWrapper lineFont = line.owner.font;
                    if (boxed != 0) {

                        fg = si >= 0 ? shadowColor : (focused ? focusFg : highlightFg);
                    } else {

                        fg = si >= 0 ? shadowColor : line.owner.color;
                    }
                    lineFont.layoutString(line.label, fg | 0xff000000, pixels, bmpW, bmpH,
                            ox + line.x, oy + line.y);

                    if (si < 0) {
                        if (boxed != 0) {

                            int borderColor;
                            if ((borderColor = focused ? focusBorder : highlightBorder) >= 0) {
                                int argb = borderColor | 0xff000000;
                                int rx = ox + line.x - 2;
                                int ry = oy + line.y - 1;
                                int rw = line.width + 2;
                                int rh = line.owner.font.getHeight();
                                int rw2 = rw;
                                int ry2 = ry;
                                int rx2 = rx;
                                int pixH = bmpH;
                                int pixW = bmpW;
                                int[] pix = pixels;
                                int color2 = argb;
                                TextFormatter.drawHLine(argb, pix, pixW, pixH, rx2, ry2, rw2);
                                TextFormatter.drawHLine(color2, pix, pixW, pixH, rx2, ry2 + rh - 1, rw2);
                                TextFormatter.drawVLine(color2, pix, pixW, pixH, rx2, ry2, rh);
                                TextFormatter.drawVLine(color2, pix, pixW, pixH, rx2 + rw2 - 1, ry2, rh);
                            }
                        } else if (line.flags >= 0) {

                            int underY = oy + line.y + activeFont.getBaseline() + 2;
                            TextFormatter.drawHLine(fg | 0xff000000, pixels, bmpW, bmpH, ox + line.x, underY, line.width);
                        }
                    }
                }
            }
        }
        return Image.createRGBImage(pixels, bmpW, bmpH, true);
    }

    public final synchronized int getLinkCount() {
        layout();
        if (lines == null) {
            return 0;
        }
        for (int idx = lines.size() - 1; idx >= 0; idx--) {
            ItemData line;
            if ((line = (ItemData) lines.elementAt(idx)).flags >= 0) {
                return line.flags + 1;
            }
        }
        return 0;
    }

    public final synchronized boolean focusLinks(boolean focused) {
        if (0 < getLinkCount()) {
            selectedLink = 0;
            this.focused = focused;
            clearImageCache();
            return true;
        }
        return false;
    }

    public final synchronized void clearLinkSelection() {
        if (selectedLink >= 0) {
            selectedLink = -1;
            clearImageCache();
        }
    }

    public final synchronized String getLinkTarget(int index) {
        layout();
        for (int idx = 0; idx < lines.size(); idx++) {
            ItemData line;
            if (((line = (ItemData) lines.elementAt(idx)).flags >= 0)
                    && (line.flags == index)) {
                return line.key;
            }
        }
        return null;
    }

    public final synchronized int getLineCount() {
        layout();
        if (lines == null) {
            return text != null ? 1 : 0;
        }
        if (lines.size() == 0) {
            return 0;
        }
        return ((ItemData) lines.lastElement()).y / activeFont.getHeight() + 1;
    }

    public final synchronized void setClipHeight(int height) {
        clipHeight = height;
        invalidate();
    }

    public final synchronized int getVisibleHeight() {
        layout();
        return visibleHeight != -1 ? visibleHeight : getSpan();
    }
}

/*
 * Draws a vertical scroll indicator from a tiled track and a thumb image, and maps a scroll
 * position within a range onto the thumb's offset. The offset is written into a SmoothedIntArray
 * created by OffsetAction when the bar gets a parent, and that handle is given to the
 * TaskScheduler. Detaching cancels and drops the handle, so range updates made while detached are
 * ignored. The bar shows only when setVisible allows it and a non-empty range has been given.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScrollBar extends ItemGroup {

    private AnimatedImage thumb;
    private TileView track;
    private SmoothedIntArray scrollHandle;
    private int maxOffset;
    private int minOffset;
    private boolean visibleWhenActive;
    private boolean hasValue;
    private TaskScheduler listener;
    private static final Image scrollbarImage = TextUtil.loadImage("/scrollbar.png");

    public ScrollBar(TaskScheduler listener, int height) {
        this.listener = listener;
        thumb = new AnimatedImage(scrollbarImage);
        track = new TileView(ResourceLookup.find("ScrollBarBackground"));
        track.setScroll(track.getMapWidth(), height - 18);
        thumb.anchor = 10;
        track.anchor = 10;
        thumb.setSize(LayoutItem.ANCHOR_FILL - 2 << 8, 0);
        track.setSize(LayoutItem.ANCHOR_FILL - 4 << 8, 0);
        addChild(track);
        addChild(thumb);
        focusable = true;
        // The thumb may travel half of height less 8 each way, minus half its own height, in fixed
        // point: a height of 100 and a thumb of 10 give ±41 << 8, which is ±10496.
        maxOffset = (((height - 8) / 2) - thumb.getMinHeight() / 2) << 8;
        minOffset = (-((height - 8) / 2) + thumb.getMinHeight() / 2) << 8;
        scrollHandle = null;
        visibleWhenActive = true;
        hasValue = false;
    }

    public void resize(int height) {
        maxOffset = (((height - 8) / 2) - thumb.getMinHeight() / 2) << 8;
        minOffset = (-((height - 8) / 2) + thumb.getMinHeight() / 2) << 8;
        track.setScroll(track.getMapWidth(), height - 18);
    }

    public void setScrollValue(int value) {
        if (scrollHandle != null) {
            scrollHandle.outputBlend = value;
        }
    }

    /**
     * An empty or inverted range hides the bar. Otherwise the position is scaled linearly between
     * minOffset and maxOffset and then clamped: range {0, 200} at offset 50 with ±10496 gives
     * -5248.
     */
    public void updateRange(int scrollOffset, int[] range) {
        if (scrollHandle != null) {
            if (range[1] <= range[0]) {
                hasValue = false;
                super.setVisible(false);
                return;
            }
            int offset = (int) (((float) (scrollOffset - range[0]) / (float) (range[1] - range[0])) * (maxOffset - minOffset) + minOffset);
            if (offset > maxOffset) {
                offset = maxOffset;
            } else if (offset < minOffset) {
                offset = minOffset;
            }
            scrollHandle.values[0] = offset;
            hasValue = true;
            super.setVisible(visibleWhenActive);
        }
    }

    public void setParent(LayoutItem parent) {
        super.setParent(parent);
        if (parent == null) {
            if (scrollHandle != null) {
                // Marks the running task cancelled and finished before dropping it.
                scrollHandle.cancelled = true;
                scrollHandle.finished = true;
                scrollHandle = null;
            }
        } else if (scrollHandle == null) {
            scrollHandle = new OffsetAction(this);
            if (listener != null) {
                listener.addTask(scrollHandle);
            }
            // New handles start with a blend value of 10 until setScrollValue changes it.
            scrollHandle.outputBlend = 10;
        }
    }

    public void setVisible(boolean show) {
        // Stores the requested visibility; the bar actually shows only once updateRange has found
        // a valid range.
        visibleWhenActive = show;
        super.setVisible(visibleWhenActive && hasValue);
    }

    static AnimatedImage getThumb(ScrollBar scrollBar) {
        return scrollBar.thumb;
    }
}

package unnamed;

/**
 * An item with a position on the displayed screen and an optional frame
 * table for animation.
 */
public abstract class AnimatedSprite extends LayoutItem {
    /**
     * Current index into {@link #frames}.
     */
    public int frameIndex;
    
    /**
     * Frame table, filled by {@link #setFrameCount(int)}.
     */
    private int[] frames;
    
    /**
     * The x position on the displayed screen.
     */
    public int posX;
    
    /**
     * The y position on the displayed screen.
     */
    public int posY;

    /**
     * Anchor flags: 1 or 8 select horizontal centre or right, 2 or 0x20
     * select vertical centre or bottom.
     */
    public int anchor = 3;

    /**
     * Computes the position on the displayed screen, either directly from
     * the item position or relative to the given view bounds.
     * 
     * @param vb the current view bounds
     */
    public final void layout(ViewBounds vb) {
        if (isFocusableInTree()) {
            int px = (this.getAbsoluteX() >> 8) + LayoutItem.ALIGN_TOP;
            int py = (this.getAbsoluteY() >> 8) + LayoutItem.ALIGN_BOTTOM;
            posX = px - this.anchorOffsetX();
            posY = py - this.anchorOffsetY();
        } else {
            posX = ((this.getAbsoluteX() - vb.dx) >> 8) + vb.centerX - this.anchorOffsetX();
            posY = ((this.getAbsoluteY() - vb.startX) >> 8) + vb.centerY - this.anchorOffsetY();
        }
    }

    /**
     * Looks at the anchor to see what its x offset is (so to speak, how
     * many pixels it should be moved to the left).
     * 
     * @return the x offset in pixels
     */
    public final int anchorOffsetX() {
        if ((this.anchor & 1) != 0) {
            return this.getMinWidth() >> 1;
        } else if ((this.anchor & 8) != 0) {
            return this.getMinWidth();
        } else {
            return 0;
        }
    }

    /**
     * Looks at the anchor to see what the y offset is (so to speak, how
     * many pixels it should be moved to the top).
     * 
     * @return the y offset in pixels
     */
    public final int anchorOffsetY() {
        if ((this.anchor & 2) != 0) {
            return this.getMinHeight() >> 1;
        } else if ((this.anchor & 0x20) != 0) {
            return this.getMinHeight();
        } else {
            return 0;
        }
    }

    /**
     * Is it on screen?
     * 
     * @return true if any part lies within the screen
     */
    public final boolean isOnScreen() {
        return (this.posX < LayoutItem.ALIGN_LEFT &&
                this.posY < LayoutItem.ALIGN_RIGHT &&
                this.posX + this.getMinWidth() >= 0 &&
                this.posY + this.getMinHeight() >= 0);
    }

    /**
     * Gets for this sprite the current animation frame.
     * 
     * @return the current frame
     */
    public final int currentFrame() {
        return this.frames[this.frameIndex];
    }

    /**
     * Fills the frame table with the frames 0 to frames - 1 and resets the
     * frame index.
     * 
     * @param frames the number of frames
     */
    public final void setFrameCount(int frames) {
        int[] frameTable = new int[frames];
        for (int i = 0; i < frames; ++i) {
            frameTable[i] = i;
        }

        this.frames = frameTable;
        this.frameIndex = 0;
    }
}

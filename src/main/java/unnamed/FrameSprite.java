/*
 * Sprite that draws either a Renderable or one of several image frames at its screen position. An
 * image can be cut into equal frames, row by row. Every new frame set resets the inherited frame
 * sequence to 0..n-1, starting at frame 0. The size queries and paint all prefer the drawable when
 * useDrawable is set and a drawable is present.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameSprite extends ScreenSprite {
    protected Image[] frames;
    protected Renderable drawable;
    /**
     * Passed as the transform argument of Graphics.drawRegion; 0 draws the frame with plain
     * drawImage.
     */
    public int sourceX = 0;
    protected boolean useDrawable = true;

    public FrameSprite() {}

    public FrameSprite(Image image) {
        this.setImage(image);
    }

    public FrameSprite(Image image, int width, int height) {
        // Example: a 48 by 32 image cut into 16 by 16 frames gives 3 * 2 = 6 frames.
        int frameCount = image.getWidth() / width * (image.getHeight() / height);
        Image[] frames = new Image[frameCount];
        int srcX = 0;
        int srcY = 0;

        for (int i = 0; i < frameCount; ++i) {
            // On this return no frames are stored, and the sprite keeps whatever it had before.
            if (srcX > image.getWidth() - width) {
                System.out.println("Error: Image width not dividable by frame width");
                return;
            }

            frames[i] = Image.createImage(image, srcX, srcY, width, height, 0);
            // Wraps to the next row once another frame would not fit. With a 48-wide image and a
            // width of 16, srcX goes 0, 16, 32; then 32 + 16 > 32 resets it to 0 and moves down
            // one row.
            if (srcX + width > image.getWidth() - width) {
                srcX = 0;
                srcY += height;
            } else {
                srcX += width;
            }
        }

        this.setFrames(frames);
    }

    public void setImage(Image image) {
        // A null image clears the frames, so the size getters return 0 and paint only logs a
        // warning, unless a drawable is set.
        if (image == null) {
            this.frames = null;
            return;
        }

        this.setFrames(new Image[]{image});
    }

    private void setFrames(Image[] images) {
        this.frames = images;
        int frameCount = images.length;

        int[] frameSequence = new int[frameCount];
        // An identity sequence, so the inherited frame index selects frames in image order.
        for (int i = 0; i < frameCount; ++i) {
            frameSequence[i] = i;
        }

        this.frameSequence = frameSequence;
        this.frameIndex = 0;
    }

    public final Image getCurrentFrame() {
        if (this.frames != null) {
            return this.frames[this.getFrame()];
        }
        return null;
    }

    /**
     * Returns a width: the drawable's width, else the current frame's width, else 0. getSpan
     * returns the matching height.
     */
    public int getPreferredHeight() {
        if (this.useDrawable && this.drawable != null) {
            return this.drawable.getWidth();
        } else if (this.frames != null) {
            return this.frames[this.getFrame()].getWidth();
        } else {
            return 0;
        }
    }

    public int getSpan() {
        if (this.useDrawable && this.drawable != null) {
            return this.drawable.getHeight();
        } else if (this.frames != null) {
            return this.frames[this.getFrame()].getHeight();
        } else {
            return 0;
        }
    }

    public final Renderable getDrawable() {
        return this.drawable;
    }

    public final void setDrawable(Renderable renderable) {
        this.drawable = renderable;
    }

    public final void enableDrawable() {
        this.useDrawable = true;
    }

    public void paint(Graphics g) {
        if (this.frames == null && this.drawable == null) {
            System.out.println("Warning: BitmapSprite " + this + " displayed with no image");
        } else if (this.isOnScreen()) {
            int x = this.screenX;
            int y = this.screenY;

            if (this.useDrawable && this.drawable != null) {
                this.drawable.paint(g, x, y);
            } else {
                int frame = this.getFrame();
                // A negative frame index draws nothing.
                if (frame >= 0) {
                    Image frameImage = this.frames[frame];

                    if (this.sourceX == 0) {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the top-left
                        // corner.
                        g.drawImage(frameImage, x, y, 20);
                    } else {
                        g.drawRegion(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), this.sourceX, x, y, 20);
                    }

                }
            }
        }
    }
}

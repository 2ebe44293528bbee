/*
 * Displays one image out of a list of frames, or paints a Renderable effect in its place when one
 * is set and effects are enabled. Frames come from a single image, from a null image (no frames)
 * or from a sheet cut into equal tiles, and each of these passes the frame count to setFrameCount.
 * The inherited currentFrame() then picks which entry of frames2 is measured and drawn. Size
 * queries and paint check the effect first, so an enabled effect hides the frames entirely.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Item that shows one frame of an image strip, or draws an effect in its place. */
public class AnimatedImage extends AnimatedSprite {

    /**
     * Frames indexed by the inherited currentFrame(); null until an image or sheet is given or
     * after setImage(null), and then both sizes are 0 unless an effect is active.
     */
    protected Image[] frames2;

    /** Transform passed to {@link Graphics#drawRegion} when drawing the frame; 0 draws it untransformed. */
    public int transform;

    protected Renderable effect;
    protected boolean effectsEnabled;

    public AnimatedImage() {
        transform = 0;
        effectsEnabled = true;
    }

    public AnimatedImage(Image image) {
        transform = 0;
        effectsEnabled = true;
        setImage(image);
    }

    /**
     * Cuts the sheet row by row, left to right: a 64x64 sheet with 32x32 frames gives 4 tiles in
     * the order (0,0), (32,0), (0,32), (32,32).
     */
    public AnimatedImage(Image sheet, int frameW, int frameH) {
        transform = 0;
        effectsEnabled = true;
        int tilesPerRow = sheet.getWidth() / frameW;
        int tilesPerCol = sheet.getHeight() / frameH;
        int totalTiles = tilesPerRow * tilesPerCol;
        Image[] tiles = new Image[totalTiles];
        int cursorX = 0;
        int cursorY = 0;
        for (int i = 0; i < totalTiles; i++) {
            if (cursorX > sheet.getWidth() - frameW) {
                return;
            }
            tiles[i] = Image.createImage(sheet, cursorX, cursorY, frameW, frameH, 0);
            // Moves to the next row when another frame would not fit after this one; with width 64
            // and frameW 32, cursorX 32 gives 64 > 32, so each row ends after two tiles.
            if (cursorX + frameW > sheet.getWidth() - frameW) {
                cursorX = 0;
                cursorY += frameH;
            } else {
                cursorX += frameW;
            }
        }
        setFrames(tiles);
    }

    public void setImage(Image image) {
        if (image == null) {
            frames2 = null;
            setFrameCount(0);
        } else {
            setFrames(new Image[] { image });
        }
    }

    private void setFrames(Image[] imageFrames) {
        frames2 = imageFrames;
        setFrameCount(frames2.length);
    }

    public int getMinWidth() {
        if (effectsEnabled && effect != null) {
            return effect.getWidth();
        }
        if (frames2 != null) {
            return frames2[currentFrame()].getWidth();
        }
        return 0;
    }

    public int getMinHeight() {
        if (effectsEnabled && effect != null) {
            return effect.getHeight();
        }
        if (frames2 != null) {
            return frames2[currentFrame()].getHeight();
        }
        return 0;
    }

    public final Image currentFrame2() {
        if (frames2 != null) {
            return frames2[currentFrame()];
        }
        return null;
    }

    public final Renderable getEffect() {
        return effect;
    }

    public final void setEffect(Renderable newEffect) {
        effect = newEffect;
    }

    public final void enableEffect() {
        effectsEnabled = true;
    }

    public void paint(Graphics g) {
        int imageIdx;
        if (frames2 == null && effect == null) {
            return;
        }
        if (!isOnScreen()) {
            return;
        }
        int effectiveX = posX;
        int effectiveY = posY;
        if (effectsEnabled && effect != null) {
            effect.paint(g, effectiveX, effectiveY);
        } else if ((imageIdx = currentFrame()) >= 0) {
            Image frame = frames2[imageIdx];
            // Anchor 20 is TOP|LEFT, so posX and posY are the frame's top-left corner.
            if (transform != 0) {
                g.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), transform, effectiveX, effectiveY, 20);
            } else {
                g.drawImage(frame, effectiveX, effectiveY, 20);
            }
        }
    }
}

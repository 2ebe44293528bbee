/*
 * Shows one photo inside a bordered frame tile and loads the bitmap through ImageCache only while
 * the item is on screen during paint. Load results arrive through onSuccess and onError, which
 * store the finished bitmap in currentImage under the object lock. The next paint takes it under
 * the same lock, moves it into displayImage and resizes the item. loadState tracks the load (0
 * idle, 1 loading, 2 done, 3 failed, 4 fallback shown while the full image loads). phase, set by
 * onIndexChanged, decides whether paint starts a load and how. For the big source, a cached small
 * copy can be shown first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhotoItem extends SelectableItem implements IndexListener2, ImageCallback {
    private AnimatedImage displayImage;
    /**
     * Bitmap waiting for the next paint to show; paint takes it and clears the field.
     */
    private Image currentImage;
    /**
     * Fallback bitmap kept while the full image loads, so that onError can fall back to it.
     */
    private Image pendingImage;
    private int maxWidth;
    private int maxHeight;
    private int loadState;
    private AnimatedImage loader;
    private String url;
    /**
     * Small source shown first when the big one is not cached; null turns the fallback path off.
     */
    private String fallbackUrl;
    private TileView frame;
    private int alignment;
    private int scaleMode;
    private StatusListener statusListener;
    private ItemGroup container;
    private int imageSource;
    /**
     * Load policy: 0 loads when visible, 1 loads only if the image is already cached at the
     * bounds, and 2 unloads.
     */
    private int phase;
    /**
     * Shown after a failed load; loadState 3 then stops paint from retrying.
     */
    private static final Image brokenImage;

    public PhotoItem(final Photo photo, final int size, final StatusListener listener, final boolean loadNow, final int boundWidth, final int boundHeight) {
        this.alignment = 20;
        this.scaleMode = 1;
        this.imageSource = 1;
        // imageSource 0 picks the small source, 2 the big one and any other value the normal one.
        // This constructor always sets the small source as the fallback.
        this.imageSource = size;
        String image = null;
        switch (this.imageSource) {
            case 0: {
                image = photo.getSrcSmall();
                break;
            }
            default: {
                image = photo.getSrc();
                break;
            }
            case 2: {
                image = photo.getSrcBig();
                break;
            }
        }
        this.fallbackUrl = photo.getSrcSmall();
        this.init(image, listener, loadNow, boundWidth, boundHeight);
    }

    public PhotoItem(final String url, final StatusListener listener) {
        this.alignment = 20;
        this.scaleMode = 1;
        this.imageSource = 1;
        this.fallbackUrl = null;
        // URL-only form with 36 by 36 bounds, no fallback, and phase 1, so it loads only from the
        // cache until the phase changes.
        this.init(url, listener, false, 36, 36);
    }

    private void init(final String u, final StatusListener listener, final boolean loadNow, final int boundWidth, final int boundHeight) {
        this.currentImage = null;
        this.pendingImage = null;
        this.displayImage = null;
        this.loader = null;
        this.container = new ItemGroup();
        this.addChild(this.container);
        // This runs before url is set, so phase 1 only clears an empty state here.
        this.onIndexChanged(loadNow ? 0 : 1);
        this.loadState = 0;
        this.maxWidth = boundWidth;
        this.maxHeight = boundHeight;
        // The item and the frame are the bounds plus 6 in each dimension, and paint keeps this
        // margin around the loaded image.
        this.setSize2(this.maxWidth + 6, this.maxHeight + 6);
        (this.frame = new TileView(ResourceLookup.find("PhotoFrame"))).setScroll(this.maxWidth + 6, this.maxHeight + 6);
        this.setAlignment(20);
        this.container.addChild(this.frame);
        this.statusListener = listener;
        this.url = u;
    }

    public final void setPhoto(final Photo photo) {
        this.clearImage();
        // The phase is saved, switched to 2 to unload the old image, and then restored so the next
        // paint loads the new url under the same policy.
        final int loadPhase = this.phase;
        this.onIndexChanged(2);
        this.loadState = 0;
        this.pendingImage = null;
        this.fallbackUrl = null;
        String image = null;
        switch (this.imageSource) {
            case 0: {
                image = photo.getSrcSmall();
                break;
            }
            default: {
                image = photo.getSrc();
                break;
            }
            case 2: {
                image = photo.getSrcBig();
                // Only the big source gets a small fallback here, unlike in the first constructor.
                this.fallbackUrl = photo.getSrcSmall();
                break;
            }
        }
        this.url = image;
        this.onIndexChanged(loadPhase);
    }

    /**
     * Uses the Graphics anchor bits LEFT (4) or RIGHT (8) and TOP (16) or BOTTOM (32); the default
     * 20 is TOP|LEFT.
     */
    public final void setAlignment(final int anchor) {
        this.alignment = anchor;
        if (this.frame != null) {
            this.frame.anchor = this.alignment;
            int defaultHeight = this.maxHeight;
            int defaultWidth = this.maxWidth;
            int imageX = 0;
            int imageY = 0;
            if (this.displayImage != null) {
                defaultHeight = this.displayImage.getMinHeight();
                defaultWidth = this.displayImage.getMinWidth();
                imageX = this.displayImage.width;
                imageY = this.displayImage.height;
            }
            int offsetX = 0;
            int offsetY = 0;
            if ((this.alignment & 0x4) != 0x0) {
                // Shifts the frame by half the gap between its width and the image width, in the
                // shifted-by-8 units. With a frame 42 wide and an image 36 wide, LEFT gives
                // -(6<<8)/2 = -768.
                offsetX = -(this.frame.getMinWidth() - defaultWidth << 8) / 2;
            }
            else if ((this.alignment & 0x8) != 0x0) {
                offsetX = (this.frame.getMinWidth() - defaultWidth << 8) / 2;
            }
            if ((this.alignment & 0x10) != 0x0) {
                offsetY = -(this.frame.getMinHeight() - defaultHeight << 8) / 2;
            }
            else if ((this.alignment & 0x20) != 0x0) {
                offsetY = (this.frame.getMinHeight() - defaultHeight << 8) / 2;
            }
            this.frame.setSize(imageX + offsetX, imageY + offsetY);
        }
        if (this.displayImage != null) {
            this.displayImage.anchor = this.alignment;
        }
    }

    private synchronized void loadImage(final boolean limitSize) {
        if (this.url == null || this.url.length() == 0) {
            return;
        }
        // With limitSize, a url not starting with / is skipped unless ImageCache already holds it
        // at the bounds, or holds the fallback for the big source. Phase 1 therefore never starts
        // an uncached load.
        if (limitSize && !this.url.startsWith("/") && !ImageCache.getInstance().hasSize(this.url, this.maxWidth, this.maxHeight) && (this.imageSource != 2 || this.fallbackUrl == null || !ImageCache.getInstance().hasSize(this.fallbackUrl, this.maxWidth, this.maxHeight))) {
            return;
        }
        // Set before queueing so that paint stops issuing new loads.
        this.loadState = 1;
        if (this.loader == null) {
            this.loader = new AnimatedImage();
        }
        if (this.url.startsWith("/")) {
            // Paths starting with / load synchronously via TextUtil.loadImage and complete through
            // onSuccess at once.
            this.loader.setImage(TextUtil.loadImage(this.url));
            this.onSuccess(this.url);
        }
        else if (this.imageSource == 2 && this.fallbackUrl != null && ImageCache.getInstance().isCached(this.fallbackUrl) && !ImageCache.getInstance().isCached(this.url)) {
            ImageCache.getInstance().queueLoad(this.loader, this.fallbackUrl, this, -1, -1, false, false);
        }
        else if (this.scaleMode == 1) {
            // Scale mode 1 asks the cache for a copy sized to the bounds; otherwise the native
            // size (-1, -1) is requested.
            ImageCache.getInstance().queueLoad(this.loader, this.url, this, this.maxWidth, this.maxHeight, false, true);
        }
        else {
            ImageCache.getInstance().queueLoad(this.loader, this.url, this, -1, -1, false, false);
        }
    }

    private void unloadImage() {
        this.clearImage();
        // A failed item keeps its broken image and its state, so it is not loaded again.
        if (this.loadState != 3) {
            if (this.displayImage != null) {
                this.removeChild(this.displayImage);
                this.displayImage = null;
            }
            this.loadState = 0;
        }
    }

    private synchronized void clearImage() {
        if (this.currentImage != PhotoItem.brokenImage) {
            this.currentImage = null;
        }
        if (this.loader != null) {
            // Cancelling and dropping the loader makes onSuccess ignore any late result for it.
            ImageCache.getInstance().cancelLoad(this.loader);
            this.loader = null;
        }
        this.pendingImage = null;
        if (this.loadState != 3) {
            this.loadState = 0;
        }
    }

    @Override
    public final synchronized void onSuccess(final String imgSrc) {
        // A null loader means clearImage cancelled the load.
        if (this.loader == null) {
            return;
        }
        if (this.loadState == 2) {
            this.loader.setImage((Image)null);
            this.loader = null;
            return;
        }
        // displayImage is created hidden, and paint shows it when it sets the bitmap.
        if (this.displayImage == null) {
            this.displayImage = new AnimatedImage();
            this.displayImage.anchor = this.alignment;
            this.displayImage.setSize(0, 0);
            this.displayImage.setVisible(false);
            this.addChild(this.displayImage);
        }
        final boolean fallback = this.fallbackUrl != null && imgSrc.equals(this.fallbackUrl) && this.loadState != 2;
        // Results for a url other than the current one are ignored unless they are the fallback.
        if (this.url == null || !imgSrc.equals(this.url)) {
            if (!fallback) {
                return;
            }
        }
        final int imageHeight = this.loader.currentFrame2().getHeight();
        final int imageWidth = this.loader.currentFrame2().getWidth();
        // Rescales images larger than the bounds, and in scale mode 1 also stretches a fallback
        // that is smaller than the bounds.
        if (imageWidth > this.maxWidth || imageHeight > this.maxHeight || (fallback && this.scaleMode == 1 && (imageWidth < this.maxWidth || imageHeight < this.maxHeight))) {
            switch (this.scaleMode) {
                case 1: {
                    int height = this.maxHeight;
                    // Fits the image inside the bounds and keeps its aspect ratio. A 200x100 image
                    // in 36x36 first gets height 36 and width 72, which is too wide, so the width
                    // becomes 36 and the height 100*36/200 = 18.
                    int width = imageWidth * height / imageHeight;
                    if (width > this.maxWidth) {
                        width = this.maxWidth;
                        height = imageHeight * width / imageWidth;
                    }
                    final ScaledImage scaler = new ScaledImage();
                    scaler.setSource(this.loader.currentFrame2());
                    scaler.setSize(width, height);
                    scaler.useBilinearFilter();
                    scaler.rescale();
                    this.currentImage = scaler.getImage();
                    break;
                }
                case 2: {
                    this.displayImage.setImage((Image)null);
                    final ImageRegion crop = new ImageRegion(this.loader.currentFrame2());
                    // Mode 2 crops the centre instead of scaling: for 200x100 in 36x36 the clip
                    // starts at (82, 32). The crop shows through displayImage directly and never
                    // sets currentImage.
                    final int cropX = (imageWidth - this.maxWidth) / 2;
                    final int cropY = (imageHeight - this.maxHeight) / 2;
                    crop.setClip(cropX, cropY, this.maxWidth, this.maxHeight);
                    this.displayImage.setEffect(crop);
                    this.displayImage.enableEffect();
                    this.displayImage.anchor = this.alignment;
                    this.displayImage.setSize(0, 0);
                    this.displayImage.setVisible(true);
                    this.frame.setScroll(this.maxWidth + 6, this.maxHeight + 6);
                    break;
                }
                default: {
                    this.currentImage = this.loader.currentFrame2();
                    break;
                }
            }
        }
        else {
            this.currentImage = this.loader.currentFrame2();
        }
        // the small fallback image is shown while the full one is still loading
        if (fallback && this.url != null && !imgSrc.equals(this.url)) {
            // pendingImage keeps the fallback bitmap for onError, and loadState 4 marks the full
            // load as still running.
            this.loadState = 4;
            this.pendingImage = this.loader.currentFrame2();
            this.loader.setImage((Image)null);
            if (this.scaleMode == 1) {
                ImageCache.getInstance().queueLoad(this.loader, this.url, this, this.maxWidth, this.maxHeight, false, true);
            }
            else {
                ImageCache.getInstance().queueLoad(this.loader, this.url, this, -1, -1, false, false);
            }
            return;
        }
        // Final result: the loader is released and no fallback is kept.
        this.loadState = 2;
        this.loader.setImage((Image)null);
        this.loader = null;
        this.pendingImage = null;
    }

    @Override
    public final synchronized void onError(final String imgSrc) {
        // Errors for unrelated URLs are ignored, as in onSuccess.
        if ((this.url == null || !imgSrc.equals(this.url)) && (this.fallbackUrl == null || !this.fallbackUrl.equals(imgSrc))) {
            return;
        }
        this.loader = null;
        if (this.displayImage == null) {
            this.displayImage = new AnimatedImage();
            this.displayImage.anchor = this.alignment;
            this.displayImage.setSize(0, 0);
            this.displayImage.setVisible(false);
            this.addChild(this.displayImage);
        }
        // If the full image fails after the fallback was shown, the fallback becomes the final
        // image.
        if (this.loadState == 4 && this.pendingImage != null) {
            this.currentImage = this.pendingImage;
            this.pendingImage = null;
            this.loadState = 2;
            return;
        }
        // State 3 survives clearImage and unloadImage, so paint never retries this load.
        this.loadState = 3;
        this.currentImage = PhotoItem.brokenImage;
    }

    @Override
    public final boolean handleKey(final KeyState keyState) {
        return false;
    }

    @Override
    public final boolean isSelectable() {
        return false;
    }

    @Override
    public final void paint(final Graphics g) {
        // Work runs only while the image, or the frame before any image exists, is on screen, so
        // off-screen items never start loads.
        if ((this.displayImage != null) ? this.displayImage.isOnScreen() : ((this.frame != null) ? this.frame.isOnScreen() : false)) {
            if (this.loadState == 0) {
                if (this.phase == 0) {
                    this.loadImage(false);
                }
                else if (this.phase == 1) {
                    this.loadImage(true);
                }
            }
            super.paint(g);
            final Image image;
            // The bitmap is taken and cleared under the lock so that each result is applied once;
            // the display work then runs outside the lock.
            synchronized (this) {
                image = this.currentImage;
                this.currentImage = null;
            }
            if (image != null) {
                if (this.displayImage == null) {
                    return;
                }
                this.displayImage.setImage(image);
                this.displayImage.anchor = this.alignment;
                this.displayImage.setSize(0, 0);
                this.displayImage.setVisible(true);
                final int oldWidth = this.getMinWidth();
                final int oldHeight = this.getMinHeight();
                // The item and frame grow to the image plus the 6 margin, and the alignment is
                // reapplied so the frame offsets match the new size.
                this.setSize2(this.displayImage.getMinWidth() + 6, this.displayImage.getMinHeight() + 6);
                if (this.frame != null) {
                    this.frame.setScroll(this.displayImage.getMinWidth() + 6, this.displayImage.getMinHeight() + 6);
                }
                this.setAlignment(this.alignment);
                // The listener is told only when the size actually changed.
                if (this.statusListener != null && (this.getMinWidth() != oldWidth || this.getMinHeight() != oldHeight)) {
                    this.statusListener.onStatusCleared();
                }
            }
        }
    }

    @Override
    public final void setVisible(final boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            // Hiding frees the bitmap, so a later paint can load it again.
            this.unloadImage();
        }
    }

    @Override
    public final void onIndexChanged(final int indexType) {
        this.phase = indexType;
        // Phase 1 only cancels pending work and keeps a shown image. Phase 2 also removes the
        // displayed image. Phase 0 changes nothing until paint.
        switch (this.phase) {
            case 1: {
                this.clearImage();
                return;
            }
            case 2: {
                this.unloadImage();
                break;
            }
        }
    }

    public final ItemGroup getTitleView() {
        return this.container;
    }

    static {
        // Loaded once and shared by all items.
        brokenImage = TextUtil.loadImage("/broken_image.png");
    }
}

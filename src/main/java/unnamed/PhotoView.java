/*
 * Framed image view that starts loading when first painted on screen and shows the result in an
 * AnimatedImage inside the frame. Paths starting with a slash load from resources at once; other
 * URLs go through ImageCache, scaled to the control size under SCALE_FIT, and report back through
 * onSuccess or onError. Those callbacks leave the image in a field, and the next paint hands it to
 * the content view and resizes the view and frame to it. State runs NONE, LOADING, then LOADED or
 * BROKEN, and the mode from onIndexChanged decides whether and how loading starts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhotoView
extends SelectableItem
implements IndexListener2, ImageCallback {

	private static final int SCALE_NONE = 0;
	private static final int SCALE_FIT = 1;
	private static final int SCALE_CROP = 2;

	private int state;
	private String url;
	private Image image = null;
	private TileView frame;
	private int alignment = Graphics.TOP | Graphics.LEFT;
	private AnimatedImage contentView = null;
	private AnimatedImage loader = null;
	private int scaleMode = SCALE_FIT;
	private StatusListener statusListener;
	private int maxWidth;
	private int maxHeight;
	private int mode;
	private static final Image brokenImage = TextUtil.loadImage("/broken_image.png");
	private ItemGroup container;

	private static final int STATE_NONE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_LOADED = 2;
	private static final int STATE_BROKEN = 3;

	public PhotoView(String url, int alignment, StatusListener listener, boolean isPublic, int controlWidth, int controlHeight) {
		container = new ItemGroup();
		addChild(container);
		// Public photos get mode 0, which loads freely; others get mode 1, which loads remote
		// images only when they are cached at this size.
		onIndexChanged(isPublic ? 0 : 1);
		this.state = STATE_NONE;
		this.maxWidth = controlWidth;
		this.maxHeight = controlHeight;
		// The view and frame start 6 larger than the control in each direction; 20 is Graphics.TOP
		// | Graphics.LEFT.
		setSize2(maxWidth + 6, maxHeight + 6);
		this.frame = new TileView(ResourceLookup.find("PhotoFrame"));
		frame.setScroll(maxWidth + 6, maxHeight + 6);
		setAlignment(20);
		container.addChild(frame);
		statusListener = listener;
		this.url = url;
	}

	/**
	 * The frame is shifted by half the gap between frame and content size, scaled by 256: negative
	 * for LEFT or TOP, positive for RIGHT or BOTTOM, zero otherwise. The shift is added to the
	 * content's width and height fields; a 106-wide frame around 100-wide content shifts by -(6 <<
	 * 8) / 2 = -768 when left-aligned. Without content the control size is used and the added
	 * fields are zero.
	 */
	public final void setAlignment(int anchor) {
		alignment = anchor;
		int displayHeightWhenPortrait;
		int displayWidthWhenPortrait;
		if (frame != null) {
			((AnimatedSprite)frame).anchor = alignment;
			displayHeightWhenPortrait = maxHeight;
			displayWidthWhenPortrait = maxWidth;
			int minimumWidth = 0;
			int minimumHeight = 0;
			if (contentView != null) {
				displayHeightWhenPortrait = contentView.getMinHeight();
				displayWidthWhenPortrait = contentView.getMinWidth();
				minimumWidth = ((LayoutItem)contentView).width;
				minimumHeight = ((LayoutItem)contentView).height;
			}
			int horizontalStrechAmount = 0;
			int verticalStrechAmount = 0;
			if ((alignment & Graphics.LEFT) != 0) {
				horizontalStrechAmount = -(((frame.getMinWidth() - displayWidthWhenPortrait) << 8) / 2);
			} else if ((alignment & Graphics.RIGHT) != 0) {
				horizontalStrechAmount = ((frame.getMinWidth() - displayWidthWhenPortrait) << 8) / 2;
			}
			if ((alignment & Graphics.TOP) != 0) {
				verticalStrechAmount = -(((frame.getMinHeight() - displayHeightWhenPortrait) << 8) / 2);
			} else if ((alignment & Graphics.BOTTOM) != 0) {
				verticalStrechAmount = ((frame.getMinHeight() - displayHeightWhenPortrait) << 8) / 2;
			}
			frame.setSize(minimumWidth + horizontalStrechAmount, minimumHeight + verticalStrechAmount);
		}
		if (contentView != null) {
			((AnimatedSprite)contentView).anchor = alignment;
		}
	}

	public final void disableScaling() {
		scaleMode = SCALE_NONE;
	}

	private synchronized void loadImage(boolean fromIndex) {
		if (url == null || url.length() == 0) {
			return;
		}
		// Remote images are only loaded here when the cache already has them at this size.
		if (fromIndex) {
			if (!url.startsWith("/") && !ImageCache.getInstance().hasSize(url, maxWidth, maxHeight)) {
				return;
			}
		}
		// State changes only once loading really starts, so a failed cache check leaves NONE and
		// the next paint tries again.
		state = STATE_LOADING;
		if (loader == null) {
			loader = new AnimatedImage();
		}
		// Resource images load synchronously and finish through onSuccess on this thread; any mode
		// other than SCALE_FIT asks the cache for the unscaled image.
		if (url.startsWith("/")) {
			loader.setImage(TextUtil.loadImage(url));
			onSuccess(url);
		} else if (scaleMode == SCALE_FIT) {
			ImageCache.getInstance().loadScaled(loader, url, this, maxWidth, maxHeight, false, true);
		} else {
			ImageCache.getInstance().loadImage(loader, url, this);
		}
	}

	/**
	 * In BROKEN state the content view and state are kept, so the broken image stays shown.
	 */
	private void resetImage() {
		releaseImage();
		if (state != STATE_BROKEN) {
			if (contentView != null) {
				removeChild(contentView);
				contentView = null;
			}
			state = STATE_NONE;
		}
	}

	/**
	 * The broken image is never cleared here. Cancelling the load and nulling loader makes any
	 * late onSuccess return early.
	 */
	private synchronized void releaseImage() {
		if (image != brokenImage) {
			image = null;
		}
		if (loader != null) {
			ImageCache.getInstance().cancelLoad(loader);
			loader = null;
		}
		if (state != STATE_BROKEN) {
			state = STATE_NONE;
		}
	}

	public final synchronized void onSuccess(String requestedUrl) {
		if (loader == null) {
			return;
		}
		// A success arriving after LOADED only drops the loader.
		if (state == STATE_LOADED) {
			loader.setImage((Image)null);
			loader = null;
			return;
		}
		// The content view is created even when the URL no longer matches, so it exists for later
		// paints.
		if (contentView == null) {
			contentView = new AnimatedImage();
			((AnimatedSprite)contentView).anchor = alignment;
			contentView.setSize(0, 0);
			contentView.setVisible(false);
			addChild(contentView);
		}
		if (url == null || !requestedUrl.equals(url)) {
			return;
		}
		int imageHeight = loader.currentFrame2().getHeight();
		int imageWidth = loader.currentFrame2().getWidth();
		// Only images larger than the control in either direction are changed.
		if (imageWidth > maxWidth || imageHeight > maxHeight) {
			switch (scaleMode) {
			case SCALE_FIT:
				// Fits the height first, then the width. 400x200 into 100x100 first gives width
				// 200, which is too wide, so the result is 100 by 50; the divisions truncate.
				int alternateImageHeight = maxHeight;
				int alternateImageWidth = (alternateImageHeight * imageWidth) / imageHeight;
				if (alternateImageWidth > maxWidth) {
					alternateImageWidth = maxWidth;
					alternateImageHeight = (imageHeight * alternateImageWidth) / imageWidth;
				}
				ScaledImage scaledImage = new ScaledImage();
				scaledImage.setSource(loader.currentFrame2());
				scaledImage.setSize(alternateImageWidth, alternateImageHeight);
				scaledImage.useBilinearFilter();
				scaledImage.rescale();
				image = scaledImage.getImage();
			    break;
			case SCALE_CROP:
				contentView.setImage((Image)null);
				// Crop shows the centered control-sized region through an effect and makes the
				// view visible directly, leaving image null so paint does not resize; 400x200 in
				// 100x100 clips from (150, 50).
				ImageRegion stripRegion = new ImageRegion(loader.currentFrame2());
				stripRegion.setClip(((imageWidth - maxWidth) / 2), ((imageHeight - maxHeight) / 2), maxWidth, maxHeight);
				contentView.setEffect(stripRegion);
				contentView.enableEffect();
				((AnimatedSprite)contentView).anchor = alignment;
				contentView.setSize(0, 0);
				contentView.setVisible(true);
				if (frame != null) {
					frame.setScroll(maxWidth + 6, maxHeight + 6);
				}
				break;
			default:
				// SCALE_NONE keeps the oversized image as it is.
				image = loader.currentFrame2();
			}
		} else {
			image = loader.currentFrame2();
		}
		if (url != null) {
			requestedUrl.equals(url);
		}
		state = STATE_LOADED;
		loader.setImage((Image)null);
		loader = null;
	}

	/**
	 * Errors for other URLs are ignored; a matching one marks the view BROKEN and queues the
	 * broken image for paint.
	 */
	public final synchronized void onError(String requestedUrl) {
		if (url == null || !requestedUrl.equals(url)) {
			return;
		}
		loader = null;
		if (contentView == null) {
			contentView = new AnimatedImage();
			((AnimatedSprite)contentView).anchor = alignment;
			contentView.setSize(0, 0);
			contentView.setVisible(false);
			addChild(contentView);
		}
		state = STATE_BROKEN;
		image = brokenImage;
	}

	public final boolean handleKey(KeyState state) {
		return false;
	}

	public final boolean isSelectable() {
		return false;
	}

	/**
	 * Nothing happens until the content view, or the frame when there is no content view, is on
	 * screen.
	 */
	public final void paint(Graphics g) {
		boolean isThumbnailLoaded = false;
		if (contentView != null) {
			isThumbnailLoaded = contentView.isOnScreen();
		} else {
			if (frame != null) {
				isThumbnailLoaded = frame.isOnScreen();
			}
		}
		if (!isThumbnailLoaded) {
			return;
		}
		// Mode 0 loads anything, mode 1 needs a cache hit for remote URLs, and mode 2 never starts
		// a load.
		if (state == STATE_NONE) {
			if (mode == 0) {
				loadImage(false);
			} else if (mode == 1) {
				loadImage(true);
			}
		}
		super.paint(g);
		// A pending image is handed over once and then cleared; the listener is told only when the
		// view's size actually changed.
		if (image != null) {
			if (contentView == null) {
				image = null;
				return;
			}
			contentView.setImage(image);
			image = null;
			((AnimatedSprite)contentView).anchor = alignment;
			contentView.setSize(0, 0);
			contentView.setVisible(true);
			int oldWidth = getMinWidth();
			int oldHeight = getMinHeight();
			setSize2(contentView.getMinWidth() + 6, contentView.getMinHeight() + 6);
			if (frame != null) {
				frame.setScroll(contentView.getMinWidth() + 6, contentView.getMinHeight() + 6);
			}
			setAlignment(alignment);
			if (statusListener != null) {
				if (getMinWidth() != oldWidth || getMinHeight() != oldHeight) {
					statusListener.onStatusCleared();
				}
			}
		}
	}

	/**
	 * Hiding drops a loaded image and returns state to NONE, so the image reloads on the next
	 * paint; a broken image is kept.
	 */
	public final void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		if (!isVisible) {
			resetImage();
		}
	}

	/**
	 * Mode 1 frees the image but keeps the content view, mode 2 also removes the view, and mode 0
	 * only records the mode.
	 */
	public final void onIndexChanged(int mode) {
		this.mode = mode;
		switch (this.mode) {
		case 1:
			releaseImage();
			break;
		case 2:
			resetImage();
			break;
		}
	}

	public final void hideFrame() {
		container.setVisible(false);
	}

	public final ItemGroup getTitleView() {
		return container;
	}
}

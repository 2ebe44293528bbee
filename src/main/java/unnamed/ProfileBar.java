/*
 * Builds a header strip: a background, a hidden highlight layer, a small logo, a loading
 * indicator, a framed square photo, and one-line name and status labels. The constructor places
 * all of them, and layout() moves them when the label heights change the bar height. The displayed
 * data comes from findUser(), which reads the current user or a cached record and sets isSelf on
 * each call. Photo downloads go through ImageCache into an off-screen item, and the onSuccess
 * callback copies the result into pic. Showing the bar refreshes name, status and photo;
 * activation shows the highlight and queues a BrightnessTask.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Profile bar showing a user's name, most recent status and profile picture.
 */
public final class ProfileBar extends ItemGroup
        implements ImageCallback {

    /**
     * Id of the profile shown; each lookup compares it with the API's user id to decide isSelf.
     */
    private String profileId;
    private TileView background;
    private AnimatedImage logo;
    private LoadingIndicator menu;
    private AnimatedImage frame;
    private AnimatedImage pic;
    /**
     * This item is never added as a child. It only receives the downloaded image, whose current
     * frame onSuccess() copies into pic.
     */
    private AnimatedImage photo;
    private TextLabel nameLabel;
    private TextLabel statusLabel;
    /**
     * URL of the last download started. A load for the same URL is not started again, and
     * callbacks for any other URL leave pic alone.
     */
    private String lastUrl;
    private TaskScheduler listener;
    /**
     * True while a download is in flight. loadPhoto() sets it and either callback clears it, and
     * while it is set no new download starts.
     */
    private boolean loading;
    /** Flag indicating whether this profile bar is visible. */
    private boolean barVisible;
    /** Flag indicating whether this profile bar is active. */
    private boolean active;
    /**
     * Set as a side effect of each findUser() call. It selects the softkey label, the key 8
     * action, and whether getTitleView() notifies the homescreen.
     */
    private boolean isSelf;
    private TileGrid bgAnimation;
    /* Resources */
    private static final Image highlightBackground = TextUtil.loadImage("/profile-bar-bg-highlight.png");
    private static final Image logoSmall = TextUtil.loadImage("/facebook-logo-small.png");
    private static final Image headerFrame = TextUtil.loadImage("/header_frame.png");
    /* Layout */
    /** Bar's current height, at least 39. */
    private int barHeight;

    /**
     * Creates a new profile bar.
     */
    public ProfileBar(TaskScheduler listener, String uid, boolean loading) {
        this.listener = listener;
        profileId = uid;
        this.barHeight = 39;
        barVisible = false;
        this.loading = false;

        // setup background
        background = new TileView(ResourceLookup.find("ProfileBarBackground"));
        // Every setSizeWithDepth() call in this class passes x and y shifted left by 8 (65 << 8 is
        // 16640), followed by a depth value.
        background.setScroll(LayoutItem.ALIGN_LEFT, barHeight);
        ((AnimatedSprite) background).anchor = 20;
        addChild(background);
        background.setSizeWithDepth(0, 0, 0);

        // setup highlight animation
        bgAnimation = new TileGrid();
        SpaceDistributor layout = new SpaceDistributor();
        // The B segments split the highlight image's width into 15, width-30 and 15, and the A
        // segments split its height into 10, height-25 and 15. Each set sums to the image size,
        // and only the middle slices get 1 as their second argument. A 100x60 image gives 15, 70,
        // 15 and 10, 35, 15.
        layout.addSegmentB(15, 0);
        layout.addSegmentB(highlightBackground.getWidth() - 30, 1);
        layout.addSegmentB(15, 0);
        layout.addSegmentA(10, 0);
        layout.addSegmentA(highlightBackground.getHeight() - 25, 1);
        layout.addSegmentA(15, 0);
        bgAnimation.setImage(highlightBackground);
        bgAnimation.layout = layout;
        bgAnimation.dirty = true;
        bgAnimation.cols = LayoutItem.ALIGN_LEFT;
        bgAnimation.dirty = true;
        bgAnimation.rows = barHeight;
        bgAnimation.dirty = true;
        ((AnimatedSprite) bgAnimation).anchor = 20;
        addChild(bgAnimation);
        bgAnimation.setSizeWithDepth(0, 0, 0);
        // The highlight starts hidden and fully transparent, through a TranslucentImage effect at
        // alpha 0; onActivityChanged() makes it visible.
        bgAnimation.setVisible(false);
        TranslucentImage image = new TranslucentImage(bgAnimation.currentFrame2());
        image.setAlpha(0);
        bgAnimation.setEffect(image);

        logo = new AnimatedImage(logoSmall);
        ((AnimatedSprite) logo).anchor = 20;
        addChild(logo);
        logo.setSizeWithDepth(-4 << 8, -2 << 8, 1);

        menu = new LoadingIndicator(listener, true);
        addChild(menu);
        menu.setSizeWithDepth(230 << 8, (barHeight - 10) << 8, 6);

        frame = new AnimatedImage(headerFrame);
        ((AnimatedSprite) frame).anchor = 6;
        addChild(frame);
        // Frame and picture y is barHeight / 2, for example 19 at the minimum height of 39;
        // layout() recomputes it.
        frame.setSizeWithDepth(25 << 8, (barHeight / 2) << 8, 3);
        pic = new AnimatedImage(IconSet.silhouetteLarge);
        ((AnimatedSprite) pic).anchor = 6;
        addChild(pic);
        pic.setSizeWithDepth(26 << 8, (barHeight / 2) << 8, 2);
        photo = new AnimatedImage();

        // setup name label
        User user = findUser(uid);
        nameLabel = new TextLabel(nameOf(user),
                LauncherConfig.boldBodyFont,
                LauncherConfig.boldFont,
                0xffffff);
        nameLabel.setMaxLines(1);
        nameLabel.setAlignment(1);
        nameLabel.setWidth(170);
        nameLabel.addDecoration(0, 1, 0x6F7E9E);
        nameLabel.addDecoration(0, 2, 0x49659E);
        ((AnimatedSprite) nameLabel).anchor = 20;
        addChild(nameLabel);
        nameLabel.setSizeWithDepth(65 << 8,
                2 << 8, 5);
        // setup status label
        statusLabel = new TextLabel(statusOf(user),
                LauncherConfig.bodyFont,
                LauncherConfig.plainFont,
                0x97A8CB);
        statusLabel.setMaxLines(1);
        statusLabel.setAlignment(1);
        statusLabel.setWidth(160);
        statusLabel.addDecoration(0, 1, 0x4A5C83);
        statusLabel.addDecoration(0, 2, 0x344F86);
        ((AnimatedSprite) statusLabel).anchor = 36;
        addChild(statusLabel);
        statusLabel.setSizeWithDepth(64 << 8,
                (barHeight - 3) << 8, 4);
        // layout() measures the labels just created, may raise barHeight above 39, and moves the
        // children placed above.
        layout();

        // load user's photo
        loadPhoto(user);
    }

    public final int getMinHeight() {
        return barHeight;
    }

    /**
     * Acts only when visibility changes. Showing refreshes everything through getTitleView().
     * Hiding cancels a download in flight, but this method does not reset loading or lastUrl.
     */
    public final void setVisible3(boolean visible) {
        if (visible != barVisible) {
            barVisible = visible;
            if (visible) {
                // load fresh status
                getTitleView();
            } else {
                // cancel photo download if it was initiated
                if (loading) {
                    ImageCache.getInstance().cancelLoad(photo);
                }
            }
        }
    }

    /**
     * Returns the user's name.
     */
    private static String nameOf(User user) {
        // A null user and a null name both become an empty string, so the labels never receive
        // null.
        String name = user == null ? "" : user.getName(true);
        if (name == null) {
            name = "";
        }
        return name;
    }

    /**
     * Returns the user's last status update message, or an empty string.
     */
    private static String statusOf(User user) {
        StatusUpdate status = user == null ? null : user.source;
        if (status == null) {
            return "";
        } else {
            return status.getMessage();
        }
    }

    /**
     * Initiates photo download for a given user if needed.
     * Returns true if a download of a new square photo was started.
     */
    private boolean loadPhoto(User user) {
        boolean started = false;
        // Starts a 32x32 scaled load only when no load is in flight, the URL is non-empty and
        // differs from lastUrl, and the bar is visible or the image is cached. Because lastUrl is
        // set when a load starts, a URL that failed is not tried again until the user's URL
        // changes.
        String url = user == null ? null : user.getPicSquare();
        if (!loading && url != null && url.length() > 0 && !url.equals(lastUrl)) {
            // schedule photo download if either profile bar is visible,
            // or if it is cached
            if (barVisible || ImageCache.getInstance().isCached(url)) {
                loading = true;
                lastUrl = url;
                ImageCache.getInstance().loadScaled(photo, lastUrl, this, 32, 32, false, true);
                started = true;
            }
        }
        return started;
    }

    public final void onSuccess(String url) {
        // loading is cleared for any URL, but pic is updated only for the last requested one.
        loading = false;
        if (lastUrl != null && url.equals(lastUrl) && pic != null && photo != null) {
            Image img = photo.currentFrame2();
            pic.setImage(img);
        }
    }

    public final void onError(String url) {
        loading = false;
        if (lastUrl != null && url.equals(lastUrl) && pic != null) {
            pic.setImage(IconSet.silhouetteLarge);
        }
    }

    /**
     * Updates the bar height from the label heights and repositions the children.
     */
    private void layout() {
        // layout name and status labels
        barHeight = 0;
        // The height is 2 above the name, plus both label heights, plus 3 below, and at least 39.
        // Labels of 16 and 14 give 35, which is raised to 39; labels of 20 and 18 give 43.
        barHeight += 2;
        barHeight += nameLabel.getMinHeight();
        barHeight += statusLabel.getMinHeight();
        barHeight += 3;

        if (barHeight < 39) {
            barHeight = 39;
        }
        // Each child whose y depends on barHeight is moved here. The status label sits 3 above the
        // bottom, frame and picture at half height, and the indicator 10 above the bottom.
        background.setScroll(LayoutItem.ALIGN_LEFT, barHeight);
        nameLabel.setSizeWithDepth(65 << 8, 2 << 8, 5);
        statusLabel.setSizeWithDepth(64 << 8, (barHeight - 3) << 8, 4);
        frame.setSizeWithDepth(25 << 8, (barHeight / 2) << 8, 3);
        pic.setSizeWithDepth(26 << 8, (barHeight / 2) << 8, 2);
        menu.setSizeWithDepth(230 << 8, (barHeight - 10) << 8, 6);
    }

    /**
     * Refreshes the profile's name and status and starts photo download
     * if necessary.
     */
    public final void getTitleView() {
        // New text is compared with what the labels show, so unchanged data causes no relayout and
        // no homescreen notification.
        User user = findUser(profileId);
        String newName = nameOf(user);
        String newStatus = statusOf(user);
        boolean layoutNeedsUpdate = false;

        if (!nameLabel.getText().equals(newName)) {
            nameLabel.setText(newName);
            layoutNeedsUpdate = true;
        }
        if (!statusLabel.getText().equals(newStatus)) {
            statusLabel.setText(newStatus);
            layoutNeedsUpdate = true;
        }
        if (loadPhoto(user)) {
            layoutNeedsUpdate = true;
        }
        if (layoutNeedsUpdate) {
            layout();
        }
        // The homescreen bridge is notified only for the current user's own bar, and only when
        // something changed, including a newly started photo load.
        if (layoutNeedsUpdate && isSelf) {
            HomescreenBridge.getInstance().sendInvocation(18);
        }
    }

    /**
     * Looks up the user record for the given id and notes whether it is the
     * current user.
     */
    private User findUser(String id) {
        User user = null;
        try {
            // The current user comes from the API; other ids are looked up in the record cache,
            // which may be null. A RequestException leaves user null, while isSelf keeps whatever
            // value was set before the throw.
            if (Api.getInstance().getUserId().equals(id)) {
                isSelf = true;
                user = Api.getInstance().getCurrentUser();
            } else {
                isSelf = false;
                RecordCache2 cache = Api.getInstance().getCache();
                if (cache != null) {
                    user = cache.getRecord(id, false);
                }
            }
        } catch (RequestException e) {
        }
        return user;
    }

    public final void onActivityChanged(boolean active) {
        if (active) {
            // On activation the second softkey label depends on isSelf; deactivation leaves the
            // softkeys as they are.
            SoftkeysBar.getInstance().setSoftkeys("", isSelf ? Localizer.getString(135) : Localizer.getString(117), "");
        }
        
        final String animationTag = "FbProfileBarBgAnination";
        // Each activation queues a new BrightnessTask. Deactivation hides the highlight and asks
        // the scheduler to remove tasks matching animationTag.
        if (active) {
            bgAnimation.setVisible(true);
            if (listener != null) {
                listener.addTask(new BrightnessTask(this));
            }
        } else {
            bgAnimation.setVisible(false);
            if (listener != null) {
                listener.removeMatching(animationTag, false);
            }
        }
        this.active = active;
    }

    public final boolean hasStatus() {
        if (statusLabel != null && statusLabel.getText().length() > 0) {
            return true;
        }
        return false;
    }

    public final boolean handleKey(KeyState state) {
        // Key 8 is consumed whenever it is pressed; the controller call differs between the user's
        // own bar and anyone else's.
        if (state.isPressed(8)) {
            if (isSelf) {
                HomeController.getInstance().getSoundEnabled();
            } else {
                HomeController.getInstance().setSoundEnabled(false);
            }
            return true;
        }
        // Key 16 opens the profile only when a status is shown. With an empty status it returns
        // false, so the key can be handled elsewhere.
        if (state.isPressed(16)) {
            String status = statusLabel.getText();
            if (status.length() > 0) {
                // go to profile
                HomeController.getInstance().openProfile(profileId);
                return true;
            }
        }

        return false;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setUploadEnabled2(boolean enable) {
        menu.setVisible(enable);
    }

    /**
     * Static, package-level access to another bar's highlight grid, which code outside the
     * instance can reach only through this method.
     */
    static TileGrid getBackground(ProfileBar bar) {
        return bar.bgAnimation;
    }

}

/*
 * Shows a list of Album entries loaded for a query, with an optional like button and header label
 * above it. onOpen enqueues an AlbumLoader whose items arrive in the base class's pending queue.
 * canLoad and update poll that queue and add each entry through addItem, which also inserts a
 * section header when the list starts. onComplete and onError turn the loader's outcome into a
 * reload code, and onClose cancels the loader, clears the list and marks the page paused.
 */
package unnamed;

public final class NewsFeedPage extends BaseScreen3 implements ResultListener, ActionHandler {

    /**
     * Positions are shifted left by 8 bits, like every coordinate this class passes to
     * setSizeWithDepth and placeAt.
     */
    private final int headerX = (LayoutItem.ALIGN_LEFT / 2 - 7 - 8 - 70 + 7) << 8;
    private final int headerY = (LayoutItem.ALIGN_CENTER + 82) << 8;

    private String query;
    private boolean withLikeButton;
    private boolean loading;
    private AlbumLoader loadTask;
    private boolean firstLoad;
    /**
     * onClose sets this. While it is set, canLoad adds no link item for an empty queue. update
     * clears it once the page is no longer active and requests a refresh.
     */
    public boolean paused;

    private MenuButton likeButton;

    public NewsFeedPage(String query, boolean like, int width, int height) {
        super(width, height, false);

        this.loadTask = null;
        this.firstLoad = true;
        this.paused = false;
        this.query = query;
        this.withLikeButton = like;

        if (this.withLikeButton) {
            setIndex(width + 45 + 1);
            LayoutItem separator = new DividerItem();
            addChild(separator);
            separator.setSizeWithDepth(LayoutItem.ANCHOR_DEFAULT << 8, (LayoutItem.ALIGN_CENTER + width + 45) << 8, 1);

            likeButton = new MenuButton(Localizer.getString(2), 140, 140, this);
            likeButton.setListener(SoftkeysBar.getInstance(), Localizer.getString(132));
            likeButton.setSizeWithDepth(headerX, headerY, 2);
            likeButton.focusable = true;
            addChild(likeButton);

            TextLabel header;
            AnimatedSprite headerSprite = header = new TextLabel(Localizer.getString(21), LauncherConfig.boldBodyFont, LauncherConfig.boldFont, 0x515151);
            headerSprite.anchor = 6;
            header.setSizeWithDepth((7 - LayoutItem.ALIGN_LEFT / 2) << 8, headerY, 2);
            header.focusable = true;
            addChild(header);
        }
    }

    protected final boolean canLoad() {
        ScrollableListView container = this.container;
        // Each call adds at most one entry. That entry is either the next polled album, or a link
        // labelled with localized string 74 when the queue is empty and the page is not paused.
        if (!this.dirty) return false;

        Album album;
        if ((album = (Album) pollItem()) == null) {
            if (!this.paused) {
                container.addItem(new UrlLink(Localizer.getString(74), LauncherConfig.plainFont, LauncherConfig.plainFont));
            }
        } else {
            addItem(album);
        }
        if (likeButton != null && likeButton.isChecked()) {
            this.container.setSelectorEnabled(false);
        }
        return true;
    }

    public final void update() {
        if (this.paused) {
            if (!this.isActive2()) {
                this.paused = false;
                this.refreshNeeded = true;
            }
        }
        synchronized (this.pendingItems) {
            super.update();
            if (this.loading) {
                // While loading, if the list is empty and the page has no like button, the queue
                // is left for canLoad. Otherwise every pending album is moved into the list under
                // the pendingItems lock.
                if (this.container.itemList.isEmpty() && this.likeButton == null) return;
                Album album;
                while ((album = (Album) pollItem()) != null) {
                    addItem(album);
                }
            }
        }
    }

    private void addItem(Album album) {
        boolean addHeader;
        // The header goes above the first entry unless that entry is null or of type 1, in which
        // case it goes right after it. For example, an empty list given a type 1 album ends up
        // with the album followed by the header. Later entries never add a header.
        if ((addHeader = this.container.itemList.isEmpty()) && album != null && album.type != 1) {
            addHeader = false;
            addHeader();
        }
        InviteDialog notification = new InviteDialog(album, this.query, -1, !this.isActive2());
        this.container.addItem(notification);
        if (addHeader) {
            addHeader();
        }
    }

    private void addHeader() {
        ListSection header = new ListSection(Localizer.getString(0));
        header.hideDivider();
        TextFont plainFont = LauncherConfig.boldBodyFont;
        TextFont boldFont = LauncherConfig.boldFont;
        TextFont dateFont = plainFont;
        TextFont neutralFont = boldFont;
        header.titleLabel.setFonts(dateFont, neutralFont);
        header.subtitleLabel.setFonts(dateFont, neutralFont);
        header.highlight();
        header.placeAt((7 - LayoutItem.ALIGN_LEFT / 2) << 8);
        this.container.addItem(header);
    }

    protected final void onOpen() {
        NewsFeedPage page = this;
        page.loading = true;
        // firstLoad is true only for the first open after construction or after onClose, and it is
        // cleared right after being passed to the loader.
        page.loadTask = new AlbumLoader(page, page.query, page.firstLoad);
        page.firstLoad = false;
        page.loadTask.setKeySuffix(page.query);
        page.pendingTarget = page.loadTask;
        Api.getInstance().enqueue(page.loadTask);
    }

    protected final void updateLayout() {
        if (likeButton != null && this.selected) {
            this.container.setSelectorEnabled(false);
            likeButton.setFocused(true);
            return;
        }
        if (likeButton == null) {
            super.updateLayout();
            return;
        }
        likeButton.setFocused(false);
        this.container.setSelectorEnabled(false);
    }

    protected final void onClose() {
        NewsFeedPage page = this;
        page.pendingTarget = null;
        // Clearing loading before the cancel and clearItems stops update from moving further
        // queued albums into the list.
        page.loading = false;
        if (page.loadTask != null) {
            Api.getInstance().cancel(page.loadTask);
            page.loadTask = null;
        }
        this.clearItems();
        this.firstLoad = true;
        this.paused = true;
    }

    public final boolean handleKey(KeyState event) {
        boolean handled = false;
        // On key 4 the base class gets the first try, unless the like button reports checked.
        // Next, without a like button the home controller's sound setting is tried, while a
        // checked like button tries its location setting. If the key is still unhandled, focus
        // moves to the like button.
        if (event.isPressed(4)) {
            if (this.likeButton == null || !this.likeButton.isChecked()) {
                handled = super.handleKey(event);
            }
            if (!handled && this.likeButton == null) {
                handled = HomeController.getInstance().setSoundEnabled(true);
            }
            if (!handled && this.likeButton != null && this.likeButton.isChecked()) {
                handled = HomeController.getInstance().setLocationEnabled(true);
            }
            if (!handled && this.likeButton != null) {
                this.likeButton.setFocused(true);
                this.container.setSelectorEnabled(false);
                handled = true;
            }
        } else if (event.isPressed(8) && this.likeButton != null && this.likeButton.isChecked() && this.container.itemList.hasSelectable()) {
            this.likeButton.setFocused(false);
            this.container.setSelectorVisible(true);
            this.container.setSelectorEnabled(true);
            this.container.scrollToSelected();
            handled = true;
        }
        if (!handled) {
            if (this.likeButton != null && this.likeButton.isChecked()) {
                handled = this.likeButton.handleKey(event);
            } else {
                handled = super.handleKey(event);
            }
        }
        return handled;
    }

    public final void onError(Response result) {
        this.loadTask = null;
        this.scheduleReload(2);
    }

    public final void onComplete(Response result) {
        this.loadTask = null;
        // The loader's count picks the reload code. It is 2 when isErrorCode2004 accepts the
        // count, which is the same code onError uses; 1 when the count is valid; and 0 otherwise.
        if (RecordEntry.isErrorCode2004(result.getCount())) {
            this.scheduleReload(2);
        } else if (RecordEntry.isValid(result.getCount())) {
            this.scheduleReload(1);
        } else {
            this.scheduleReload(0);
        }
    }

    public final void onResult(MenuButton button) {
        if (button == this.likeButton) {
            HomeController.getInstance().showNotifications(true);
        }
    }

    public final boolean isItemsReady() {
        // A page with a like button always counts as ready, whatever the base class reports.
        if (!super.isItemsReady() && this.likeButton == null) {
            return false;
        }
        return true;
    }
}

/*
 * Screen with a divider, the busyIndicator button and a label above a scrolling list of AlbumItems
 * built from a photo query. Opening enqueues a PhotoQueryRequest and closing cancels it.
 * onComplete and onError store the results and report a status code through onLoadResult. canLoad
 * fills the list only after dataReady is set. Focus moves between the button and the list selector
 * in handleKey and updateLayout, and the selector stays disabled while the button holds focus.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class FriendsScreen extends BaseScreen3 implements ResultListener, TaskListener {
    private final int buttonX;
    private final int buttonY;
    private MenuButton busyIndicator;
    private PhotoQueryRequest fetchTask;
    private boolean firstRun;
    private Vector contacts;
    private Hashtable contactInfo;
    private boolean dataReady;

    public FriendsScreen(int top, int height) {
        super(top, height, true);
        // Shift binds more loosely than minus, so the whole offset from ALIGN_LEFT is shifted left
        // by 8. The same applies to every coordinate set in this constructor.
        this.buttonX = LayoutItem.ALIGN_LEFT - 7 - 8 - 60 - 120 << 8;
        this.buttonY = LayoutItem.ALIGN_CENTER + 82 << 8;
        this.fetchTask = null;
        this.firstRun = true;
        this.contacts = null;
        this.contactInfo = null;
        this.dataReady = false;
        // One past the divider's offset of top + 45.
        this.setIndex(top + 45 + 1);
        LayoutItem divider = new DividerItem();
        this.addChild(divider);
        divider.setSizeWithDepth(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER + top + 45 << 8, 1);
        this.busyIndicator = new MenuButton(Localizer.getString(1), 120, 120, this);
        this.busyIndicator.setListener(SoftkeysBar.getInstance(), Localizer.getString(132));
        this.busyIndicator.setSizeWithDepth(this.buttonX, this.buttonY, 2);
        this.busyIndicator.focusable = true;
        this.addChild(this.busyIndicator);
        TextLabel label = new TextLabel(Localizer.getString(21), LauncherConfig.boldBodyFont, LauncherConfig.boldFont, 5329233);
        LayoutItem labelItem = label;
        ((AnimatedSprite)label).anchor = 6;
        labelItem.setSizeWithDepth(7 - LayoutItem.ALIGN_LEFT / 2 << 8, this.buttonY, 2);
        labelItem.focusable = true;
        this.addChild(labelItem);
        // Starts with the list selector off so that the button keeps focus.
        this.container.setSelectorEnabled(false);
    }

    /**
     * Returns false until a finished query has set dataReady. After that it adds one AlbumItem per
     * non-null photo, each given the server time and the shared contactInfo. If the list is still
     * empty it adds a single link with a localized message instead. Any exception along the way
     * leaves the result false.
     */
    protected final boolean canLoad() {
        if(!this.dataReady) {
            return false;
        } else {
            boolean loaded = false;

            try {
                long timestamp = Api.getInstance().getServerTime();
                ScrollableListView list = this.container;
                if(this.contacts != null && this.contacts.size() > 0) {
                    for(int index = 0; index < this.contacts.size(); ++index) {
                        Photo photo;
                        if((photo = (Photo)this.contacts.elementAt(index)) != null) {
                            list.addItem(new AlbumItem(photo, timestamp, this.contactInfo));
                        }
                    }

                    // With photos added, the button takes focus and the selector is shown but
                    // disabled.
                    if(this.busyIndicator != null) {
                        this.busyIndicator.setFocused(true);
                        list.setSelectorVisible(true);
                        list.setSelectorEnabled(false);
                    }
                }

                // Also reached when no contacts were stored, for example after the status 2 path
                // in onComplete.
                if(list.getItemCount() == 0) {
                    list.addItem(new UrlLink(Localizer.getString(74), LauncherConfig.plainFont, LauncherConfig.plainFont));
                }

                loaded = true;
            } catch (Exception e) {
                ;
            }

            return loaded;
        }
    }

    /**
     * While the screen is selected the button holds focus, and otherwise it loses focus. The
     * selector stays disabled in both cases. The base layout runs only when there is no button.
     */
    protected final void updateLayout() {
        if(this.busyIndicator != null && this.selected) {
            this.container.setSelectorEnabled(false);
            this.busyIndicator.setFocused(true);
        } else if(this.busyIndicator == null) {
            super.updateLayout();
        } else {
            this.busyIndicator.setFocused(false);
            this.container.setSelectorEnabled(false);
        }
    }

    /**
     * Key 4 goes first to the list unless the button is checked, then to
     * HomeController.setLocationEnabled, and finally returns focus to the button. Key 8 moves
     * focus from the checked button into the list when the list has a selectable item. Any key
     * still unhandled goes to the button if it is checked, otherwise to the list.
     */
    public final boolean handleKey(KeyState keys) {
        boolean handled = false;
        if(keys.isPressed(4)) {
            if(!this.busyIndicator.isChecked()) {
                handled = super.handleKey(keys);
            }

            if(!handled && (this.busyIndicator != null && this.busyIndicator.isChecked() || this.busyIndicator == null)) {
                handled = HomeController.getInstance().setLocationEnabled(true);
            }

            if(!handled) {
                this.busyIndicator.setFocused(true);
                this.container.setSelectorEnabled(false);
                handled = true;
            }
        } else if(keys.isPressed(8) && this.busyIndicator.isChecked() && this.container.itemList.hasSelectable()) {
            this.busyIndicator.setFocused(false);
            this.container.setSelectorVisible(true);
            this.container.setSelectorEnabled(true);
            this.container.scrollToSelected();
            handled = true;
        }

        if(!handled) {
            if(this.busyIndicator.isChecked()) {
                handled = this.busyIndicator.handleKey(keys);
            } else {
                handled = super.handleKey(keys);
            }
        }

        return handled;
    }

    protected final void onOpen() {
        // firstRun is true only on the first open, so later requests are created with false.
        this.fetchTask = new PhotoQueryRequest(this, this.firstRun);
        this.firstRun = false;
        Api.getInstance().enqueue(this.fetchTask);
    }

    protected final void onClose() {
        if(this.fetchTask != null) {
            // Cancels the outstanding request and drops the reference to it.
            Api.getInstance().cancel(this.fetchTask);
            this.fetchTask = null;
        }

    }

    public final void onError(Response response) {
        this.fetchTask = null;
        // Reports status 3 without setting dataReady, so canLoad keeps returning false.
        this.onLoadResult(3);
    }

    public final void onComplete(Response response) {
        this.fetchTask = null;
        // A count of zero from the response counts as success.
        boolean succeeded = response.getCount() == 0;

        if(succeeded && response instanceof PhotoQueryRequest) {
            PhotoQueryRequest request = (PhotoQueryRequest)response;
            this.contacts = request.results;
            this.contactInfo = request.extras;
            this.dataReady = true;
            this.onLoadResult(0);
        } else if(RecordEntry.isErrorCode2004(response.getCount())) {
            this.onLoadResult(3);
        } else {
            // Any other outcome, including a successful response that is not a PhotoQueryRequest,
            // lets canLoad run with no contacts and report status 2.
            this.dataReady = true;
            this.onLoadResult(2);
        }

    }

    public final void onResult(MenuButton button) {
        // The button opens the friends view through HomeController.
        if(button == this.busyIndicator) {
            HomeController.getInstance().showFriends(true);
        }

    }

    public final boolean isItemsReady() {
        // Reports ready as soon as the button exists, even before the list has any items.
        return super.isItemsReady() || this.busyIndicator != null;
    }
}

package unnamed;

import java.util.Vector;

/**
 * Lists NotificationItem entries from a GetNotificationsRequest and receives the callbacks of
 * every request it submits, including the actions below.
 */
public final class ItemActionScreen extends LoadingScreen2 implements Lifecycle, CallbackListener {
    private MenuCommandHandler dialog;
    private boolean reloadPending = false;
    public boolean modified = false;
    private Vector items = null;
    NotificationItem selectedItem = null;
    private GetNotificationsRequest pendingTask = null;

    public ItemActionScreen(final int width, final int height) {
        super(width, height, true);
    }

    @Override
    protected final boolean hasMoreItems() {
        // No completed fetch yet, so nothing is added and the list reports no items.
        if (this.items == null) {
            return false;
        }
        final ScrollableListView list = super.itemList;
        if (this.items.size() > 0) {
            for (int index = 0; index < this.items.size(); ++index) {
                list.addItem(new NewsItemView((NotificationItem)this.items.elementAt(index), SessionHandler.getInstance().getServerTime(), this, !this.isTransitioning()));
            }
        }
        else {
            // An empty result shows one placeholder row, so list indexes then no longer match
            // items.
            list.addItem(new UrlLink(Localization.getString(64), UiConfig.smallFont, UiConfig.smallFont));
        }
        return true;
    }

    @Override
    protected final void onLoad() {
        // Set after an action succeeded: the list is rebuilt from the locally edited items without
        // fetching again.
        if (this.reloadPending) {
            this.reloadPending = false;
            this.onKey(0);
            return;
        }
        final GetNotificationsRequest request = new GetNotificationsRequest(this);
        this.pendingTask = request;
        SessionHandler.getInstance().submitRequest(request);
    }

    @Override
    protected final void onUnload() {
        if (this.pendingTask != null) {
            SessionHandler.getInstance().isRequestQueued(this.pendingTask);
            // Once cleared, a late callback for that request no longer matches pendingTask and
            // only resets selectedItem.
            this.pendingTask = null;
        }
    }

    @Override
    public final void onAttach(final TimedController request) {
        if (request.getPriority() == 0) {
            if (request instanceof GetNotificationsRequest) {
                final Vector notifications = ((GetNotificationsRequest)request).notifications;
                // Compare the fetched list with the current one element by element
                boolean same = this.items != null && notifications != null && this.items.size() == notifications.size();
                for (int index = 0; same && index < notifications.size(); same = same && ((NotificationItem)notifications.elementAt(index)).isSameAs((NotificationItem)this.items.elementAt(index)), ++index) {}
                // An unchanged list keeps the current items and skips handleBack.
                if (same) {
                    this.onKey(1);
                }
                else {
                    this.items = notifications;
                    MainController.getInstance().handleBack(false, false, true);
                    this.onKey(0);
                }
                this.modified = false;
                this.pendingTask = null;
            }
            else {
                // Any other request here acted on selectedItem; dropping it locally lets the
                // reload skip a server fetch.
                if (this.selectedItem != null) {
                    this.items.removeElement(this.selectedItem);
                    this.selectedItem = null;
                }
                this.reloadPending = true;
                this.pendingRefresh = true;
                MainController.getInstance().handleBack(false, false, true);
            }
            MainController.getInstance().setTabIndex(this.items.size());
            return;
        }
        // Both branches report the failed fetch through onKey only when it is the pending one;
        // otherwise only the selection is cleared.
        if (MidpFont.isSpecialCode(request.getPriority())) {
            if (request == this.pendingTask) {
                this.pendingTask = null;
                this.onKey(3);
                return;
            }
            this.selectedItem = null;
        }
        else {
            if (request == this.pendingTask) {
                this.modified = false;
                this.pendingTask = null;
                this.onKey(2);
                return;
            }
            this.selectedItem = null;
        }
    }

    @Override
    public final void onDetach(final TimedController request) {
        if (request == this.pendingTask) {
            this.pendingTask = null;
            this.onKey(3);
            return;
        }
        this.selectedItem = null;
    }

    @Override
    public final void onDestroy() {
        final ScrollableListView list = super.itemList;
        // Requires the selected row to be a NewsItemView, whose index matches items; the dialog
        // command ids tell the actions apart.
        this.selectedItem = (NotificationItem)this.items.elementAt(list.itemList.selectedIndex);
        final String description = "#515151";
        final String value = this.selectedItem.getText();
        this.dialog = new MenuCommandHandler(this, Localization.getString(60) + " " + TextFormatter.format(value, new String[] { value }, description), Localization.getString(125), Localization.getString(107));
        this.dialog.addCommand(6, Localization.getString(55));
        this.dialog.addCommand(7, Localization.getString(56));
        this.dialog.setDefault(0);
        this.dialog.display();
    }

    @Override
    public final void onPause2() {
        final ScrollableListView list = super.itemList;
        this.selectedItem = (NotificationItem)this.items.elementAt(list.itemList.selectedIndex);
        final String description = "#515151";
        final String value = this.selectedItem.getText();
        this.dialog = new MenuCommandHandler(this, Localization.getString(60) + " " + TextFormatter.format(value, new String[] { value }, description), Localization.getString(125), Localization.getString(107));
        this.dialog.addCommand(4, Localization.getString(54));
        this.dialog.addCommand(5, Localization.getString(61));
        this.dialog.setDefault(0);
        this.dialog.display();
    }

    @Override
    public final void onCreate() {
        // The tab is marked dirty before the screen closes.
        MainController.getInstance().markTabDirty();
        MainController.getInstance().closeTopScreen();
    }

    @Override
    public final void onStart() {
        final ScrollableListView list = super.itemList;
        this.selectedItem = (NotificationItem)this.items.elementAt(list.itemList.selectedIndex);
        final String description = "#515151";
        final String value = this.selectedItem.attachment.describe(true);
        this.dialog = new MenuCommandHandler(this, Localization.getString(62) + " " + TextFormatter.format(value, new String[] { value }, description), Localization.getString(125), Localization.getString(107));
        this.dialog.addCommand(0, Localization.getString(54));
        this.dialog.addCommand(1, Localization.getString(61));
        this.dialog.setDefault(0);
        this.dialog.display();
    }

    @Override
    public final void onResume() {
        final ScrollableListView list = super.itemList;
        this.selectedItem = (NotificationItem)this.items.elementAt(list.itemList.selectedIndex);
        final String description = "#515151";
        final String value = this.selectedItem.attachment.describe(true);
        this.dialog = new MenuCommandHandler(this, Localization.getString(67) + " " + TextFormatter.format(value, new String[] { value }, description), Localization.getString(125), Localization.getString(107));
        this.dialog.addCommand(2, Localization.getString(65));
        this.dialog.addCommand(3, Localization.getString(66));
        this.dialog.setDefault(0);
        this.dialog.display();
    }

    @Override
    public final boolean handleKeyEvent(final KeyState keyState) {
        boolean result = super.handleKeyEvent(keyState);
        // Key 4 held and not consumed by the base class goes back in history.
        if (!result && keyState.isHeld(4)) {
            result = MainController.getInstance().popHistory(true);
        }
        return result;
    }

    @Override
    public final void tick() {
        // Deferred until no load or transition runs; clearing reloadPending makes the next load
        // fetch from the server.
        if (this.modified && !this.loading && !this.isTransitioning()) {
            this.reloadPending = false;
            this.pendingRefresh = true;
        }
        super.tick();
    }

    /**
     * Sends "1" or "0" as the first flag for the selected item; the result comes back through
     * onAttach.
     */
    static void sendFlagCommand(final ItemActionScreen screen, final boolean flag) {
        final String uid = screen.selectedItem.getUid();
        FbConfirmFriendRequest request;
        if (flag) {
            final ItemActionScreen itemActionScreen = screen;
            final String uid2 = uid;
            request = new FbConfirmFriendRequest(itemActionScreen, uid2, "1", "0");
        }
        else {
            final ItemActionScreen itemActionScreen2 = screen;
            final String uid3 = uid;
            request = new FbConfirmFriendRequest(itemActionScreen2, uid3, "0", "0");
        }
        SessionHandler.getInstance().submitRequest(request);
    }

    /**
     * Uses getId2 of the selected item; selectedItem must be set.
     */
    static void sendOptionCommand(final ItemActionScreen screen, final boolean flag) {
        final String id2 = screen.selectedItem.getId2();
        final JoinGroupRequest request = new JoinGroupRequest(screen, id2, flag);
        SessionHandler.getInstance().submitRequest(request);
    }

    /**
     * The int is passed unchanged to RsvpEventRequest.
     */
    static void sendIndexCommand(final ItemActionScreen screen, final int n) {
        final String id2 = screen.selectedItem.getId2();
        final RsvpEventRequest request = new RsvpEventRequest(screen, id2, n);
        SessionHandler.getInstance().submitRequest(request);
    }
}

/*
 * Shows a list of FacebookEvent notifications and lets the user act on one entry through a dialog.
 * The list comes from a GetNotificationsRequest. onOpen enqueues the fetch and keeps it in
 * pendingTask, and canLoad builds rows from items once it is set. onComplete and onError treat the
 * request matching pendingTask as the fetch and report it through onLoadResult. Any other
 * successful request removes selectedItem from items and sets reloadPending, so the next onOpen
 * rebuilds from the kept list without fetching again. The four dialog builders set selectedItem
 * from the cursor, and the static send helpers read it.
 */
package unnamed;

import java.util.Vector;

/**
 * Lists FacebookEvent entries from a GetNotificationsRequest and receives the callbacks of
 * every request it submits, including the actions below.
 */
public final class ItemActionScreen extends BaseScreen3 implements Lifecycle, TaskListener {
    /**
     * Holds the most recently built dialog; each dialog builder replaces it.
     */
    private MenuCommandHandler dialog;
    /**
     * Set after a non-fetch request succeeds; onOpen consumes it and replays a load result instead
     * of fetching again.
     */
    private boolean reloadPending = false;
    /**
     * When set while the screen is inactive, update forces a refresh; it is cleared once a fetch
     * completes.
     */
    public boolean modified = false;
    /**
     * Stays null until a fetch succeeds, and canLoad refuses to load while it is null.
     */
    private Vector items = null;
    FacebookEvent selectedItem = null;
    /**
     * Identifies the in-flight fetch so its callbacks can be told apart from action requests, and
     * so onClose can cancel it.
     */
    private GetNotificationsRequest pendingTask = null;

    public ItemActionScreen(final int width, final int height) {
        super(width, height, true);
    }

    @Override
    protected final boolean canLoad() {
        if (this.items == null) {
            return false;
        }
        final ScrollableListView list = super.container;
        if (this.items.size() > 0) {
            for (int index = 0; index < this.items.size(); ++index) {
                // Each row gets the current server time, and its last argument is the negation of
                // isActive2.
                list.addItem(new ItemRow((FacebookEvent)this.items.elementAt(index), Api.getInstance().getServerTime(), this, !this.isActive2()));
            }
        }
        else {
            // An empty result shows one localized link row instead, so no cursor position maps to
            // an entry in items.
            list.addItem(new UrlLink(Localizer.getString(64), LauncherConfig.plainFont, LauncherConfig.plainFont));
        }
        return true;
    }

    @Override
    protected final void onOpen() {
        if (this.reloadPending) {
            this.reloadPending = false;
            // Rebuilds from the current items with no network round trip.
            this.onLoadResult(0);
            return;
        }
        final GetNotificationsRequest request = new GetNotificationsRequest(this);
        // Stored before enqueueing so that a callback arriving for this request matches
        // pendingTask.
        this.pendingTask = request;
        Api.getInstance().enqueue(request);
    }

    @Override
    protected final void onClose() {
        if (this.pendingTask != null) {
            Api.getInstance().cancel(this.pendingTask);
            this.pendingTask = null;
        }
    }

    @Override
    public final void onComplete(final Response request) {
        // A count of zero takes the success path; any other count is handled as a failure below.
        if (request.getCount() == 0) {
            if (request instanceof GetNotificationsRequest) {
                final Vector notifications = ((GetNotificationsRequest)request).notifications;
                // Compare the fetched list with the current one element by element
                boolean same = this.items != null && notifications != null && this.items.size() == notifications.size();
                // Stops at the first mismatch; with two lists of three where index 1 differs, same
                // becomes false and the loop ends after index 1.
                for (int index = 0; same && index < notifications.size(); same = same && ((FacebookEvent)notifications.elementAt(index)).isSameAs((FacebookEvent)this.items.elementAt(index)), ++index) {}
                if (same) {
                    // An unchanged list keeps items as they are and reports result 1 instead of 0.
                    this.onLoadResult(1);
                }
                else {
                    this.items = notifications;
                    HomeController.getInstance().refreshUi(false, false, true);
                    this.onLoadResult(0);
                }
                this.modified = false;
                this.pendingTask = null;
            }
            else {
                // A successful action request drops the entry it acted on, so the rebuilt list no
                // longer shows it.
                if (this.selectedItem != null) {
                    this.items.removeElement(this.selectedItem);
                    this.selectedItem = null;
                }
                this.reloadPending = true;
                this.refreshNeeded = true;
                HomeController.getInstance().refreshUi(false, false, true);
            }
            // Publishes the remaining item count with the server time after every successful
            // response, whether it was a fetch or an action.
            Api.getInstance().fireEvent(this.items.size(), Api.getInstance().getServerTime());
            return;
        }
        // Both branches report the failed fetch through onLoadResult only when it is the pending
        // one; otherwise only the selection is cleared.
        if (DeviceFont.isSpecialCode(request.getCount())) {
            if (request == this.pendingTask) {
                this.pendingTask = null;
                this.onLoadResult(3);
                return;
            }
            this.selectedItem = null;
        }
        else {
            // Only this non-special failure branch clears modified; the special-code branch above
            // leaves it set.
            if (request == this.pendingTask) {
                this.modified = false;
                this.pendingTask = null;
                this.onLoadResult(2);
                return;
            }
            this.selectedItem = null;
        }
    }

    @Override
    public final void onError(final Response request) {
        // Mirrors the special-code branch of onComplete: a failed fetch reports result 3, and any
        // other failure only drops the selection.
        if (request == this.pendingTask) {
            this.pendingTask = null;
            this.onLoadResult(3);
            return;
        }
        this.selectedItem = null;
    }

    @Override
    public final void onDestroy() {
        final ScrollableListView list = super.container;
        // Requires the selected row to be an ItemRow, whose index matches items; the dialog
        // command ids tell the actions apart.
        this.selectedItem = (FacebookEvent)this.items.elementAt(list.itemList.cursorIndex);
        final String description = "#515151";
        final String value = this.selectedItem.getText();
        this.dialog = new MenuCommandHandler(this, Localizer.getString(60) + " " + TextUtil.highlightWords(value, new String[] { value }, description), Localizer.getString(132), Localizer.getString(114));
        // Ids 6 and 7 set this dialog apart from the other builders, which use 0 to 5.
        this.dialog.addOption(6, Localizer.getString(55));
        this.dialog.addOption(7, Localizer.getString(59));
        this.dialog.setState(0);
        this.dialog.startTransitionIn();
    }

    @Override
    public final void onPause2() {
        final ScrollableListView list = super.container;
        // Same construction as onDestroy, using the item text but option ids 4 and 5.
        this.selectedItem = (FacebookEvent)this.items.elementAt(list.itemList.cursorIndex);
        final String description = "#515151";
        final String value = this.selectedItem.getText();
        this.dialog = new MenuCommandHandler(this, Localizer.getString(60) + " " + TextUtil.highlightWords(value, new String[] { value }, description), Localizer.getString(132), Localizer.getString(114));
        this.dialog.addOption(4, Localizer.getString(54));
        this.dialog.addOption(5, Localizer.getString(61));
        this.dialog.setState(0);
        this.dialog.startTransitionIn();
    }

    @Override
    public final void onCreate() {
        // Marks alerts read before switching to tab 5.
        HomeController.getInstance().markAlertsRead();
        HomeController.getInstance().switchTab(5, false);
    }

    @Override
    public final void onStart() {
        final ScrollableListView list = super.container;
        // Uses the contact's name rather than the item text, with option ids 0 and 1.
        this.selectedItem = (FacebookEvent)this.items.elementAt(list.itemList.cursorIndex);
        final String description = "#515151";
        final String value = this.selectedItem.contact.getName(true);
        this.dialog = new MenuCommandHandler(this, Localizer.getString(62) + " " + TextUtil.highlightWords(value, new String[] { value }, description), Localizer.getString(132), Localizer.getString(114));
        this.dialog.addOption(0, Localizer.getString(54));
        this.dialog.addOption(1, Localizer.getString(61));
        this.dialog.setState(0);
        this.dialog.startTransitionIn();
    }

    @Override
    public final void onResume() {
        final ScrollableListView list = super.container;
        // Uses the contact name with prefix string 72 and option ids 2 and 3.
        this.selectedItem = (FacebookEvent)this.items.elementAt(list.itemList.cursorIndex);
        final String description = "#515151";
        final String value = this.selectedItem.contact.getName(true);
        this.dialog = new MenuCommandHandler(this, Localizer.getString(72) + " " + TextUtil.highlightWords(value, new String[] { value }, description), Localizer.getString(132), Localizer.getString(114));
        this.dialog.addOption(2, Localizer.getString(10));
        this.dialog.addOption(3, Localizer.getString(66));
        this.dialog.setState(0);
        this.dialog.startTransitionIn();
    }

    @Override
    public final boolean handleKey(final KeyState keyState) {
        boolean result = super.handleKey(keyState);
        // Key 4 is handled only when the superclass did not consume the event.
        if (!result && keyState.isPressed(4)) {
            result = HomeController.getInstance().setLocationEnabled(true);
        }
        return result;
    }

    @Override
    public final void update() {
        if (this.modified && !this.active2 && !this.isActive2()) {
            // Clearing reloadPending makes the next onOpen fetch fresh data rather than replay the
            // stale list.
            this.reloadPending = false;
            this.refreshNeeded = true;
        }
        super.update();
    }

    static void sendFlagCommand(final ItemActionScreen screen, final boolean flag) {
        // Reads selectedItem, so a dialog builder must have set it first; the screen is the
        // listener, so a success removes that item in onComplete.
        final String uid = screen.selectedItem.getUid();
        FriendConfirmRequest request;
        if (flag) {
            final ItemActionScreen itemActionScreen = screen;
            final String uid2 = uid;
            // The third argument is "1" when flag is true and "0" otherwise; the fourth is always
            // "0".
            request = new FriendConfirmRequest(itemActionScreen, uid2, "1", "0");
        }
        else {
            final ItemActionScreen itemActionScreen2 = screen;
            final String uid3 = uid;
            request = new FriendConfirmRequest(itemActionScreen2, uid3, "0", "0");
        }
        Api.getInstance().enqueue(request);
    }

    /**
     * Uses getId of the selected item; selectedItem must be set.
     */
    static void sendOptionCommand(final ItemActionScreen screen, final boolean flag) {
        final String id2 = screen.selectedItem.getId();
        // A success goes through the non-fetch branch of onComplete, because this request never
        // becomes pendingTask.
        final GroupJoinRequest request = new GroupJoinRequest(screen, id2, flag);
        Api.getInstance().enqueue(request);
    }

    static void sendIndexCommand(final ItemActionScreen screen, final int n) {
        final String id2 = screen.selectedItem.getId();
        // n is passed to EventRsvpRequest unchanged, with the selected item's id.
        final EventRsvpRequest request = new EventRsvpRequest(screen, id2, n);
        Api.getInstance().enqueue(request);
    }
}

/*
 * A menu widget for one user that lists four entries, each opening a different screen for that
 * user, and that loads the user's status through the shared SessionHandler. enqueueUpload builds a
 * UserStatusLoader for the single user id and holds it in request. onAttach and onDetach are
 * called back with the finished request and clear it again; onAttach also refreshes the content
 * when that request's priority is 0. fetched stops later visibility changes from asking again,
 * while onStart goes only through the request guard.
 */
package unnamed;

import java.util.Vector;

public final class UploadMenuItem extends Widget implements CallbackListener {

    private UserStatusLoader request;
    private boolean fetched;
    public String userId;

    public UploadMenuItem(String userId) {
        super(3, userId, 60);
        this.transitionForward = 4;
        this.transitionBack = 1;
        this.duration = 400;
        this.timeout = 1000;
        this.userId = userId;
        this.request = null;
        this.fetched = false;

        buildMenu(this.userId);
    }

    /**
     * Every screen is given getIndex() and itemCount + 1 as they read when the menu is built.
     */
    public void buildMenu(String userId) {
        int oneBased = getIndex();
        int oneBasedCount = itemCount + 1;
        this.menu.addItem(
                Localization.getString(145),
                Icons.menuIconWall,
                0,
                new UserProfileScreen(oneBased, oneBasedCount, userId));
        this.menu.addItem(
                Localization.getString(141),
                Icons.menuIconInfo,
                1,
                new ProfileScreen(userId, oneBased, oneBasedCount));
        this.menu.addItem(
                Localization.getString(144),
                Icons.menuIconPhotos,
                2,
                new AlbumBrowser(userId, false, oneBased, oneBasedCount));
        this.menu.addItem(
                Localization.getString(139),
                Icons.menuIconCall,
                3,
                new UserProfileScreen2(
                        userId,
                        oneBased,
                        oneBasedCount));
    }

    public void onCreate() {
    }

    public void reset() {
        super.reset();
        this.transitionForward = 0;
    }

    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        // Only the first time the widget becomes visible triggers a load, since fetched is set by
        // enqueueUpload and not cleared anywhere in this class.
        if (visible && !this.fetched) {
            enqueueUpload();
        }
    }

    public void release() {
        if (this.request != null) {
            SessionHandler.getInstance().isRequestQueued(this.request);
            this.request = null;
        }
        super.release();
    }

    public void onStart() {
        enqueueUpload();
        super.onStart();
    }

    private void enqueueUpload() {
        // A request already held is not duplicated; onAttach or onDetach null the field once that
        // request calls back, which allows a new one.
        if (this.request == null) {
            Vector<String> userIds = new Vector(1);
            userIds.addElement(this.userId);

            this.request = new UserStatusLoader(this, userIds);
            SessionHandler.getInstance().submitRequest(this.request);
            this.fetched = true;
        }
    }

    public void onDetach(TimedController req) {
        // Callbacks for any other request are ignored by comparing references.
        if (req == this.request)
            this.request = null;
        return;
    }

    public void onAttach(TimedController req) {
        if (req == this.request) {
            if ((this.request.getPriority() == 0)) {
                // When the item count changes after a refresh, the index moves to the new count;
                // an unchanged count leaves the index alone.
                int count = this.content.getCount();
                this.content.refresh();
                int newCount = this.content.getCount();
                if (newCount != count)
                    setIndex(newCount);
            }
            this.request = null;
        }
        return;
    }

    protected void onFocusChanged(boolean focus) {
        this.transitionBack = 5;
        super.onFocusChanged(focus);
    }

    public void handleEvent(KeyState keyState) {
        // With empty content, keys go straight to the content and the Widget's own key handling is
        // skipped.
        if (this.content.isEmpty()) {
            this.content.handleInput(keyState);
            return;
        }
        super.handleEvent(keyState);
    }

    public void onResume() {
        super.onResume();
        // Empty content is made active again on resume so that it keeps receiving the input routed
        // to it by handleEvent.
        if (this.content.isEmpty())
            this.content.setActive(true);
    }
}

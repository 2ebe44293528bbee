/*
 * After MessageScreen handles each input, clears the ResultPool through GameLoop.
 */
package unnamed;

// MessageScreen without transitions, given priority and depth 10000 on creation.
public final class ScrollScreen extends MessageScreen {

    public ScrollScreen(final String title, final Callback2 callback) {
        super(title, callback);
        this.forwardType = 0;
        this.backType = 0;
    }

    public final void onCreate() {
        super.onCreate();
        this.setPriority(10000);
        this.setDepth(10000);
    }

    public final void handleInput(final KeyState keys) {
        super.handleInput(keys);
        // The result is unused; the call builds the GameLoop singleton if it does not exist yet.
        GameLoop.getInstance();
        GameLoop.clearPool();
    }
}

package unnamed;

/**
 * <p>
 * Thread that switches the homescreen toggler off when it is on.
 * </p>
 */

public final class DeferredSaveThread extends Thread {
    public final void run() {
        if (HomescreenToggler.getInstance().isToggleSupported()) {
            HomescreenToggler.getInstance().toggle(false);
        }
    }
}

/*
 * A thread that clears AppState's active flag if it is set.
 */
package unnamed;

public final class ShutdownFlagThread extends Thread {

    public final void run() {
        if (AppState.getInstance().isActive() == true) {
            AppState.getInstance().setActive(false);
        }
    }
}

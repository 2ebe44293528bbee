/*
 * Runs HomeController.retryFor with the owning UpgradeScreen's midlet on a separate
 * thread.
 */
package unnamed;

final class RenderThread extends Thread {
    private final UpgradeScreen owner;

    RenderThread(UpgradeScreen screen) {
        this.owner = screen;
    }

    public final void run() {
        HomeController.retryFor(this.owner.midlet);
    }
}

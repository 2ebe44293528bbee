/*
 * Runs HomeController.startApplication with the owning LoadingScreen's midlet on a separate
 * thread.
 */
package unnamed;

final class RenderThread extends Thread {
    private final LoadingScreen owner;

    RenderThread(LoadingScreen screen) {
        this.owner = screen;
    }

    public final void run() {
        HomeController.startApplication(this.owner.midlet);
    }
}

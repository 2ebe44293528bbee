/*
 * Thread that yields once, then calls HomeController.showSettingsFor on its controller, so that
 * work runs off the starting thread.
 */
package unnamed;

final class WorkerThreadB
extends Thread {
    private final HomeController owner;

    WorkerThreadB(HomeController homeController) {
        this.owner = homeController;
    }

    @Override
    public final void run() {
        Thread.yield();
        HomeController.showSettingsFor(this.owner);
    }
}

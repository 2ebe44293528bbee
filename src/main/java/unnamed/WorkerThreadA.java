/*
 * Thread that yields once, then calls HomeController.showGalleryFor on its controller, so that
 * work runs off the starting thread.
 */
package unnamed;

final class WorkerThreadA
extends Thread {
    private final HomeController owner;

    WorkerThreadA(HomeController homeController) {
        this.owner = homeController;
    }

    @Override
    public final void run() {
        Thread.yield();
        HomeController.showGalleryFor(this.owner);
    }
}

/*
 * Thread that runs the home controller's default login away from the calling thread.
 */
package unnamed;

final class CacheFlushThread extends Thread {
    public final void run() {
        HomeController.getInstance().loginDefault();
    }
}

/*
 * Runs the wrapped handler's request processing on a separate thread once start is called.
 */
package unnamed;

final class BackgroundRunner extends Thread {
   private final InvocationHandlerBase task;

   BackgroundRunner(InvocationHandlerBase task) {
      this.task = task;
   }

   public final void run() {
      // Runs the handler's request processing on this thread.
      this.task.processRequests();
   }
}

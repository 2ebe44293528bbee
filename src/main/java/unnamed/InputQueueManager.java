/*
 * Singleton, created on first use, that turns key presses and releases into a queue of KeyState
 * entries. Each entry is a new KeyState passed to the shared KeyState's copyFrom. Press queues an
 * entry before calling update, and release does so after. takeEvent returns queued entries first
 * and, when the queue is empty, a reused template object. All public methods synchronize on the
 * single instance.
 */
package unnamed;

import java.util.Vector;

public final class InputQueueManager {
   private static InputQueueManager instance = null;
   private Vector pending;
   private KeyState template;

   private InputQueueManager() {
      this.pending = new Vector();
      this.template = new KeyState();
   }

   public static InputQueueManager getInstance() {
      if(instance == null) {
         instance = new InputQueueManager();
      }

      return instance;
   }

   public final synchronized void handlePress(int keyCode) {
      KeyState.getInstance().keyPressed(keyCode);
      // The entry is queued before update here but after it in handleRelease. That order decides
      // which state of the shared KeyState the entry is taken from.
      this.enqueueNew();
      KeyState.getInstance().update();
   }

   public final synchronized void handleRelease(int keyCode) {
      KeyState.getInstance().keyReleased(keyCode);
      KeyState.getInstance().update();
      this.enqueueNew();
   }

   public final synchronized void handleIfAvailable(int keyCode) {
      // Forwards the press only when the shared state reports hasNoRepeat.
      if(KeyState.getInstance().hasNoRepeat()) {
         this.handlePress(keyCode);
      }

   }

   public final synchronized KeyState takeEvent() {
      // When the queue is empty the template is refreshed and returned.
      if(this.pending.isEmpty()) {
         KeyState.getInstance().update();
         KeyState.getInstance().copyFrom(this.template);

         // If the repeat count is n > 1, the same template object is queued n - 1 more times. For
         // example, a count of 3 returns it now and on the next two calls.
         for(int repeats = this.template.getRepeatCount(); repeats > 1; --repeats) {
            this.pending.addElement(this.template);
         }

         return this.template;
      } else {
         KeyState next = (KeyState)this.pending.firstElement();
         this.pending.removeElementAt(0);
         return next;
      }
   }

   public final synchronized boolean hasPending() {
      return !this.pending.isEmpty();
   }

   /**
    * Resets the shared key state and discards every queued entry.
    */
   public final synchronized void clear() {
      KeyState.getInstance().clearAll();
      KeyState.getInstance().update();
      this.pending.removeAllElements();
   }

   private synchronized void enqueueNew() {
      KeyState snapshot;
      KeyState.getInstance().copyFrom(snapshot = new KeyState());
      this.pending.addElement(snapshot);
   }
}

/*
 * Does nothing on update; on reset it clears the Overlay's current transition and then calls
 * endTransition.
 */
package unnamed;

final class ClearFeedTask extends DelayTask {
   private final Overlay owner;

   ClearFeedTask(Overlay owner, int delayMs) {
      super(0, delayMs);
      this.owner = owner;
   }

   public final void update() {
   }

   public final void reset() {
      this.owner.currentTransition = null;
      this.owner.endTransition();
   }
}

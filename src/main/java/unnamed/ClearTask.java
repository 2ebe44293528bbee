/*
 * Does nothing on update; on reset it clears the Overlay's current transition and then calls
 * finishTransition.
 */
package unnamed;

final class ClearTask extends DelayTask {
   private final Overlay owner;

   ClearTask(Overlay owner, int durationMs) {
      super(0, durationMs);
      this.owner = owner;
   }

   public final void update() {
   }

   public final void reset() {
      this.owner.currentTransition = null;
      this.owner.finishTransition();
   }
}

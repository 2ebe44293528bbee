/*
 * Animates an Overlay vertically: each update sets its y to the single interpolated value and
 * keeps x, and reset clears the owner's transition and calls endTransition.
 */
package unnamed;

final class ApplyTopTask extends Interpolator {
   private final Overlay owner;

   ApplyTopTask(Overlay owner, int interpolationType, int durationMs, int startDelayMs) {
      super(interpolationType, durationMs, startDelayMs, 1);
      this.owner = owner;
   }

   public final void update() {
      this.owner.setPosition(this.owner.x, super.values[0]);
   }

   public final void reset() {
      this.owner.currentTransition = null;
      this.owner.endTransition();
   }
}

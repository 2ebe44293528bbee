/*
 * Animates an Overlay horizontally: each update sets its x to the single interpolated value and
 * keeps y, and reset clears the owner's transition and calls endTransition.
 */
package unnamed;

final class ApplyBottomTask extends Interpolator {
   private final Overlay owner;

   ApplyBottomTask(Overlay owner, int interpolationType, int durationMs, int startDelayMs) {
      super(interpolationType, durationMs, startDelayMs, 1);
      this.owner = owner;
   }

   public final void update() {
      this.owner.setPosition(super.values[0], this.owner.y);
   }

   public final void reset() {
      this.owner.currentTransition = null;
      this.owner.endTransition();
   }
}

/*
 * Eases a single int in two chained stages on fixed 20 ms ticks. target follows values by
 * targetBlend/64 of the gap per tick, and the inherited offsets follow target by outputBlend/64
 * per tick. Before blending, offsets are copied into counts, so counts holds the previous output.
 * setAll sets values, target and offsets to one value at once.
 */
package unnamed;

public abstract class SmoothedIntArray extends Job {

   private int[] target;
   public int[] values;
   public int outputBlend;
   private int targetBlend = 64;
   private long lastTime;

   public SmoothedIntArray() {
      this.outputBlend = 4;
      super.counts = new int[1];
      super.offsets = new int[1];
      this.target = new int[1];
      this.values = new int[1];
      this.lastTime = 0L;
   }

   public final void setAll(int value) {
      int[] valueArray = this.values;
      int[] targetArray = this.target;
      super.offsets[0] = value;
      targetArray[0] = value;
      valueArray[0] = value;
   }

   public final int[] getValues() {
      // Returns a new copy of values.
      int[] copy = new int[this.values.length];
      System.arraycopy(this.values, 0, copy, 0, this.values.length);
      return copy;
   }

   public final void onDelay(long time) {
      long alignedTime;
      // Time is rounded down to a multiple of 20. For example, calls at 1005 and then 1047 align
      // to 1000 and 1040 and step through ticks 1020 and 1040.
      long elapsed = (alignedTime = time - time % 20L) - this.lastTime;

      int i;
      for(i = 0; i < super.offsets.length; ++i) {
         super.counts[i] = super.offsets[i];
      }

      // Each 20 ms step moves blend/64 of the remaining gap towards the source value.
      for(i = 0; i < this.target.length; ++i) {
         // targetBlend starts at 64, so target normally copies values at once.
         if(this.targetBlend >= 64) {
            this.target[i] = this.values[i];
         } else if(this.targetBlend > 0 && this.lastTime > 0L && elapsed > 0L && elapsed < 20000L) {
            for(long step = this.lastTime + 20L; step <= alignedTime; step += 20L) {
               long gap;
               long delta;
               // Snaps to the source when a step rounds to zero or would overshoot. For example, a
               // gap of 100 with blend 4 moves 6, because 400 >> 6 is 6, while a gap of -100 moves
               // -7, because the shift rounds down.
               if((delta = (gap = (long)(this.values[i] - this.target[i])) * (long)this.targetBlend >> 6) == 0L || Math.abs(delta) >= Math.abs(gap)) {
                  this.target[i] = this.values[i];
                  break;
               }

               this.target[i] += (int)delta;
            }
         }
      }

      for(i = 0; i < super.offsets.length; ++i) {
         // outputBlend starts at 4, so the output moves a sixteenth of the remaining gap per tick.
         if(this.outputBlend >= 64) {
            super.offsets[i] = this.target[i];
         } else if(this.outputBlend > 0 && this.lastTime > 0L && elapsed > 0L && elapsed < 20000L) {
            for(long step = this.lastTime + 20L; step <= alignedTime; step += 20L) {
               long gap;
               long delta;
               if((delta = (gap = (long)(this.target[i] - super.offsets[i])) * (long)this.outputBlend >> 6) == 0L || Math.abs(delta) >= Math.abs(gap)) {
                  super.offsets[i] = this.target[i];
                  break;
               }

               super.offsets[i] += (int)delta;
            }
         }
      }

      // Stored in aligned form, so a remainder under 20 ms carries into the next call.
      this.lastTime = alignedTime;
   }
}

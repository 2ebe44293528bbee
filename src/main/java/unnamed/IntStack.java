/*
 * Growable LIFO stack of ints starting with 64 slots. Popping an empty stack returns 15 instead of
 * failing.
 */
package unnamed;

final class IntStack {

   private int[] stack = new int[64];
   private int top = -1;
   private int emptyValue = 15;

   public IntStack() {
   }

   public final int pop() {
      return this.top < 0?this.emptyValue:this.stack[this.top--];
   }

   public final void push(int value) {
      ++this.top;
      if(this.top >= this.stack.length) {
         IntStack self = this;
         // Capacity doubles, so the 65th push grows the array from 64 to 128 slots and copies the
         // old entries.
         int[] grown = new int[Math.max(this.stack.length << 1, this.top)];

         for(int i = 0; i < this.stack.length; ++i) {
            grown[i] = this.stack[i];
         }

         self.stack = grown;
      }

      this.stack[this.top] = value;
   }
}

/*
 * A blank spacer item of the shared originX width and a given height that takes no focus and
 * ignores every key.
 */
package unnamed;

public final class EmptyComponent
   extends SelectableItem
{
   public EmptyComponent(int h)
   {
      setSize2(LayoutItem.originX, h);
   }

   public final boolean isFocusable()
   {
      return false;
   }

   public final boolean handleInput(KeyState ks)
   {
      return false;
   }
}

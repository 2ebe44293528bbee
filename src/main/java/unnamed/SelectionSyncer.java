/*
 * Keeps a group's scroll target as tall as its selected item. update copies the selected root's
 * height into the first current value and sizes the scroll target to values[0] at its current
 * width. Nothing happens until both a scroll target and a selection exist.
 */
package unnamed;

final class SelectionSyncer
   extends SmoothedIntArray
{
   private final SelectableItemGroup source;

   SelectionSyncer(SelectableItemGroup root)
   {
      source = root;
   }

   public final void update()
   {
      if (source.scrollTarget == null)
         return;
      if (source.selectedItem == null)
         return;
      // follow the selected item's height and resize the scroll target to the smoothed value
      int[] oldValues = new int[currentValues.length];
      System.arraycopy(currentValues, 0, oldValues, 0, currentValues.length);
      if (oldValues[0] != ((LayoutItem)source.selectedItem.getRoot()).height)
         currentValues[0] = ((LayoutItem)source.selectedItem.getRoot()).height;
      source.scrollTarget.setSize(((LayoutItem)source.scrollTarget).width,
            ((UpdatableEntity)this).values[0]);
   }
}

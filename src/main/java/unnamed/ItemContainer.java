/*
 * Contract for an indexed, key-driven list of ListRow items that tracks a current position, can
 * enable or disable single rows, reports focus and scrollability and takes a TileView style.
 */
package unnamed;

public interface ItemContainer
{

   public abstract void addItem(ListRow component);

   public abstract int getCurrentIndex();

   public abstract ListRow getItem(int i);

   public abstract ItemGroup getLayer();

   public abstract void setItemEnabled(int i, boolean flag);

   public abstract boolean handleInput(KeyState keystate);

   public abstract boolean isScrollable();

   public abstract boolean isFocused();

   public abstract void clearItems();

   public abstract int getItemCount();

   public abstract void setStyle(TileView spriteaccessor);
}

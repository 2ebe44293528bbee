package unnamed;

/**
 * A list of components with indexed access, per-item enabling, focus, scrolling, key handling and
 * clearing.
 */
public interface ItemContainer
{

   public abstract void addItem(Component component);

   public abstract int getItemCount();

   public abstract Component getItem(int i);

   public abstract ContainerGroup getLayer();

   public abstract void setItemEnabled(int i, boolean flag);

   public abstract boolean handleInput(KeyState keystate);

   public abstract boolean isScrollable();

   public abstract boolean isFocused();

   public abstract void clearItems();

   public abstract int getFocusIndex();

   public abstract void setStyle(StretchBitmapSprite spriteaccessor);
}

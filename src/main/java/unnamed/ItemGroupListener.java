/*
 * Callbacks from an item container to its owner; SelectableItemGroup sends onGroupKey the keys its
 * focused row did not consume.
 */
package unnamed;

public interface ItemGroupListener
{
	public abstract void onGroupDisposed( ItemContainer selectableItemGroup );
	public abstract void onGroupUpdated( ItemContainer selectableItemGroup );
	public abstract boolean onGroupKey( KeyState keyState, ItemContainer selectableItemGroup );

}

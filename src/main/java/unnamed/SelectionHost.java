package unnamed;

/**
 * Marker that FocusableItemList carries; no caller reaches the list through it.
 */
public interface SelectionHost {
}

/*
 * Contract for list rows: minimum height, title and subtitle views, selectability, focus and keys.
 */
package unnamed;

public interface ListRow {
    public int getMinHeight();

    public ItemGroup getTitleView();

    public ItemGroup getSubtitleView();

    public boolean isSelectable();

    public void setFocused(boolean focus);

    public boolean handleKey(KeyState ks);
}

/*
 * Plain holder of public layout and label fields with no behaviour of its own.
 */
package unnamed;

public final class ItemData {
    public int flags;
    public int x;
    public int y;
    public int height;
    public int width;
    public String key;
    public String label;
    public ItemRef owner;

    public ItemData() {
    }
}

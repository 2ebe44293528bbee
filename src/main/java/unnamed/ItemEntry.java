/*
 * Plain record grouping an item's name, sprite, callback, id and count, all public fields filled
 * in by the constructor.
 */
package unnamed;

final class ItemEntry {
    public int count;
    public int id;
    public String name;
    public FrameSprite image;
    public ImageCallback action;

    public ItemEntry(String name, FrameSprite image, ImageCallback action, int id, int count)
    {
        this.name = name;
        this.image = image;
        this.action = action;
        this.id = id;
        this.count = count;
    }
}

/*
 * Mutable record of public fields with no behaviour of its own.
 */
package unnamed;

public final class ItemInfo {

    public String title;
    public Binding avatar;
    public String body;
    public int timestamp;

    public int kind;
    public int index;

	public int row, column;

}

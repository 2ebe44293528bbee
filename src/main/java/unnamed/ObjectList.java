/*
 * Growable object array that only appends; storage starts at six slots and grows when full.
 */
package unnamed;

public final class ObjectList {
    Object[] items = new Object[6];
    int size;

    public ObjectList(byte marker) {
        this();
    }

    private ObjectList() {
    }

    public final void add(Object item) {
        int required = this.size + 1;
        int capacity = this.items.length;
        if (required > capacity) {
            // grow by half plus one, or to the required size if larger
            int newCapacity = (capacity * 3 >> 1) + 1;
            if (newCapacity < required) {
                newCapacity = required;
            }

            Object[] old = this.items;
            this.items = new Object[newCapacity];
            // Only the first size slots are copied, so the rest stay null; adding a seventh item
            // to six slots grows it to 6*3/2 + 1 = 10.
            System.arraycopy(old, 0, this.items, 0, this.size);
        }

        this.items[this.size++] = item;
    }
}

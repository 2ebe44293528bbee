package unnamed;

import java.util.Hashtable;

/**
 * Abstract base class for data entities.
 *
 * <p>Each entity carries an attribute map (key-value pairs stored as
 * {@link Hashtable} of {@link String}) and a numeric identifier.</p>
 */
public abstract class Entity {

    /** Map of key-value attributes. */
    protected Hashtable attributes = new Hashtable();

    /** Numeric identifier, {@code -1} while unset. */
    protected long id = -1L;

    /** Returns the entity identifier, or {@code -1} if not yet set. */
    public final long getId() {
        return this.id;
    }

    /**
     * Assigns the entity identifier.
     *
     * @param id the new entity identifier
     */
    public final void setId(long id) {
        this.id = id;
    }

    /**
     * Compares two entities for equality on a specific attribute.
     * <p>
     * The attribute values are compared with
     * {@link String#compareTo(String)}; two missing values are treated
     * as equal.
     *
     * @param left  first entity
     * @param right second entity
     * @param key   the attribute key to compare
     * @return {@code true} if the attribute values are identical
     *         (including both {@code null})
     */
    public static boolean attributeEquals(Entity left, Entity right, String key) {
        // A non-String value under the key throws ClassCastException.
        String leftValue = (String) left.attributes.get(key);
        String rightValue = (String) right.attributes.get(key);
        // Two missing values count as equal; a single missing value does not.
        if (leftValue == null) {
            if (rightValue == null) {
                return true;
            }
            return false;
        }
        // compareTo returning 0 matches String equality.
        if (rightValue != null && leftValue.compareTo(rightValue) == 0) {
            return true;
        }
        return false;
    }
}

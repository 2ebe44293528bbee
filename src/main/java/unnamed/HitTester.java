/*
 * Point test that reports whether coordinates x, y lie inside the implementer's area.
 */
package unnamed;

public interface HitTester {
    boolean contains(int x, int y);
}

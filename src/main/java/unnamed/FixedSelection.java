/*
 * A Selection built with 4 that accepts every index and always defaults to the first one.
 */
package unnamed;

final class FixedSelection extends Selection {

    public FixedSelection(SettingsScreen screen) {
        super(screen, 4);
    }

    public final boolean isValidIndex(int i) {
        return true;
    }

    public final int getDefaultIndex() {
        return 0;
    }
}

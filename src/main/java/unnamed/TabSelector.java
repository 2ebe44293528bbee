/*
 * Stored integer setting built with 10 that accepts only 0, 1 or 2 and defaults to 0.
 */
package unnamed;

final class TabSelector extends StoredIntValue {
    public TabSelector(Settings settings) {
        super(settings, 10);
    }

    public final int getDefaultValue() {
        return 0;
    }

    public final boolean isValidValue(int tabIndex) {
        switch (tabIndex) {
            case 0:
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }
}

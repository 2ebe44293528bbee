/*
 * An empty screen in mode 0 with zero offsets that ignores input and updates.
 */
package unnamed;

public final class BlankScreen extends ScreenView {

    public BlankScreen() {
        super(false);
        setMode(0);
        offsetX = 0;
        offsetY = 0;
    }

    public final void onInput(InputEvent in) {
    }

    public final void onUpdate() {
    }
}

/*
 * Row driven by a small key-handling state machine. In state 0, key 16 moves it to state 1 and,
 * unless getCount() is already 50, schedules a MenuAction toward panelHeight. States 1 and 3
 * swallow keys, and state 2, the starting state, passes them on. Its title view is a group holding
 * a background rectangle, which is kept vertically centered on every resize until release is
 * called.
 */
package unnamed;

public abstract class ModalScreen extends SelectableItem implements Countable {
    public int state = 2;
    /** The list holding this row, refreshed after each height step of the expand animation; null when none. */
    public Refreshable content;
    private int panelHeight = 150;
    private ItemGroup container = new ItemGroup();
    private TranslucentRect background = new TranslucentRect(15461355, LayoutItem.ALIGN_LEFT, 1);
    private boolean autoCenter = true;

    public ModalScreen() {
        container.addChild(background);
    }

    public final void setSize2(int width, int height) {
        super.setSize2(width, height);
        if (autoCenter) {
            // Centers the background: a height of 50 with a rectangle 1 high gives (49 / 2 + 1) <<
            // 8 = 6400.
            background.setSize(0, ((height - background.getMinHeight()) / 2 + 1) << 8);
        }
        layoutContent(height);
    }

    public final ItemGroup getTitleView() {
        return container;
    }

    /**
     * Stops the recentering and detaches the background; a second call finds background null and
     * only clears autoCenter again.
     */
    public final void release() {
        autoCenter = false;
        if (background != null) {
            container.removeChild(background);
            background = null;
        }
    }

    public abstract void layoutContent(int i);

    final void setState(int newState) {
        state = newState;
        setCount(state);
    }

    public boolean handleKey(KeyState keyState) {
        switch (state) {
            case 0:
                if (keyState.isPressed(16)) {
                    ModalScreen self = this;
                    setState(1);
                    int currentCount = self.getCount();
                    if (currentCount != 50) {
                        TaskScheduler.getInstance().addTask(new MenuAction(self, currentCount, self.panelHeight));
                    }
                    return true;
                }
                break;
            case 1:
            case 3:
                return true;
            case 2:
                return false;
        }
        return false;
    }
}

/*
 * Contract for a screen that takes listeners by id, can be shown, hidden or marked busy, and
 * handles key input.
 */
package unnamed;

public interface Screen {

    void addListener(int id, ScreenListener listener);

    public void removeListener(int id, ScreenListener listener);

    void setVisible2(boolean visible);

    boolean isActive3();

    boolean isShowing();

    boolean handleKey(KeyState state);

    void show2();

    boolean isClosed();

    void hide2();

    void setBusy(boolean busy);
}

/*
 * Lazily created singleton holding BooleanCallback listeners, and notifyListeners passes the same
 * flag to each in insertion order. A listener added twice is called twice, and removeListener
 * drops only its first occurrence. The loop re-reads size, so a listener added during notification
 * is also called in that pass.
 */
package unnamed;

import java.util.Vector;

public final class ListenerRegistry {
    private static ListenerRegistry instance = null;
    private Vector listeners = new Vector();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public final void addListener(BooleanCallback booleanCallback) {
        this.listeners.addElement(booleanCallback);
    }

    public final void removeListener(BooleanCallback booleanCallback) {
        this.listeners.removeElement(booleanCallback);
    }

    public final void notifyListeners(boolean bl) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((BooleanCallback)this.listeners.elementAt(i)).onChanged(bl);
        }
    }
}

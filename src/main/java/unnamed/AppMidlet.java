package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Base MIDlet: keeps the display and the root screen, and notifies registered
 * listeners when the application is paused or resumed.
 */
public abstract class AppMidlet extends MIDlet {

    public static AppMidlet instance = null;
    public Display display;
    private GameEngine rootScreen;
    private boolean started;
    private boolean paused;
    private Vector listeners = new Vector();

    public AppMidlet() {
        instance = this;
        AppHost.midlet = this;

        display = Display.getDisplay(this);
    }

    public final void clearScreen() {
        display.setCurrent(null);
    }

    public final void showRoot() {
        display.setCurrent(rootScreen.getCanvas());
    }

    public abstract void init();

    public abstract void cleanup();

    protected abstract boolean isLoggedIn();

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet has been already started and initialized.
     * If so, brings it to the foreground; otherwise, initializes the MIDlet.
     */
    public void startApp() {
        paused = false;
        if (!started) {

            started = true;

            rootScreen = GameEngine.getInstance();

            init();

            // Depending on the logged in status, show appropriate start up screen
            if (isLoggedIn()) {
                showRoot();
                showStart();
            } else {
                showRoot();
            }

        } else {
            display.setCurrent(rootScreen.getCanvas());

            showRoot();
        }

        if (!paused) {
            notifyListeners(false);
        }
    }

    /**
     * Called when the MIDlet is paused; notifies the listeners.
     */
    public void pauseApp() {
        paused = true;
        notifyListeners(true);
    }

    /**
     * Called on start when the user is logged in; clears the screen.
     */
    public void showStart() {
        clearScreen();
    }

    /**
     * Cleans up and releases the display.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        cleanup();
        started = false;
        display.setCurrent(null);
        display = null;
        instance = null;
    }

    /**
     * This method will release all resources and exit the application.
     */
    public final void quit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException ex) {
            Logger.logLevel("Will not destroy the applicaition, it requested to stay in its current state.", Logger.WARNING);
        }
    }

    public final void addListener(BackHandler listener) {
        removeListener(listener);
        listeners.addElement(listener);
    }

    public final void removeListener(BackHandler listener) {
        listeners.removeElement(listener);
    }

    private void notifyListeners(boolean backgrounded) {
        for (int i = 0; i < listeners.size(); i++) {
            if (((BackHandler) listeners.elementAt(i)).onBack(backgrounded)) {
                // remove listeners that ask to be deregistered
                listeners.removeElementAt(i);
                i--;
            }
        }
    }

}

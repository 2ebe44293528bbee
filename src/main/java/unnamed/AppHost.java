package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Static reference to the running MIDlet.
 */
public final class AppHost {
    public static MIDlet midlet;
}

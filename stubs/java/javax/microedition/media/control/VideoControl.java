/*
 * Stand-in for the phone API javax.microedition.media.control.VideoControl (JSR-135),
 * which MicroEmulator's MMAPI does not carry. Its players never hand one out.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    Object initDisplayMode(int mode, Object arg);

    byte[] getSnapshot(String imageType) throws MediaException;
}

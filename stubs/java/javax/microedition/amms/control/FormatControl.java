/*
 * Stand-in for the phone API javax.microedition.amms (JSR-234, advanced multimedia).
 */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface FormatControl extends Control {
    void setFormat(String format);

    int setParameter(String parameter, int value);
}

/*
 * Stand-in for the phone API javax.microedition.amms (JSR-234, advanced multimedia).
 */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface EffectControl extends Control {
    void setEnabled(boolean enable);

    void setEnforced(boolean enforced);
}

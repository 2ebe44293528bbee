/*
 * Stand-in for the phone API javax.microedition.amms (JSR-234, advanced multimedia).
 */
package javax.microedition.amms.control;

public interface ImageFormatControl extends FormatControl {
}

/*
 * Stand-in for the phone API com.nokia.mid.ui.DeviceControl (Nokia UI API).
 * The emulator has no backlight to drive, so setting the lights does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}

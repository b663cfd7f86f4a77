/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. The backlight is a
 * device, so setting it does nothing here.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    /**
     * Does nothing, unlike Nokia's, which sets the backlight.
     */
    public static void setLights(int light, int level) {
    }
}

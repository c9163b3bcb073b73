/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DeviceControl, which MicroEmulator does not
 * ship. The emulated phone has no backlight: setLights only keeps the last level asked for.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    private static int[] lights = new int[8];

    public static void setLights(int num, int level) {
        lights[num] = level;
    }
}

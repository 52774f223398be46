/*
 * Hands out one shared manager, throwing when failing is set or the context is null; counts and
 * opens the one simulated device only while it is attached, at index 0.
 */
package com.ftdi.j2xx;

import android.content.Context;

/**
 * Stand-in for the FTDI D2xx USB serial driver (not served), with a plain simulated 3DME device
 * (FT_Device) behind it. The device keeps one byte per command letter: a frame 0x21 letter value
 * stores it, a frame 0x3F letter answers it (the serial number read 0x3F 0x62 answers 5 bytes).
 * The 16-byte band frame 0x21 'm' + 14 values stores each value under its band's letter, left
 * 60 Hz to 10 kHz then right: G H I J K L S, M N O P Q R T. The jump to the bootloader
 * (0x21 'Z') and every frame after it, up to the 17-byte closing packet, are acknowledged with
 * 0x06. One device is attached by default; a test may detach it, preset its bytes or make the
 * driver fail to start.
 */
public class D2xxManager {
    /** The driver's error. */
    public static class D2xxException extends Exception {
        public D2xxException(String message) {
            super(message);
        }
    }

    static D2xxManager instance;
    /** True: the driver cannot start, and getInstance throws D2xxException (a test sets it). */
    public static volatile boolean failing;
    /** The one simulated device. */
    public static final FT_Device device = new FT_Device();
    /** purge flag: drop the bytes received and not yet read. */
    public static final byte FT_PURGE_RX = 1;

    /** The driver instance; a driver that cannot start throws D2xxException. */
    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (context == null || failing) {
            throw new D2xxException("the driver cannot start");
        }
        if (instance == null) {
            instance = new D2xxManager();
        }
        return instance;
    }

    /** The number of attached devices. */
    public int createDeviceInfoList(Context context) {
        return device.attached ? 1 : 0;
    }

    /** Opens the attached device at index; null when there is none. */
    public FT_Device openByIndex(Context context, int index) {
        if (index != 0 || !device.attached) {
            return null;
        }
        device.open = true;
        return device;
    }
}

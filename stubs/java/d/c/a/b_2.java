package d.c.a;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FTDI D2xx USB serial driver (not served), under the name the app calls, with a
 * plain simulated 3DME device behind it. The device keeps one byte per command letter: a frame
 * 0x21 letter value stores it, a frame 0x3F letter answers it (the serial number read 0x3F 0x62
 * answers 5 bytes). The 16-byte band frame 0x21 'm' + 14 values stores each value under its band's
 * letter, left 60 Hz to 10 kHz then right: G H I J K L S, M N O P Q R T. The jump to the
 * bootloader (0x21 'Z') and every frame after it, up to the 17-byte closing packet, are
 * acknowledged with 0x06. One device is attached by default; a test may detach it, preset its
 * bytes or make the driver fail to start.
 */
public class b_2 {
    /** The driver's error. */
    public static class c_2 extends Exception {
        public c_2(String message) {
            super(message);
        }
    }

    static b_2 instance;
    /** True: the driver cannot start, and b throws c_2 (a test sets it). */
    public static volatile boolean failing;
    /** The one simulated device. */
    public static final Device device = new Device();

    /** The driver instance; a driver that cannot start throws c_2. */
    public static synchronized b_2 b(Context context) throws c_2 {
        if (context == null || failing) {
            throw new c_2("the driver cannot start");
        }
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** The number of attached devices. */
    public int createDeviceInfoList(Context context) {
        return device.attached ? 1 : 0;
    }

    /** Opens the attached device at index; null when there is none. */
    public Device openByIndex(Context context, int index) {
        if (index != 0 || !device.attached) {
            return null;
        }
        device.open = true;
        return device;
    }

    /** The simulated device on the other end of the cable. */
    public static class Device {
        public volatile boolean attached = true;
        /** False: the device stays attached but answers nothing. */
        public volatile boolean answering = true;
        volatile boolean open;
        public final byte[] memory = new byte[128];
        public final byte[] serialNumber = {0x01, (byte) 0xE2, 0x40, 0x07, 0x14};
        /** Every frame the device received, in order. */
        public final List<byte[]> received = new ArrayList<>();
        final ArrayDeque<Byte> answer = new ArrayDeque<>();
        static final String BAND_LETTERS = "GHIJKLSMNOPQRT";
        boolean bootloader;

        public synchronized void preset(char letter, int value) {
            memory[letter] = (byte) value;
        }

        /** Back to a new device: attached, answering, all bytes 0, nothing received. */
        public synchronized void reset() {
            attached = true;
            answering = true;
            open = false;
            bootloader = false;
            java.util.Arrays.fill(memory, (byte) 0);
            received.clear();
            answer.clear();
        }

        public synchronized int write(byte[] frame) {
            if (!open || !attached) {
                return -1;
            }
            received.add(frame.clone());
            if (bootloader || (frame.length == 2 && frame[0] == 0x21 && frame[1] == 'Z')) {
                bootloader = frame.length != 17;
                answer.add((byte) 0x06);
            } else if (frame.length == 2 && frame[0] == 0x3F) {
                if (frame[1] == 0x62) {
                    for (byte b : serialNumber) {
                        answer.add(b);
                    }
                } else {
                    answer.add(memory[frame[1] & 0x7F]);
                }
            } else if (frame.length == 16 && frame[0] == 0x21 && frame[1] == 'm') {
                for (int i = 0; i < BAND_LETTERS.length(); i++) {
                    memory[BAND_LETTERS.charAt(i)] = frame[i + 2];
                }
            } else if (frame.length >= 3 && frame[0] == 0x21) {
                memory[frame[1] & 0x7F] = frame[2];
            }
            return frame.length;
        }

        /** Reads up to length answered bytes; the simulated device answers at once, so no wait. */
        public synchronized int read(byte[] buffer, int length, long timeoutMillis) {
            if (!open || !attached) {
                return -1;
            }
            int n = 0;
            while (answering && n < length && !answer.isEmpty()) {
                buffer[n++] = answer.poll();
            }
            return n;
        }

        public synchronized int getQueueStatus() {
            return open && attached && answering ? answer.size() : 0;
        }

        public synchronized void purge() {
            answer.clear();
        }

        public synchronized boolean isOpen() {
            return open && attached;
        }

        public synchronized void close() {
            open = false;
            answer.clear();
        }
    }
}

/*
 * Records each written frame and queues its answer at once; read, getQueueStatus and purge drain
 * that queue, with every method locking the device.
 */
package com.ftdi.j2xx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FTDI D2xx driver's device (not served): the plain simulated 3DME device that
 * D2xxManager describes, on the other end of the cable.
 */
public class FT_Device {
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

    /**
     * flags is ignored and the whole answer queue is always cleared, unlike the driver, which
     * purges only the flagged buffers.
     */
    public synchronized void purge(byte flags) {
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

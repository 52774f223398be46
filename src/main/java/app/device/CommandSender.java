/*
 * Wraps a D2XX device behind methods that all lock on this object, so frames from different
 * threads never interleave. open enumerates the attached devices and opens index 0. write clears
 * the receive buffer before each frame, so only the answer to that frame can be read, and readByte
 * waits up to 200 ms for one answer byte. readValue and send combine the two, sendCommands writes
 * a list without reading, and ValuesReader drains whatever is queued under the same lock.
 */
package app.device;

import android.content.Context;
import android.util.Log;

import app.audio.storage.DownloadCallbacks;
import app.audio.storage.UiHelper;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.util.List;

/**
 * The USB serial link to the 3DME device, shared by the process through instance. Value frames
 * go out as they are; a read frame (0x3F, letter) is answered by the device with its value.
 */
public class CommandSender {
    public static final String TAG = CommandSender.class.getSimpleName();
    /**
     * Static and never assigned in this class; whatever code sets it decides which link the
     * process shares.
     */
    public static CommandSender instance;

    public final Context context;
    public final D2xxManager driver;
    /**
     * Null until open finds a device, and null again after close. Every public path checks it
     * before use; readByte runs only after write has already succeeded.
     */
    public FT_Device device;

    /** The screen that opens the link passes itself as both callbacks; the link needs neither. */
    public CommandSender(Context context, D2xxManager driver, DownloadCallbacks.TextCallback textCallback,
                         DownloadCallbacks.ProgressCallback progressCallback) {
        this.context = context;
        this.driver = driver;
    }

    /**
     * Opens the first attached device. UiHelper.attachedDeviceCount becomes the number of attached
     * devices, 0 when none is there.
     */
    public synchronized void open() {
        int count = driver.createDeviceInfoList(context);
        UiHelper.attachedDeviceCount = count;
        // Reopens only when no handle is held or the held one is closed, so repeated calls keep
        // the existing handle.
        if (count > 0 && (device == null || !device.isOpen())) {
            device = driver.openByIndex(context, 0);
        }
        Log.d(TAG, "USB devices attached: " + count);
    }

    public synchronized void close() {
        if (device != null) {
            device.close();
            device = null;
        }
    }

    /** Sends a read frame and returns the byte answered, or -1 when nothing answers. */
    public synchronized int readValue(byte[] command) {
        return write(command) ? readByte() : -1;
    }

    public synchronized void sendCommands(List<byte[]> commands) {
        for (byte[] command : commands) {
            // Stops at the first missing device or short write, so later frames in the list are
            // not sent. Unlike write, this loop does no purge and reads no answer.
            if (device == null || device.write(command) != command.length) {
                Log.i(TAG, "Unable to send a command to the 3DME");
                return;
            }
        }
    }

    /**
     * Sends one frame. A read frame's answer stays queued for a ValuesReader; for any other frame
     * the device's acknowledgement byte is returned, -1 when none comes.
     */
    public synchronized int send(byte[] frame) {
        if (!write(frame)) {
            return -1;
        }
        // A two-byte frame starting with 0x3F is a read request, so 0 is returned at once and its
        // answer is left queued. For example, {0x3F, 'A'} returns 0 without reading, while any
        // other frame waits for one byte.
        return frame.length == 2 && frame[0] == 0x3F ? 0 : readByte();
    }

    /** Writes one frame after dropping any answer left unread; false when the device is gone. */
    private boolean write(byte[] frame) {
        if (device == null) {
            return false;
        }
        // Purging first means a stale byte from an earlier frame cannot be taken as this frame's
        // answer.
        device.purge(D2xxManager.FT_PURGE_RX);
        return device.write(frame) == frame.length;
    }

    private int readByte() {
        byte[] answer = new byte[1];
        // Returns the answer byte sign-extended to int, or -1 when no byte arrives within the 200
        // ms wait.
        return device.read(answer, 1, 200) == 1 ? answer[0] : -1;
    }

    /** Reads the whole queued answer into readBytes (null when nothing was answered). */
    public class ValuesReader implements Runnable {
        /**
         * Written only inside run while the link is locked; read it after run has returned.
         */
        public int[] readBytes;

        @Override
        public void run() {
            synchronized (CommandSender.this) {
                // getQueueStatus gives the count of bytes waiting. With no device, or a count of 0
                // or less, run returns early and leaves readBytes as it was.
                int queued = device == null ? 0 : device.getQueueStatus();
                if (queued <= 0) {
                    return;
                }
                byte[] bytes = new byte[queued];
                int n = device.read(bytes, queued, 200);
                // read may deliver fewer bytes than were queued, so the array is sized by the
                // count actually read, clamped to 0 when that count is negative.
                readBytes = new int[Math.max(n, 0)];
                for (int i = 0; i < readBytes.length; i++) {
                    readBytes[i] = bytes[i];
                }
            }
        }
    }
}

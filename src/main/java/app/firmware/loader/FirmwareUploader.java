/*
 * Starts the firmware download for a given version and provides the send, read and checksum steps
 * that FirmwareLoadTask uses to install it. The constructor only enqueues the download.
 * downloadSuccessful, blockCount, buffer, readBuffer, inputStream and transport must be set before
 * FirmwareLoadTask runs. Every outgoing packet goes through sendWithAck, which retries until the
 * transport returns the expected reply value.
 */
package app.firmware.loader;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.obdavia.threedme.android.R;

import app.device.CommandSender;
import app.audio.storage.DownloadCallbacks.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FirmwareUploader {
	public static final byte[] JUMP_TO_BOOTLOADER_CMD = new byte[]{'!', 'Z'};
	public CommandSender transport;
	public boolean downloadSuccessful = false;
	public short blockCount;
	public int failureReason;
	public byte[] buffer;
	public byte[] readBuffer;
	public LoadListener listener;
	public DownloadManager downloadManager;
	public String fileName;
	public long downloadId;
	public ProgressCallback progressCallback;
	public InputStream inputStream;

	public FirmwareUploader(Context context, LoadListener loadListener, String version,
	                        ProgressCallback progressCallback) {
		listener = loadListener;
		this.progressCallback = progressCallback;
		// The version replaces the placeholder in both the local name and the download path;
		// FirmwareLoadTask uses fileName again to delete the file.
		fileName = "3DME_{latest_version}.Rom".replace("{latest_version}", version);
		File destination = new File(context.getExternalFilesDir(null), fileName);
		Uri uri = Uri.parse("https://downloads.vendor.example/3DME_{latest_version}.Rom".replace("{latest_version}", version));
		DownloadManager.Request request = (new DownloadManager.Request(uri))
				.setTitle(context.getString(R.string.app_name))
				.setDescription("Downloading Firmware")
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
				.setDestinationUri(Uri.fromFile(destination))
				.setAllowedOverMetered(true)
				.setAllowedOverRoaming(true);
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// The id is only stored; nothing in this class listens for the download's completion.
		downloadId = downloadManager.enqueue(request);
	}

	public static boolean sendBlockCount(FirmwareUploader firmwareUploader) {
		// command byte, then the block count as high byte (+1) and low byte
		byte[] buffer = new byte[3];

		// Formatting each value as hex and parsing it back yields the same number, so each byte
		// keeps its value.
		buffer[0] = (byte) Integer.parseInt((String.format("%X", (byte) 0x02)), 16);
		// Example: blockCount 300 gives a high byte of 300 / 256 + 1 = 2 and a low byte of 300 -
		// 256 = 44.
		buffer[1] = (byte) Integer.parseInt((String.format("%X", firmwareUploader.blockCount / 256 + 1)), 16);
		buffer[2] = (byte) Integer.parseInt((String.format("%X", (short) (firmwareUploader.blockCount - (firmwareUploader.blockCount / 256) * 256))), 16);
		return firmwareUploader.sendWithAck(buffer);
	}

	public final byte checksum(byte[] inBuf) {
		// CheckSum:
		// CheckSum here is going to be a simple compute, add up all the bytes in the packet and the remainder of the division by 256
		// will be the checksum.
		short checksum = 0;
		// Sums every byte but the last, which is the checksum slot; casting the sum to a byte
		// keeps it modulo 256, even with signed bytes or short overflow. Example: bytes 1, 2, 3
		// plus the slot give 6.
		for (short i = 0; i < inBuf.length - 1; i++) {
			checksum += inBuf[i];
		}

		return (byte) checksum;
	}

	public final byte[] readPacket() {
		try {
			// Fills readBuffer except its last byte and returns the same array each time, so an
			// earlier result is overwritten by the next read; an IOException gives null.
			inputStream.read(readBuffer, 0, readBuffer.length - 1);
		} catch (IOException e) {
			return null;
		}
		return readBuffer;
	}

	public final boolean sendWithAck(byte[] buffer) {
		int retryCount = 0;
		int result;
		// Sends up to five times with a 20 ms pause after each try, stopping early once the
		// transport returns (byte) 0x06; an interrupted pause is ignored.
		do {
			result = transport.send(buffer);
			Log.d("b", "USB COMMUNICATION!! Acknowledgement Value: " + result);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {

			}
			retryCount++;
		} while (result != (byte) 0x06 && retryCount < 5);

		if (result == (byte) 0x06) {
			return true;
		} else {
			return false;
		}
	}

	public interface LoadListener {
	}
}

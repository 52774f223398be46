/*
 * Sends a downloaded firmware image to a device over the uploader's transport and reports the
 * result to its listener. The order is fixed: the jump command, then the block count, then every
 * block with its checksum, then three packet reads whose last result is checksummed and sent. Any
 * failed step stops the sequence with success false. The finally block always closes the input
 * stream and deletes the file by name from the internal files directory, whether or not loading
 * succeeded.
 */
package app.firmware.loader;

import android.content.Context;
import android.util.Log;

import com.obdavia.threedme.android.ui.HelpActivity;

import java.io.File;
import java.io.IOException;

public class FirmwareLoadTask implements Runnable {

	public final FirmwareUploader uploader;
	public final Context context;

	public FirmwareLoadTask(FirmwareUploader uploader, Context context) {
		this.uploader = uploader;
		this.context = context;
	}

	@Override
	public void run() {
		boolean success = false;
		try {
			if (uploader.downloadSuccessful) {
				// USB Communication Stuff
				Log.d("b", "USB COMMUNICATION!! Loading Firmware!");
				Log.d("b", "Sending JUMP_TO_BOOTLOADER_CMD");
				success = uploader.sendWithAck(FirmwareUploader.JUMP_TO_BOOTLOADER_CMD);

				if (success) {
					success = FirmwareUploader.sendBlockCount(uploader);
					if (success) {
						// Reset so that only an accepted final packet can make the whole load
						// succeed.
						success = false;
						boolean blockSent;
						short blockIndex = 0;
						uploader.progressCallback.showProgress("Installing Firmware...5%");
						do {
							Log.d("b", "USB COMMUNICATION!! Block Count: " + blockIndex);
							try {
								// Fills all but the last buffer byte from the stream; that spare
								// byte, written at index 128 below, receives the checksum, so the
								// buffer must hold 129 bytes.
								uploader.inputStream.read(uploader.buffer, 0, uploader.buffer.length - 1);
							} catch (IOException e) {
								blockSent = false;
								break;
							}
							// the last byte of each block carries its checksum
							uploader.buffer[128] = uploader.checksum(uploader.buffer);
							blockSent = uploader.sendWithAck(uploader.buffer);
							// Update Process bar
							uploader.progressCallback.showProgress("Installing Firmware..." + ((blockIndex * 90) / uploader.blockCount + 5) + "%");
							blockIndex++;
						} while (blockSent && blockIndex < uploader.blockCount);

						uploader.progressCallback.showProgress("Installing Firmware...95%");
						if (blockSent) {
							try {
								Thread.sleep(40);
							} catch (InterruptedException e) {

							}
							// The first two packets read are discarded; only the third gets a
							// checksum at index 16 and is sent.
							uploader.readPacket();
							uploader.readPacket();
							// Proceed with command details
							byte[] buffer;
							buffer = uploader.readPacket();
							if (buffer != null) {
								buffer[16] = uploader.checksum(buffer);
								success = uploader.sendWithAck(buffer);
							}

							uploader.progressCallback.showProgress("Installing Firmware...100%");
							Log.d("b", "USB COMMUNICATION!! Done!!!! ....");
						} else {
							Log.d("b", "Unable to load firmware block");
						}
					} else {
						Log.d("b", "Unable to initiate firmware load");
					}
				} else {
					Log.d("b", "Unable to start 3DME bootloader");
				}
			} else {
				Log.d("b", "Unable to download firmware update file!");
			}

			// On normal completion the listener hears the outcome once, before the cleanup in
			// finally.
			if (success) {
				((HelpActivity) uploader.listener).onFirmwareInstalled(true);
			} else {
				((HelpActivity) uploader.listener).onFirmwareInstalled(false);
			}
		} finally {
			try {
				if (uploader.inputStream != null) {
					uploader.inputStream.close();
				}
				File file = new File(context.getFilesDir(), uploader.fileName);
				if (file.exists()) {
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

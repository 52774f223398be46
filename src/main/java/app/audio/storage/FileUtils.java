/*
 * Static file helpers: a breadth-first deletion of files by extension under a directory tree, and
 * a whole-file copy that rethrows any failure unchecked.
 */
package app.audio.storage;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {
	public static void deleteFilesWithExtension(String downloadDir, String extension) {
		try {
			List<File> searchFiles = new LinkedList<File>();
			// search through the directory tree and delete the target files
			searchFiles.add(new File(downloadDir));
			// Directories found are appended to the list and taken from its front; listFiles()
			// gives null for a path it cannot list, and that path is skipped.
			while (!searchFiles.isEmpty()) {
				final File[] array = searchFiles.remove(0).listFiles();
				if (array == null) {
					continue;
				}
				final int length = array.length;
				for (int i = 0; i < length; ++i) {
					final File file = array[i];
					if (file.isDirectory()) {
						searchFiles.add(file);
					} else if (file.isFile()) {
						final String path = file.getAbsolutePath();
						// Takes the text from the last dot of the full path, so /a/b/app.apk
						// yields .apk; with no dot, lastIndexOf gives -1 and the whole path is
						// compared, which cannot match.
						final String fileExt = path.substring(Math.max(0, path.lastIndexOf(".")));
						// The extension is accepted with or without its dot, so apk and .apk both
						// become .apk; the comparison is case-sensitive.
						final String targetExt = (extension.startsWith(".") ? extension : ("." + extension));
						if (fileExt.equals(targetExt)) {
							file.delete();
						}
					}
				}
			}
		} catch (NullPointerException e) {
			Log.e("e", "SpearLibrary is not initialized yet" + e);
		}
	}

	public static void copyFile(String src, String dest) {
		try (FileInputStream fis = new FileInputStream(src);
		     FileOutputStream fos = new FileOutputStream(dest)) {
			// The buffer is sized from available() and filled by a single read call.
			byte[] data = new byte[fis.available()];
			fis.read(data);
			fos.write(data);
		} catch (Throwable t) {
			// Checked exceptions such as IOException reach the caller unchanged though undeclared,
			// through the generic cast in throwUnchecked.
			throw FileUtils.<RuntimeException>throwUnchecked(t);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable t) throws T {
		// The cast to T is erased at runtime, so the Throwable is thrown as itself; the
		// RuntimeException return type lets callers write throw in front of the call.
		throw (T) t;
	}
}

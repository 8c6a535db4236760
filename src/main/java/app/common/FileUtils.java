/*
 * Deletes the file at a path when it exists, and does nothing otherwise.
 */
package app.common;

import java.io.File;

public class FileUtils {

	/** Deletes the file at the absolute path, if there is one. */
	public static void deleteFile(String absolutePath) {
		File file = new File(absolutePath);
		if (file.exists()) {
			file.delete();
		}
	}
}

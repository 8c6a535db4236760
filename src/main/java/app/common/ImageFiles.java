/*
 * Names the picture file that camera and crop use: one fixed name until createImageFile switches
 * to a new numbered one. FileUtil resolves the directory.
 */
package app.common;

import java.io.File;

public class ImageFiles {
	/** The one file the camera writes to and the crop result is saved as, until createImageFile() makes another. */
	private static final String IMAGE_FILE_NAME = "capture.jpg";

	/** Numbers the files createImageFile() makes. */
	private static int created;

	private static String currentName = IMAGE_FILE_NAME;

	/** The camera/crop picture in FileUtil's image directory; null when there is no SD card. */
	public static File getImageFile() {
		return FileUtil.getImageFile(currentName);
	}

	/** A new picture file for the next photo, from now on the one getImageFile() gives; null when there is no SD card. */
	public static File createImageFile() {
		// The counter is static and never reset, so names run photo_1.jpg, photo_2.jpg and on for
		// as long as the process lives.
		currentName = "photo_" + (++created) + ".jpg";
		return getImageFile();
	}
}

package app.common;

import java.io.File;

public class ImageFiles {
	/** The one file the camera writes to and the crop result is saved as. */
	private static final String IMAGE_FILE_NAME = "capture.jpg";

	/** The camera/crop picture in FileUtil's image directory; null when there is no SD card. */
	public static File getImageFile() {
		return FileUtil.getImageFile(IMAGE_FILE_NAME);
	}
}

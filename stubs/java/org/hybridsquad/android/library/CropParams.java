// Stand-in for the PhotoCropper library (not served by any registry): where the next cropped photo goes. The
// directory is a path under external storage (or an absolute path); each setUri picks a new file
// in it, so earlier crops are not overwritten.
package org.hybridsquad.android.library;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Only uri is kept; the library's CropParams also holds crop and output sizes.
 */
public class CropParams {

	private static final AtomicInteger COUNTER = new AtomicInteger();

	/** The file the next cropped photo is written to. */
	public Uri uri;

	public CropParams(String dirName) {
		setUri(dirName);
	}

	/** Points uri at a new file in the directory. */
	public void setUri(String dirName) {
		File dir = new File(dirName);
		if (!dir.isAbsolute()) {
			dir = new File(Environment.getExternalStorageDirectory(), dirName);
		}
		String name = "crop_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg";
		uri = Uri.fromFile(new File(dir, name));
	}
}
